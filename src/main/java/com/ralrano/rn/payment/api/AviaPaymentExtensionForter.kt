/*
 * Relays from the payment API to ForterClient. startForter also copies the device id into
 * GameConfig's forterId. The other functions pass their arguments on, turning enums into their
 * names and JSON into text.
 */
package com.ralrano.rn.payment.api

import android.app.Application
import android.location.Location
import com.ralrano.rn.payment.helper.GameConfigHelper
import forter.ForterAccountIdType
import forter.ForterActionType
import forter.ForterClient
import forter.ForterEnvironment
import org.json.JSONObject

/** Forter relays; the device id is the mobile uid that goes into the risk info as forterMobileUid. */
fun AviaPaymentManager.startForter(application: Application, forterKey: String, siteId: String) {
    val mobileUid = GameConfigHelper.getGameConfig().deviceId
    ForterClient.getInstance().init(application, forterKey, siteId, mobileUid)
    // Stores the same uid that was passed to init, so GameConfig matches what the client was
    // started with.
    GameConfigHelper.getGameConfig().forterId = mobileUid
}

fun AviaPaymentManager.setForterAccountID(accountId: String, environment: ForterEnvironment) {
    ForterClient.getInstance().setAccountUID(accountId, environment.name)
}

fun AviaPaymentManager.setForterAccountID(accountId: String, idType: ForterAccountIdType) {
    // Both overloads fill the same second argument with an enum name, taken from ForterEnvironment
    // or from ForterAccountIdType.
    ForterClient.getInstance().setAccountUID(accountId, idType.name)
}

fun AviaPaymentManager.setForterDidBecomeActive(application: Application) {
    ForterClient.getInstance().onBecameActive(application)
}

fun AviaPaymentManager.trackAction(actionType: ForterActionType) {
    // When there is no payload, null is sent.
    ForterClient.getInstance().trackAction(actionType, null)
}

fun AviaPaymentManager.trackAction(actionType: ForterActionType, data: JSONObject) {
    ForterClient.getInstance().trackAction(actionType, data.toString())
}

fun AviaPaymentManager.trackAction(actionType: ForterActionType, data: String) {
    ForterClient.getInstance().trackAction(actionType, data)
}

/**
 * The whole Location is passed on, not only its latitude.
 */
fun AviaPaymentManager.forterUpdateLocationLatitude(location: Location) {
    ForterClient.getInstance().onLocationChanged(location)
}
