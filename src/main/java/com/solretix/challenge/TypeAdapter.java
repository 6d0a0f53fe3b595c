/*
 * Base for converters between values of T and streamed JSON; toJsonTree runs write against an
 * in-memory JsonTreeWriter and returns the single JsonElement it builds.
 */
package com.solretix.challenge;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class TypeAdapter<T> {
   public abstract void write(JsonWriter out, T value) throws IOException;

   public abstract T read(JsonReader in) throws IOException;

   public final JsonElement toJsonTree(T value) {
      try {
         JsonTreeWriter jsonWriter = new JsonTreeWriter();
         this.write(jsonWriter, value);
         // A non-empty stack means write left an array or object open, so the result is rejected
         // rather than returned unfinished.
         if (!jsonWriter.stack.isEmpty()) {
            throw new IllegalStateException("Expected one JSON element but was " + jsonWriter.stack);
         } else {
            return jsonWriter.product;
         }
      } catch (IOException e) {
         // toJsonTree declares no checked exceptions, so an IOException is wrapped in the
         // unchecked JsonIOException.
         throw new JsonIOException(e);
      }
   }
}
