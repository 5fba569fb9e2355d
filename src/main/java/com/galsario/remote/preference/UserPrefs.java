package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.fulong.util.UrlUtils;
import com.galsario.remote.AccountItem;
import com.galsario.remote.crypto.Digest;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.utils.FileSortComparator;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-account preference store. Each account and server pair gets its own SharedPreferences file,
 * so settings are kept apart between accounts on one device.
 */
public class UserPrefs {
    private final SharedPreferences prefs;

    private final String accountName;
    private final String serverUrl;
    private final boolean secureConnection;

    /**
     * Defaults are enum ordinals. Reordering the SortType or SortOrder constants changes which
     * constant these defaults and any stored ints refer to.
     */
    public static final int DEFAULT_FILE_SORT_TYPE = FileSortComparator.SortType.SORT_BY_FILE_NAME.ordinal();
    public static final int DEFAULT_FILE_SORT_ORDER = FileSortComparator.SortOrder.ASCENDING_ORDER.ordinal();

    /**
     * Throws on a null context or account before any file is opened. The file name is built from
     * the account name, the host:port of account.email and the package name.
     */
    public UserPrefs(final Context context,
                     final AccountItem account) {
        if (context == null) {
            throw new IllegalArgumentException("UserPrefs Context should not be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("UserPrefs AccountItem should not be null");
        }

        String userName = account.account;
        String serverUrl = "";
        String prefName = "";
        try {
            URL url = UrlUtils.parseUrl(account.email);
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            serverUrl = url.getHost() + ":" + port;
            // Example: account "a", serverUrl "h:443", package "p" hashes the bytes of "ah:443p"
            // and appends "_preferences". Changing any part of this string points the account at a
            // new file and leaves old settings behind.
            prefName = Digest.md5Hex((userName + serverUrl + context.getPackageName()).getBytes()) + "_preferences";
        } catch (Exception e) {
            // A parse failure is only logged, and construction still goes on to open a file.
            e.printStackTrace();
        }

        this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        this.accountName = userName;
        // Keeps the raw account.email, not the host:port used for the file name.
        this.serverUrl = account.email;
        // Taken from account.remember as is.
        this.secureConnection = account.remember;
    }

    /**
     * @return user account name
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @return server url
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * @return enabled or disabled for secure connection
     */
    public boolean isSecureConnection() {
        return secureConnection;
    }

    /**
     * Get the value of SP_KEY_AUTO_CONNECT_UUID.
     */
    public String getAutoConnectUuid() {
        return prefs.getString("SP_KEY_AUTO_CONNECT_UUID", null);
    }

    /**
     * Set the value to SP_KEY_AUTO_CONNECT_UUID.
     */
    public void setAutoConnectUuid(String uuid) {
        // Every setter here uses apply(), which updates memory at once and writes to disk in the
        // background. Reads right after a set see the new value.
        prefs.edit().putString("SP_KEY_AUTO_CONNECT_UUID", uuid).apply();
    }

    /**
     * Set the value of CURRENT_SELECTED_GROUP_TAG_ID.
     *
     * @param groupTagId The group TagId to be set.
     */
    public void setCurrentGroupTagId(String groupTagId) {
        prefs.edit().putString("CURRENT_SELECTED_GROUP_TAG_ID", groupTagId).apply();
    }

    /**
     * Get the value of CURRENT_SELECTED_GROUP_TAG_ID.
     *
     * @return The group TagId.
     */
    public String getCurrentGroupTagId() {
        return prefs.getString("CURRENT_SELECTED_GROUP_TAG_ID", null);
    }

    /**
     * Set the value of DO_PRE_GROUP_FILTER.
     *
     * @param doPreGroupFilter Whether the servers list should be pre-grouped or not.
     */
    public void setDoPreGroupFilter(boolean doPreGroupFilter) {
        prefs.edit().putBoolean("DO_PRE_GROUP_FILTER", doPreGroupFilter).apply();
    }

    /**
     * Set the value of CURRENT_SELECTED_GROUP_ID.
     *
     * @param groupId The group id to be set.
     */
    public void setCurrentGroupId(int groupId) {
        prefs.edit().putInt("CURRENT_SELECTED_GROUP_ID", groupId).apply();
    }

    /**
     * Get the value of CURRENT_SELECTED_GROUP_ID.
     *
     * @return The group id.
     */
    public int getCurrentGroupId() {
        // getInt throws ClassCastException if the key holds a value of another type. That case
        // reads as 0, the same as an unset key.
        try {
            return prefs.getInt("CURRENT_SELECTED_GROUP_ID", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Get the value of SERVERS_SORT_TYPE.
     *
     * @return SORT_BY_COMPUTER_NAME by default.
     */
    public String getServersSortType() {
        // This default must match the value written by resetToDefaults.
        return prefs.getString("SERVERS_SORT_TYPE", "SORT_BY_COMPUTER_NAME");
    }

    /**
     * Set the value to SERVERS_SORT_TYPE.
     */
    public void setServersSortType(String sortType) {
        prefs.edit().putString("SERVERS_SORT_TYPE", sortType).apply();
    }

    /**
     * Get the value of FILE_SORT_TYPE.
     *
     * @return SORT_BY_FILE_NAME by default.
     */
    public FileSortComparator.SortType getFileSortType() {
        // Stored as an int whose default is the ordinal of SORT_BY_FILE_NAME. Callers of
        // setFileSortType must pass ints on the same scale.
        return FileSortComparator.SortType.fromValue(prefs.getInt("FILE_SORT_TYPE", DEFAULT_FILE_SORT_TYPE));
    }

    /**
     * Set the value to FILE_SORT_TYPE.
     */
    public void setFileSortType(int sortType) {
        prefs.edit().putInt("FILE_SORT_TYPE", sortType).apply();
    }

    /**
     * Get the value of SERVERS_SORT_ORDER.
     *
     * @return SORT_IN_Ascending_ORDER by default.
     */
    public String getServersSortOrder() {
        // The default string is matched exactly, including its mixed casing, so it must stay
        // identical to the one in resetToDefaults.
        return prefs.getString("SERVERS_SORT_ORDER", "SORT_IN_Ascending_ORDER");
    }

    /**
     * Set the value to SERVERS_SORT_ORDER.
     */
    public void setServersSortOrder(String sortOrder) {
        prefs.edit().putString("SERVERS_SORT_ORDER", sortOrder).apply();
    }

    /**
     * Get the value of FILE_SORT_ORDER.
     *
     * @return ASCENDING_ORDER by default.
     */
    public FileSortComparator.SortOrder getFileSortOrder() {
        return FileSortComparator.SortOrder.fromValue(prefs.getInt("FILE_SORT_ORDER", DEFAULT_FILE_SORT_ORDER));
    }

    /**
     * Set the value to FILE_SORT_ORDER.
     */
    public void setFileSortOrder(int sortOrder) {
        prefs.edit().putInt("FILE_SORT_ORDER", sortOrder).apply();
    }

    /**
     * Set the value of SERVERS_DISPLAY_PATTERN.
     *
     * @param value The servers display pattern to be set.
     */
    public void setServersDisplayPattern(int value) {
        prefs.edit().putInt("SERVERS_DISPLAY_PATTERN", value).apply();
    }

    /**
     * Get the value of SERVERS_DISPLAY_PATTERN.
     *
     * @return The servers display pattern, 0 by default.
     */
    public int getServersDisplayPattern() {
        try {
            // A stored value of another type reads as 0 instead of throwing.
            return prefs.getInt("SERVERS_DISPLAY_PATTERN", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes made through this object bypass the typed accessors and must use the same key names
     * and value types.
     */
    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    /**
     * @param isLastAccessSchedule Set for whether the schedule is last access or not.
     */
    public void setLastAccessSchedule(boolean isLastAccessSchedule) {
        prefs.edit().putBoolean("LAST_ACCESS_SCHEDULE", isLastAccessSchedule).apply();
    }

    /**
     * @return the value of LAST_ACCESS_SCHEDULE.
     */
    public boolean isLastAccessSchedule() {
        return prefs.getBoolean("LAST_ACCESS_SCHEDULE", false);
    }

    /**
     * Set the value of NEVER_REMIND_SMC_NOTIFICATION_SET.
     *
     * @param set the set to be stored.
     */
    public void setNeverRemindSmcNotificationSet(Set<String> set) {
        // Passing null removes the key, so the getter then returns a fresh empty set.
        prefs.edit().putStringSet("NEVER_REMIND_SMC_NOTIFICATION_SET", set).apply();
    }

    /**
     * Get the value of NEVER_REMIND_SMC_NOTIFICATION_SET.
     *
     * @return the stored set, empty by default.
     */
    public Set<String> getNeverRemindSmcNotificationSet() {
        // Android forbids changing the returned set. Edit a copy and pass it to the setter.
        return prefs.getStringSet("NEVER_REMIND_SMC_NOTIFICATION_SET", new HashSet<String>());
    }

    /**
     * Set CompactDisplayMode True/False.
     *
     * @param b is the boolean value to define whether to use Compact Display Mode or not.
     */
    public void setServersCompactDisplayMode(boolean b) {
        prefs.edit().putBoolean("SERVERS_COMPACT_DISPLAY_MODE", b).apply();
    }

    /**
     * Get CompactDisplayMode True/False.
     *
     * @return a boolean value to to define whether to use Compact Display Mode or not.
     */
    public boolean isServersCompactDisplayMode() {
        return prefs.getBoolean("SERVERS_COMPACT_DISPLAY_MODE", false);
    }

    /**
     * Set DisplayWithOfflineMode True/False.
     *
     * @param b is the boolean value to define whether to use ServersDisplayWithOfflineMode mode or not.
     */
    public void setServersDisplayWithOfflineMode(boolean b) {
        prefs.edit().putBoolean("SERVERS_DISPLAY_WITH_OFFLINE_MODE", b).apply();
    }

    /**
     * Get DisplayWithOfflineMode True/False.
     *
     * @return a boolean value to define whether to use ServersDisplayWithOfflineMode or not.
     */
    public boolean isServersDisplayWithOfflineMode() {
        return prefs.getBoolean("SERVERS_DISPLAY_WITH_OFFLINE_MODE", true);
    }

    /**
     * Set DisplayWithShowDeviceNameMode True/False.
     *
     * @param b is the boolean value to define whether to use ServersDisplayWithShowDeviceName mode or not.
     */
    public void setServersDisplayShowDeviceNameMode(boolean b) {
        prefs.edit().putBoolean("SERVERS_DISPLAY_SHOW_DEVICE_NAME_MODE", b).apply();
    }

    /**
     * Get DisplayWithShowDeviceNameMode True/False.
     *
     * @return a boolean value to define whether to use ServersDisplayWithShowDeviceName or not.
     */
    public boolean isServersDisplayShowDeviceNameMode() {
        return prefs.getBoolean("SERVERS_DISPLAY_SHOW_DEVICE_NAME_MODE", false);
    }

    /**
     * Set DisplayWithShowLogonUserMode True/False.
     *
     * @param b is the boolean value to define whether to use ServersDisplayWithShowLogonUser mode or not.
     */
    public void setServersDisplayShowLogonUserMode(boolean b) {
        prefs.edit().putBoolean("SERVERS_DISPLAY_SHOW_LOGON_USER_MODE", b).apply();
    }

    /**
     * Get DisplayWithLogonUserMode True/False.
     *
     * @return a boolean value to define whether to use ServersDisplayWithShowLogonUser or not.
     */
    public boolean isServersDisplayShowLogonUserMode() {
        return prefs.getBoolean("SERVERS_DISPLAY_SHOW_LOGON_USER_MODE", false);
    }

    /**
     * Set the Tab the user last stayed on.
     *
     * @param tab last stayed tab
     */
    public void setUserLastStayTab(String tab) {
        prefs.edit().putString("USER_LAST_STAY_TAB", tab).apply();
    }

    /**
     * Get the value of USER_LAST_STAY_TAB.
     *
     * @return LAST_STAY_TAB_REMOTE by default when business_team is available, else LAST_STAY_TAB_SOS.
     */
    public String getUserLastStayTab() {
        // The default is computed on every call from the current features, so it can change until
        // a tab is stored.
        return prefs.getString("USER_LAST_STAY_TAB", !FeatureViewModel.getInstance().getCurrentFeatures().isTeamActive("business_team")
                ? "LAST_STAY_TAB_SOS" : "LAST_STAY_TAB_REMOTE");
    }

    /**
     * Set the file Tab the user last stayed on.
     *
     * @param tab last stayed file tab
     */
    public void setUserLastStayFileTab(String tab) {
        prefs.edit().putString("USER_LAST_STAY_FILE_TAB", tab).apply();
    }

    /**
     * Get the value of USER_LAST_STAY_FILE_TAB.
     *
     * @return LAST_STAY_TAB_FILE_LOCAL by default.
     */
    public String getUserLastStayFileTab() {
        return prefs.getString("USER_LAST_STAY_FILE_TAB", "LAST_STAY_TAB_FILE_LOCAL");
    }

    /**
     * Set the set of Collapsed groups (specifically their tag ids) for user.
     *
     * @param groupTagIdSet the set of Collapsed groups (specifically their tag ids)
     */
    public void setCollapsedGroupsTagId(Set<String> groupTagIdSet) {
        // The key string is kept as spelled. Renaming it would orphan already stored values.
        prefs.edit().putStringSet("COLLPASED_GROUPS_TAG_ID", groupTagIdSet).apply();
    }

    /**
     * Get the set of Collapsed groups (specifically their tag ids).
     *
     * @return the value of the set of Collapsed groups (specifically their tag ids).
     */
    public Set<String> getCollapsedGroupsTagId() {
        return prefs.getStringSet("COLLPASED_GROUPS_TAG_ID", new HashSet<String>());
    }

    /**
     * Set the set of Expanded groups (specifically their tag ids) for user.
     *
     * @param groupTagIdSet the set of Expanded groups (specifically their tag ids)
     */
    public void setExpandedGroupsTagId(Set<String> groupTagIdSet) {
        prefs.edit().putStringSet("EXPANDED_GROUPS_TAG_ID", groupTagIdSet).apply();
    }

    /**
     * Get the set of Expanded groups (specifically their tag ids).
     *
     * @return the value of the set of Expanded groups (specifically their tag ids).
     */
    public Set<String> getExpandedGroupsTagId() {
        return prefs.getStringSet("EXPANDED_GROUPS_TAG_ID", new HashSet<String>());
    }

    /**
     * Reset the tab and servers list preferences to defaults.
     */
    public void resetToDefaults() {
        // Writes explicit values that must mirror the getters' defaults. File sort, last-access
        // schedule and the collapsed and expanded sets are left untouched.
        setUserLastStayTab(!FeatureViewModel.getInstance().getCurrentFeatures().isTeamActive("business_team")
                ? "LAST_STAY_TAB_SOS" : "LAST_STAY_TAB_REMOTE");
        setServersDisplayWithOfflineMode(true);
        setCurrentGroupId(0);
        // A null value removes the key, so the getter returns its null default.
        setCurrentGroupTagId(null);
        setServersCompactDisplayMode(false);
        setServersDisplayPattern(0);
        setServersSortOrder("SORT_IN_Ascending_ORDER");
        setServersSortType("SORT_BY_COMPUTER_NAME");
        setDoPreGroupFilter(false);
        setAutoConnectUuid(null);
    }
}
