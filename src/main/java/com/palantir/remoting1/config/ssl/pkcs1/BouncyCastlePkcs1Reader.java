package com.palantir.remoting1.config.ssl.pkcs1;

import java.io.IOException;
import java.security.spec.RSAPrivateKeySpec;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * Reads the DER of PKCS#1's {@code RSAPrivateKey} structure with BouncyCastle.
 */
public final class BouncyCastlePkcs1Reader implements Pkcs1Reader {

    /**
     * Every malformed input surfaces as IOException, never as an unchecked exception.
     */
    @Override
    public RSAPrivateKeySpec readPrivateKey(byte[] privateKeyPkcs1Bytes) throws IOException {
        RSAPrivateKey key;
        try {
            key = RSAPrivateKey.getInstance(ASN1Primitive.fromByteArray(privateKeyPkcs1Bytes));
        } catch (RuntimeException e) {
            // BouncyCastle reports DER of another structure with unchecked exceptions.
            throw new IOException("Not a PKCS#1 RSA private key", e);
        }
        // Empty input arrives here as a null key instead of an exception.
        if (key == null) {
            throw new IOException("No PKCS#1 RSA private key in an empty input");
        }
        // Only modulus and private exponent are kept; the public exponent and CRT values are
        // dropped.
        return new RSAPrivateKeySpec(key.getModulus(), key.getPrivateExponent());
    }
}
