/*
 * Asks factories in the order they were passed to the constructor, and the first non-null adapter
 * wins. An earlier factory therefore overrides later ones and the built-in fallback. The fallback
 * ValueAdapter writes by walking the value: maps become objects, collections become arrays, and
 * their elements go back through the same checks. Reading is handed to a new ObjectAdapter with
 * the double number policy.
 */
package com.solretix.challenge;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Finds the adapter for a type: the first of its factories that makes one, else, for the JSON
 * value types (String, Number, Boolean, Map, Collection), an adapter that writes them as JSON.
 */
public final class TypeRegistry {
   private final List<TypeAdapterFactory> factories;

   public TypeRegistry(TypeAdapterFactory... factories) {
      this.factories = Arrays.asList(factories);
   }

   public <T> TypeAdapter<T> getAdapter(TypeToken<T> type) {
      for (TypeAdapterFactory factory : factories) {
         TypeAdapter<T> adapter = factory.create(this, type);
         if (adapter != null) {
            return adapter;
         }
      }
      Class<?> raw = type.rawType;
      // Matches CharSequence, Number, Map and Collection subtypes and exactly Boolean. Primitive
      // classes such as int or boolean, and any other class, fall through to the exception.
      if (CharSequence.class.isAssignableFrom(raw) || Number.class.isAssignableFrom(raw)
            || raw == Boolean.class || Map.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw)) {
         @SuppressWarnings("unchecked")
         TypeAdapter<T> adapter = (TypeAdapter<T>) new ValueAdapter();
         return adapter;
      }
      throw new IllegalArgumentException("No adapter for " + type);
   }

   private final class ValueAdapter extends TypeAdapter<Object> {
      @Override
      public void write(JsonWriter out, Object value) throws IOException {
         if (value == null) {
            out.nullValue();
         } else if (value instanceof CharSequence) {
            out.value(value.toString());
         } else if (value instanceof Number) {
            out.value((Number) value);
         } else if (value instanceof Boolean) {
            out.value((Boolean) value);
         } else if (value instanceof Map) {
            out.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
               // Keys go through String.valueOf, so an Integer key 1 becomes the name "1" and a
               // null key becomes "null".
               out.name(String.valueOf(entry.getKey()));
               write(out, entry.getValue());
            }
            out.endObject();
         } else if (value instanceof Collection) {
            out.beginArray();
            for (Object element : (Collection<?>) value) {
               write(out, element);
            }
            out.endArray();
         } else {
            // Other values are passed to the adapter for Object. Only a factory can supply that
            // adapter; without one, getAdapter throws IllegalArgumentException.
            getAdapter(TypeToken.get(Object.class)).write(out, value);
         }
      }

      @Override
      public Object read(JsonReader in) throws IOException {
         // Passes NumberType.DOUBLE, the policy whose readNumber returns nextDouble.
         return new ObjectAdapter(TypeRegistry.this, NumberType.DOUBLE, (byte) 0).read(in);
      }
   }
}
