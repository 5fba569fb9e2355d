/*
 * Derives a level number and an allowed flag from the state of the business_team and support_team
 * entries in a SubscriptionRegistry. Each public method first classifies both teams into private
 * enum values. It then uses their ordinals as row and column indexes into a fixed 3x3 table.
 */
package com.galsario.remote.bean.subscription;

public class SubscriptionPolicy {
    /**
     * The ordinals index the table rows, so this declaration order must match the row order in
     * both tables below; reordering the constants changes every result.
     */
    private enum StbSubscription {
        STB_SUB_SOS_SESSION_EMPTY,
        STB_SUB_NONE,
        STB_SUB_SOS_SESSION_VALID,
    }

    private enum SosSubscription {
        SOS_SUB_NONE,
        SOS_SUB_FREE,
        SOS_SUB_LITE,
    }

    /**
     * <pre>
     *     [StbSubscription][SosSubscription]
     *
     *                           SOS_SUB_NONE,           SOS_SUB_FREE,          SOS_SUB_LITE,
     *     STB_SUB_SOS_SESSION_EMPTY          0                       1                       1
     *     STB_SUB_NONE                       0                       1                       1
     *     STB_SUB_SOS_SESSION_VALID          2                       1                       1
     * </pre>
     */
    private static final int[][] levelTable = {{0, 1, 1}, {0, 1, 1}, {2, 1, 1}};

    /**
     * <pre>
     *     [StbSubscription][SosSubscription]
     *
     *                           SOS_SUB_NONE,           SOS_SUB_FREE,          SOS_SUB_LITE,
     *     STB_SUB_SOS_SESSION_EMPTY          true                    true                    false
     *     STB_SUB_NONE                       true                    true                    false
     *     STB_SUB_SOS_SESSION_VALID          false                   false                   false
     * </pre>
     */
    private static final boolean[][] allowedTable = {{true, true, false}, {true, true, false}, {false, false, false}};

    /**
     * An inactive or missing team gives NONE; an active team with no feature set, or with an SOS
     * count of zero or less, gives EMPTY; a positive count gives VALID.
     */
    private static StbSubscription resolveBusinessTier(SubscriptionRegistry subsReg) {
        // sanity
        StbSubscription stbSub = StbSubscription.STB_SUB_NONE;
        if (!subsReg.isTeamActive("business_team")) {
            return stbSub;
        }

        // isTeamActive has already found this team, so the result is not null here.
        Team teamBusiness = subsReg.getTeam("business_team");

        FeatureSet fSet = teamBusiness.getFeatureSet();

        // sanity
        if (fSet == null) {
            return StbSubscription.STB_SUB_SOS_SESSION_EMPTY;
        }

        if (fSet.getSosSessions() > 0) {
            stbSub = StbSubscription.STB_SUB_SOS_SESSION_VALID;
        } else {
            stbSub = StbSubscription.STB_SUB_SOS_SESSION_EMPTY;
        }

        return stbSub;
    }

    /**
     * An inactive or missing team gives NONE; otherwise a null or false non-commercial marker
     * gives LITE and only true gives FREE.
     */
    private static SosSubscription resolveSupportTier(SubscriptionRegistry subsReg) {
        SosSubscription sosSub = SosSubscription.SOS_SUB_NONE;

        if (!subsReg.isTeamActive("support_team")) {
            return sosSub;
        }

        Team sptTeam = subsReg.getTeam("support_team");

        if (sptTeam.isNonCommercial()) {
            // free tier
            sosSub = SosSubscription.SOS_SUB_FREE;
        } else {
            // lite
            sosSub = SosSubscription.SOS_SUB_LITE;
        }

        return sosSub;
    }

    /**
     * Example: an active business team with sosSessions 2 and no active support team gives row
     * VALID (2), column NONE (0), so the result is 2; with neither team active the result is
     * levelTable[1][0], which is 0.
     */
    public static int getLevel(SubscriptionRegistry subsReg) {
        StbSubscription stbSub = resolveBusinessTier(subsReg);
        SosSubscription sosSub = resolveSupportTier(subsReg);
        return levelTable[stbSub.ordinal()][sosSub.ordinal()];
    }

    /**
     * Only the VALID row differs between the EMPTY and NONE rows in either table; an active free
     * support team with no business team gives allowedTable[1][1], which is true.
     */
    public static boolean isAllowed(SubscriptionRegistry subsReg) {
        StbSubscription stbSub = resolveBusinessTier(subsReg);
        SosSubscription sosSub = resolveSupportTier(subsReg);
        return allowedTable[stbSub.ordinal()][sosSub.ordinal()];
    }
}
