/*
 * Fixed string values for the native payment events: each enum constant carries the lowercase text
 * that goes on the wire, read through getValue rather than name(), so the constant names can
 * differ from what the game receives.
 */
package org.cocos2dx.javascript;

/**
 * Keys and values of the native payment events (nativePaymentEventTrack) sent to the game.
 */
public class AviaConst {

    /**
     * Keys of a payment event's fields; for example Step gives "step", the field that holds a
     * PaymentStep value.
     */
    public enum PaymentEventKey {
        Step("step"),
        Gateway("gateway"),
        Channel("channel"),
        Message("message"),
        Nonce("nonce"),
        Destination("destination");

        private final String value;

        PaymentEventKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Stages of a payment flow, sent as the value of the step key.
     */
    public enum PaymentStep {
        Open("open"),
        Nonce("nonce"),
        Close("close"),
        Fail("fail"),
        Jump("jump");

        private final String value;

        PaymentStep(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PaymentEventGatwayValue {
        BrainTree("braintree");

        private final String value;

        PaymentEventGatwayValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PaymentEventChannel {
        PayPal("paypal"),
        Venmo("venmo"),
        Samsung("samsung");

        private final String value;

        PaymentEventChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
