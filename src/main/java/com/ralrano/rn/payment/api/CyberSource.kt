package com.ralrano.rn.payment.api

import android.content.Context
import com.ralrano.rn.payment.helper.GameConfigHelper
import com.ralrano.rn.payment.utils.LogUtil
import java.util.UUID

/** Starts a CyberSource risk session: a new session id for the risk info (no device profiling here). */
fun startCyberSource(context: Context, orgId: String) {
    val sessionId = UUID.randomUUID().toString()
    GameConfigHelper.getGameConfig().cyberSourceSessionId = sessionId
    LogUtil.i("CyberSource", "org $orgId session $sessionId")
}
