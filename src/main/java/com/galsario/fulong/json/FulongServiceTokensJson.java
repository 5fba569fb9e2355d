/*
 * Service-token reply that carries one token under service_token or a list under service_tokens.
 * Either getter returns null when its key is absent.
 */
package com.galsario.fulong.json;

import java.util.List;

public class FulongServiceTokensJson {

    private FulongServiceTokenJson service_token;
    private List<FulongServiceTokenJson> service_tokens;

    public FulongServiceTokenJson getToken() {
        return service_token;
    }

    public List<FulongServiceTokenJson> getTokens() {
        return service_tokens;
    }
}
