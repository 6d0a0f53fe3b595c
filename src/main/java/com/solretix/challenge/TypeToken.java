package com.solretix.challenge;

/** The type an adapter is looked up for. */
public final class TypeToken<T> {
   public final Class<? super T> rawType;

   private TypeToken(Class<? super T> rawType) {
      this.rawType = rawType;
   }

   public static <T> TypeToken<T> get(Class<T> type) {
      return new TypeToken<T>(type);
   }

   @Override
   public String toString() {
      return rawType.getName();
   }
}
