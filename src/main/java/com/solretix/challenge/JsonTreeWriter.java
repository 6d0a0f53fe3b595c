/*
 * Gson-style serializers call the usual JsonWriter methods on it and get a tree instead of text.
 * Each value passes through put, which attaches it to the open container on top of stack; with
 * nothing open, the value becomes product. A name waits in pendingName until the next value
 * consumes it. product points at the outermost container as soon as it begins, but it is complete
 * only after every begun array and object has been ended.
 */
package com.solretix.challenge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A JsonWriter that builds a JsonElement instead of text: {@code product} is the finished element,
 * {@code stack} the arrays and objects still open.
 */
public final class JsonTreeWriter extends JsonWriter {
   /**
    * The superclass needs a Writer, but no method here writes text to it; a write that did reach
    * it would fail with AssertionError.
    */
   private static final Writer UNWRITABLE = new Writer() {
      @Override
      public void write(char[] buffer, int offset, int count) {
         throw new AssertionError();
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
   };

   public final List<JsonElement> stack = new ArrayList<>();
   /**
    * JsonNull until a top-level value arrives. A second top-level value replaces the first.
    */
   public JsonElement product = JsonNull.INSTANCE;
   /**
    * Set by name() and cleared by put(), so at most one name is pending at a time.
    */
   private String pendingName;

   public JsonTreeWriter() {
      super(UNWRITABLE);
   }

   private JsonElement peek() {
      // Callers check stack.isEmpty() before peeking, because an empty list would throw here.
      return stack.get(stack.size() - 1);
   }

   private void put(JsonElement value) {
      if (pendingName != null) {
         // A null under a name is dropped when serializeNulls is off. For example, with
         // setSerializeNulls(false), name("a").nullValue() leaves the object as {}. The pending
         // name is cleared either way.
         if (!value.isJsonNull() || getSerializeNulls()) {
            ((JsonObject) peek()).add(pendingName, value);
         }
         pendingName = null;
      } else if (stack.isEmpty()) {
         product = value;
      } else if (peek() instanceof JsonArray) {
         ((JsonArray) peek()).add(value);
      } else {
         // Reached when the top container is an object and no name came first.
         throw new IllegalStateException("A value in an object needs a name");
      }
   }

   @Override
   public JsonWriter beginArray() {
      JsonArray array = new JsonArray();
      // put runs before the push, so the new array is attached to its parent (or becomes product)
      // before it becomes the target for later values.
      put(array);
      stack.add(array);
      return this;
   }

   @Override
   public JsonWriter endArray() {
      // Ending is refused while a name still waits for its value, or when the open container on
      // top is an object.
      if (stack.isEmpty() || pendingName != null || !(peek() instanceof JsonArray)) {
         throw new IllegalStateException("No array to end");
      }
      stack.remove(stack.size() - 1);
      return this;
   }

   @Override
   public JsonWriter beginObject() {
      JsonObject object = new JsonObject();
      put(object);
      stack.add(object);
      return this;
   }

   @Override
   public JsonWriter endObject() {
      if (stack.isEmpty() || pendingName != null || !(peek() instanceof JsonObject)) {
         throw new IllegalStateException("No object to end");
      }
      stack.remove(stack.size() - 1);
      return this;
   }

   @Override
   public JsonWriter name(String name) {
      if (name == null) {
         throw new NullPointerException("name == null");
      }
      // Rejects two names in a row or a name outside an object, which keeps names and values
      // alternating.
      if (stack.isEmpty() || pendingName != null || !(peek() instanceof JsonObject)) {
         throw new IllegalStateException("A name belongs in an object");
      }
      pendingName = name;
      return this;
   }

   @Override
   public JsonWriter value(String value) {
      if (value == null) {
         return nullValue();
      }
      put(new JsonPrimitive(value));
      return this;
   }

   @Override
   public JsonWriter nullValue() {
      put(JsonNull.INSTANCE);
      return this;
   }

   @Override
   public JsonWriter value(boolean value) {
      put(new JsonPrimitive(value));
      return this;
   }

   @Override
   public JsonWriter value(Boolean value) {
      if (value == null) {
         return nullValue();
      }
      put(new JsonPrimitive(value));
      return this;
   }

   @Override
   public JsonWriter value(double value) {
      // Boxes the double so it goes through the NaN and infinity check in value(Number).
      return value(Double.valueOf(value));
   }

   @Override
   public JsonWriter value(long value) {
      put(new JsonPrimitive(value));
      return this;
   }

   @Override
   public JsonWriter value(Number value) {
      if (value == null) {
         return nullValue();
      }
      double d = value.doubleValue();
      // Lenient writers may store NaN or infinities; strict ones throw, so value(Double.NaN) fails
      // unless setLenient(true) was called.
      if (!isLenient() && (Double.isNaN(d) || Double.isInfinite(d))) {
         throw new IllegalArgumentException("JSON forbids NaN and infinities: " + value);
      }
      put(new JsonPrimitive(value));
      return this;
   }

   /**
    * Nothing is buffered, so flushing has nothing to do.
    */
   @Override
   public void flush() throws IOException {
   }
}
