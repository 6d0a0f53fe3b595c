package com.solretix.challenge;

import java.io.IOException;
import java.io.OutputStream;

/** Writes ASN.1 values to a stream in their DER form. */
public class DerWriter {
   private final OutputStream out;

   public DerWriter(OutputStream out) {
      this.out = out;
   }

   /** The nodes hold DER only, so every encoding name ("DER", "DL", "BER") writes the same bytes. */
   public static DerWriter create(OutputStream out, String encoding) {
      return new DerWriter(out);
   }

   public void writeObject(DerNode node) throws IOException {
      out.write(node.getEncoded());
   }
}
