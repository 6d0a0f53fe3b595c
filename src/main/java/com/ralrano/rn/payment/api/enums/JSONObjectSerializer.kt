/*
 * Gson serializer that copies each key of an org.json JSONObject into a Gson JsonObject. Each
 * value is serialized through the context, so Gson picks the adapter for the value's runtime type.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.json.JSONObject

class JSONObjectSerializer : JsonSerializer<JSONObject> {
    override fun serialize(
        jsonObject: JSONObject?,
        typeOfSrc: Type?, context: JsonSerializationContext
    ): JsonElement {
        // A null source becomes an empty object rather than a JSON null.
        if (jsonObject == null) return JsonObject()
        val json = JsonObject()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject[key]
            // Nested values go through the same Gson instance, so a nested JSONObject reaches this
            // serializer again when it is registered for that type.
            json.add(key, context.serialize(value))
        }
        return json
    }
}
