package com.brivonix.cerpin;

import android.content.Context;

import javax.net.ssl.SSLSocketFactory;

import quavalix.CertPinner;

/** Java entry to the certificate pinning of {@link CertPinner}. */
public final class CertificatePinning {
    private CertificatePinning() {}

    public static void init(Context context) {
        CertPinner.INSTANCE.init(context);
    }

    public static boolean isInitialized() {
        return CertPinner.INSTANCE.getSslSocketFactory() != null;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return CertPinner.INSTANCE.getSslSocketFactory();
    }
}
