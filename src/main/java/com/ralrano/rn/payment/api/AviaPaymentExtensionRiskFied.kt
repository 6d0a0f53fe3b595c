/*
 * Relays to RXBeacon. Starting the beacon and updating its token also store the token as
 * GameConfig's riskFieldId.
 */
package com.ralrano.rn.payment.api

import android.content.Context
import com.ralrano.rn.payment.helper.GameConfigHelper

/** Riskified beacon relays; the session token is the riskifiedSessionId of the risk info. */
fun AviaPaymentManager.startRiskifiedBeacon(context: Context, shopDomain: String, sessionToken: String, debug: Boolean) {
    RXBeacon.startBeacon(shopDomain, sessionToken, debug, context)
    GameConfigHelper.getGameConfig().riskFieldId = sessionToken
}

fun AviaPaymentManager.updateRiskifiedSessionToken(sessionToken: String) {
    // Keeps GameConfig in step with the beacon's new token.
    RXBeacon.updateSessionToken(sessionToken)
    GameConfigHelper.getGameConfig().riskFieldId = sessionToken
}

/**
 * Only relays the request; GameConfig is not changed.
 */
fun AviaPaymentManager.syncLogRequest(request: String) {
    RXBeacon.logRequest(request)
}
