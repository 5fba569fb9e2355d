/*
 * Holds process-wide cached notification data and answers queries about it. Two static sources are
 * kept: a verify response, which also carries backend capability bits, and a single standalone
 * notification set through setNotificationJson. getNotifications prefers the standalone
 * notification and falls back to the verify response's list. The active-notification queries
 * filter that list by expiry and by whether kind equals "system", and getActiveNotifications sorts
 * it by descending id first. Because the setter ignores null, clearCache is the only way to drop
 * the standalone notification.
 */
package com.galsario.remote;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongVerifyJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotificationHelper {

    private static final Logger log = LoggerFactory.getLogger("ST-Remote");
    /**
     * Set by setVerifyJson, which accepts null. Read for the capability bits and as the fallback
     * notification list.
     */
    private static FulongVerifyJson verifyJson = null;
    private static FulongNotificationJson notificationJson = null;

    public static void clearCache() {
        verifyJson      = null;
        notificationJson	= null;
    }

    /**
     * Reads bit 14 of the backend's source capability. Returns false while no verify response or
     * backend info is cached.
     */
    public static boolean hasCapability14() {
        if( verifyJson != null && verifyJson.getBackendInfo()!=null ) {
            return verifyJson.getBackendInfo().getSrcCapability().getBit(14);
        } else
            return false;
    }

    /**
     * Same lookup as hasCapability14, but for bit 16.
     */
    public static boolean hasCapability16() {
        if( verifyJson != null && verifyJson.getBackendInfo()!=null ) {
            return verifyJson.getBackendInfo().getSrcCapability().getBit(16);
        } else
            return false;
    }

    public static void setVerifyJson(FulongVerifyJson  verifyJson) {
        NotificationHelper.verifyJson = verifyJson;
    }

    public static void setNotificationJson(FulongNotificationJson notificationJson){
        if (notificationJson==null){
            return;
        }
        NotificationHelper.notificationJson = notificationJson;
    }

    /**
     * True when a standalone notification is cached or the verify response has a non-empty list.
     * Unlike hasActiveNotification, expiry is not checked here.
     */
    public static boolean hasNotifications() {
        if ((notificationJson == null) && (verifyJson == null || verifyJson.getNotifications() == null || verifyJson.getNotifications().size() <= 0)) {
                return false;
        } else
            return true;
    }

    /**
     * Scans getNotifications for any unexpired entry whose kind matches the requested group: kind
     * "system" when isSystem is true, every other kind when false. Null entries are skipped.
     */
    public static boolean hasActiveNotification(boolean isSystem) {
        List<FulongNotificationJson> notifications = getNotifications();
        if (notifications!=null){
            for (FulongNotificationJson notification : notifications){
                if ((notification != null) && (!isExpired(notification))
                        && (isSystem == notification.getKind().equals("system"))){
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static List<FulongNotificationJson> getActiveNotifications(boolean isSystem) {
        if (!hasActiveNotification(isSystem)){
            return null;
        }
        List<FulongNotificationJson>  notifications = getNotifications();
        if (notifications == null || notifications.size()==0){
            return null;
        }
        // Sorts the list returned by getNotifications in place, highest id first. When that list
        // is the verify response's own list, the cached order changes too.
        Collections.sort(notifications, new IdComparator());
        List<FulongNotificationJson>  results = new ArrayList<>();
        if (isSystem){
            for (FulongNotificationJson notification : notifications){
                if ((notification != null) && (!isExpired(notification)) && notification.getKind().equals("system")){
                    results.add(notification);
                }
            }
        } else {
            // Non-system results hold at most two entries: the highest-id active notification
            // whose id is not 3360, followed by the id 3360 one if it is active. Example: active
            // ids 3360, 12 and 7 sort to 3360, 12, 7 and give [12, 3360].
            FulongNotificationJson  online = null;
            List<FulongNotificationJson>  others = new ArrayList<>();
            for (FulongNotificationJson notification : notifications){
                if ((notification == null) || (isExpired(notification)) || (notification.getKind().equals("system"))){
                    continue;
                }
                if (notification.getId() == 3360){
                    online = notification;
                } else {
                    others.add(notification);
                }
            }
            if (others.size()>0){
                results.add(others.get(0));
            }
            if (online !=null ){
                results.add(online);
            }
        }
        return results;
    }

    public static List<FulongNotificationJson> getNotifications() {
        // A standalone notification wins and is returned as a fixed-size one-element list. The
        // result is null only when neither source has anything.
        if (notificationJson != null){
            return Arrays.asList(notificationJson);
        }
        if (verifyJson == null || verifyJson.getNotifications() == null){
            return null;
        }
        return verifyJson.getNotifications();
    }

    /**
     * Strictly later only: equal dates, or a null on either side, give false.
     */
    public static boolean isAfter(Date from, Date to) {
        return (from != null && to != null && from.compareTo(to) > 0);
    }

    /**
     * Parses the until text as yyyy-MM-dd HH:mm:ss in GMT and compares it with the current time.
     * If parsing throws, expire stays null and isAfter returns false, so an unparseable until
     * counts as not expired.
     */
    public static boolean isExpired(FulongNotificationJson notification){
        String till = notification.getUntil();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        Date curr = new Date();
        Date expire = null;

        try {

            expire = sdf.parse(till);

        } catch (ParseException e) {
            log.error("ParseException:\n", e);
        } catch(Exception ex) {
            log.error("Exception:\n", ex);
        }

        return isAfter(curr, expire);
    }

    /**
     * Orders notifications by descending id. For ids 5 and 9, compareById returns 1, which places
     * 9 before 5. It implements the raw Comparator type, so an element that is not a notification
     * fails the cast with ClassCastException.
     */
    public static class IdComparator implements Comparator{
        // Sort
        @Override
        public int compare(Object object1, Object object2) {
            FulongNotificationJson first_selection = (FulongNotificationJson)object1;
            FulongNotificationJson second_selection = (FulongNotificationJson)object2;
            //array("desc")函數:comparator反面改為大於,逆排序
            int compare_result = compareById(first_selection, second_selection);
            return compare_result;
        }



        public int compareById(FulongNotificationJson notification1, FulongNotificationJson notification2){
            int id1 = notification1.getId();
            int id2 = notification2.getId();

            if (id2 < id1) {
                return -1;
            } else if (id2 > id1) {
                return 1;
            } else {
                return 0;
            }

        }
    }
}
