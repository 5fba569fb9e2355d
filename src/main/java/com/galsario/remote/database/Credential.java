/*
 * Holds an account and uuid fixed at construction, plus OS login details and a security code that
 * are set later through chained setters, each of which returns the same instance.
 */
package com.galsario.remote.database;

public class Credential {
    public final String account;
    private String osAcct;
    private String osDomain;
    private String osPwd;
    private String securityCode;
    public final String uuid;

    public Credential(String account, String uuid) {
        this.account = account;
        this.uuid = uuid;
    }

    /**
     * Each setter returns this, so calls chain, for example new Credential(a,
     * u).setOsAcct(x).setOsPwd(y).
     */
    public Credential setOsAcct(String osAcct) {
        this.osAcct = osAcct;
        return this;
    }

    public Credential setOsPwd(String osPwd) {
        this.osPwd = osPwd;
        return this;
    }

    public Credential setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public Credential setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return this;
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

    @Override
    public String toString() {
        // The password and security code are never printed; fixed xxx text takes their place,
        // while the other fields appear as stored, null included.
        return "Credential{account='" + this.account + "', uuid='" + this.uuid + "', osAcct='" + this.osAcct + "', osPwd=xxx'', osDomain='" + this.osDomain + "', securityCode=xxx''}";
    }
}
