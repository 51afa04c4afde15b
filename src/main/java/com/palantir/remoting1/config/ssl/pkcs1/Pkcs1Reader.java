package com.palantir.remoting1.config.ssl.pkcs1;

import java.io.IOException;
import java.security.spec.RSAPrivateKeySpec;

/**
 * Reads an RSA private key from PKCS#1-encoded bytes.
 */
public interface Pkcs1Reader {

    /**
     * Parses PKCS#1 RSA key bytes into a key spec; throws IOException on malformed input.
     */
    RSAPrivateKeySpec readPrivateKey(byte[] privateKeyPkcs1Bytes) throws IOException;

}
