/*
 * Shared version strings; rnLastVersion is reported as sdk_hot_version in TrackHelper events.
 */
package com.ralrano.rn.payment.helper

object VersionHelper {
    val SDK_NAME = "payment"

    var rnLastVersion: String = ""

    var rnVersion: String = "2.2.8.2"

}
