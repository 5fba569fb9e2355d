/*
 * Flattens one Credential, one DeviceRecord and one MacAddressRecord into a single object keyed by
 * account and uuid, copying their values once in the constructor.
 */
package com.galsario.remote.database;

public class MergeServer {
    public final String account;
    private String macAddress;
    private String osAcct;
    private String osDomain;
    private String osPwd;
    private String resolution;
    private String securityCode;
    public final String uuid;

    /**
     * Any of the three sources may be null; its fields then stay null, so a missing credential
     * makes all four credential getters return null.
     */
    public MergeServer(String account, String uuid, Credential credential, DeviceRecord deviceRecord, MacAddressRecord macAddressRecord) {
        this.account = account;
        this.uuid = uuid;
        if (credential != null) {
            this.osAcct = credential.getOsAcct();
            this.osPwd = credential.getOsPwd();
            this.osDomain = credential.getOsDomain();
            this.securityCode = credential.getSecurityCode();
        }
        if (deviceRecord != null) {
            // Values are copied here, so later calls to the Credential setters do not change this
            // object.
            this.resolution = deviceRecord.resolution;
        }
        if (macAddressRecord != null) {
            this.macAddress = macAddressRecord.macAddress;
        }
    }

    public String getOsAcct() {
        return this.osAcct;
    }

    public String getOsPwd() {
        return this.osPwd;
    }

    public String getOsDomain() {
        return this.osDomain;
    }

    public String getSecurityCode() {
        return this.securityCode;
    }

    public String getResolution() {
        return this.resolution;
    }

    @Override
    public String toString() {
        // Lists resolution, MAC address, OS account and domain, but leaves out the password and
        // security code.
        return "MergeServer{account='" + this.account + "', uuid='" + this.uuid + "', resolution='" + this.resolution + "', macAddress='" + this.macAddress + "', osAcct='" + this.osAcct + "', osDomain='" + this.osDomain + "'}";
    }
}
