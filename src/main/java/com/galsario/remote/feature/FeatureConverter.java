/*
 * Turns parsed Fulong features JSON into app beans: Subscription objects from the features array,
 * and named Team entries from up to four optional team objects. All methods are static and keep no
 * state. toTeamEntries and toFeatureInfos take the whole JSON and hand each item to toTeamInfo or
 * toFeatureInfo. Boxed Boolean and Integer values go through two helpers that turn null into false
 * or 0, so a missing JSON flag reads as a disabled feature instead of failing on unboxing. A null
 * input returns null from every public method.
 */
package com.galsario.remote.feature;

import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.remote.bean.subscription.FeatureSet;
import com.galsario.remote.bean.subscription.Subscription;
import com.galsario.remote.bean.subscription.Team;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper to convert {@link FulongFeaturesJson} to {@link Subscription} and {@link Team}
 */
public class FeatureConverter {

    /**
     * Maps one team. When the raw feature set is absent, the team is still built but carries a
     * null feature set, so callers must check it. Every feature flag defaults to false, and
     * sosSessions, teamId and seats default to 0. The other team fields are copied as they are,
     * nulls included.
     */
    public static Team toTeamInfo(FulongFeaturesJson.FulongTeamJson rawTeam) {
        if (rawTeam == null) return null;

        FeatureSet featureSet = null;
        FulongFeaturesJson.FulongFeatureSetJson rawFeatureSet = rawTeam.getFeatureSet();
        if (rawFeatureSet != null) {
            featureSet = new FeatureSet()
                    .setAccessSchedule(booleanOrDefault(rawFeatureSet.getAccessSchedule(), false))
                    .setAudio(booleanOrDefault(rawFeatureSet.isEnableAudio(), false))
                    .setChat(booleanOrDefault(rawFeatureSet.isEnableChat(), false))
                    .setCustomizedTokenAccess(booleanOrDefault(rawFeatureSet.isCustomizedTokenAccess(), false))
                    .setFileTransfer(booleanOrDefault(rawFeatureSet.isEnableFileTransfer(), false))
                    .setMultiMonitor(booleanOrDefault(rawFeatureSet.isEnableMultiMonitor(), false))
                    .setMultiSession(booleanOrDefault(rawFeatureSet.isEnableMultiSession(), false))
                    .setRemotePrint(booleanOrDefault(rawFeatureSet.isEnableRemotePrint(), false))
                    .setRemoteReboot(booleanOrDefault(rawFeatureSet.isEnableRemoteReboot(), false))
                    .setShareScreen(booleanOrDefault(rawFeatureSet.isEnableShareScreen(), false))
                    .setSosCustomization(booleanOrDefault(rawFeatureSet.isEnableSosCustomization(), false))
                    .setSosMobileDevice(booleanOrDefault(rawFeatureSet.isEnableSosMobileDevice(), false))
                    .setSosMultiSession(booleanOrDefault(rawFeatureSet.isEnableSosMultiSession(), false))
                    .setSosMultiMonitor(booleanOrDefault(rawFeatureSet.isEnableSosMutliMonitor(), false))
                    .setSosReboot(booleanOrDefault(rawFeatureSet.isSosReboot(), false))
                    .setSosSessions(intOrDefault(rawFeatureSet.getSosSessions(), 0))
                    .setSosShareScreen(booleanOrDefault(rawFeatureSet.isEnableSosShareScreen(), false))
                    .setSosViewonly(booleanOrDefault(rawFeatureSet.getSosViewOnly(), false))
                    .setViewonly(booleanOrDefault(rawFeatureSet.getViewOnly(), false))
                    .setTerminalSession(booleanOrDefault(rawFeatureSet.isEnableTerminalSession(), false))
                    .setWakeOnLan(booleanOrDefault(rawFeatureSet.isEnableWakeOnLan(), false));
        }

        // convert the rawTeams to team with default value
        return new Team()
                .setTeamId(intOrDefault(rawTeam.getTeamId(), 0))
                .setCapacity(rawTeam.getCapacity())
                .setEnabledSeat(rawTeam.isEnabledSeat())
                .setTeamName(rawTeam.getTeamName())
                .setNonCommercial(rawTeam.isNonCommercial())
                .setOwnerEmail(rawTeam.getOwnerEmail())
                .setRole(rawTeam.getRole())
                .setSeats(intOrDefault(rawTeam.getSeats(), 0))
                .setTimeLeft(rawTeam.getTimeLeft())
                .setTeamType(rawTeam.getTeamType())
                .setFeatureSet(featureSet);
    }

