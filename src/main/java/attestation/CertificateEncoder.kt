/*
 * Builds a signed DER structure from a key pair, a subject and a list of pre-encoded extensions,
 * and returns it as Base64 text. Callers must set keyPair and call setSubject before build,
 * because both are lateinit. build joins the version, subject, public key and an extension-request
 * attribute, wraps them in a SEQUENCE, and signs those bytes with SHA256withECDSA. It then puts
 * the signed bytes, the algorithm identifier and a BIT STRING signature inside an outer SEQUENCE.
 * Each nesting step writes a tag, a DerWriter length and the contents into a fresh list, then
 * copies that list back into the working one.
 */
package attestation

import android.os.Build
import android.util.Base64
import java.security.KeyPair
import java.security.Signature

class CertificateEncoder {
    /**
     * The private key signs the body and the public key's encoded form is embedded verbatim; build
     * throws if this is unset.
     */
    lateinit var keyPair: KeyPair
    /**
     * Encoded as version minus one in a one-byte INTEGER, so the default 3 gives the bytes 02 01
     * 02.
     */
    var version: Int = 3
    /**
     * Holds a complete DER SEQUENCE from setSubject; build inserts it unchanged, so a value
     * assigned directly needs the same form.
     */
    lateinit var subject: ByteArray
    /**
     * Each value must already be a full DER encoding, because build only concatenates them; an
     * empty list still yields an empty SEQUENCE inside the attribute.
     */
    var extensions: List<Attribute> = listOf()


    fun build(): EncodedCertificate {
        val publicKey = keyPair.public
        val privateKey = keyPair.private

        // the result of this check is not used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            privateKey.isDestroyed
        }

        val signature = subject.size

        val vt = ArrayList<Byte>()
        vt.addAll(byteArrayOf(2, 1, (version - 1).toByte()).toList())

        vt.addAll(subject.asList())

        // Inserted as is, relying on the key's encoded form already being a DER structure.
        vt.addAll(publicKey.encoded.asList())

        // extensions
        val modified = ArrayList<Byte>()

        for (extension in extensions) {
            modified.addAll(extension.value.asList())
        }

        // SEQUENCE holding the extensions
        val beforeSignatureValue: ArrayList<Byte> = ArrayList()
        beforeSignatureValue.add(0x30)
        DerWriter.writeLength(modified.size, beforeSignatureValue)
        beforeSignatureValue.addAll(modified)
        modified.clear()
        modified.addAll(beforeSignatureValue)

        // SET holding that SEQUENCE
        val oidpSign = ArrayList<Byte>()
        oidpSign.add(0x31)
        DerWriter.writeLength(modified.size, oidpSign)
        oidpSign.addAll(modified)
        modified.clear()
        modified.addAll(oidpSign)

        val extensionSet = modified.toByteArray()

        val extensionAttribute = ArrayList<Byte>()
        // The OID bytes are copied raw, so Asn1Oids must hold them with their own tag and length.
        extensionAttribute.addAll(Asn1Oids.extensionRequestOid.asList())
        extensionAttribute.addAll(extensionSet.asList())

        val extensionAttributeSequence = ArrayList<Byte>()
        extensionAttributeSequence.add(0x30)
        DerWriter.writeLength(extensionAttribute.size, extensionAttributeSequence)
        extensionAttributeSequence.addAll(extensionAttribute)
        extensionAttribute.clear()
        extensionAttribute.addAll(extensionAttributeSequence)

        val extensionAttributeBytes = extensionAttribute.toByteArray()

        val attributes = ArrayList<Byte>()
        attributes.addAll(extensionAttributeBytes.asList())

        // context-specific [0] tag around the attributes
        val taggedAttributes = ArrayList<Byte>()
        taggedAttributes.add(0xa0.toByte())
        DerWriter.writeLength(attributes.size, taggedAttributes)
        taggedAttributes.addAll(attributes)
        attributes.clear()
        attributes.addAll(taggedAttributes)

        val attributesBytes = attributes.toByteArray()

