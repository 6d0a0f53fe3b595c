/*
 * Holds the JSON network callback interface and NetCallbackResult, a mutable holder that a
 * synchronous request fills with its status code and either the success body or an error message.
 */
package com.fenrevel.onedata.android.utils;

import org.json.JSONObject;

/** 网络回调与请求结果。 */
public class ODCallback {

    public interface INetCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(int code, String msg);
    }

    /**
     * HttpService.performGetRequest overwrites all three fields on every call, so one instance can
     * be reused; a returnCode of -1 means no HTTP status was obtained.
     */
    public static class NetCallbackResult {
        private int returnCode;
        private String successResult;
        private String errorMessage;

        public NetCallbackResult(int returnCode, String successResult, String errorMessage) {
            this.returnCode = returnCode;
            this.successResult = successResult;
            this.errorMessage = errorMessage;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public void setReturnCode(int returnCode) {
            this.returnCode = returnCode;
        }

        public String getSuccessResult() {
            return successResult;
        }

        public void setSuccessResult(String successResult) {
            this.successResult = successResult;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }
}
