/*
 * Kinds of payment asset amounts, each with an integer code; NONE takes zero and the rest run from
 * one to six.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory

@Keep
enum class AviaPaymentAssetType(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    NONE(0),

    AMOUNT(1), //默认，表当前商品的amount
    TAX(2), //税费，表当前商品的tax
    BONUS(3), //额外赠送的
    GIFT(4), //礼包赠送
    CURRENT_BALANCE(5), //表当前金币余额
    NEW_BALANCE(6) //表新的金币余额
}
