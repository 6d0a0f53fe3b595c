/*
 * Integer codes for Message.what used by the save and send handlers. SaveMessageHandler switches
 * on 0, 4 and 5, and DiskFailFlushHandler posts 310 and 311. A code must be unique among those one
 * handler switches on, or two meanings would share one case branch.
 */
package com.fenrevel.onedata.android.data;

/**
 * Handler 的消息类型常量。
 */
public final class HandlerEventType {

    /**
     * Throws, so even a reflective call cannot create an instance.
     */
    private HandlerEventType() {
        throw new AssertionError("不允许实例化常量类");
    }

    /**
     * 保存事件消息
     */
    public static final int SAVE_EVENT = 0;

    /** 异步上报事件消息 */
    /**
     * 立即上报
     */
    public static final int SEND_SCHEDULE_IMMEDIATE_ASYNC = 300;
    /**
     * 进入队列，到达阈值就进行上报
     */
    public static final int SEND_SCHEDULE_BATCH_ASYNC = 301;
    /**
     * 异步上报完成
     */
    public static final int SEND_ASYNC_REQUEST_COMPLETE = 303;
    /**
     * 立即上报延迟执行
     */
    public static final int SEND_SCHEDULE_IMMEDIATE_DELAY_ASYNC = 304;
    /**
     * 加入队列，到达阈值延迟执行，未达到，延迟执行
     */
    public static final int SEND_SCHEDULE_BATCH_DELAY_ASYNC = 305;
    /**
     * 立即上传所有整理好的数据
     */
    public static final int SEND_FLUSH_ALL = 306;
    /**
     * 触发服务器校准时间
     */
    public static final int SEND_CALIBRATE_TIME = 307;
    /**
     * 关键事件立即上报（绕过队列）
     */
    public static final int SEND_CRITICAL_IMMEDIATE = 308;
    /**
     * 事件写入内存兜底缓存
     */
    public static final int SEND_ENQUEUE_DISK_FAIL_EVENT = 309;
    /**
     * 延迟执行内存兜底数据上报
     */
    public static final int SEND_SCHEDULE_DISK_FAIL_DELAY = 310;
    /**
     * 内存兜底数据上报完成
     */
    public static final int SEND_DISK_FAIL_REQUEST_COMPLETE = 311;
    public static final int SEND_RETRY_IMMEDIATE = 312;

    public static final int SEND_RETRY_BATCH = 313;

    public static final int SEND_NETWORK_RECOVERED = 314;
    // ========================================================================
    // SDK 远程配置（使用单独的message what）
    // ========================================================================

    /**
     * 请求服务器配置
     */
    public static final int SEND_REQUEST_SERVER_CONFIG = 200;

    /**
     * The save-thread codes 4 and 5 lie outside the 300 range used for send scheduling.
     */
    public static final int SAVE_AND_SCHEDULE_IMMEDIATE_ASYNC = 4;
    public static final int SAVE_AND_SCHEDULE_BATCH_ASYNC = 5;
}
