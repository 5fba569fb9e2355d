/*
 * A Robolectric test of a policy request. It builds a context on a fixed OS description, checks
 * the URL and JSON body the request sends, then feeds two HTTP responses straight into onResponse
 * and checks what the result listener receives. No network is involved.
 */
package com.galsario.fulong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.src.PolicySrcRequest;
import com.galsario.fulong.http.HttpTask;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.response.ApiResponse;
import com.galsario.fulong.util.UrlUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FulongRequestTest {

    static FulongContext context(String url) {
        // Puts the fake OS description on the OsManager singleton before the context is built from
        // it.
        OsManager.getInstance().setOsInfo(new OsManager.OsInfo() {
            public long getBuildId() { return 42; }
            public int getOsLevel() { return 35; }
            public Platform getPlatform() { return Platform.ANDROID; }
            public String getOsName() { return "Android"; }
            public String getOsVersion() { return "15"; }
            public String getClientVersion() { return "1.2.3.4"; }
        });
        // The server URL has no scheme, so parseUrl adds https, which the URL assertion below
        // relies on.
        return new FulongContext.ContextBuilder()
                .setUuid("device-1").setDeviceName("phone")
                .setProductEdition(ProductTypes.ProductEdition.business)
                .setProductEndpoint(ProductTypes.ProductEndpoint.SRC)
                .setServerUrl(UrlUtils.parseUrl(url)).build();
    }

    @Test
    public void policyRequestSendsItsJsonBodyAndParsesTheAnswer() throws Exception {
        FulongPolicySRCJson rules = new FulongPolicySRCJson().withDevUid("srs-7").withReadonly(true);
        PolicySrcRequest request = new PolicySrcRequest.PolicySrcRequestBuilder(context("gw.test:8443"), rules).getRequest();

        assertEquals("https://gw.test:8443/api/fulong/v3/policy_src", request.toUrl().toString());
        String body = new String(request.getBodyBytes(), StandardCharsets.UTF_8);
        // Passing the body as the message prints it when a key is missing; the request writes its
        // fields with snake-case keys.
        assertTrue(body, body.contains("\"dev_uuid\":\"srs-7\"") && body.contains("\"readonly\":true"));

        // One-element arrays let the lambda store values that the test reads afterwards, because
        // captured locals must be effectively final.
        ApiResponse[] answer = new ApiResponse[1];
        int[] errType = new int[1];
        request.setResultListener((code, req, type, response) -> {
            errType[0] = type;
            answer[0] = response;
            return true;
        });
        // The answer's readonly is false while the request sent true, so the check below proves
        // the data came from the response.
        String json = "{\"result\":0,\"messages\":[\"ok\"],\"commands\":null,\"data\":{\"dev_uuid\":\"srs-7\",\"readonly\":false}}";
        request.onResponse(62, new HttpTask.HttpResponse.HttpResponseBuilder()
                .setCode(200).setResult(HttpTask.HttpResult.HTTP_RESULT_SUCC)
                .setContent(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))).build());

        // A 200 with result 0 reaches the listener with type 2, its messages, and data parsed into
        // the request's JSON class.
        assertEquals(2, errType[0]);
        assertEquals("ok", answer[0].getMessages().get(0));
        assertEquals(Boolean.FALSE, ((FulongPolicySRCJson) answer[0].getData()).getReadonly());

        // A 500 with no content gives type 1 and a failed response; the same listener overwrites
        // the earlier values.
        request.onResponse(62, new HttpTask.HttpResponse.HttpResponseBuilder()
                .setCode(500).setResult(HttpTask.HttpResult.HTTP_RESULT_SUCC).build());
        assertEquals(1, errType[0]);
        assertTrue(answer[0].isFailed());
    }
}
