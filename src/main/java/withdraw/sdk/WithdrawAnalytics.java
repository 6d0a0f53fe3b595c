/*
 * Reports withdraw events to OneAnalyticsSDK. Callers fill an EventBuilder through chained
 * setters, and send() routes its name and params through trackWithdraw and trackCarWithdraw to
 * track2 with the car_withdraw sub type. track2 and trackPriority both add a nested
 * avia_withdraw_sdk object holding the SDK and hot-update versions, then call track with
 * "amp_pay". They differ only in the final boolean passed to track. Each step catches exceptions
 * and prints them, so tracking failures never reach the caller.
 */
package withdraw.sdk;

import app.bundle2.BundleInfo;
import app.hotupdate.HotUpdateManager;

import com.fenrevel.onedata.android.OneAnalyticsSDK;

import org.json.JSONObject;

/**
 * 独立 Withdraw SDK 手动埋点。
 * <p>
 * 该类提供基于 OneAnalyticsSDK 的可链式调用 EventBuilder，用于上报提现相关事件。
 */
public class WithdrawAnalytics {
    private static final String SUB_TYPE_CAR_WITHDRAW = "car_withdraw";

    /**
     * 创建链式 EventBuilder 的工厂方法。
     */
    public static EventBuilder newBuilder() {
        return new EventBuilder();
    }

    /**
     * 流式构建器，通过链式调用填充事件属性。
     */
    public static class EventBuilder {
        private String eventName = "";
        /**
         * The setters mutate this one object, and sending passes it as-is; tracking then adds
         * avia_withdraw_sdk to it. A builder sent twice reuses the same object.
         */
        private final JSONObject params = new JSONObject();

        /**
         * 设置事件名称。
         *
         * @param eventName 事件名称
         * @return 此构建器用于链式调用
         */
        public EventBuilder setEventName(String eventName) {
            // Nothing checks the name, so send() without setEventName reports an empty string.
            this.eventName = eventName;
            return this;
        }

        /**
         * 设置 {@code event_sub_type} 字段。
         *
         * @param eventSubType 用于粒度跟踪的子类型
         * @return 此构建器用于链式调用
         */
        public EventBuilder setEventSubType(String eventSubType) {
            try {
                // Unlike putParam, the named setters write null or empty values as given; with
                // org.json a null value removes the key.
                params.put("event_sub_type", eventSubType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 设置 {@code action_type} 字段。
         *
         * @param actionType 操作类型
         * @return 此构建器用于链式调用
         */
        public EventBuilder setActionType(String actionType) {
            try {
                params.put("action_type", actionType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 任意其他属性的通用 setter；空值不写入。
         *
         * @param key   属性名
         * @param value 属性值
         * @return 此构建器用于链式调用
         */
        public EventBuilder putParam(String key, String value) {
            try {
                // Null or empty values are skipped, so an earlier value under the same key
                // survives; e.g. putParam("a","x") then putParam("a","") keeps "x".
                if (value != null && !value.isEmpty()) {
                    params.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }


        /**
         * 设置事件的状态。
         *
         * @param status 状态字符串
         * @return 此构建器用于链式调用
         */
        public EventBuilder setStatus(String status) {
            try {
                params.put("status", status);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 使用捕获的属性发送构建的事件。
         */
        public void send() {
            // The sub type passed to track is always car_withdraw; a value from setEventSubType
            // travels only inside the properties.
            WithdrawAnalytics.trackWithdraw(eventName, params);
        }
    }


    /**
     * 构建公共参数 JSONObject。
     */
    private static JSONObject buildCommonParams() {
        JSONObject commonParams = new JSONObject();
        try {
            commonParams.put("sdk_version", "1.3.2");
            BundleInfo bundleInfo = HotUpdateManager.getInstance().getCurrentBundleInfo();
            commonParams.put("sdk_hot_version", bundleInfo == null ? "1.3.5.2" : bundleInfo.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }



    /**
     * 以 car_withdraw 子类型上报提现事件。
     */
    private static void trackCarWithdraw(final String sdkEventName, JSONObject eventProperties) {
        track2(sdkEventName, SUB_TYPE_CAR_WITHDRAW, eventProperties);
    }

    public static void trackPriority(final String sdkEventName, String eventSubType, JSONObject eventProperties) {
        try {
            // The caller's object is modified in place. A null eventProperties throws
            // NullPointerException, which is caught and printed, so nothing is tracked.
            eventProperties.put("avia_withdraw_sdk", buildCommonParams());
            OneAnalyticsSDK.sharedInstance().track(sdkEventName, eventSubType, "amp_pay", eventProperties, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void track2(final String sdkEventName, String eventSubType, JSONObject eventProperties) {
        try {
            eventProperties.put("avia_withdraw_sdk", buildCommonParams());
            // Same steps as trackPriority except that the last argument to track is false instead
            // of true.
            OneAnalyticsSDK.sharedInstance().track(sdkEventName, eventSubType, "amp_pay", eventProperties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以 car_withdraw 子类型上报提现事件。
     */
    static void trackWithdraw(final String sdkEventName, JSONObject eventProperties) {
        trackCarWithdraw(sdkEventName, eventProperties);
    }
}
