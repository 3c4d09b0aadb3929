package com.fenvonia.ao.clean_architecture.data.subscription;

public interface SubscriptionRepository {
}
