package com.fenvonia.ao.clean_architecture.domain.subscription;

public interface SubscriptionInteractor {
}
