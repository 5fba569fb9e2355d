/*
 * Turns an ApiResult into a FeatureResult. A success carries code 0 and a SubscriptionRegistry
 * filled by FeatureConverter. A failure carries a mapped code, the response certificates and any
 * error details. The catalog registry is created for every result, so callers never see a null
 * catalog.
 */
package com.galsario.remote.feature;

import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.remote.ApiResult;
import com.galsario.remote.ServerInfo;
import com.galsario.remote.bean.subscription.SubscriptionRegistry;

public class FeatureResult extends ServerInfo {
    public final SubscriptionRegistry catalog = new SubscriptionRegistry();

    public FeatureResult(int caused) {
        super(caused);
    }

    public static FeatureResult fromResponse(ApiResult response) {
        if (response == null) {
            // A null response gets -100, the same code left for error codes the switch does not
            // list.
            return new FeatureResult(-100);
        }

        if (ApiResult.ResultStatus.SUCCESS == response.status) {
            FeatureResult result = new FeatureResult(0);
            // Both conversions read the same response data, cast to FulongFeaturesJson.
            result.catalog.setSubscriptions(FeatureConverter.toFeatureInfos((FulongFeaturesJson) response.data));
            result.catalog.setTeams(FeatureConverter.toTeamEntries((FulongFeaturesJson) response.data));
            return result;
        }

        int resultCode = response.errorCode;
        com.galsario.fulong.task.ApiResult apiResult = response.error;
        int returnCode = -100;
        // map the request error code to the result code
        switch (resultCode) {
            case 0:
            case 8:
            case 9:
                returnCode = 1;
                break;
            case 6:
                returnCode = 2;
                break;
            case 7:
                returnCode = 3;
                break;
            case 11:
                returnCode = 4;
                break;
            case 12:
                returnCode = 5;
                break;
            case 13:
                returnCode = 6;
                break;
            case 15:
                returnCode = 7;
                break;
        }

        FeatureResult result = new FeatureResult(returnCode);
        result.setCertificates(response.certificates);
        // The error's message and code are stored through setHost and setPort. With no error
        // object, both are left unset.
        if (apiResult != null) {
            result.setHost(apiResult.getMessage());
            result.setPort(apiResult.getErrorCode());
        }
        return result;
    }


}
