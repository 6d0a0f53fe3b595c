/*
 * Wraps another adapter so that JSON null maps to Java null in both directions, and the delegate
 * only ever sees non-null values.
 */
package com.solretix.challenge;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class NullSafeTypeAdapter<T> extends TypeAdapter<T> {
   private TypeAdapter<T> delegate;

   public NullSafeTypeAdapter(TypeAdapter<T> delegate) {
      this.delegate = delegate;
   }

   @Override
   public final T read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
         // The null token is consumed so the reader has moved past it before null is returned.
         in.nextNull();
         return null;
      } else {
         return this.delegate.read(in);
      }
   }

   @Override
   public final void write(JsonWriter out, T value) throws IOException {
      if (value == null) {
         out.nullValue();
      } else {
         this.delegate.write(out, value);
      }

   }
}
