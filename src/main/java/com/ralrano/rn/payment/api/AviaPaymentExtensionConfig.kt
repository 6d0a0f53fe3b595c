/*
 * Setters that store the game's device, version, theme and location values on the shared
 * GameConfig object. Each call replaces the value set before it.
 */
package com.ralrano.rn.payment.api

import com.ralrano.rn.payment.helper.GameConfigHelper

/** Values the game hands the payment SDK; the headers, tracks and risk info read them from GameConfig. */
fun AviaPaymentManager.setDeviceId(deviceId: String) {
    // startForter reads this value once, when it is called, so set it first; a later change does
    // not reach ForterClient.
    GameConfigHelper.getGameConfig().deviceId = deviceId
}

fun AviaPaymentManager.setGps(gps: String) {
    GameConfigHelper.getGameConfig().gps = gps
}

fun AviaPaymentManager.setHotVersion(hotVersion: String) {
    GameConfigHelper.getGameConfig().hotVersion = hotVersion
}

fun AviaPaymentManager.setPluginVersion(pluginVersion: String) {
    GameConfigHelper.getGameConfig().pluginVersion = pluginVersion
}

fun AviaPaymentManager.setPluginPlatform(pluginPlatform: String) {
    GameConfigHelper.getGameConfig().pluginPlatform = pluginPlatform
}

fun AviaPaymentManager.setTheme(theme: AviaPaymentTheme) {
    GameConfigHelper.getGameConfig().theme = theme
}

fun AviaPaymentManager.setUniqueDeviceId(uniqueDeviceId: String) {
    GameConfigHelper.getGameConfig().uniqueDeviceId = uniqueDeviceId
}
