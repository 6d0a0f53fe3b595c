/*
 * Holds one lazily built Gson for the module and thin wrappers that delegate to it. The instance
 * is set up with enum adapter factories and custom serialization for JSONObject and
 * AviaPaymentAsset. Every fromJson and toJson call goes through that single shared instance.
 */
package com.ralrano.rn.payment.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ralrano.rn.payment.api.enums.AviaPaymentAssetDeserializer
import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory
import com.ralrano.rn.payment.api.enums.JSONObjectDeserializer
import com.ralrano.rn.payment.api.enums.JSONObjectSerializer
import com.ralrano.rn.payment.api.enums.StringEnumTypeAdapterFactory
import com.ralrano.rn.payment.api.model.AviaPaymentAsset
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * Gson 工具类
 */
internal class GsonUtil {

    companion object {

        /**
         * 创建 Gson 实例
         */
        val gson: Gson by lazy {
            // The instance is built on first access. Kotlin's default lazy mode is synchronized,
            // so all threads share this one instance.
            GsonBuilder()
                .registerTypeAdapterFactory(IntEnumTypeAdapterFactory())
                .registerTypeAdapterFactory(StringEnumTypeAdapterFactory())
                .registerTypeAdapter(JSONObject::class.java, JSONObjectSerializer())
                .registerTypeAdapter(JSONObject::class.java, JSONObjectDeserializer())
                .registerTypeAdapter(AviaPaymentAsset::class.java, AviaPaymentAssetDeserializer())
                .create()
        }

        /**
         * 将 JSON 字符串转换为对象
         */
        fun <T> fromJson(json: String?, type: Class<T>): T? {
            // Gson returns null for null or empty input. Malformed JSON throws JsonSyntaxException
            // instead of returning null.
            return gson.fromJson(json, type)
        }

        /**
         * 将对象转换为 JSON 字符串
         */
        fun toJson(obj: Any?): String {
            // A null obj serializes to the text "null".
            return gson.toJson(obj)
        }

        /**
         * 将 JSON 字符串按指定类型转换为对象
         */
        fun <T> fromJson(json: String?, type: Type): T? {
            // This overload takes a Type for generic targets such as lists, which a Class cannot
            // express. The cast to T is unchecked.
            return gson.fromJson(json, type)
        }

    }
}
