/*
 * Parses a comma-separated cipher description of the form method,index,key and checks whether all
 * three parts were found. CipherConfigParser is the only way to construct one, and it turns any
 * parse failure into a null result.
 */
package com.galsario.fulong.crypto;

import com.galsario.fulong.util.UrlUtils;

import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CipherConfig {

    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    private String method;
    private Integer index;
    private String key;
    private String transformation = "AES/ECB/PKCS7Padding";


    private CipherConfig(String body) {
        if (body == null) {
            throw new IllegalArgumentException();
        }
        if (UrlUtils.isEmpty(body)) {
            return;
        }
        try {
            // Only the first three tokens are read, so "aes,128,k1" gives method aes, index 128
            // and key k1. A key that contains commas is cut at its first comma. Fewer than three
            // tokens leave every field null, which isValid reports as false.
            String[] tokens = body.split(",");
            if (tokens != null && tokens.length > 2) {
                method = tokens[0];
                // A non-numeric index throws NumberFormatException, and the parser turns that into
                // a null result.
                index = Integer.valueOf(tokens[1]);
                key = tokens[2];
            }
        } catch (PatternSyntaxException ex) {
            // Syntax error in the regular expression
            throw ex;
        }
    }


    public String getMethod() {
        return method;
    }

    public Integer getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public boolean isValid() {
        if (UrlUtils.isEmpty(method)) {
            return false;
        }
        if (UrlUtils.isEmpty(key)) {
            return false;
        }
        if (index == null) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {
        return "FulongCipherBean{" +
                "method='" + method + '\'' +
                ", index=" + index +
                ", key='" + key + '\'' +
                ", algorithm='" + transformation + '\'' +
                '}';
    }


    public static class CipherConfigParser {
        /**
         * Returns null for a null body or a bad index. An empty or short body still yields a
         * non-null config, so callers must still check isValid.
         */
        public CipherConfig parse(String body) {
            try {
                return new CipherConfig(body);
            } catch (Exception e) {
                logger.error("Exception\n", e);
                return null;
            }

        }
    }


}
