/*
 * Plain mutable holder with only the default constructor. Every field, including price and
 * timeStamp, is a String and starts as null.
 */
package com.galsario.remote.database.room;

/**
 * Row of t_iap_receipt: one store purchase of a user.
 */
public class IapReceipt {

    public String userId;

    public String storeUserId;

    public String sku;

    public String transaction;

    public String purchaseToken;

    public String timeStamp;

    public String price;

    public String currency;
}
