/*
 * Turns lookup outcomes and API responses into reset results built on ServerInfo. fromLookup and
 * fromResponse each switch on a numeric code to choose a kind. They then copy an error code, a
 * message and certificates onto the result through the inherited setters, with the error code
 * stored via setPort and the message via setHost.
 */
package com.galsario.remote.resetpw;

import com.galsario.remote.ApiResult;
import com.galsario.remote.ServerInfo;
import com.galsario.remote.lookup.LookupErrorInfo;

public class ResetPwResult extends ServerInfo {
    public ResetPwResult(int kind) {
        super(kind);
    }

    public static ResetPwResult fromLookup(int result, LookupErrorInfo lookup) {
        int kind;

        // Lookup codes 2 and 7 both map to kind 1, code 8 to kind 3, and -1 to kind 100. Unlisted
        // codes such as 1 or 9 fall to -100.
        switch (result) {
            case -1:
                kind = 100;
                break;

            case 2:
            case 7:
                kind = 1;
                break;

            case 3:
                kind = 2;
                break;

            case 4:
                kind = 4;
                break;

            case 5:
                kind = 5;
                break;

            case 6:
                kind = 6;
                break;

            case 8:
                kind = 3;
                break;

            default:
                kind = -100;
        }

        ResetPwResult ret = new ResetPwResult(kind);

        // Without error info, only the kind is set.
        if (lookup != null) {
            ret.setPort(lookup.getErrorCode());
            ret.setHost(lookup.getErrorMessage());
            ret.setCertificates(lookup.certificates);
        }
        return ret;
    }

    public static ResetPwResult fromResponse(ApiResult result) {
        int errorCode = result.errorCode;
        com.galsario.fulong.task.ApiResult subCode = result.error;

        int kind;
        // API error codes 0 and 7 through 9 map to kind 1, and 15 maps to kind 7. Unlisted codes
        // such as 10 or 14 give -100.
        switch (errorCode) {
            case 0:
                kind = 1;
                break;
            case 15:
                kind = 7;
                break;
            case 6:
                kind = 2;
                break;

            case 7:
            case 8:
            case 9:
                kind = 1;
                break;

            case 11:
                kind = 4;
                break;

            case 12:
                kind = 5;
                break;

            case 13:
                kind = 6;
                break;

            default:
                kind = -100;
        }
        ResetPwResult ret = new ResetPwResult(kind);

        // Certificates are copied whether or not a sub-error is present.
        ret.setCertificates(result.certificates);

        if (subCode != null) {
            ret.setHost(subCode.getMessage());
            ret.setPort(subCode.getErrorCode());
        }

        return ret;
    }
}
