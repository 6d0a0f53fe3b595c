/*
 * Gson deserializer that builds an org.json JSONObject from a Gson tree. Objects are walked member
 * by member and each value is converted recursively: objects become JSONObject, arrays become
 * JSONArray, primitives become Boolean, Number or String, and JSON null becomes null. Input that
 * is null or not an object produces an empty JSONObject.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

class JSONObjectDeserializer : JsonDeserializer<JSONObject> {

    private fun parseJsonValue(json: JsonElement): Any? {
        return when {
            json.isJsonNull -> null
            // Nested objects recurse through deserialize, which never touches its context. That is
            // why DummyContext is enough here.
            json.isJsonObject -> deserialize(json, JSONObject::class.java, DummyContext)
            json.isJsonArray -> {
                val jsonArray = JSONArray()
                // Array elements are converted in order, so nested arrays and objects inside
                // arrays are handled by the same recursion.
                json.asJsonArray.forEach { element ->
                    jsonArray.put(parseJsonValue(element))
                }
                jsonArray
            }
            json.isJsonPrimitive -> {
                val prim = json.asJsonPrimitive
                when {
                    prim.isBoolean -> prim.asBoolean
                    // Numbers are kept as Gson's Number, so a JSON 3 is not forced to Int or
                    // Double here.
                    prim.isNumber -> prim.asNumber
                    prim.isString -> prim.asString
                    else -> prim.toString()
                }
            }
            else -> json.toString()
        }
    }

    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext
    ): JSONObject {
        val jsonObject = JSONObject()
        // Any non-object input skips the loop, so the result is an empty JSONObject rather than an
        // exception.
        if (json != null && json.isJsonObject) {
            json.asJsonObject.entrySet().forEach { (key, value) ->
                jsonObject.put(key, parseJsonValue(value))
            }
        }
        return jsonObject
    }

    // Dummy context for nested objects; never used
    private object DummyContext : JsonDeserializationContext {
        override fun <T : Any?> deserialize(json: JsonElement?, typeOfT: Type?): T {
            throw UnsupportedOperationException("Not used")
        }
    }
}
