/*
 * Every level checks the mode at call time, so changing GameConfigHelper's logMode takes effect on
 * the next call.
 */
package com.ralrano.rn.payment.utils

import android.util.Log
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode
import com.ralrano.rn.payment.helper.GameConfigHelper

/** Payment SDK log: silent unless the game chose the DEBUG log mode. */
class LogUtil {
    companion object {
        /**
         * Any mode other than DEBUG, including the RELEASE default, drops the message.
         */
        private fun on() = GameConfigHelper.getGameConfig().logMode == AviaPaymentLogMode.DEBUG

        fun d(tag: String, msg: String) {
            if (on()) Log.d(tag, msg)
        }

        fun i(tag: String, msg: String) {
            if (on()) Log.i(tag, msg)
        }

        fun w(tag: String, msg: String) {
            if (on()) Log.w(tag, msg)
        }

        fun e(tag: String, msg: String) {
            if (on()) Log.e(tag, msg)
        }
    }
}
