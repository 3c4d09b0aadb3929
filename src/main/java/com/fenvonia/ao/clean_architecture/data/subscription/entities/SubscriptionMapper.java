/*
 * Turns the subscription answer into presentation entities by matching the server's plan and
 * platform names exactly against the SubscriptionType and PlatformIndType constants. A name that
 * matches no constant falls back to the free level or to the general platform.
 */
package com.fenvonia.ao.clean_architecture.data.subscription.entities;

import com.fenvonia.ao.SubscriptionType;
import com.fenvonia.ao.clean_architecture.presentation.subscription.PlatformIndType;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.CurrentSubscription;
import com.fenvonia.ao.clean_architecture.presentation.subscription.entities.SubscriptionOption;

import java.util.ArrayList;

public class SubscriptionMapper {

    /** No plan, or one of an unknown platform, counts as the free plan from anywhere. */
    public CurrentSubscription transformCurrentSubscription(ApiSubscriptionInfo info) {
        ApiSubscriptionInfo.Plan plan = info.currentSubscription;
        if (plan == null) {
            return new CurrentSubscription(PlatformIndType.GENERAL, SubscriptionType.FREE.getLevelCode());
        }
        PlatformIndType platform = PlatformIndType.GENERAL;
        // The comparison is exact and case-sensitive, and a null platformInd matches nothing,
        // which leaves GENERAL.
        for (PlatformIndType type : PlatformIndType.values()) {
            if (type.name().equals(plan.platformInd)) {
                platform = type;
            }
        }
        return new CurrentSubscription(platform, levelCode(plan));
    }

    /** The level name keeps the plan's type name, by which the free plan is recognised. */
    public ArrayList<SubscriptionOption> transformSubscriptionOptions(ApiSubscriptionInfo info) {
        ArrayList<SubscriptionOption> options = new ArrayList<>();
        if (info.subscriptionList != null) {
            for (ApiSubscriptionInfo.Plan plan : info.subscriptionList) {
                // Storage is divided by 1000.0, not 1024, so 2500 MB becomes 2.5.
                options.add(new SubscriptionOption(levelCode(plan), plan.subscriptionType, plan.emailLimit,
                        plan.storageMb / 1000.0, plan.fileSizeMb));
            }
        }
        return options;
    }

    private String levelCode(ApiSubscriptionInfo.Plan plan) {
        for (SubscriptionType type : SubscriptionType.values()) {
            if (type.name().equals(plan.subscriptionType)) {
                return type.getLevelCode();
            }
        }
        // Unknown or null types take the free level code, the same fallback used when there is no
        // current plan.
        return SubscriptionType.FREE.getLevelCode();
    }
}
