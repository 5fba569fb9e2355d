/*
 * Contract for turning a stored secret into Base64 cipher text and back. Both directions may fail
 * with the cipher's padding or block-size exceptions.
 */
package com.galsario.remote.crypto;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Encrypts and decrypts stored secrets as Base64 text.
 */
public interface Crypto {
    String encrypt(String plain) throws BadPaddingException, IllegalBlockSizeException;

    String decrypt(String encrypted) throws BadPaddingException, IllegalBlockSizeException;
}
