/*
 * Base for public-key objects whose identity and byte form both come from a single DER tree
 * supplied by subclasses through toDerNode. hashCode, equals and both encoders ask for that tree
 * again on every call, so they always agree with each other.
 */
package com.solretix.challenge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

public abstract class CertChain implements Key, PublicKey, AttestationResult {
   @Override
   public abstract DerNode toDerNode();

   @Override
   public int hashCode() {
      return this.toDerNode().hashCode();
   }

   @Override
   public boolean equals(Object obj) {
      // Equality is decided against any AttestationResult, not only CertChain: the two are equal
      // when their trees are the same object or isEquivalent says they match.
      if (this == obj) {
         return true;
      } else if (!(obj instanceof AttestationResult)) {
         return false;
      } else {
         AttestationResult other = (AttestationResult)obj;
         DerNode n = this.toDerNode();
         DerNode otherNode = other.toDerNode();
         return n == otherNode || n.isEquivalent(otherNode);
      }
   }

   @Override
   public byte[] getEncoded() {
      // getEncoded uses the default DerWriter, while encode lets DerWriter.create choose a writer
      // by encoding name and passes the IOException to the caller.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DerNode n = this.toDerNode();
      try {
         (new DerWriter(baos)).writeObject(n);
      } catch (IOException e) {
         // Key.getEncoded() declares no checked exceptions, so the IOException is passed on unchanged
         throw CertChain.<RuntimeException>rethrow(e);
      }
      return baos.toByteArray();
   }

   public final byte[] encode(String encoding) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DerNode n = this.toDerNode();
      DerWriter.create(baos, encoding).writeObject(n);
      return baos.toByteArray();
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
