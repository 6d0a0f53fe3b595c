/*
 * Defines a fixed catalogue of error codes, each pairing a numeric code with a short Chinese
 * description. The constants are grouped by the number ranges: 2000s for network and server
 * failures, 3000s for response parsing and encoding, 4001–4008 for upload failures, 5001–5005 for
 * event-property checks, 5010–5012 for storage, and 6001 for crashes.
 */
package com.fenrevel.onedata.android.error;

public class ODErrorTips {
    /**
     * Java does not check that the codes are unique, so any new constant needs a number that no
     * other constant uses.
     */
    public enum ErrorCode  {
        OD_NETWORK_ERROR(2000, "网络错误"),
        OD_SERVER_REFUSE(2001, "服务器拒绝"),
        OD_SERVER_ERROR(2002, "请求失败"),


        OD_CLIENT_DEVICE_ID_MISSING(1005, "上报启动事件时 device_id 为空"),//上报启动事件时 device_id 为空

        OD_CLIENT_REQ_SERVER_CFG_ERROR(3, "请求服务器配置错误"),
        OD_CLIENT_SERVER_SWITCH_CLOSE(4, "服务器开关未开启"),//服务器开关未开启
        OD_CLIENT_JSON_PARSE_ERROR(3000, "响应 JSON 解析失败"),

        OD_CLIENT_CHARSET_ERROR(3001, "字符编码异常"),
        OD_CLIENT_UNEXPECTED_ERROR(3002, "未预期异常"),

//  ====================================发送器 - 分批上报
        OD_CLIENT_BATCH_OTHER_ERROR(4001, "分批上报失败,其它原因"),
        /**
         * Batch codes 4001–4004 and single-upload codes 4005–4008 list the same four causes in the
         * same order: other cause, network status, server response, then JSON parsing.
         */
        OD_CLIENT_BATCH_NET_STATUS_FAIL(4002, "分批上报网络返回失败"),
        OD_CLIENT_BATCH_SERVER_RES_FAIL(4003, "分批上报服务器返回失败"),
        OD_CLIENT_BATCH_RES_JSON_ANALYSIS_FAIL(4004, "分批上报Json返回解析失败"),
//  ====================================发送器 - 单条上报
        OD_CLIENT_SINGLE_OTHER_ERROR(4005, "单条上报失败,其它原因"),
        OD_CLIENT_SINGLE_NET_STATUS_FAIL(4006, "单条上报网络返回失败"),
        OD_CLIENT_SINGLE_SERVER_RES_FAIL(4007, "单条上报服务器返回失败"),
        OD_CLIENT_SINGLE_RES_JSON_ANALYSIS_FAIL(4008, "单条上报Json返回解析失败"),


        OD_CLIENT_CHECK_EVENT_NAME_FAIL(5001, "event name 检查失败"),

        OD_CLIENT_CHECK_PROPERTY_KEY_EMPTY(5002, "埋点属性Key为空"),
        OD_CLIENT_CHECK_PROPERTY_EVENT_KEY_INVALID(5003, "埋点属性Key不符合规则"),
        OD_CLIENT_CHECK_PROPERTY_EVENT_VALUE_INVALID(5004, "埋点属性值类型不对"),
        OD_CLIENT_CHECK_PROPERTY_EVENT_VALUE_OVER_LIMIT(5005, "埋点属性大小超过限制"),


        OD_CLIENT_DB_INSERT_FAIL(5010, "埋点写入数据库失败"),
        OD_CLIENT_DB_OVERFLOW(5011, "埋点数据库达到上限，旧数据被删除"),
        OD_CLIENT_DB_MEMORY_OVERFLOW(5012, "磁盘失败内存队列达到上限，旧数据被丢弃"),

//  ====================================关键步骤
        OD_CLIENT_CRASH(6001, "crash"),
        /**
         * This semicolon ends the constant list, and it must come before the fields and the
         * constructor.
         */
        ;


        private final int code;
        private final String message;

        // Constructor
        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        // Getter 方法
        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // For example, OD_NETWORK_ERROR.toString() returns "2000: 网络错误", while name() still
            // returns the constant's identifier.
            return code + ": " + message;
        }
    }
}
