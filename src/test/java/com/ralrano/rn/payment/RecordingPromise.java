package com.ralrano.rn.payment;

import com.facebook.react.bridge.Promise;

/** A JS promise as a test sees it: what it was resolved with, or the code it was rejected with. */
public class RecordingPromise implements Promise {
    public Object value;
    public String code;
    public String message;

    @Override
    public void resolve(Object value) {
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage());
    }
}
