package com.galsario.remote.utils;

import com.galsario.fulong.ProductTypes.ProductCode;

/**
 * Maps a branding text to its product code.
 */
public final class BrandingUtils {
    private BrandingUtils() {
    }

    /**
     * Returns the product code whose text equals the branding (ignoring case), or CUSTOM.
     */
    public static ProductCode getBranding(String branding) {
        for (ProductCode code : ProductCode.values()) {
            if (code.toString().equalsIgnoreCase(branding)) {
                return code;
            }
        }
        return ProductCode.CUSTOM;
    }
}
