package sdk.events;

/**
 * Holder for the keystore bytes. Only the array reference is final, not its contents.
 */
public abstract class CertificateBytes {
    // PKCS#12 keystore data
    public static final byte[] certificateBytes = {};
}
