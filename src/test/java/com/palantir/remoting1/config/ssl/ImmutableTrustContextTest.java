/*
 * Checks the value behaviour of ImmutableTrustContext: of and the builder give equal values with
 * equal hashes and the same string, null or unset attributes are refused, copyOf keeps an
 * immutable value and copies other TrustContext implementations, and each with method changes one
 * attribute. The fixtures are two trust managers and a TLS socket factory over each, so every test
 * has a second value to switch to.
 */
package com.palantir.remoting1.config.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

class ImmutableTrustContextTest {
    /**
     * Each call runs its own factory, so manager and otherManager are separate objects, as are the
     * two socket factories built over them.
     */
    private final X509TrustManager manager = trustManager();
    private final X509TrustManager otherManager = trustManager();
    private final SSLSocketFactory factory = socketFactory(manager);
    private final SSLSocketFactory otherFactory = socketFactory(otherManager);

    @Test
    void makesTheSameValueWithOfAndTheBuilder() {
        ImmutableTrustContext built = ImmutableTrustContext.builder()
                .sslSocketFactory(factory)
                .x509TrustManager(manager)
                .build();
        ImmutableTrustContext made = ImmutableTrustContext.of(factory, manager);

        assertSame(factory, built.sslSocketFactory());
        assertSame(manager, built.x509TrustManager());
        assertEquals(made, built);
        assertEquals(made.hashCode(), built.hashCode());
        // The string names the abstract type TrustContext rather than the implementation, and
        // lists sslSocketFactory before x509TrustManager.
        assertEquals("TrustContext{sslSocketFactory=" + factory + ", x509TrustManager=" + manager + "}",
                built.toString());
    }

    @Test
    void refusesNullAndMissingAttributes() {
        // Null arguments to of fail at once with a NullPointerException whose message is the
        // attribute's name.
        assertEquals("sslSocketFactory",
                assertThrows(NullPointerException.class, () -> ImmutableTrustContext.of(null, manager)).getMessage());
        assertEquals("x509TrustManager",
                assertThrows(NullPointerException.class, () -> ImmutableTrustContext.of(factory, null)).getMessage());
        // The builder's setter refuses null when called, before build is reached.
        assertThrows(NullPointerException.class, () -> ImmutableTrustContext.builder().sslSocketFactory(null));
        // A build with unset attributes throws IllegalStateException naming every missing one:
        // both names when nothing was set, only x509TrustManager once the factory was given.
        assertEquals("Cannot build TrustContext, some of required attributes are not set [sslSocketFactory, x509TrustManager]",
                assertThrows(IllegalStateException.class, () -> ImmutableTrustContext.builder().build()).getMessage());
        assertEquals("Cannot build TrustContext, some of required attributes are not set [x509TrustManager]",
                assertThrows(IllegalStateException.class,
                        () -> ImmutableTrustContext.builder().sslSocketFactory(factory).build()).getMessage());
    }

    @Test
    void copiesOtherImplementationsAndKeepsImmutableOnes() {
        ImmutableTrustContext value = ImmutableTrustContext.of(factory, manager);
        // An ImmutableTrustContext comes back as the same instance; a foreign implementation is
        // copied into an equal value and checked for null like of.
        assertSame(value, ImmutableTrustContext.copyOf(value));
        assertEquals(value, ImmutableTrustContext.copyOf(foreign(factory, manager)));
        assertEquals("x509TrustManager", assertThrows(NullPointerException.class,
                () -> ImmutableTrustContext.copyOf(foreign(factory, null))).getMessage());
    }

    @Test
    void withMethodsChangeOneAttribute() {
        ImmutableTrustContext value = ImmutableTrustContext.of(factory, manager);

        assertEquals(ImmutableTrustContext.of(otherFactory, manager), value.withSslSocketFactory(otherFactory));
        assertEquals(ImmutableTrustContext.of(factory, otherManager), value.withX509TrustManager(otherManager));
        assertNotEquals(value, value.withX509TrustManager(otherManager));
        // Passing the value an attribute already holds returns the same instance instead of a
        // copy.
        assertSame(value, value.withSslSocketFactory(factory));
        assertSame(value, value.withX509TrustManager(manager));
        assertThrows(NullPointerException.class, () -> value.withSslSocketFactory(null));
        assertThrows(NullPointerException.class, () -> value.withX509TrustManager(null));
    }

    /**
     * An anonymous TrustContext that is not an ImmutableTrustContext and returns whatever it was
     * given, null included, so copyOf must copy and validate it.
     */
    private static TrustContext foreign(SSLSocketFactory factory, X509TrustManager manager) {
        return new TrustContext() {
            @Override
            public SSLSocketFactory sslSocketFactory() {
                return factory;
            }

            @Override
            public X509TrustManager x509TrustManager() {
                return manager;
            }
        };
    }

    private static X509TrustManager trustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // A null KeyStore selects the default trust store; the first manager is cast to
            // X509TrustManager.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            // Checked exceptions are wrapped so these helpers can run in field initializers of a
            // class with only the implicit constructor.
            throw new IllegalStateException(e);
        }
    }

    private static SSLSocketFactory socketFactory(X509TrustManager manager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers and a null SecureRandom leave the context with no client keys and
            // the default random source.
            context.init(null, new TrustManager[] {manager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
