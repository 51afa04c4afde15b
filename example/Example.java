/*
 * Loads the platform's default trust material into an X509 trust manager, builds a TLS SSLContext
 * over it, and prints a TrustContext holding that context's socket factory and the same manager.
 * Each command-line argument is then read whole as a file of DER PKCS#1 RSA private key bytes, and
 * its modulus and private exponent are printed in hexadecimal.
 */
import com.palantir.remoting1.config.ssl.ImmutableTrustContext;
import com.palantir.remoting1.config.ssl.TrustContext;
import com.palantir.remoting1.config.ssl.pkcs1.BouncyCastlePkcs1Reader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.spec.RSAPrivateKeySpec;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Builds a TrustContext from the JDK's default trust manager, then reads each PKCS#1 DER key file named. */
public class Example {
    public static void main(String[] args) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {trustManager}, null);

        TrustContext trustContext = ImmutableTrustContext.builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .x509TrustManager(trustManager)
                .build();
        System.out.println(trustContext);

        for (String file : args) {
            // A file that is not such a key makes readPrivateKey throw IOException, which ends
            // main and leaves later files unread.
            RSAPrivateKeySpec key = new BouncyCastlePkcs1Reader().readPrivateKey(Files.readAllBytes(Paths.get(file)));
            System.out.println(file + " modulus: " + key.getModulus().toString(16));
            System.out.println(file + " private exponent: " + key.getPrivateExponent().toString(16));
        }
    }
}
