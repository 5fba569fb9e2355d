/*
 * Models one team membership as Gson deserializes it, with seat state, time left, role label and
 * an optional FeatureSet. hasActiveSeat gates both hasFeature and hasSosSessions, which is how
 * SubscriptionRegistry and SubscriptionPolicy decide what a team grants. The fluent setters return
 * this so a team can be built in one chained expression.
 */
package com.galsario.remote.bean.subscription;

import com.google.gson.annotations.SerializedName;

public class Team {
    public enum TeamRole {
        OWNER("owner"),
        ADMIN("admin"),
        MEMBER("member");

        private final String label;

        TeamRole(String label) {
            this.label = label;
        }

        /**
         * Matching ignores case, so "Admin" returns ADMIN; null or an unknown label returns null
         * rather than throwing.
         */
        public static TeamRole fromLabel(String label) {
            if (label == null) {
                return null;
            }
            for (TeamRole role: TeamRole.values()) {
                if (role.label.equalsIgnoreCase(label)) {
                    return role;
                }
            }
            return null;
        }
    }

    @SerializedName("team_id")
    private int teamId;

    @SerializedName("team_type")
    private Integer teamType;

    @SerializedName("team_name")
    private String teamName;

    @SerializedName("owner_email")
    private String ownerEmail;

    @SerializedName("seats")
    private int seats;

    @SerializedName("capacity")
    private Integer capacity;

    @SerializedName("role")
    private String role;

    @SerializedName("enabled_seat")
    private Boolean enabledSeat;

    @SerializedName("time_left")
    private Long timeLeft;

    @SerializedName("non_commercial")
    private Boolean nonCommercial;

    @SerializedName("feature_set")
    private FeatureSet featureSet;

    public Team setTeamId(int teamId) {
        this.teamId = teamId;
        return this;
    }

    public Team setTeamType(Integer teamType) {
        this.teamType = teamType;
        return this;
    }

    public Team setTeamName(String teamName) {
        this.teamName = teamName;
        return this;
    }

    public Team setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
        return this;
    }

    public Team setSeats(int seats) {
        this.seats = seats;
        return this;
    }

    public Team setCapacity(Integer capacity) {
        this.capacity = capacity;
        return this;
    }

    public Team setRole(String role) {
        this.role = role;
        return this;
    }

    public Team setEnabledSeat(Boolean enabledSeat) {
        this.enabledSeat = enabledSeat;
        return this;
    }

    public Team setTimeLeft(Long timeLeft) {
        this.timeLeft = timeLeft;
        return this;
    }

    public Team setNonCommercial(Boolean nonCommercial) {
        this.nonCommercial = nonCommercial;
        return this;
    }

    public Team setFeatureSet(FeatureSet featureSet) {
        this.featureSet = featureSet;
        return this;
    }

    /**
     * A seat counts only when enabledSeat is true; a null timeLeft imposes no limit, while 0 or a
     * negative value ends the seat.
     */
    public boolean hasActiveSeat() {
        return Boolean.TRUE == enabledSeat && (timeLeft == null || timeLeft > 0);
    }

    /**
     * Null is treated as false.
     */
    public boolean isNonCommercial() {
        return nonCommercial != null && nonCommercial;
    }

    public FeatureSet getFeatureSet() {
        return featureSet;
    }

    public TeamRole getRole() {
        return TeamRole.fromLabel(role);
    }

    /**
     * The argument must not be null, since equals is called on it; an unrecognised stored label
     * makes getRole null, so the result is false.
     */
    public boolean hasRole(TeamRole role) {
        return role.equals(getRole());
    }

    /**
     * An inactive seat or a missing feature set gives false before any id is looked up.
     */
    public boolean hasFeature(int featureId) {
        if (!hasActiveSeat()) {
            return false;
        }

        // sanity
        if (featureSet == null) {
            return false;
        }

        return featureSet.isFeatureEnabled(featureId);
    }

    /**
     * Package-private so that SubscriptionRegistry can call it; a count of zero or below returns
     * false.
     */
    boolean hasSosSessions() {
        if (!hasActiveSeat()) {
            return false;
        }

        // sanity
        if (featureSet == null) {
            return false;
        }

        return featureSet.getSosSessions() > 0;
    }
}
