/*
 * Gson models for the lines of a product's asset list. Each subclass passes its own fixed
 * AviaPaymentAssetType to the base, so type always matches the class. The notice and item classes
 * are plain holders used inside assets, not assets themselves.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** One line of the product's asset list; AviaPaymentAssetDeserializer picks the subclass by "type". */
@Keep
abstract class AviaPaymentAsset(val type: AviaPaymentAssetType)

@Keep
class AviaPaymentAssetNotice(var title: String? = null, var content: String? = null)

@Keep
class AviaPaymentAssetItem(var title: String? = null, var value: String? = null, var iconPath: String? = null)

@Keep
class AviaPaymentAmountAsset(
    @field:SerializedName("assetID") val id: String,
    val title: String,
    val value: String,
    val iconPath: String? = null,
    val notice: AviaPaymentAssetNotice? = null
) : AviaPaymentAsset(AviaPaymentAssetType.AMOUNT)

@Keep
class AviaPaymentTaxAsset(
    @field:SerializedName("assetID") val id: String,
    val title: String,
    val value: String,
    val iconPath: String? = null,
    val notice: AviaPaymentAssetNotice? = null
) : AviaPaymentAsset(AviaPaymentAssetType.TAX)

@Keep
class AviaPaymentBonusAsset(
    @field:SerializedName("assetID") val id: String,
    val title: String,
    val value: String,
    val iconPath: String? = null,
    val notice: AviaPaymentAssetNotice? = null
) : AviaPaymentAsset(AviaPaymentAssetType.BONUS)

@Keep
class AviaPaymentCurrentBalanceAsset(
    @field:SerializedName("assetID") val id: String,
    val title: String,
    val value: String,
    val iconPath: String? = null,
    val notice: AviaPaymentAssetNotice? = null
) : AviaPaymentAsset(AviaPaymentAssetType.CURRENT_BALANCE)

@Keep
class AviaPaymentNewBalanceAsset(
    @field:SerializedName("assetID") val id: String,
    val title: String,
    val value: String,
    val iconPath: String? = null,
    val notice: AviaPaymentAssetNotice? = null
) : AviaPaymentAsset(AviaPaymentAssetType.NEW_BALANCE)

/**
 * Unlike the other assets it has no value or iconPath; its lines are the items, an empty list by
 * default.
 */
@Keep
class AviaPaymentGiftAsset(
    @field:SerializedName("assetID") val id: String,
    val title: String,
    val notice: AviaPaymentAssetNotice? = null,
    val items: List<AviaPaymentAssetItem> = emptyList()
) : AviaPaymentAsset(AviaPaymentAssetType.GIFT)

/**
 * Carries only its type, with no fields of its own.
 */
@Keep
class AviaPaymentNoneAsset : AviaPaymentAsset(AviaPaymentAssetType.NONE)
