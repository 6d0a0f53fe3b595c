/*
 * Supplies an ObjectAdapter, carrying this factory's number policy, only when asked for exactly
 * Object, and returns null for every other type.
 */
package com.solretix.challenge;

final class ObjectAdapterFactory implements TypeAdapterFactory {
   private NumberPolicy numberPolicy;

   ObjectAdapterFactory(NumberPolicy numberPolicy) {
      this.numberPolicy = numberPolicy;
   }

   @Override
   public final <T> TypeAdapter<T> create(TypeRegistry registry, TypeToken<T> type) {
      return type.rawType == Object.class ? (TypeAdapter<T>) new ObjectAdapter(registry, this.numberPolicy, (byte)0) : null;
   }
}
