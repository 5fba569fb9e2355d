/*
 * Groups the product enums used by the request context. ProductCode prints its stored code, which
 * matches the constant name except for CUSTOM, which prints "custom"; the other two enums print
 * their names.
 */
package com.galsario.fulong;

public final class ProductTypes {
    public enum ProductCode {
        STP("STP"),
        STB("STB"),
        STE("STE"),
        STA("STA"),
        STV("STV"),
        STL("STL"),
        WB2("WB2"),
        STG_RMC("STG_RMC"),
        GH360("GH360"),
        SOS("SOS"),
        RMM("RMM"),
        CUSTOM("custom");

        private String code;

        ProductCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    public enum ProductEndpoint {
        SRC, SRS, SMC, SMX, ACE;
    }

    public enum ProductEdition {
        galsario2, business
    }
}
