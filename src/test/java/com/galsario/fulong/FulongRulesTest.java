/*
 * Robolectric tests of the helper rules: cipher entries parsed from comma-separated text and used
 * for AES, URL parsing with its scheme and port checks, and one-based flag bits with their hex
 * forms.
 */
package com.galsario.fulong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.crypto.AesEncryptor;
import com.galsario.fulong.crypto.CipherConfig;
import com.galsario.fulong.util.HexBitSet;
import com.galsario.fulong.util.UrlUtils;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FulongRulesTest {

    @Test
    public void passwordEncryptedWithTheCipherEntryDecryptsBack() throws Exception {
        // The entry is method, index and key separated by commas, and the index comes back as an
        // Integer.
        CipherConfig config = new CipherConfig.CipherConfigParser().parse("aes,3,0123456789abcdef");
        assertTrue(config.isValid());
        assertEquals("aes", config.getMethod());
        assertEquals(Integer.valueOf(3), config.getIndex());

        // encrypt returns base64 text. Decoding it and running the factory's decrypt cipher, built
        // from the same key and size, must give back the UTF-8 string, non-ASCII letter included.
        String sealed = new AesEncryptor(config.getKey(), 256).encrypt("s3cret pässword");
        Cipher decrypt = new AesEncryptor.CipherFactory(config.getKey(), 256).createDecryptCipher();
        assertEquals("s3cret pässword", new String(decrypt.doFinal(BaseEncoding.base64().decode(sealed)), StandardCharsets.UTF_8));
    }

    @Test
    public void cipherEntryWithoutKeyIsNotValid() {
        // A missing key or an empty string gives an invalid config, while a non-numeric index
        // makes parse return null instead.
        assertFalse(new CipherConfig.CipherConfigParser().parse("aes,3").isValid());
        assertFalse(new CipherConfig.CipherConfigParser().parse("").isValid());
        assertNull(new CipherConfig.CipherConfigParser().parse("aes,x,key"));
    }

    @Test
    public void parseUrlAddsHttpsAndRefusesOtherSchemes() {
        // Input without a scheme gets https, an http scheme is kept, and a URL without a port
        // reports 443.
        assertEquals("https://gw.example.com:8443", UrlUtils.parseUrl("gw.example.com:8443").toString());
        assertEquals("http://gw.example.com", UrlUtils.parseUrl("http://gw.example.com").toString());
        assertEquals(443, UrlUtils.getPortOrDefault(UrlUtils.parseUrl("gw.example.com")));
        // Schemes other than http and https are refused, as are ports above 65535 and empty input;
        // the empty case throws NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> UrlUtils.parseUrl("ftp://gw.example.com"));
        assertThrows(IllegalArgumentException.class, () -> UrlUtils.parseUrl("gw.example.com:70000"));
        assertThrows(NullPointerException.class, () -> UrlUtils.parseUrl(""));
    }

    @Test
    public void flagBitsAreOneBasedAndRoundTripThroughHex() {
        // Bits count from 1: bit 1 is 0x1 and bit 5 is 0x10, so toLong gives 0x11. Bit 65 lies
        // beyond the low 64 bits and does not show there.
        FlagSet flags = new FlagSet().setBit(1).setBit(5).setBit(65);
        assertEquals(0x11L, flags.toLong());
        // The hex form uses 16 digits per 64-bit word, high word first: 1 for bit 65, then 11 for
        // bits 1 and 5.
        assertEquals("0000000000000001" + "0000000000000011", flags.toHexString());
        FlagSet copy = FlagSet.copyOf(flags);
        assertTrue(copy.getBit(65));
        assertFalse(copy.getBit(2));
        // Bit 0 falls below the one-based range.
        assertThrows(IllegalArgumentException.class, () -> flags.setBit(0));

        // Hex 1f has five bits set. Writing the set to hex and reading it back gives an equal
        // BitSet, and a 0x prefix is refused.
        BitSet bits = HexBitSet.fromHexString("001f");
        assertEquals(5, bits.cardinality());
        assertEquals(bits, HexBitSet.fromHexString(HexBitSet.toHexString(bits)));
        assertThrows(IllegalArgumentException.class, () -> HexBitSet.fromHexString("0x1"));
    }
}
