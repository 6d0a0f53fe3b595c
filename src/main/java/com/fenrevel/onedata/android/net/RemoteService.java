/*
 * Declares how a report is sent: a URL, a JSON body and an optional TLS socket factory, with the
 * outcome delivered through AsyncCallback. ServiceUnavailableException carries a non-success HTTP
 * status together with the server's reply.
 */
package com.fenrevel.onedata.android.net;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/** 上报请求的发送接口。 */
public interface RemoteService {

    void performRequestAsync(String url, String jsonBody, SSLSocketFactory factory, AsyncCallback callback);

    interface AsyncCallback {
        void onSuccess(String responseBody);

        void onFailure(Exception e);
    }

    /** 服务端非 200 应答；httpCode ≤ 0 表示没有 HTTP 状态。 */
    class ServiceUnavailableException extends IOException {
        private final int httpCode;
        private final String responseBody;

        public ServiceUnavailableException(int httpCode, String responseBody) {
            // The message holds only the code, for example "HTTP 503"; the body is kept separately
            // in responseBody.
            super("HTTP " + httpCode);
            this.httpCode = httpCode;
            this.responseBody = responseBody;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }
}
