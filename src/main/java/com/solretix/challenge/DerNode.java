package com.solretix.challenge;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** One ASN.1 value in DER form: its tag and its content bytes. */
public final class DerNode {
   private final int tag;
   private final byte[] contents;

   public DerNode(int tag, byte[] contents) {
      this.tag = tag;
      this.contents = contents.clone();
   }

   /** Tag, length (short or long form) and contents. */
   public byte[] getEncoded() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(tag);
      int length = contents.length;
      if (length < 0x80) {
         out.write(length);
      } else {
         int bytes = 0;
         for (int l = length; l != 0; l >>>= 8) {
            bytes++;
         }
         out.write(0x80 | bytes);
         for (int i = bytes - 1; i >= 0; i--) {
            out.write(length >>> (8 * i));
         }
      }
      out.write(contents, 0, contents.length);
      return out.toByteArray();
   }

   /** Same tag and the same content bytes. */
   public boolean isEquivalent(DerNode other) {
      return other != null && tag == other.tag && Arrays.equals(contents, other.contents);
   }

   @Override
   public int hashCode() {
      return 31 * tag + Arrays.hashCode(contents);
   }
}
