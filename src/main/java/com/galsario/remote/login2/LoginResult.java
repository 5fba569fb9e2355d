/*
 * Describes the outcome of a login attempt as a ServerInfo whose kind is fixed by the factory that
 * creates it. ofVerified and ofFeatures build kind 0 results that carry the session, the target
 * and the server JSON parts, while ofMessage and ofAccount build kinds 102 and 101. The two from
 * methods translate a lookup or API code into a kind and copy error details onto ServerInfo's
 * host, port and certificates. The fields declared here are private and are assigned only inside
 * these factories.
 */
package com.galsario.remote.login2;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.ApiResult;
import com.galsario.remote.ServerInfo;
import com.galsario.remote.lookup.LookupErrorInfo;

import java.security.cert.X509Certificate;

public class LoginResult extends ServerInfo {
    private String account;
    private String message;

    /**
     * Each JSON part stays null unless a factory fills it. ofFeatures leaves verifyJson and
     * notificationJson null, and every factory other than ofVerified and ofFeatures leaves all
     * four null.
     */
    private FulongVerifyJson verifyJson = null;
    private FulongPolicySRCJson policyJson = null;
    private FulongNotificationJson notificationJson = null;
    private FulongFeaturesJson featuresJson = null;

    private FulongContext session;

    private LoginArgument target;

    public LoginResult(int kind) {
        super(kind);
    }

    public String getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public FulongVerifyJson getVerifyJson() {
        return verifyJson;
    }

    public FulongPolicySRCJson getPolicyJson() {
        return policyJson;
    }

    public FulongNotificationJson getNotificationJson() {
        return notificationJson;
    }

    public FulongFeaturesJson getFeaturesJson() {
        return featuresJson;
    }

    public FulongContext getSession() {
        return session;
    }

    public LoginArgument getTarget() {
        return target;
    }

    public static LoginResult ofVerified(FulongContext session,
                                         LoginArgument target,
                                         FulongVerifyJson verify,
                                         FulongPolicySRCJson policy,
                                         FulongNotificationJson notification,
                                         FulongFeaturesJson features) {
        LoginResult loginResult = new LoginResult(0);
        loginResult.session = session;
        loginResult.target = target;
        loginResult.verifyJson = verify;
        loginResult.policyJson = policy;
        loginResult.notificationJson = notification;
        loginResult.featuresJson = features;
        return loginResult;
    }

    /**
     * Unlike ofVerified, this sets only the features and policy parts, so readers of a kind 0
     * result must allow null verify and notification parts.
     */
    public static LoginResult ofFeatures(FulongContext session,
                                         LoginArgument target,
                                         FulongFeaturesJson features,
                                         FulongPolicySRCJson policy) {
        LoginResult loginResult = new LoginResult(0);
        loginResult.session = session;
        loginResult.target = target;
        loginResult.featuresJson = features;
        loginResult.policyJson = policy;
        return loginResult;
    }

    /**
     * Kind 102 carries only the message; session and target stay null.
     */
    public static LoginResult ofMessage(String message) {
        LoginResult loginResult = new LoginResult(102);
        loginResult.message = message;
        return loginResult;
    }

    /**
     * Kind 101 keeps the account name and the target but has no session.
     */
    public static LoginResult ofAccount(String account, LoginArgument target) {
        LoginResult loginResult = new LoginResult(101);
        loginResult.account = account;
        loginResult.target = target;
        return loginResult;
    }

    public static LoginResult fromLookupCode(int code, LookupErrorInfo errorInfo, LoginArgument target) {

        int result;

        // maps lookup error codes to result kinds
        switch (code) {
            // Several codes share a kind: 7 and 2 both give 1, 3 gives 2 and 8 gives 3, while 4, 5
            // and 6 keep their values. For example, fromLookupCode(3, ...) yields kind 2, -1
            // yields 100, and an unlisted code such as 9 falls to -100.
            case 7:
                result = 1;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 6:
                result = 6;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 8:
                result = 3;
                break;
            case -1:
                result = 100;
                break;
            default:
                result = -100;
                break;

        }
        LoginResult loginResult = new LoginResult(result);
        loginResult.target = target;
        // Without errorInfo the result carries only its kind and target. With errorInfo, the error
        // code goes through setPort, the message through setHost and the certificates through
        // setCertificates.
        if (errorInfo != null) {
            loginResult.setPort(errorInfo.getErrorCode());
            loginResult.setHost(errorInfo.getErrorMessage());
            loginResult.setCertificates(errorInfo.certificates);
        }

        return loginResult;
    }

    public static LoginResult fromCertificateCode(int code, ApiResult apiResult, X509Certificate[] certificates, LoginArgument target) {
        int result;

        // maps api result codes to result kinds
        switch (code) {
            // 0 and 8 both give 1; 4, 3 and 22 give 104, 103 and 105; 9 gives 8 and 15 gives 7.
            // For example, code 13 yields kind 6, and any unlisted code such as 1 yields -100.
            case 0:
                result = 1;
                break;
            case 8:
                result = 1;
                break;
            case 6:
                result = 2;
                break;
            case 7:
                result = 3;
                break;
            case 13:
                result = 6;
                break;
            case 11:
                result = 4;
                break;
            case 12:
                result = 5;
                break;
            case 4:
                result = 104;
                break;
            case 9:
                result = 8;
                break;
            case 3:
                result = 103;
                break;
            case 22:
                result = 105;
                break;
            case 15:
                result = 7;
                break;
            default:
                result = -100;
                break;

        }
        LoginResult loginResult = new LoginResult(result);
        loginResult.target = target;
        // The certificates come from the argument and are set even when apiResult is null. Only
        // host and port depend on apiResult, with the message going to host and the error code to
        // port.
        loginResult.setCertificates(certificates);
        if (apiResult != null) {
            loginResult.setHost(apiResult.getMessage());
            loginResult.setPort(apiResult.getErrorCode());
        }
        return loginResult;
    }
}
