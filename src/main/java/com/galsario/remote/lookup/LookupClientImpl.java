/*
 * Runs lookup and region requests through the library clients and turns each library result into a
 * LookupTaskResult whose codes LookupManager understands. Both request methods funnel into
 * toTaskResult, which maps the API return code and, when a server was reached, the response's own
 * result field. toErrorInfo packs the response's HTTP status, first message, certificates and
 * exception. The static methods change proxy and SSL settings by reading, changing and storing
 * back the configuration held by LookupConfigHolder.
 */
package com.galsario.remote.lookup;

import com.galsario.http.OkHttpConfig;
import com.galsario.lookup.LookupConfigHolder;
import com.galsario.lookup.http.LookupParams;
import com.galsario.lookup.http.RegionParams;
import com.galsario.lookup.json.BaseResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupClientImpl implements LookupClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Lookup");

    /**
     * Touches only the proxy flag of the current configuration before storing it back.
     */
    public static void enableProxy(boolean enable) {
        LOGGER.trace("enable proxy:{}", enable);
        OkHttpConfig config = LookupConfigHolder.INSTANCE.getOkHttpConfig();
        config.setEnableProxy(enable);
        LookupConfigHolder.INSTANCE.setConfig(config);
    }

    public static void applySslContext() {
        LookupConfigHolder.INSTANCE.applySslContext();
    }

    public static void enableProxyWithAuth(boolean enable, String username, String password) {
        // The password is logged only as a mask, or as null when none is given.
        LOGGER.trace("enable:{}, username:{}, password:{}", enable , username, password == null ? null : "******");
        OkHttpConfig config = LookupConfigHolder.INSTANCE.getOkHttpConfig();
        config.setEnableProxy(enable);
        config.setProxyUsername(username);
        config.setProxyPassword(password);

        config.setEnableProxy(enable);
        LookupConfigHolder.INSTANCE.setConfig(config);
    }


    @Override
    public LookupTaskResult requestLookup(LookupParams params, List<String> servers) {
        com.galsario.lookup.Result lrRtn = new com.galsario.lookup.LookupClient(params, servers).execute();

        // The result's server index picks the reporting URL out of the same list that was passed
        // to the client.
        return toTaskResult(
                1,
                lrRtn.getServerIndex(),
                servers.get(lrRtn.getServerIndex()),
                lrRtn.getApiResult(),
                lrRtn.getResponse());
    }

    @Override
    public LookupTaskResult requestFqdn(RegionParams params, List<String> servers) {
        com.galsario.lookup.Result rrRtn = new com.galsario.lookup.RegionClient(params, servers).execute();
        return toTaskResult(
                2,
                rrRtn.getServerIndex(),
                servers.get(rrRtn.getServerIndex()),
                rrRtn.getApiResult(),
                rrRtn.getResponse());
    }

    @Override
    public LookupBean getLookup(String email, LookupPersist persist) {
        return persist.getLookup(email);
    }

    @Override
    public FqdnBean getFqdn(String email, LookupPersist persist) {
        return persist.getFqdn(email);
    }

    // maps the API result code to a task result code
    private LookupTaskResult toTaskResult(int task,
                                          int serverIndex,
                                          String server,
                                          int apiRtn,
                                          BaseResponse response) {
        LookupTaskResult taskResult = new LookupTaskResult();

        // Example: API code 1 with response result 20200 gives task code 1 carrying data; API code
        // 1 with any other response result gives 2 with an error. Server and index are recorded
        // only under API code 1, so LookupManager persists a server only when one actually
        // answered.
        switch (apiRtn) {
            case 1:
                if (response.getResult() != 20200) {
                    taskResult.result = 2;
                    taskResult.serverIndex = serverIndex;
                    taskResult.server = server;
                    taskResult.error = toErrorInfo(response);
                } else {
                    taskResult.result = 1;
                    taskResult.server = server;
                    taskResult.serverIndex = serverIndex;
                    taskResult.data = response.getData();

                }
                break;

            // Both codes map to task code 2 but, unlike the case above, record no server.
            case -1:
            case 2:
                taskResult.result = 2;
                taskResult.error = toErrorInfo(response);
                break;

            // Apart from the default branch, the only outcome without error info.
            case 0:
                taskResult.result = 9;
                break;

            case 3:
                taskResult.result = 8;
                taskResult.error = toErrorInfo(response);
                break;

            case 4:
                taskResult.result = 5;
                taskResult.error = toErrorInfo(response);
                break;

            case 5:
                taskResult.result = 6;
                taskResult.error = toErrorInfo(response);
                break;

            case 6:
                taskResult.result = 4;
                taskResult.error = toErrorInfo(response);
                break;

            case 7:
                taskResult.result = 3;
                taskResult.error = toErrorInfo(response);
                break;

            case 8:
                taskResult.result = -1;
                taskResult.error = toErrorInfo(response);
                break;

            case 9:
                taskResult.result = 7;
                taskResult.error = toErrorInfo(response);
                break;

            // Any other API code leaves result at 0 with no server, data or error.
            default:
        }

        return taskResult;
    }

    /**
     * A null response still yields an error info with every field at its default: httpCode 0
     * counts as non-OK in LookupErrorInfo, so getErrorCode returns 0.
     */
    private LookupErrorInfo toErrorInfo(BaseResponse response) {
        LookupErrorInfo.ErrorInfoBuilder builder = new LookupErrorInfo.ErrorInfoBuilder();
        if (response != null) {

            // Without an HTTP part the code stays 0, so consumers report the HTTP fields rather
            // than the result code and message.
            if (response.getHttpRes() != null) {
                builder.setHttp(response.getHttpRes().getHttpCode(), response.getHttpRes().getHttpMsg());
            }
            String msg = "";
            // Only the first message is kept, cast to String; a missing or empty list leaves the
            // message empty.
            if (response.getMsg() != null && response.getMsg().size() > 0) {
                msg = (String) response.getMsg().get(0);
            }
            builder.setResult(response.getResult(), msg);

            builder.setCertificates(response.getCertificate());

            builder.setError(response.getError());
        }
        return builder.build();
    }


}