        // The attributes come last, after version, subject and public key, and this order is what
        // gets signed.
        vt.addAll(attributesBytes.asList())

        val vtSequence = ArrayList<Byte>()
        vtSequence.add(0x30)
        DerWriter.writeLength(vt.size, vtSequence)
        vtSequence.addAll(vt)
        vt.clear()
        vt.addAll(vtSequence)
        // These exact bytes are both signed and copied into the output, so they must not change
        // between signing and assembly.
        val signatureData = vt.toByteArray()

        // initSign throws if the private key cannot be used for ECDSA.
        val sig = Signature.getInstance("SHA256withECDSA")

        // sign the data to generate a signature
        sig.initSign(keyPair.private)
        sig.update(signatureData)
        val signature2 = sig.sign()

        val bitString = ArrayList<Byte>()
        val signatureBytes = signature2.toList()

        // leading byte: number of unused bits
        val paddedSignature = ArrayList<Byte>()
        paddedSignature.add(0)
        paddedSignature.addAll(signatureBytes)
        bitString.addAll(paddedSignature)

        val taggedBitString = ArrayList<Byte>()
        // 0x03 is the BIT STRING tag, and its length counts the unused-bits byte, so a 71-byte
        // signature gives a length of 72.
        taggedBitString.add(0x3)
        DerWriter.writeLength(bitString.size, taggedBitString)
        taggedBitString.addAll(bitString)
        bitString.clear()
        bitString.addAll(taggedBitString)

        val signatureValue = bitString.toByteArray()

        val certificate = ArrayList<Byte>()
        certificate.addAll(signatureData.toList())
        // Inserted raw between the signed body and the signature, so it must carry its own tag and
        // length.
        certificate.addAll(Asn1Oids.signatureAlgorithm.toList())
        certificate.addAll(signatureValue.asList())

        val certificateSequence = ArrayList<Byte>()
        certificateSequence.add(0x30)
        DerWriter.writeLength(certificate.size, certificateSequence)
        certificateSequence.addAll(certificate)
        certificate.clear()
        certificate.addAll(certificateSequence)

        val certificateBytes = certificate.toByteArray()
        // DEFAULT flags wrap the text with line breaks.
        val value = Base64.encodeToString(certificateBytes, Base64.DEFAULT)

        return EncodedCertificate(value)
    }


    /**
     * Appends components in the fixed order B, C, D, E, F, G, H, A and skips null slots. The last
     * argument to appendEncodedValue is passed per slot as given. Returns this for chaining.
     */
    fun setSubject(builder: CertificateRequestBuilder): CertificateEncoder {
        val substr: ArrayList<Byte> = arrayListOf()

        if (builder.stringSlotB != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotBOid, builder.stringSlotB!!, substr, 1)

        if (builder.stringSlotC != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotCOid, builder.stringSlotC!!, substr, 3)

        if (builder.stringSlotD != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotDOid, builder.stringSlotD!!, substr, 1)

        if (builder.stringSlotE != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotEOid, builder.stringSlotE!!, substr, 1)

        if (builder.stringSlotF != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotFOid, builder.stringSlotF!!, substr, 1)

        if (builder.stringSlotG != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotGOid, builder.stringSlotG!!, substr, 1)

        if (builder.stringSlotH != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotHOid, builder.stringSlotH!!, substr, 2)

        if (builder.stringSlotA != null)
            CertificateRequestBuilder.appendEncodedValue(Asn1Oids.stringSlotAOid, builder.stringSlotA!!, substr, 1)

        // If every slot is null, the subject becomes an empty SEQUENCE: 0x30 followed by a zero
        // length.
        val result: ArrayList<Byte> = arrayListOf()
        result.add(0x30)
        DerWriter.writeLength(substr.size, result)
        result.addAll(substr)
        substr.clear()
        substr.addAll(result)
        // Replaces any earlier subject, so a second call discards the first result.
        subject = substr.toByteArray()

        return this
    }
}
