package com.ralrano.rn.payment.api.model;

import androidx.annotation.Keep;

/** A payment error handed to the game's delegate: a message and a numeric code. */
@Keep
public class AviaException extends Exception {
    public static int aviaPaymentErrorCodeOpenFailed = 1001;

    private final int code;

    public AviaException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
