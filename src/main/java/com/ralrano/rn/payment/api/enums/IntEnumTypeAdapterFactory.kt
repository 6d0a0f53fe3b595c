/*
 * Gson factory that writes enums implementing IntValueEnum as their integer value and reads them
 * back. For any other type, create returns null, so Gson moves on to its next factory. The
 * constant array is fetched once per enum type and captured by the returned adapter, which looks
 * values up by linear search.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntEnumTypeAdapterFactory : TypeAdapterFactory {
    /**
     * Implemented by AviaPaymentGateway and AviaPaymentMethod, whose value is the integer code
     * used in JSON.
     */
    interface IntValueEnum { val value: Int }

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        // Both checks are needed. Non-enum types would have no constants, and enums without
        // IntValueEnum would fail the cast in write.
        if (!raw.isEnum || !IntValueEnum::class.java.isAssignableFrom(raw)) return null
        val constants = (raw as Class<out Enum<*>>).enumConstants as Array<Enum<*>>
        // Writes enums as their int value and maps int values back to constants
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) {
                    out.nullValue()
                } else {
                    // The int is widened to long only to fit JsonWriter.value, so AY is written as
                    // 9000.
                    out.value((value as IntValueEnum).value.toLong())
                }
            }

            override fun read(reader: JsonReader): T? {
                // A JSON null must be consumed with nextNull, or the reader would stay on that
                // token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                val intValue = reader.nextInt()
                // An unmatched number yields null rather than a NO_SUPPORT constant. For example,
                // 1234 read as AviaPaymentGateway gives null.
                return constants.firstOrNull { (it as IntValueEnum).value == intValue } as T?
            }
        }
    }
}
