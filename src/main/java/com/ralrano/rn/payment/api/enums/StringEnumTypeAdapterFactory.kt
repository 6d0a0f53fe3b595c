/*
 * Gson factory that writes enums implementing StringValueEnum as their string value and reads them
 * back, mirroring the int version. Other types get null from create, so Gson uses its next
 * factory. The enum constants are loaded once per type and searched linearly on each read.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class StringEnumTypeAdapterFactory : TypeAdapterFactory {
    /**
     * Implemented by CountryCode and CurrencyCode, whose value is the exact string written to
     * JSON.
     */
    interface StringValueEnum { val value: String }

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        // Enums without StringValueEnum are rejected here, because write casts every value to it.
        if (!raw.isEnum || !StringValueEnum::class.java.isAssignableFrom(raw)) return null
        val constants = (raw as Class<out Enum<*>>).enumConstants as Array<Enum<*>>
        // Writes enums as their string value and maps string values back to constants
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) {
                    out.nullValue()
                } else {
                    // For example, CountryCode.GB is written as "GB" and CurrencyCode.EUR as
                    // "EUR".
                    out.value((value as StringValueEnum).value)
                }
            }

            override fun read(reader: JsonReader): T? {
                // A JSON null is consumed and returned as null before reading a string.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                val stringValue = reader.nextString()
                // Matching is exact and case-sensitive. For example, "eur" or "JPY" read as
                // CurrencyCode gives null, not the USD fallback used by fromValue.
                return constants.firstOrNull { (it as StringValueEnum).value == stringValue } as T?
            }
        }
    }
}
