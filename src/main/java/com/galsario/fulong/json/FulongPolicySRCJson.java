/*
 * Gson model of a device policy document: the outer object holds backend info, a device id, a
 * read-only flag and a PolicySRC, which nests security, UI and websocket settings. Each nested
 * class has getters, setters and with* methods that set a field and return the same instance for
 * chaining. The nested classes get value equality and hashing from the two static helpers at the
 * end. Calling equals on two PolicySRC trees therefore walks down through every nested class.
 */
package com.galsario.fulong.json;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class FulongPolicySRCJson {

    /**
     * Read and written under the JSON key backend_info. Unlike the other fields it has no with*
     * method, so a chain must call setBackendInfo separately.
     */
    @SerializedName(value = "backend_info")
    private FulongBackendInfoJson backendInfo;

    /**
     * Serialized as dev_uuid although the Java name is devUid. The annotation value, not the field
     * name, fixes the JSON key.
     */
    @SerializedName(value = "dev_uuid")
    private String devUid;

    /**
     * Boxed Boolean, so a document that omits readonly leaves this null, which callers can tell
     * apart from an explicit false.
     */
    @SerializedName(value = "readonly")
    private Boolean readonly;

    @SerializedName(value = "policy")
    private PolicySRC policy;

    public String getDevUid() {
        return devUid;
    }

    public void setDevUid(String devUid) {
        this.devUid = devUid;
    }

    /**
     * Mutates this instance and returns it, allowing calls like new
     * FulongPolicySRCJson().withDevUid(id).withReadonly(true); no copy is made.
     */
    public FulongPolicySRCJson withDevUid(String devUid) {
        setDevUid(devUid);
        return this;
    }


    public Boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public FulongPolicySRCJson withReadonly(Boolean readonly) {
        setReadonly(readonly);
        return this;
    }

    public FulongBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public void setBackendInfo(FulongBackendInfoJson backendInfo) {
        this.backendInfo = backendInfo;
    }

    public PolicySRC getPolicy() {
        return policy;
    }

    public void setPolicy(PolicySRC policy) {
        this.policy = policy;
    }

    public FulongPolicySRCJson withPolicy(PolicySRC policy) {
        setPolicy(policy);
        return this;
    }


    /**
     * Holds the three policy sections; any of them stays null when its key is missing from the
     * JSON.
     */
    public static class PolicySRC {

        @SerializedName(value = "security_control")
        private SecurityControl securityControl;

        @SerializedName(value = "ui_control")
        private UIControl uiControl;

        @SerializedName(value = "websocket")
        private WebSocket webSocket;

        public UIControl getUiControl() {
            return uiControl;
        }

        public void setUiControl(UIControl uiControl) {
            this.uiControl = uiControl;
        }

        public PolicySRC withUiControl(UIControl uiControl) {
            setUiControl(uiControl);
            return this;
        }

        public SecurityControl getSecurityControl() {
            return securityControl;
        }

        public void setSecurityControl(SecurityControl securityControl) {
            this.securityControl = securityControl;
        }

        public PolicySRC withSecurityControl(SecurityControl securityControl) {
            setSecurityControl(securityControl);
            return this;
        }

        public WebSocket getWebSocket() {
            return webSocket;
        }

        public void setWebSocket(WebSocket webSocket) {
            this.webSocket = webSocket;
        }

        public PolicySRC withWebSocket(WebSocket webSocket) {
            setWebSocket(webSocket);
            return this;
        }

        /**
         * Equal only to another PolicySRC whose three sections match pairwise, with a null section
         * matching only null. Each non-null section is compared with its own equals, so the check
         * recurses through SecurityControl, UIControl, ConnBubble and WebSocket.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;

            if (o instanceof PolicySRC) {
                if (!FulongPolicySRCJson.equals(uiControl, ((PolicySRC) o).uiControl))
                    return false;
                if (!FulongPolicySRCJson.equals(securityControl, ((PolicySRC) o).securityControl))
                    return false;

                if (!FulongPolicySRCJson.equals(webSocket, ((PolicySRC) o).webSocket))
                    return false;

                return true;
            }
            return false;
        }


        /**
         * Hashes the sections in the order uiControl, securityControl, webSocket; reordering the
         * arguments changes the value produced.
         */
        @Override
        public int hashCode() {
            return FulongPolicySRCJson.hash(uiControl, securityControl, webSocket);
        }


        public static class SecurityControl {

            /**
             * Null when absent, so each flag has three states: unset, true or false. equals treats
             * null and false as different.
             */
            @SerializedName(value = "save_credential")
            private Boolean saveCredential;

            @SerializedName(value = "save_security_code")
            private Boolean saveSecurityCode;

            public Boolean getSaveCredential() {
                return saveCredential;
            }

            public void setSaveCredential(Boolean saveCredential) {
                this.saveCredential = saveCredential;
            }

            public SecurityControl withSaveCredential(Boolean saveCredential) {
                setSaveCredential(saveCredential);
                return this;
            }

            public Boolean getSaveSecurityCode() {
                return saveSecurityCode;
            }

            public void setSaveSecurityCode(Boolean saveSecurityCode) {
                this.saveSecurityCode = saveSecurityCode;
            }

            public SecurityControl withSaveSecurityCode(Boolean saveSecurityCode) {
                setSaveSecurityCode(saveSecurityCode);
                return this;
            }

            /**
             * Same pattern as PolicySRC.equals: both flags must match, with null equal only to
             * null.
             */
            @Override
            public boolean equals(Object o) {
                if (o == null)
                    return false;

                if (o instanceof SecurityControl) {
                    if (!FulongPolicySRCJson.equals(saveCredential, ((SecurityControl) o).saveCredential))
                        return false;
                    if (!FulongPolicySRCJson.equals(saveSecurityCode, ((SecurityControl) o).saveSecurityCode))
                        return false;

                    return true;
                }
                return false;
            }

            /**
             * With saveCredential = TRUE and saveSecurityCode = null, hash returns
             * 31*(31*1+1231)+0 = 39122, since Boolean.TRUE hashes to 1231.
             */
            @Override
            public int hashCode() {
                return FulongPolicySRCJson.hash(saveCredential, saveSecurityCode);
            }
        }

        public static class UIControl {

            @SerializedName(value = "show_os_logon")
            private Boolean showOSLogon;

            /**
             * Nested object under conn_bubble; its own equals decides this part of
             * UIControl.equals.
             */
            @SerializedName(value = "conn_bubble")
            private ConnBubble connBubble;

            /**
             * Kept as a raw string; nothing in this class parses it.
             */
            @SerializedName(value = "my_calendar")
            private String myCalendar;


            public Boolean getShowOSLogon() {
                return this.showOSLogon;
            }

            public void setShowOSLogon(Boolean showOSLogon) {
                this.showOSLogon = showOSLogon;
            }

            public UIControl withShowOSLogon(Boolean showOSLogon) {
                setShowOSLogon(showOSLogon);
                return this;
            }

            public ConnBubble getConnBubble() {
                return connBubble;
            }

            public void setConnBubble(ConnBubble connBubble) {
                this.connBubble = connBubble;
            }

            public UIControl withConnBubble(ConnBubble connBubble) {
                setConnBubble(connBubble);
                return this;
            }

            public String getMyCalendar() {
                return this.myCalendar;
            }

            public void setMyCalendar(String myCalendar) {
                this.myCalendar = myCalendar;
            }

            public UIControl withMyCalendar(String myCalendar) {
                setMyCalendar(myCalendar);
                return this;
            }

            /**
             * Compares showOSLogon, connBubble and myCalendar in turn, delegating the connBubble
             * comparison to ConnBubble.equals.
             */
            @Override
            public boolean equals(Object o) {
                if (o == null)
                    return false;

                if (o instanceof UIControl) {
                    if (!FulongPolicySRCJson.equals(showOSLogon, ((UIControl) o).showOSLogon))
                        return false;
                    if (!FulongPolicySRCJson.equals(connBubble, ((UIControl) o).connBubble))
                        return false;
                    if (!FulongPolicySRCJson.equals(myCalendar, ((UIControl) o).myCalendar))
                        return false;

                    return true;
                }
                return false;
            }

            @Override
            public int hashCode() {
                return FulongPolicySRCJson.hash(showOSLogon, connBubble);
            }

            /**
             * Three independent bubble flags, each boxed so it can be left unset.
             */
            public static class ConnBubble {

                @SerializedName(value = "show_remote_bubble")
                private Boolean showRemoteBubble;

                @SerializedName(value = "show_file_bubble")
                private Boolean showFileBubble;

                @SerializedName(value = "show_cmpt_bubble")
                private Boolean showCmptBubble;

                public Boolean getShowRemoteBubble() {
                    return showRemoteBubble;
                }

                public void setShowRemoteBubble(Boolean showRemoteBubble) {
                    this.showRemoteBubble = showRemoteBubble;
                }

                public ConnBubble withShowRemoteBubble(Boolean showRemoteBubble) {
                    setShowRemoteBubble(showRemoteBubble);
                    return this;
                }

                public Boolean getShowFileBubble() {
                    return showFileBubble;
                }

                public void setShowFileBubble(Boolean showFileBubble) {
                    this.showFileBubble = showFileBubble;
                }

                public ConnBubble withShowFileBubble(Boolean showFileBubble) {
                    setShowFileBubble(showFileBubble);
                    return this;
                }

                public Boolean getShowCmptBubble() {
                    return showCmptBubble;
                }

                public void setShowCmptBubble(Boolean showCmptBubble) {
                    this.showCmptBubble = showCmptBubble;
                }

                public ConnBubble withShowCmptBubble(Boolean showCmptBubble) {
                    setShowCmptBubble(showCmptBubble);
                    return this;
                }

                /**
                 * Checks the flags in reverse declaration order. The order only decides which
                 * mismatch ends the check first, not the outcome.
                 */
                @Override
                public boolean equals(Object o) {
                    if (o == null)
                        return false;

                    if (o instanceof ConnBubble) {
                        if (!FulongPolicySRCJson.equals(showCmptBubble, ((ConnBubble) o).showCmptBubble))
                            return false;
                        if (!FulongPolicySRCJson.equals(showFileBubble, ((ConnBubble) o).showFileBubble))
                            return false;
                        if (!FulongPolicySRCJson.equals(showRemoteBubble, ((ConnBubble) o).showRemoteBubble))
                            return false;

                        return true;
                    }
                    return false;
                }

                @Override
                public int hashCode() {
                    return FulongPolicySRCJson.hash(showCmptBubble, showFileBubble, showRemoteBubble);
                }
            }

        }


        /**
         * Websocket settings kept as two strings exactly as they appear in the JSON, with no
         * validation.
         */
        public static class WebSocket {

            /**
             * Mapped from api_gateway. The Java name spells GateWay with a capital W, and the
             * getter and setter names follow it.
             */
            @SerializedName(value = "api_gateway")
            private String apiGateWay;
            @SerializedName(value = "ping_pong")
            private String pingPong;

            public String getApiGateWay() {
                return apiGateWay;
            }

            public void setApiGateWay(String apiGateWay) {
                this.apiGateWay = apiGateWay;
            }

            public WebSocket withApiGateWay(String apiGateWay) {
                setApiGateWay(apiGateWay);
                return this;
            }


            public String getPingPong() {
                return pingPong;
            }

            public void setPingPong(String pingPong) {
                this.pingPong = pingPong;
            }

            public WebSocket withPingPong(String pingPong) {
                setPingPong(pingPong);
                return this;
            }

            /**
             * Both strings must be equal by String.equals, or both null.
             */
            @Override
            public boolean equals(Object o) {
                if (o == null)
                    return false;

                if (o instanceof WebSocket) {
                    if (!FulongPolicySRCJson.equals(apiGateWay, ((WebSocket) o).apiGateWay))
                        return false;
                    if (!FulongPolicySRCJson.equals(pingPong, ((WebSocket) o).pingPong))
                        return false;
                    return true;
                }
                return false;
            }

            @Override
            public int hashCode() {
                return FulongPolicySRCJson.hash(apiGateWay, pingPong);
            }

        }


    }


    /**
     * Null-tolerant comparison through Guava Objects.equal: true when both are null or when
     * o1.equals(o2). Every nested equals in this file uses it.
     */
    private static boolean equals(Object o1, Object o2) {
        return Objects.equal(o1, o2);
    }


    /**
     * Public varargs hash used by the nested hashCode methods. Arrays.deepHashCode starts at 1 and
     * folds each element as 31*result + elementHash, with null contributing 0 and nested arrays
     * hashed by content, so argument order matters.
     */
    public static int hash(Object... o) {
        return Arrays.deepHashCode(o);
    }

}
