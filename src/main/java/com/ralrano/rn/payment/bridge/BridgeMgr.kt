package com.ralrano.rn.payment.bridge

/** Holds the BridgeModule that the payment host built last, for the native side to reach JS. */
object BridgeMgr {
    @Volatile
    private var bridgeModule: BridgeModule? = null

    fun getBridgeModule(): BridgeModule? = bridgeModule

    fun setBridgeModule(module: BridgeModule?) {
        bridgeModule = module
    }
}
