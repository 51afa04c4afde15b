package com.palantir.remoting1.config.ssl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Immutable TrustContext holding two required, non-null references. The public paths (of, the
 * builder and the with-methods) reject null, so equals, hashCode and toString dereference the
 * fields without checks.
 */
@SuppressWarnings("all")
public final class ImmutableTrustContext extends TrustContext {
    private final SSLSocketFactory sslSocketFactory;
    private final X509TrustManager x509TrustManager;

    private ImmutableTrustContext(SSLSocketFactory sslSocketFactory, X509TrustManager x509TrustManager) {
        this.sslSocketFactory = Preconditions.checkNotNull(sslSocketFactory, "sslSocketFactory");
        this.x509TrustManager = Preconditions.checkNotNull(x509TrustManager, "x509TrustManager");
    }

    /**
     * Copy path that skips null checks. Callers must already have validated both values; the
     * original argument is ignored.
     */
    private ImmutableTrustContext(
            ImmutableTrustContext original,
            SSLSocketFactory sslSocketFactory,
            X509TrustManager x509TrustManager) {
        this.sslSocketFactory = sslSocketFactory;
        this.x509TrustManager = x509TrustManager;
    }

    /**
     * @return The value of the {@code sslSocketFactory} attribute
     */
    @Override
    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * @return The value of the {@code x509TrustManager} attribute
     */
    @Override
    public X509TrustManager x509TrustManager() {
        return x509TrustManager;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TrustContext#sslSocketFactory() sslSocketFactory} attribute.
     * A reference equality check is used to determine whether to return {@code this} value or a new instance.
     * @param value A new value for sslSocketFactory
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableTrustContext withSslSocketFactory(SSLSocketFactory value) {
        // The identity check comes before the null check, so passing the current reference returns
        // this unchanged. A null value still fails, because the field is never null.
        if (this.sslSocketFactory == value) return this;
        return new ImmutableTrustContext(
                this, Preconditions.checkNotNull(value, "sslSocketFactory"), this.x509TrustManager);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TrustContext#x509TrustManager() x509TrustManager} attribute.
     * A reference equality check is used to determine whether to return {@code this} value or a new instance.
     * @param value A new value for x509TrustManager
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableTrustContext withX509TrustManager(X509TrustManager value) {
        // Same rule as withSslSocketFactory: the same reference returns this, and null throws
        // NullPointerException.
        if (this.x509TrustManager == value) return this;
        return new ImmutableTrustContext(
                this, this.sslSocketFactory, Preconditions.checkNotNull(value, "x509TrustManager"));
    }

    /**
     * This instance is equal to all instances of {@code ImmutableTrustContext} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        return another instanceof ImmutableTrustContext
                && equalTo((ImmutableTrustContext) another);
    }

    /**
     * Equality delegates to the wrapped objects' own equals, which for these JSSE types may be
     * reference identity.
     */
    private boolean equalTo(ImmutableTrustContext another) {
        return sslSocketFactory.equals(another.sslSocketFactory)
                && x509TrustManager.equals(another.x509TrustManager);
    }

    /**
     * Computes a hash code from attributes: {@code sslSocketFactory}, {@code x509TrustManager}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Combines the fields in a fixed order with seed 31 and multiplier 17. Overflow wraps
        // silently, which is fine for hashing.
        int h = 31;
        h = h * 17 + sslSocketFactory.hashCode();
        h = h * 17 + x509TrustManager.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code TrustContext} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        // omitNullValues has no effect here because neither field can be null.
        return MoreObjects.toStringHelper("TrustContext")
                .omitNullValues()
                .add("sslSocketFactory", sslSocketFactory)
                .add("x509TrustManager", x509TrustManager)
                .toString();
    }

    /**
     * Construct a new immutable {@code TrustContext} instance.
     * @param sslSocketFactory The value for the {@code sslSocketFactory} attribute
     * @param x509TrustManager The value for the {@code x509TrustManager} attribute
     * @return An immutable TrustContext instance
     */
    public static ImmutableTrustContext of(SSLSocketFactory sslSocketFactory, X509TrustManager x509TrustManager) {
        return new ImmutableTrustContext(sslSocketFactory, x509TrustManager);
    }

    /**
     * Creates an immutable copy of a {@code TrustContext} value, using its accessors to initialize the new instance.
     * If the instance is already an {@code ImmutableTrustContext}, it is returned as is.
     * @param instance The non-null instance of TrustContext to copy
     * @return A copied immutable TrustContext instance
     */
    public static ImmutableTrustContext copyOf(TrustContext instance) {
        // Returns the same instance instead of copying, since it is already immutable.
        if (instance instanceof ImmutableTrustContext) {
            return (ImmutableTrustContext) instance;
        }
        // The builder re-validates the accessors of a foreign implementation, so a null from
        // either one throws NullPointerException.
        return ImmutableTrustContext.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableTrustContext ImmutableTrustContext}.
     * <pre>
     * ImmutableTrustContext.builder()
     *    .sslSocketFactory(javax.net.ssl.SSLSocketFactory) // required {@link TrustContext#sslSocketFactory() sslSocketFactory}
     *    .x509TrustManager(javax.net.ssl.X509TrustManager) // required {@link TrustContext#x509TrustManager() x509TrustManager}
     *    .build();
     * </pre>
     * @return A new ImmutableTrustContext builder
     */
    public static ImmutableTrustContext.Builder builder() {
        return new ImmutableTrustContext.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableTrustContext ImmutableTrustContext}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public static final class Builder {
        private static final long INIT_BIT_SSL_SOCKET_FACTORY = 0x1L;
        private static final long INIT_BIT_X509_TRUST_MANAGER = 0x2L;
        /**
         * Each bit marks a required attribute not yet set. It starts as 0x3 for both, and each
         * setter clears its own bit. Setting an attribute twice keeps it cleared and replaces the
         * value.
         */
        private long initBits = 0x3L;

        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager x509TrustManager;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code TrustContext} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(TrustContext instance) {
            // Fails fast on a null source before either setter runs, leaving the builder
            // unchanged.
            Preconditions.checkNotNull(instance, "instance");
            // Each setter null-checks its value, so a source returning null throws after any
            // earlier fields were copied.
            sslSocketFactory(instance.sslSocketFactory());
            x509TrustManager(instance.x509TrustManager());
            return this;
        }

        /**
         * Initializes the value for the {@link TrustContext#sslSocketFactory() sslSocketFactory} attribute.
         * @param sslSocketFactory The value for sslSocketFactory
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = Preconditions.checkNotNull(sslSocketFactory, "sslSocketFactory");
            initBits &= ~INIT_BIT_SSL_SOCKET_FACTORY;
            return this;
        }

        /**
         * Initializes the value for the {@link TrustContext#x509TrustManager() x509TrustManager} attribute.
         * @param x509TrustManager The value for x509TrustManager
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder x509TrustManager(X509TrustManager x509TrustManager) {
            this.x509TrustManager = Preconditions.checkNotNull(x509TrustManager, "x509TrustManager");
            initBits &= ~INIT_BIT_X509_TRUST_MANAGER;
            return this;
        }

        /**
         * Builds a new {@link ImmutableTrustContext ImmutableTrustContext}.
         * @return An immutable instance of TrustContext
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableTrustContext build() {
            // A nonzero value means at least one setter was never called. For example, initBits ==
            // 0x2 means only x509TrustManager is missing.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            // The null original is fine because the copy constructor never reads it, and initBits
            // == 0 guarantees both fields were set through their null-checking setters.
            return new ImmutableTrustContext(null, sslSocketFactory, x509TrustManager);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = Lists.newArrayList();
            // The bits are checked in a fixed order, so the message lists the missing names in
            // declaration order.
            if ((initBits & INIT_BIT_SSL_SOCKET_FACTORY) != 0) attributes.add("sslSocketFactory");
            if ((initBits & INIT_BIT_X509_TRUST_MANAGER) != 0) attributes.add("x509TrustManager");
            return "Cannot build TrustContext, some of required attributes are not set " + attributes;
        }
    }
}
