/*
 * Enums shared by the unified event code: platforms as bit flags, start priorities, build mode and
 * log level.
 */
package com.ralrano.aviaunifiedevent.core.publics.constant;

public class AviaUnifiedEventConstant {
    /** One bit per platform; a mask of several selects each of them. */
    public enum AviaUnifiedEventPlatform {
        None(0),
        AppsFlyer(1),
        Facebook(1 << 1),
        /**
         * All is 1 | 2 = 3, so it carries the bit of each platform.
         */
        All(AppsFlyer.value | Facebook.value);

        private final int value;

        AviaUnifiedEventPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AviaUnifiedEventPriority {
        /**
         * Lower values start earlier: High 0, Default 1, Low 2.
         */
        High(0),
        Default(1),
        Low(2);

        private final int value;

        AviaUnifiedEventPriority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AviaUnifiedEventMode {
        Debug,
        Release
    }

    /**
     * AviaUnifiedEventLog prints debug messages only at Debug, and error messages at Debug or
     * Error.
     */
    public enum AviaUnifiedEventLogLevel {
        Debug,
        Error,
        None
    }
}
