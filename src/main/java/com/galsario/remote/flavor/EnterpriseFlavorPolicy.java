/*
 * Registers one link builder targeting the st-enterprise scheme with a fixed host, so
 * resolveSource has only that builder to try.
 */
package com.galsario.remote.flavor;

import java.util.ArrayList;

import com.galsario.remote.applink.AppLinkUri;

public class EnterpriseFlavorPolicy extends AbstractFlavorPolicy {

    public EnterpriseFlavorPolicy() {
        sources = new ArrayList<>();
        sources.add(new AppLinkUri.AppLinkUriBuilder().setTargetScheme("st-enterprise").setHost("com.galsario.enterprise"));
    }
}
