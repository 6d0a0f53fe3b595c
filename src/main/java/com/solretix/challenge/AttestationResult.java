package com.solretix.challenge;

/** An object that has an ASN.1 (DER) form. */
public interface AttestationResult {
   DerNode toDerNode();
}
