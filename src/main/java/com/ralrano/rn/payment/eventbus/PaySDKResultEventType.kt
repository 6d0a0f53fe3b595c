package com.ralrano.rn.payment.eventbus

/**
 * SDK 内事件
 */
enum class PaySDKResultEventType {
    /**
     * 异常消息
     */
    ERROR,

    /**
     * 用户主动取消
     */
    CANCEL

}
