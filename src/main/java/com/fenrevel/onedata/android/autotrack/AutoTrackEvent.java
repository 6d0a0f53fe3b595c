package com.fenrevel.onedata.android.autotrack;

// 配置自动上报的事件，使用位掩码控制
public enum AutoTrackEvent {
    NONE(0b0000000000),           // 基础值，不上报任何内容
    FIRST_OPEN(0b0000000001),      // SDK首次打开 (第0位)
    DEVICE_ENTER(0b0000000010),   // 设备切回前台 (第1位)
    FOCUS_IN(0b0000000100),       // 应用可见/活跃 (第2位)
    FOCUS_OUT(0b0000001000),      // 应用不可见/不活跃 (第3位)
    KILL_APP(0b0000010000),       // SDK正常退出 (第4位)
    APP_CRASH(0b0000100000),      // SDK崩溃 (第5位)
    APP_LAUNCH_START(0b0100000000),  // 应用启动开始 (第8位)
    APP_LAUNCH_END(0b1000000000),    // 应用启动结束 (第9位)
    ALL(0b1111111111);            // 全部

    private final int value;

    AutoTrackEvent(int value) {
        this.value = value;
    }

    /**
     * True only when every bit of event is set in mask. So NONE (0) matches any mask, and ALL
     * matches only a mask with all ten bits set.
     */
    public static boolean hasValue(int mask, AutoTrackEvent event) {
        return (mask & event.getValue()) == event.getValue();
    }

    public int getValue() {
        return value;
    }
}
