/*
 * Reads any JSON value into plain Java values: lists, insertion-ordered maps, strings, booleans,
 * null, and numbers produced by a NumberPolicy. Writing looks up the adapter for the value's
 * runtime class. read walks nested arrays and objects with an explicit stack instead of recursion,
 * so nesting depth is bounded by heap space rather than call depth. factory hands out one shared
 * factory for the DOUBLE policy and builds a new one for any other policy.
 */
package com.solretix.challenge;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public final class ObjectAdapter extends TypeAdapter<Object> {
   /**
    * Shared factory for the DOUBLE policy, returned by factory() instead of creating a new one
    * each time.
    */
   private static final TypeAdapterFactory DEFAULT_FACTORY = new ObjectAdapterFactory(NumberType.DOUBLE);
   private final TypeRegistry registry;
   private final NumberPolicy numberPolicy;

   private ObjectAdapter(TypeRegistry registry, NumberPolicy numberPolicy) {
      this.registry = registry;
      this.numberPolicy = numberPolicy;
   }

   /**
    * Package-private entry used by ObjectAdapterFactory; the byte argument only separates this
    * constructor from the private one.
    */
   ObjectAdapter(TypeRegistry registry, NumberPolicy numberPolicy, byte ignored) {
      this(registry, numberPolicy);
   }

   public static TypeAdapterFactory factory(NumberPolicy numberPolicy) {
      return numberPolicy == NumberType.DOUBLE ? DEFAULT_FACTORY : new ObjectAdapterFactory(numberPolicy);
   }

   @Override
   public final Object read(JsonReader in) throws IOException {
      JsonToken token = in.peek();
      Object current = beginContainer(in, token);
      // A root value that is not an array or object is read directly, with no stack.
      if (current == null) {
         return readPrimitive(in, token);
      } else {
         // Holds the enclosing containers of current; one is pushed on each descent and popped
         // when the inner container closes.
         Deque<Object> stack = new ArrayDeque();

         while(true) {
            while(in.hasNext()) {
               String name = null;
               // Only object members carry a name; array elements leave name null.
               if (current instanceof Map) {
                  name = in.nextName();
               }

               token = in.peek();
               Object parent = beginContainer(in, token);
               boolean isContainer = parent != null;
               if (parent == null) {
                  parent = readPrimitive(in, token);
               }

               // The child is linked into its container before any descent, so it is already in
               // place while it is being filled.
               if (current instanceof List) {
                  ((List)current).add(parent);
               } else {
                  ((Map)current).put(name, parent);
               }

               if (isContainer) {
                  stack.addLast(current);
                  current = parent;
               }
            }

            // Once a container has no more elements, its matching end token is consumed and the
            // enclosing container resumes. For example, [1,{"a":true}] pushes the list on reaching
            // the object, fills the map with a=true, closes the object, pops the list, closes the
            // array, and returns the list because the stack is then empty.
            if (current instanceof List) {
               in.endArray();
            } else {
               in.endObject();
            }

            if (stack.isEmpty()) {
               return current;
            }

            current = stack.removeLast();
         }
      }
   }

   @Override
   public final void write(JsonWriter out, Object value) throws IOException {
      // A null value is written as JSON null.
      if (value == null) {
         out.nullValue();
      } else {
         TypeAdapter typeAdapter = this.registry.getAdapter(TypeToken.get(value.getClass()));
         // The runtime class maps to this same adapter only for a plain Object, which is written
         // as {}; passing it back to write would recurse without end.
         if (typeAdapter instanceof ObjectAdapter) {
            out.beginObject();
            out.endObject();
         } else {
            typeAdapter.write(out, value);
         }
      }

   }

   private Object readPrimitive(JsonReader in, JsonToken token) throws IOException {
      switch(token) {
      case STRING:
         return in.nextString();
      case NUMBER:
         return this.numberPolicy.readNumber(in);
      case BOOLEAN:
         return in.nextBoolean();
      case NULL:
         in.nextNull();
         return null;
      default:
         // Any token that is neither a scalar nor a container start, such as a name or an end
         // token, is rejected here.
         throw new IllegalStateException("Unexpected token: " + token);
      }
   }

   /**
    * Consumes the opening token and returns an empty container; any other token is left unread and
    * null is returned, so the caller reads a primitive instead.
    */
   private static Object beginContainer(JsonReader in, JsonToken token) throws IOException {
      switch(token) {
      case BEGIN_ARRAY:
         in.beginArray();
         return new ArrayList();
      case BEGIN_OBJECT:
         in.beginObject();
         return new LinkedTreeMap();
      default:
         return null;
      }
   }
}
