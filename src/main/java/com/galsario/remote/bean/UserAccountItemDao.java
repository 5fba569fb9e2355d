/*
 * Reads stored user accounts from the USER_ACCOUNT_ITEM table through greenDAO. Properties gives
 * each column an ordinal, and readEntity and readKey read a cursor row at offset plus that
 * ordinal. The lookup column is turned into an object by LookupJsonParser.
 */
package com.galsario.remote.bean;

import android.database.Cursor;

import com.galsario.remote.utils.LookupJsonParser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public abstract class UserAccountItemDao extends AbstractDao {
    public static final String TABLENAME = "USER_ACCOUNT_ITEM";

    public static class Properties {
        public final static Property UserName = new Property(0, String.class, "userName", false, "USER_NAME");
        public final static Property UserAccount = new Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property UserPassword = new Property(3, String.class, "userPassword", false, "USER_PASSWORD");
        /**
         * Id is the only property marked as the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
        public final static Property LookupJson = new Property(5, String.class, "lookupJson", false, "LOOKUP_JSON");
        public final static Property ClientVersion = new Property(6, String.class, "clientVersion", false,"CLIENT_VERSION");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false,"UPDATE_TIME");
        public final static Property LoginMode = new Property(8, int.class, "loginMode", false,"LOGIN_MODE");
    }

    private final LookupJsonParser lookupParser = new LookupJsonParser();

    protected UserAccountItemDao() {
        super(null, null);
    }

    /**
     * offset is where this entity's columns start in the row, so with offset 3 userName comes from
     * column 3 and id from column 7. The seven object columns become null when NULL in the
     * database. updateTime and loginMode are read into primitive values without a null check.
     */
    public UserAccount readEntity(Cursor cursor, int offset) {
        UserAccount entity = new UserAccount(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userName
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAccount
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPassword
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // id
                cursor.isNull(offset + 5) ? null : lookupParser.parse(cursor.getString(offset + 5)), // LookupJson
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),// client version
                cursor.getLong(offset + 7), // UpdateTime
                cursor.getInt(offset + 8) // loginMode
        );
        return entity;
    }

    /**
     * Reads only the Id column, returning null when it is NULL.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    /**
     * c and d forward to readKey and readEntity with the same cursor and offset.
     */
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
}
