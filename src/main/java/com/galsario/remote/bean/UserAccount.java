/*
 * Serializable record of one signed-in account, made either through the nine-argument constructor
 * or through UserAccountBuilder. The builder has setters only for email, name, region, code, login
 * type and mode. Through the builder, status, secret, lookup, session token and last sync time
 * keep their defaults, and expireTime is never copied. toRequest turns the record into an
 * AccountItem.Builder for a login request, taking the name from the lookup's recommended region.
 */
package com.galsario.remote.bean;

import com.galsario.fulong.json.FulongLookupJson;
import com.galsario.remote.AccountItem;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple pojo for current account item.
 *
 */
public class UserAccount implements Serializable {

    private final static Logger LOG = LoggerFactory.getLogger("ST-MAIN");
    /**
     * current account email
     */
    private String email;

    /**
     * account name
     */
    private String name;

    /**
     * account pass code
     */
    private String code;

    /**
     * account region
     */
    private String region;

    /**
     * account login type
     */
    private int loginType;
    private int status;

    private String secret;

    private FulongLookupJson lookup;

    private String sessionToken;

    private Long expireTime;

    /**
     * Stays 0 unless the nine-argument constructor supplies a value.
     */
    private long lastSyncTime = 0;

    /**
     * toRequest turns on auto login only when this is 1.
     */
    private int mode = 0;

    /**
     * Leaves every field at its default: null references, 0 numbers and 0 for lastSyncTime and
     * mode.
     */
    public UserAccount() {

    }

    private UserAccount(UserAccountBuilder builder) {

        // build() always passes the builder itself, so this throws only when a null builder is
        // passed some other way.
        if (builder == null) {
            throw new IllegalArgumentException("IllegalArgumentException, UserAccountItem Builder should not be null");
        }

        this.email = builder.email;
        this.name = builder.name;
        this.code = builder.code;
        this.region = builder.region;
        this.loginType = builder.loginType;
        this.status = builder.status;
        this.secret = builder.secret;
        this.lookup = builder.lookup;
        this.sessionToken = builder.sessionToken;
        // expireTime is not copied, so accounts built this way have a null expireTime.
        this.lastSyncTime = builder.lastSyncTime;
        this.mode = builder.mode;
    }

    /**
     * Sets everything except loginType, status and secret, which stay 0 or null. Note that region
     * comes before code in the argument order.
     */
    public UserAccount(String email, String name, String region, String code, Long expireTime,
                       FulongLookupJson lookup, String sessionToken, long lastSyncTime,int mode) {
        this.email = email;
        this.name = name;
        this.region = region;
        this.code = code;
        this.expireTime = expireTime;
        this.lookup = lookup;
        this.sessionToken = sessionToken;
        this.lastSyncTime = lastSyncTime;
        this.mode = mode;
    }
    /**
     * get current account email
     *
     * @return account email
     */
    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * get name of the region
     *
     * @return name of the region
     */
    public String getRegion() {
        return region;
    }

    /**
     * return the the password code of current account item
     *
     * @return current account password
     */
    public String getCode() {
        return this.code;
    }

    /**
     * update current account item's pass code
     *
     * @param code new pass code
     */
    public void setCode(String code) {
        this.code = code;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * transfer current item as an AccountItem request
     *
     * @return a request built with current item's fields
     */
    public AccountItem.Builder toRequest() {
        // The field mapping is not one-to-one: name goes to setAccount, code to setPassword and
        // region to setEmail.
        AccountItem.Builder request = new AccountItem.Builder().setAccount(name).setPassword(code).setEmail(region);
        // Without lookup data, the request gets a null name.
        String recommendedRegion = lookup != null ? lookup.getRecommendedRegion() : null;
        // Auto login is requested only for mode 1. Modes 0 and 2 both give false.
        return request.setName(recommendedRegion).setAutoLogin(1==this.mode);
    }

    public static class UserAccountBuilder {

        private String email;
        private String name;
        private String region;
        private String code;
        private int loginType;
        private int status;
        private String secret;
        private FulongLookupJson lookup;
        private String sessionToken;
        private int mode;

        /**
         * There is no setter for this, so build always copies 0.
         */
        private long lastSyncTime = 0;


        public UserAccountBuilder() {
        }

        public UserAccountBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        public UserAccountBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public UserAccountBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        public UserAccountBuilder setCode(String code) {
            this.code = code;
            return this;
        }

        public UserAccountBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public UserAccountBuilder setMode(int mode){
            this.mode = mode;
            return this;
        }

        /**
         * Never throws, because it always passes this builder to the private constructor.
         */
        public UserAccount build(){
                return new UserAccount(this);
        }

    }

}
