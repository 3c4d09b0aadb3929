package com.fenvonia.ao.clean_architecture.data.subscription.entities;

public class SubscriptionMapper {
}
