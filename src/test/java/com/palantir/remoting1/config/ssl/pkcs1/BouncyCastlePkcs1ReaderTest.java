/*
 * Checks that BouncyCastlePkcs1Reader recovers the modulus and private exponent from the PKCS#1
 * encoding of a freshly generated RSA key, and that malformed input comes out as IOException. The
 * PKCS#1 bytes are taken from the JDK's PKCS#8 encoding of that key, so the expected numbers come
 * straight from the key object.
 */
package com.palantir.remoting1.config.ssl.pkcs1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.jupiter.api.Test;

class BouncyCastlePkcs1ReaderTest {
    private final Pkcs1Reader reader = new BouncyCastlePkcs1Reader();
    private final RSAPrivateCrtKey key = generateKey();
    /**
     * The JDK encodes an RSA private key as PKCS#8 PrivateKeyInfo, which wraps the PKCS#1
     * structure rather than being it.
     */
    private final byte[] pkcs8 = key.getEncoded();

    @Test
    void readsModulusAndPrivateExponent() throws Exception {
        RSAPrivateKeySpec spec = reader.readPrivateKey(pkcs1(pkcs8));

        assertEquals(key.getModulus(), spec.getModulus());
        assertEquals(key.getPrivateExponent(), spec.getPrivateExponent());
    }

    @Test
    void refusesMalformedInputWithIoException() throws Exception {
        byte[] pkcs1 = pkcs1(pkcs8);
        // ASCII text, the PKCS#8 wrapper, a PKCS#1 encoding cut to half its length, and an empty
        // array must each give IOException, never an unchecked exception.
        for (byte[] bytes : new byte[][] {
                "not a key".getBytes(StandardCharsets.US_ASCII),
                pkcs8,
                Arrays.copyOf(pkcs1, pkcs1.length / 2),
                new byte[0]}) {
            assertThrows(IOException.class, () -> reader.readPrivateKey(bytes));
        }
    }

    /** The PKCS#1 RSAPrivateKey inside the JDK's PKCS#8 encoding, as openssl's -traditional DER writes it. */
    private static byte[] pkcs1(byte[] pkcs8) throws Exception {
        return PrivateKeyInfo.getInstance(pkcs8).parsePrivateKey().toASN1Primitive().getEncoded();
    }

    private static RSAPrivateCrtKey generateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
