/*
 * Turns one JSON object into the matching AviaPaymentAsset subclass for Gson, choosing the class
 * from the numeric "type" field. The number is first mapped to an AviaPaymentAssetType, and that
 * enum then selects the branch that builds the object field by field. Nested notices and gift
 * items are passed back to the Gson context, so whatever adapters that Gson instance holds for
 * them apply. Every branch that has an id falls back to an empty string when "assetID" is missing.
 * The AMOUNT, BONUS and GIFT branches also allow a missing title or notice, while the TAX and both
 * balance branches read title and notice without a presence check.
 */
package com.ralrano.rn.payment.api.enums

import com.ralrano.rn.payment.api.model.AviaPaymentAmountAsset
import com.ralrano.rn.payment.api.model.AviaPaymentAsset
import com.ralrano.rn.payment.api.model.AviaPaymentAssetItem
import com.ralrano.rn.payment.api.model.AviaPaymentAssetNotice
import com.ralrano.rn.payment.api.model.AviaPaymentAssetType
import com.ralrano.rn.payment.api.model.AviaPaymentBonusAsset
import com.ralrano.rn.payment.api.model.AviaPaymentCurrentBalanceAsset
import com.ralrano.rn.payment.api.model.AviaPaymentGiftAsset
import com.ralrano.rn.payment.api.model.AviaPaymentNewBalanceAsset
import com.ralrano.rn.payment.api.model.AviaPaymentNoneAsset
import com.ralrano.rn.payment.api.model.AviaPaymentTaxAsset
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AviaPaymentAssetDeserializer : JsonDeserializer<AviaPaymentAsset> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AviaPaymentAsset {
        val jsonObj = json.asJsonObject

        // A missing "type" key makes get return null, so asInt throws here. Any number outside 1
        // to 6, for example 0 or 7, falls through to NONE.
        val assetType = when (jsonObj.get("type").asInt) {
            1 -> AviaPaymentAssetType.AMOUNT
            2 -> AviaPaymentAssetType.TAX
            3 -> AviaPaymentAssetType.BONUS
            4 -> AviaPaymentAssetType.GIFT
            5 -> AviaPaymentAssetType.CURRENT_BALANCE
            6 -> AviaPaymentAssetType.NEW_BALANCE
            else -> AviaPaymentAssetType.NONE
        }

        // The when is exhaustive over AviaPaymentAssetType, so a new constant in that enum will
        // not compile until it gets a branch here.
        return when (assetType) {
            // In AMOUNT only "value" is required. Title defaults to "", and iconPath and notice
            // become null when their keys are absent.
            AviaPaymentAssetType.AMOUNT -> AviaPaymentAmountAsset(
                id = if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else "",
                title = if (jsonObj.has("title")) jsonObj.get("title").asString else "",
                value = jsonObj.get("value").asString,
                iconPath = jsonObj.get("iconPath")?.asString,
                notice = if (jsonObj.has("notice")) {
                    // The notice object goes through the context so that its own registered
                    // adapters are used. Without the has check, notice stays null.
                    context.deserialize(jsonObj.get("notice"), AviaPaymentAssetNotice::class.java)
                } else null
            )

            // TAX reads "title" and "value" with no presence check, so both keys must exist. The
            // notice is handed to the context even when the key is absent.
            AviaPaymentAssetType.TAX -> AviaPaymentTaxAsset(
                id = if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else "",
                title = jsonObj.get("title").asString,
                value = jsonObj.get("value").asString,
                iconPath = if (jsonObj.get("iconPath") != null) {
                    jsonObj.get("iconPath").asString
                } else {
                    null
                },
                notice = context.deserialize(
                    jsonObj.get("notice"),
                    AviaPaymentAssetNotice::class.java
                ),
            )

            // BONUS is built like AMOUNT, except that a missing title falls back to "Bonus".
            AviaPaymentAssetType.BONUS -> AviaPaymentBonusAsset(
                id = if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else "",
                title = if (jsonObj.has("title")) jsonObj.get("title").asString else "Bonus",
                value = jsonObj.get("value").asString,
                iconPath = jsonObj.get("iconPath")?.asString,
                notice = if (jsonObj.has("notice")) {
                    context.deserialize(jsonObj.get("notice"), AviaPaymentAssetNotice::class.java)
                } else null
            )

            AviaPaymentAssetType.GIFT -> {
                val itemsJson = jsonObj.get("items")
                val itemsList = mutableListOf<AviaPaymentAssetItem>()

                // An absent or non-array "items" leaves itemsList empty, so a gift asset always
                // gets a non-null list.
                if (itemsJson != null && itemsJson.isJsonArray) {
                    val jsonArray = itemsJson.asJsonArray
                    for (item in jsonArray) {
                        // Each array element is decoded separately through the context, and the
                        // list keeps the array's order.
                        val assetItem =
                            context.deserialize<AviaPaymentAssetItem>(item, AviaPaymentAssetItem::class.java)
                        itemsList.add(assetItem)
                    }
                }

                AviaPaymentGiftAsset(
                    id = if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else "",
                    title = if (jsonObj.has("title")) jsonObj.get("title").asString else "Gift",
                    notice = if (jsonObj.has("notice")) {
                        context.deserialize(
                            jsonObj.get("notice"),
                            AviaPaymentAssetNotice::class.java
                        )
                    } else null,
                    items = itemsList
                )
            }

            // CURRENT_BALANCE uses the same required fields and null handling as the TAX branch.
            AviaPaymentAssetType.CURRENT_BALANCE -> AviaPaymentCurrentBalanceAsset(
                id = if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else "",
                title = jsonObj.get("title").asString,
                value = jsonObj.get("value").asString,
                iconPath = if (jsonObj.get("iconPath") != null) {
                    jsonObj.get("iconPath").asString
                } else {
                    null
                },
                notice = context.deserialize(
                    jsonObj.get("notice"),
                    AviaPaymentAssetNotice::class.java
                ),
            )

            // NEW_BALANCE also follows the TAX branch's rules: title and value are required, and
            // notice is passed through unchecked.
            AviaPaymentAssetType.NEW_BALANCE -> AviaPaymentNewBalanceAsset(
                id = if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else "",
                title = jsonObj.get("title").asString,
                value = jsonObj.get("value").asString,
                iconPath = if (jsonObj.get("iconPath") != null) {
                    jsonObj.get("iconPath").asString
                } else {
                    null
                },
                notice = context.deserialize(
                    jsonObj.get("notice"),
                    AviaPaymentAssetNotice::class.java
                ),
            )

            // NONE reads nothing beyond "type", so an unknown type never fails on its other
            // fields.
            AviaPaymentAssetType.NONE -> AviaPaymentNoneAsset()
        }
    }
}
