/*
 * Configuration that Tracker reads for each event. It holds an enabled flag, the target URI, the
 * fixed sub-path "survey", a build string used as the user agent, the ClientInfo header and proxy
 * credentials. Setters chain by returning this. The enums supply the codes that ClientInfo and
 * ConnectRecord print.
 */
package com.galsario.remote.tracking;

import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingContext {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Tracking");

    /**
     * ClientInfo sends a ProductType as its ordinal, so this order fixes the codes: NONE is 0, STP
     * is 1, STB is 2 and so on. Inserting or moving a constant changes them.
     */
    public enum ProductType {
        NONE,
        STP,
        STB,
        STE,
        STA,
        RMM,
        SRS,
    }
    public enum DeviceType {
        DEVICE_UNKNOWN("0"),
        DEVICE_IOS("1"),
        DEVICE_ANDROID("2"),
        DEVICE_WINDOWS("3"),
        DEVICE_MAC("4"),
        DEVICE_BLACKBERRY("5"),
        DEVICE_LINUX("6"),
        DEVICE_CHROME("7"),
        ;

        private final String code;

        private DeviceType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }


    }

    public enum SrsType {
        SRS_TYPE_UNKNOWN("0"),
        SRS_TYPE_GENERIC("101"),
        SRS_TYPE_CSRS("102"),
        SRS_TYPE_SOS("103"),
        ;

        private final String code;

        private SrsType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

    }

    public enum ConnectionType {
        CONN_TYPE_UNKNOWN("0"),
        CONN_TYPE_LAN("101"),
        CONN_TYPE_SLAN("102"),
        CONN_TYPE_RELAY("201"),
        CONN_TYPE_MULTI_RELAY("202"),
        ;

        private final String code;

        private ConnectionType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

    }

    private String build;
    private String apiAddress;
    /**
     * Starts false, so track sends nothing until setEnabled(true) is called.
     */
    private boolean enabled;
    private boolean secure;

    private ClientInfo listener;
    private PasswordAuthentication credentials;
    private URI apiUri;
    private String survey;
    private String authToken;

    public TrackingContext() {
        try {
            // Default target, used until setApiAddress supplies one that parses.
            apiUri = new URI("https://tracking.example");
        } catch (URISyntaxException e) {
            LOG.error("TrackingContext URISyntaxException:\n", e);
        }

        this.survey = "survey";
    }

    public TrackingContext setCredentials(boolean secure, String username, String password) {
        this.secure = secure;
        // A null password becomes an empty char array. secure is stored with the credentials and
        // passed to the HTTP client's proxy setup on every track call.
        this.credentials = new PasswordAuthentication(username, password != null ? password.toCharArray() : new char[0]);
        return this;
    }

    public TrackingContext setApiAddress(String apiAddress) {
        this.apiAddress = apiAddress;
        try {
            // When the address fails to parse, the error is logged and apiUri keeps its previous
            // value, even though apiAddress already holds the new text.
            apiUri = new URI(this.apiAddress);
        } catch (URISyntaxException e) {
            LOG.error("setApiAddress URISyntaxException:\n", e);
        }
        return this;
    }

    public TrackingContext setAuthToken(String authToken) {
        this.authToken = authToken;
        return this;
    }

    public TrackingContext setBuild(String build) {
        this.build = build;
        return this;
    }

    public TrackingContext setEnabled(boolean enable) {
        this.enabled = enable;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ClientInfo getListener() {
        return this.listener;
    }

    public TrackingContext setListener(ClientInfo listener) {
        this.listener = listener;
        return this;
    }

    public URI getApiUri() {
        return this.apiUri;
    }
    /**
     * Used as the request sub-path. It is always "survey", since no setter changes it.
     */
    public String getSource() {
        return this.survey;
    }
    public String getBuild() {
        return this.build;
    }
    public boolean isSecure() {
        return this.secure;
    }
    public PasswordAuthentication getCredentials() {
        return this.credentials;
    }
}
