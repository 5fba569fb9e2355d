/*
 * Orders ServerItem entries by the name, server type or online status of each item's server, with
 * the field and direction chosen at runtime through setSort. compare casts both arguments and
 * hands them to compareSessions, which picks one of three comparisons. The type and status
 * comparisons fall back to name order on ties, so items within one group stay ordered by name.
 */
package com.galsario.remote.utils;

import com.galsario.remote.probe.ServerItem;

import java.util.Comparator;

public class ComputerComparator implements Comparator {
    /**
     * Until setSort is called, items sort by name, case-insensitive, ascending.
     */
    private String sortField    = "SORT_BY_COMPUTER_NAME";
    private String sortOrder    ="SORT_IN_Ascending_ORDER";

    @Override
    public int compare(Object obj1, Object obj2) {
        // These casts are unchecked, so any element that is not a ServerItem throws
        // ClassCastException.
        ServerItem ssi1= (ServerItem)obj1;
        ServerItem ssi2= (ServerItem)obj2;
        return compareSessions(ssi1,ssi2);
    }
    public void setSort(String sortField, String sortOrder){
        this.sortField=sortField;
        this.sortOrder=sortOrder;
    }
    public int compareSessions(ServerItem ssi1, ServerItem ssi2){
        int compareInt=0;
        // An unrecognised field value is handled the same as name order.
        switch (this.sortField) {
            case "SORT_BY_COMPUTER_NAME":
                compareInt=compareByName(ssi1,ssi2);
                break;
            case "SORT_BY_COMPUTER_OS":
                compareInt=compareByOs(ssi1,ssi2);
                break;
            case "SORT_BY_COMPUTER_STATUS":
                compareInt=compareByStatus(ssi1,ssi2);
                break;
            default:
                compareInt=compareByName(ssi1,ssi2);
        }
        return compareInt;
    }
    private int compareByName(ServerItem ssi1, ServerItem ssi2){
        String macName1=ssi1.getServer().getMacName();
        String macName2=ssi2.getServer().getMacName();
        int returnValue = macName1.compareToIgnoreCase(macName2);
        switch (sortOrder) {
            case "SORT_IN_Ascending_ORDER":
                break;
            case "SORT_IN_Descending_ORDER":
                // Negating the result reverses the order; an order string other than the two known
                // values keeps ascending order.
                returnValue = 0 - returnValue;
                break;
            default:
                break;
        }
        return returnValue;
    }

    private int compareByStatus(ServerItem ssi1, ServerItem ssi2) {
        int macStatus1 = ssi1.getServer().isMacOnline() ? 1 : 0;
        int macStatus2 = ssi2.getServer().isMacOnline() ? 1 : 0;
        if (macStatus1 == macStatus2)
            return compareByName(ssi1, ssi2);
        int returnValue;
        switch (sortOrder) {
            case "SORT_IN_Ascending_ORDER":
                // Ascending puts online items first: an online item (1) against an offline one (0)
                // returns -1.
                returnValue = macStatus1 > macStatus2 ? -1 : 1;
                break;
            case "SORT_IN_Descending_ORDER":
                returnValue = macStatus1 > macStatus2 ? 1 : -1;
                break;
            default:
                returnValue = compareByName(ssi1, ssi2);
                break;
        }
        return returnValue;
    }

    private int compareByOs(ServerItem ssi1, ServerItem ssi2) {
        int macOs1 = ssi1.getServer().getMacServerType();
        int macOs2 = ssi2.getServer().getMacServerType();
        if (macOs1 == macOs2)
            return compareByName(ssi1, ssi2);
        int returnValue;
        switch (sortOrder) {
            case "SORT_IN_Ascending_ORDER":
                // Ascending puts the larger server type first, e.g. types 5 and 2 return -1, so 5
                // sorts ahead; an unknown order string uses name order instead.
                returnValue = macOs1 > macOs2 ? -1 : 1;
                break;
            case "SORT_IN_Descending_ORDER":
                returnValue = macOs1 > macOs2 ? 1 : -1;
                break;
            default:
                returnValue = compareByName(ssi1, ssi2);
                break;
        }
        return returnValue;
    }
}
