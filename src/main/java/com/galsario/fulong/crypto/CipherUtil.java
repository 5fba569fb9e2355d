/*
 * Encrypts a string with an already-initialized Cipher: the text is encoded as UTF-8 and run
 * through doFinal, and the ciphertext is returned as padded standard Base64.
 */
package com.galsario.fulong.crypto;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CipherUtil {

    public static String encryptText(Cipher cipher, String origin) throws UnsupportedEncodingException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] bs = origin.getBytes("UTF-8");
        return encryptBytes(cipher, bs);
    }

    public static String encryptBytes(Cipher cipher, byte[] bs) throws BadPaddingException,
            IllegalBlockSizeException {
        byte[] encryptedBytes = cipher.doFinal(bs);
        return BaseEncoding.base64().encode(encryptedBytes);
    }


}
