/*
 * Shared constants for log level, run mode and tagged flag strings. Release is the default mode,
 * used by both the config class and the auto-initializer.
 */
package com.fenrevel.onedata.android;

public class ODConstants {
    /**
     * 日志级别
     */
    public static final int OD_LOG_LEVEL_NONE  = 0;
    public static final int OD_LOG_LEVEL_DEBUG = 4;

    /**
     * debug模式
     */
    public static final int OD_DEBUG = 0;
    /**
     * 【默认】release模式
     */
    public static final int OD_RELEASE = 1;

    /**
     * 收支-标志
     */
    public static final String AMP_FLAG_ACCOUNT = "amp_bps";
    /**
     * 提现-标志
     */
    public static final String AMP_FLAG_WITHDRAWL = "amp_car";
    /**
     * 充值-标志
     */
    public static final String AMP_FLAG_PAYMENT = "amp_pay";



}
