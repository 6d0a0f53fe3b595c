/*
 * Checks that CertificateEncoder produces a PKCS#10 certification request signed with the key pair
 * from KeysStore. buildCsr fills subject fields through CertificateRequestBuilder, runs the
 * encoder, decodes its Base64 output back to DER, and checks the signature against the same public
 * key as well as a single extension request attribute. rdn looks up one subject attribute by an
 * OID given as encoded DER bytes and returns its string value.
 */
package attestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateEncoderTest {

    private static PKCS10CertificationRequest buildCsr(String commonName) throws Exception {
        KeyPair keyPair = new KeysStore().getOrCreateKeyPair();
        CertificateRequestBuilder names = new CertificateRequestBuilder();
        names.setStringSlotB(commonName);
        names.setStringSlotC("user@example.com");
        names.setStringSlotH("US");
        CertificateEncoder encoder = new CertificateEncoder();
        // The key pair is placed directly in the field, and version and subject are set, before
        // build is called.
        encoder.keyPair = keyPair;
        encoder.setVersion(1);
        encoder.setSubject(names);
        byte[] der = Base64.decode(encoder.build().getValue(), Base64.DEFAULT);
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(der);
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keyPair.getPublic())));
        assertEquals(1, csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest).length);
        return csr;
    }

    /**
     * Parses the OID from its encoded bytes and returns the first value of the first RDN carrying
     * it; a subject without that attribute makes the array access throw.
     */
    private static String rdn(X500Name name, byte[] oidTlv) throws Exception {
        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) ASN1ObjectIdentifier.fromByteArray(oidTlv);
        return IETFUtils.valueToString(name.getRDNs(oid)[0].getFirst().getValue());
    }

    @Test
    public void buildsSignedCsrWithSubjectAndExtensionRequest() throws Exception {
        X500Name subject = buildCsr("device-1").getSubject();
        assertEquals("device-1", rdn(subject, Asn1Oids.INSTANCE.getStringSlotBOid()));
        assertEquals("user@example.com", rdn(subject, Asn1Oids.INSTANCE.getStringSlotCOid()));
        assertEquals("US", rdn(subject, Asn1Oids.INSTANCE.getStringSlotHOid()));
    }

    @Test
    public void longCommonNameUsesLongFormLengths() throws Exception {
        // 300 characters exceed the 127 a single DER length byte can hold, so the value's length
        // must be written in long form as 0x82 0x01 0x2C.
        String longName = new String(new char[300]).replace('\0', 'n');
        assertEquals(longName, rdn(buildCsr(longName).getSubject(), Asn1Oids.INSTANCE.getStringSlotBOid()));
    }
}
