/*
 * Fetches the server list with one request built from the Builder's settings and keeps the answer
 * for getServers. The constructor copies the settings and refuses a missing mode. Step 0 sends the
 * request as step 1. Step 1, when httpCode is 2, stores the data on result code 20200 or pauses
 * two seconds on the listed codes.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.src.ServersRequest;
import com.galsario.fulong.json.FulongServersJson;
import com.galsario.fulong.response.ApiResponse;

public class ServersTask extends FulongTask {
    private FulongServersJson  mServers;
    private boolean            mVerbose;
    private Integer            mSimpleMode;
    private String             mDeviceName;
    private Integer            mFlags;

    /**
     * Throws IllegalArgumentException unless setMode was called, since simpleMode starts null in
     * the Builder.
     */
    private ServersTask(Builder builder) {
        super(builder.context);
        mVerbose = builder.verbose;
        mSimpleMode = builder.simpleMode;
        if (mSimpleMode == null)
            throw new IllegalArgumentException("mSimpleMode should not be NULL");

        mDeviceName = builder.deviceName;
        mFlags = builder.flags;
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
        case 0:
            ServersRequest r;
            // The builder values map onto the request as they stand: verbose goes to setShareMode,
            // the mode code to setClientVersion, the device name to setGroup and flags to
            // setCategory.
            ServersRequest.ServersRequestBuilder builder = new ServersRequest.ServersRequestBuilder(getContext())
            .setShareMode(mVerbose)
            .setClientVersion(mSimpleMode)
            .setGroup(mDeviceName)
            .setCategory(mFlags);

            r = builder.build();
            submitRequest(step + 1, r);
            break;
        case 1:
            if (httpCode == 2) {
                switch (response.getResultCode()) {
                case 20200:
                    mServers = (FulongServersJson) response.getData();
                    break;
                case 40402:
                case 40417:
                case 40422:
                case 41401:
                case 41403:
                case 41404:
                case 42404:
                    sleepMillis(2000);
                    break;
                default:
                    break;
                }
            }
            break;
        }
        return super.handleResult(step, request, httpCode, response);
    }

    /**
     * Null until a 20200 answer was seen; pause codes leave it unchanged.
     */
    public FulongServersJson getServers() {
        return mServers;
    }

    /**
     * Mode codes sent through setClientVersion: VERBOSE is 0, SIMPLE is 1 and COMPACT is 2.
     */
    public enum Mode {
        VERBOSE(0),
        SIMPLE(1),
        COMPACT(2);

        private int    code;
        public int getCode() {
            return code;
        }
        Mode(int code) {
            this.code = code;
        }
    }

    public static class Builder {
        private FulongContext context;
        private boolean verbose;
        private Integer simpleMode;
        private String deviceName;
        private Integer flags;

        public Builder(FulongContext context) {
            this.context = context;
        }

        public Builder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        /**
         * Stores the enum code, so SIMPLE becomes 1; a null mode throws NullPointerException here.
         */
        public Builder setMode(Mode mode) {
            this.simpleMode = mode.code;
            return this;
        }

        public Builder setFlags(Integer flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Each call creates a new task, and its constructor does the mode check.
         */
        public ServersTask build() {
            return new ServersTask(this);
        }
    }
}
