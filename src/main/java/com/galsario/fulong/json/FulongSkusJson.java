/*
 * Lists SKU entries, each with an sku code, a currency and a boxed Float price. Any of these stays
 * null when its key is absent.
 */
package com.galsario.fulong.json;

import java.util.List;

public class FulongSkusJson {
    public class FulongSkuJson {
        private String sku;
        private String currency;
        private Float price;

        public String getSku() {
            return sku;
        }

        public String getCurrency() {
            return currency;
        }

        public Float getPrice() {
            return price;
        }
    }
    private List<FulongSkuJson> skus;

    public List<FulongSkuJson> getSkus() {
        return skus;
    }
}
