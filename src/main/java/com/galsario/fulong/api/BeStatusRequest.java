/*
 * Fetches a status XML for the product edition and locale from a fixed host instead of the API
 * base URL, sends no session header and marks the response secure.
 */
package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class BeStatusRequest extends ApiRequest {
    public BeStatusRequest(FulongContext client) {
        super(client);
        String product = client.getProductEditionText().toLowerCase(Locale.US);
        // A default locale of en_US becomes "en-US".
        String locale = Locale.getDefault().toString().replace('_', '-');

        setBaseUrl("https://be-status.example/");
        try {
            // URLEncoder turns spaces into "+", so they are rewritten to "%20": "pro edition"
            // becomes "pro%20edition". If encoding throws, the error is only logged and no
            // resource name is set.
            setResourceName(String.format("be-status/%s/%s/be-status.xml",
                    URLEncoder.encode(product, "UTF-8").replace("+", "%20"),
                    URLEncoder.encode(locale, "UTF-8").replace("+", "%20")));
        } catch (UnsupportedEncodingException e) {
            log.error("Exception\n", e);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
    }

    @Override
    public Boolean isSecure() {
        return true;
    }

    @Override
    public int getRequestCode() {
        return 100;
    }

    @Override
    public boolean needsSession() {
        return false;
    }
}
