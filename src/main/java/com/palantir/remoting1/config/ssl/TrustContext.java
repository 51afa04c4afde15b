package com.palantir.remoting1.config.ssl;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An {@link SSLSocketFactory} together with the {@link X509TrustManager} it trusts peers with.
 * {@link ImmutableTrustContext} is its immutable implementation.
 */
public abstract class TrustContext {

    /**
     * ImmutableTrustContext refuses null for both attributes, as its tests show.
     */
    public abstract SSLSocketFactory sslSocketFactory();

    public abstract X509TrustManager x509TrustManager();
}
