/*
 * Keeps the current subscriptions and teams in two concurrent maps and answers entitlement
 * questions from them. Both maps are replaced wholesale by setSubscriptions and setTeams. Most
 * checks look up business_team or support_team and then rely on Team.hasActiveSeat, hasFeature or
 * hasSosSessions, so an inactive seat denies every team-based check.
 */
package com.galsario.remote.bean.subscription;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriptionRegistry {
    /**
     * ConcurrentHashMap rejects null keys and values, so a null code, key or entry value passed to
     * the setters throws NullPointerException.
     */
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, Team> teams = new ConcurrentHashMap<>();

    /**
     * Clearing before refilling drops entries absent from the new list, and a reader on another
     * thread may see the map empty or partly filled in between; a duplicate code keeps the last
     * entry in the list.
     */
    public void setSubscriptions(List<Subscription> subsList) {
        subscriptions.clear();
        if (subsList != null) {
            for (Subscription s : subsList) {
                subscriptions.put(s.getCode(), s);
            }
        }
    }

    public void putSubscription(String key, Subscription s) {
        subscriptions.put(key, s);
    }

    public void setTeams(List<Map.Entry<String, Team>> teamsList) {
        teams.clear();
        if (teamsList != null) {
            for (Map.Entry<String, Team> e : teamsList) {
                teams.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Returns the live values view of the map, so later updates show through it.
     */
    public Collection<Subscription> getSubscriptions() {
        return subscriptions.values();
    }

    public void clear() {
        subscriptions.clear();
        teams.clear();
    }

    public Subscription getSubscription(String key) {
        return subscriptions.get(key);
    }

    public Team getTeam(String key) {
        return teams.get(key);
    }

    /**
     * Business access needs an active seat and a positive SOS count, while any active support seat
     * is enough on its own.
     */
    public boolean hasSosAccess() {
        Team teamBusiness = getTeam("business_team");
        if (teamBusiness != null && teamBusiness.hasSosSessions()) {
            return true;
        }

        Team teamSupport = getTeam("support_team");
        if (teamSupport != null && teamSupport.hasActiveSeat()) {
            return true;
        }

        return false;
    }

    public boolean hasBusinessAccessSchedule() {
        Team teamBusiness = getTeam("business_team");
        return teamBusiness != null && teamBusiness.hasActiveSeat() && teamBusiness.hasFeature(11);
    }

    /**
     * For the support team the feature flag alone decides, because hasFeature checks the seat; the
     * business team also needs a positive SOS count. hasSosViewOnly below follows the same pattern
     * with id 21.
     */
    public boolean hasSosReboot() {
        Team teamSupport = getTeam("support_team");
        if (teamSupport != null && teamSupport.hasFeature(18)) {
            return true;
        }

        Team teamBusiness = getTeam("business_team");
        if (teamBusiness != null && teamBusiness.hasSosSessions() && teamBusiness.hasFeature(18)) {
            return true;
        }

        return false;
    }

    public boolean hasSosViewOnly() {
        Team teamSupport = getTeam("support_team");
        if (teamSupport != null && teamSupport.hasFeature(21)) {
            return true;
        }

        Team teamBusiness = getTeam("business_team");
        if (teamBusiness != null && teamBusiness.hasSosSessions() && teamBusiness.hasFeature(21)) {
            return true;
        }

        return false;
    }

    public boolean hasViewOnly() {
        Team teamBusiness = getTeam("business_team");
        if (teamBusiness != null && teamBusiness.hasFeature(20)) {
            return true;
        }

        return false;
    }

    /**
     * Either an active standalone subscription or any active team grants access; hasXpad uses the
     * same three steps with the xpad code.
     */
    public boolean hasAnywhereAccess() {
        Subscription anywhereAccess = getSubscription("anywhere_access");
        if (anywhereAccess != null && anywhereAccess.isActive()) {
            return true;
        }

        if (isTeamActive("business_team")) {
            return true;
        }

        if (isTeamActive("support_team")) {
            return true;
        }

        return false;
    }

    public boolean hasXpad() {
        Subscription xpad = getSubscription("xpad");
        if (xpad != null && xpad.isActive()) {
            return true;
        }

        if (isTeamActive("business_team")) {
            return true;
        }

        if (isTeamActive("support_team")) {
            return true;
        }

        return false;
    }

    public boolean isBusinessFileTransfer() {
        Team teamBusiness = getTeam("business_team");
        return teamBusiness != null && teamBusiness.hasFeature(2);
    }

    public boolean isPersonalFileTransfer() {
        return hasAnywhereAccess();
    }

    public boolean isChatAllowed() {
        Team teamBusiness = getTeam("business_team");
        return teamBusiness != null && teamBusiness.hasFeature(4);
    }

    /**
     * The null check matters because ConcurrentHashMap.get throws on a null key.
     */
    public boolean isTeamActive(String teamName) {
        if (teamName == null) {
            return false;
        }
        Team t = getTeam(teamName);
        return t != null && t.hasActiveSeat();
    }
}
