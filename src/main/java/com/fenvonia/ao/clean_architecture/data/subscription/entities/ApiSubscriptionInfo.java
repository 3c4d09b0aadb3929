/*
 * Jackson target for the subscription answer. The same Plan shape serves the current plan and each
 * offered plan, and unknown fields are skipped.
 */
package com.fenvonia.ao.clean_architecture.data.subscription.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The plans offered and the user's current plan.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSubscriptionInfo {

    @JsonProperty("CurrentSubscription")
    public Plan currentSubscription;

    @JsonProperty("SubscriptionList")
    public ArrayList<Plan> subscriptionList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Plan {

        // FREE, STANDARD, SUPER, PRO
        @JsonProperty("SubscriptionType")
        public String subscriptionType;

        @JsonProperty("Sku")
        public String sku;

        // ANDROID, KINDLE, IOS, WEB: where the plan was bought
        @JsonProperty("PlatformInd")
        public String platformInd;

        @JsonProperty("EmailLimit")
        public int emailLimit;

        /**
         * SubscriptionMapper divides this by 1000.0, so 5000 becomes 5.0.
         */
        @JsonProperty("StorageMb")
        public int storageMb;

        @JsonProperty("FileSizeMb")
        public int fileSizeMb;

        /**
         * This is a primitive, so a missing expiry reads as 0.
         */
        @JsonProperty("ExpiryTimeUTC")
        public long expiryTimeUTC;
    }
}