    /**
     * Adds entries in a fixed order, business, classroom, support, rmm, keyed by those literal
     * names, and skips teams that are missing. The result can be empty but is not null for a
     * non-null input. Example: JSON holding only a support and an rmm team gives two entries,
     * "support_team" then "rmm_team".
     */
    public static List<Map.Entry<String, Team>> toTeamEntries(FulongFeaturesJson rawFeatures) {
        if (rawFeatures == null) return null;

        List<Map.Entry<String, Team>> entries = new ArrayList<>();

        FulongFeaturesJson.FulongTeamJson rawBusinessTeam = rawFeatures.getBusinessTeam();
        if (rawBusinessTeam != null) {
            Team team = toTeamInfo(rawBusinessTeam);
            if (team != null) {
                entries.add(new AbstractMap.SimpleEntry("business_team", team));
            }
        }

        FulongFeaturesJson.FulongTeamJson rawClassroomTeam = rawFeatures.getClassroomTeam();
        if (rawClassroomTeam != null) {
            Team team = toTeamInfo(rawClassroomTeam);
            if (team != null) {
                entries.add(new AbstractMap.SimpleEntry("classroom_team", team));
            }
        }

        FulongFeaturesJson.FulongTeamJson rawSupportTeam = rawFeatures.getSupportTeam();
        if (rawSupportTeam != null) {
            Team team = toTeamInfo(rawSupportTeam);
            if (team != null) {
                entries.add(new AbstractMap.SimpleEntry("support_team", team));
            }
        }

        FulongFeaturesJson.FulongTeamJson rawRmmTeam = rawFeatures.getRmmTeam();
        if (rawRmmTeam != null) {
            Team team = toTeamInfo(rawRmmTeam);
            if (team != null) {
                entries.add(new AbstractMap.SimpleEntry("rmm_team", team));
            }
        }
        return entries;
    }

    /**
     * The feature code goes to the constructor. Kind, capacity, the purchasable flag, renewal time
     * and time left are passed through with no defaults, nulls included.
     */
    public static Subscription toFeatureInfo(FulongFeaturesJson.FulongFeatureJson rawFeature) {
        if (rawFeature == null) return null;

        return new Subscription(rawFeature.getCode())
                .setKind(rawFeature.getKind())
                .setCapacity(rawFeature.getCapacity())
                .setPurchasable(rawFeature.isPurchasable())
                .setRenewAt(rawFeature.getRenewedAt())
                .setTimeLeft(rawFeature.getTimeLeft());
    }

    /**
     * Returns null, not an empty list, when the features array is missing or empty. Null elements
     * are dropped, so the result can be shorter than the input.
     */
    public static List<Subscription> toFeatureInfos(FulongFeaturesJson rawFeatures) {
        if (rawFeatures == null) return null;

        List<Subscription> features = null;
        List<FulongFeaturesJson.FulongFeatureJson> rawFeatureList = rawFeatures.getFeatures();
        if (rawFeatureList != null && rawFeatureList.size() != 0) {
            features = new ArrayList<>();
            for (FulongFeaturesJson.FulongFeatureJson rawFeature : rawFeatureList) {
                if (rawFeature != null) {
                    features.add(toFeatureInfo(rawFeature));
                }
            }
        }

        return features;
    }

    /**
     * Unboxing a null Boolean would throw NullPointerException, so null gets the default instead.
     */
    private static boolean booleanOrDefault(Boolean raw, boolean def) {
        return raw == null ? def : raw;
    }

    private static int intOrDefault(Integer raw, int def) {
        return raw == null ? def : raw;
    }
}
