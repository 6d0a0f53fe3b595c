package com.solretix.challenge;

/** Makes the adapter for the types it supports, or returns null. */
public interface TypeAdapterFactory {
   <T> TypeAdapter<T> create(TypeRegistry registry, TypeToken<T> type);
}
