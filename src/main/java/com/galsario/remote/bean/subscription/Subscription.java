/*
 * Describes one subscription entry keyed by its immutable code, deserialized by Gson or built by
 * chaining the setters. SubscriptionRegistry indexes these objects by getCode and asks isActive
 * whether the anywhere_access or xpad entry is still valid.
 */
package com.galsario.remote.bean.subscription;

import com.google.gson.annotations.SerializedName;
import com.galsario.remote.utils.ObjectUtils;

public class Subscription {
    @SerializedName("kind")
    private String kind;

    @SerializedName("time_left")
    private Long timeLeft;

    /**
     * Has no annotation and is stamped by setTimeLeft with the wall clock, so objects filled only
     * by Gson keep 0 here.
     */
    private long timeLeftUpdatedAt;

    @SerializedName("renew_at")
    private String renewAt;

    @SerializedName("purchasable")
    private boolean purchasable = true;

    @SerializedName("capacity")
    private Integer capacity;

    @SerializedName("code")
    private final String code;

    public Subscription(String code) {
        this.code = code;
    }

    public Subscription setKind(String kind) {
        this.kind = kind;
        return this;
    }

    /**
     * Each call restamps timeLeftUpdatedAt, even when the value is unchanged.
     */
    public Subscription setTimeLeft(Long timeLeft) {
        this.timeLeft = timeLeft;
        this.timeLeftUpdatedAt = System.currentTimeMillis();
        return this;
    }

    public Subscription setRenewAt(String renewAt) {
        this.renewAt = renewAt;
        return this;
    }

    /**
     * A null argument keeps the current value, which starts as true.
     */
    public Subscription setPurchasable(Boolean purchasable) {
        if (purchasable != null) {
            this.purchasable = purchasable;
        }
        return this;
    }

    public Subscription setCapacity(Integer capacity) {
        this.capacity = capacity;
        return this;
    }

    /**
     * A null timeLeft counts as active; 0 or any negative value counts as inactive.
     */
    public boolean isActive() {
        return timeLeft == null || timeLeft > 0;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Subscription other = (Subscription) obj;

        // The timestamp takes part in equality, so two objects given the same timeLeft in
        // different milliseconds compare unequal.
        return
                // @formatter:off
                purchasable == other.purchasable
                        && timeLeftUpdatedAt == other.timeLeftUpdatedAt
                        && ObjectUtils.equalsCompat(code, other.code)
                        && ObjectUtils.equalsCompat(kind, other.kind)
                        && ObjectUtils.equalsCompat(timeLeft, other.timeLeft)
                        && ObjectUtils.equalsCompat(renewAt, other.renewAt)
                        && ObjectUtils.equalsCompat(capacity, other.capacity);
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps the two methods
        // consistent.
        return ObjectUtils.deepHashCode(code, kind, timeLeft, renewAt, purchasable, capacity, timeLeftUpdatedAt);
    }
}
