/*
 * Writes messages to the Android log at info, warn and error levels, either statically under a
 * fixed tag or through an instance that puts its prefix and a separator in front of each message;
 * it also turns strings into CRC32 hex checksums and measures wall-clock time between markStart
 * and logElapsed on one instance. Tags and separators are assembled at call time by StringDecoder
 * from characters XORed with values from ConstantPool, ConstantTable, ConstantIndex and
 * ConstantStore. Around the logging, most methods run arithmetic checks on the shared static seed,
 * increment, divisor and expected, and overwrite them with literals or with int results of static
 * methods found by reflection through invokeInt. Methods without a throws clause rethrow any
 * failure unchanged through sneakyThrow.
 */
package com.tortazo.threatmetrix.tmxauth;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

/**
 * Logger implementation for the SDK
 */

public class TmxLogger {

    // State read and updated by the consistency checks that run alongside each method
    public static int divisor = 2;
    /**
     * Stays 0 until the static block sets it to 1; while it is odd, seed and seed + increment
     * differ in parity, so their product is even and leaves remainder 0 modulo 2.
     */
    public static int increment;
    public static int seed;
    /**
     * Starts at 0; with divisor at 2, Java's % yields only -1, 0 or 1, so whenever expected holds
     * any other value the comparisons against it report a mismatch.
     */
    public static int expected;

    /**
     * Assigned once, in the static block, from a decoded two-character string.
     */
    private static final String logTag;
    private final String prefix;
    /**
     * Stays 0 until markStart sets it; logElapsed subtracts it from the current clock.
     */
    private long startTime;

    static {
        // The catch is needed because a static initializer may not throw checked exceptions such
        // as the ClassNotFoundException from Class.forName.
        try {
            seed = 15;
            increment = 1;
            logTag = StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6be0f), (char) (ConstantPool.poolValue() ^ 0x52d6be98));
            // With seed 15 and increment 1 this is 15 * 16 = 240; the branch below replaces seed
            // and sets expected to 24 only if the reflectively read value does not divide 240.
            int product = seed * (increment + seed);
            int value = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5373), (char) (ConstantTable.tableValue() ^ 0x1a884c93))),
                    StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x33625980), (char) (ConstantPool.poolValue() ^ 0x52d6beb5), (char) (ConstantPool.poolValue() ^ 0x52d6be9c)));
            // A value of 0 makes % throw ArithmeticException, which goes to the catch below.
            if (product % value != 0) {
                seed = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x33625973), (char) (ConstantTable.tableValue() ^ 0x1a884cf5), (char) (ConstantTable.tableValue() ^ 0x1a884c93))),
                        StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6be4a), (char) (ConstantIndex.indexValue() ^ 0x33625965), (char) (ConstantPool.poolValue() ^ 0x52d6be9e)));
                expected = 24;
            }
        } catch (Throwable t) {
            // An exception other than an Error that leaves this block stops class initialisation,
            // so the first use of the class fails with ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }

    /**
     * Create logger
     *
     * @param prefix prepended to all messages from this logger object
     */
    public TmxLogger(String prefix) {
        // Kept unchanged for every instance method to put in front of the message; a null prefix
        // is appended as the text "null" by StringBuilder and string concatenation.
        this.prefix = prefix;
    }

    /**
     * Log a string using {@link android.util.Log} with info level
     *
     * @param message message string
     */
    @SuppressWarnings(value = "unused")
    public static void info(String message) {
        try {
            int indexKey = ConstantIndex.indexValue();
            // With the static values in place this is 15 * 16 = 240, even, so the outer branch
            // depends only on the reflected value.
            int product = seed * (increment + seed);
            int value = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6be43), (char) (ConstantTable.tableValue() ^ 0x1a884c92))),
                    StringDecoder.decode3("", (char) (0x52d6be43 ^ ConstantPool.poolValue()), (char) (ConstantTable.tableValue() ^ 0x1a884c20), (char) (ConstantTable.tableValue() ^ 0x1a884c96)));
            if (product % value != 0) {
                seed = 71;
                increment = 24;
                // 71 * 95 = 6745 is odd, so with divisor 2 the inner branch runs whenever the
                // outer one does, leaving seed at 53 and increment at the reflected value.
                if (71 * (24 + 71) % divisor != 0) {
                    seed = 53;
                    increment = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb5305), (char) (ConstantPool.poolValue() ^ 0x52d6be5c), (char) (ConstantIndex.indexValue() ^ 0x336259f6))),
                            StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6bec6), (char) (ConstantStore.storeValue() ^ 0x9ebb530c), (char) (ConstantStore.storeValue() ^ 0x9ebb53a6)));
                }
            }
            // The first tag character uses the ConstantIndex value read at method entry, before
            // the checks made any reflective calls.
            char first = (char) (indexKey ^ 0x33625976);
            char second = (char) (ConstantTable.tableValue() ^ 0x1a884c6c);
            char third = (char) (ConstantPool.poolValue() ^ 0x52d6be99);
            // The message goes out unchanged under the three-character tag; only the tag is
            // decoded.
            Log.i(StringDecoder.decode3("", first, second, third), message);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Log a string using {@link android.util.Log} with warn level
     *
     * @param message message string
     */
    @SuppressWarnings(value = "unused")
    public static void warn(String message) {
        try {
            char first = (char) (ConstantTable.tableValue() ^ 0x1a884cd0);
            // Because x % 2 can only be -1, 0 or 1, once the outer branch sets expected to 43 the
            // inner test always fails too, since 50 * (increment + 50) is even, so seed and
            // expected both come out of the inner branch.
            if ((seed + increment) * seed % divisor != expected) {
                seed = 50;
                expected = 43;
                if ((increment + 50) * 50 % divisor != 43) {
                    seed = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x3362594c), (char) (ConstantIndex.indexValue() ^ 0x336259f7))),
                            StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6be1c), (char) (ConstantStore.storeValue() ^ 0x9ebb53ae)));
                    expected = 75;
                }
            }
            char second = (char) (ConstantPool.poolValue() ^ 0x52d6beec);
            // The third tag character is computed inline, after the state checks, and the message
            // is passed through as given.
            Log.w(StringDecoder.decode3("", first, second, (char) (ConstantStore.storeValue() ^ 0x9ebb53a2)), message);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Generates a CRC32 checksum for a string
     *
     * @param s string to checksum
     * @return the checksum value rendered as hex string
     */
    public static String checksum(String s) {
        try {
            // Computed from the state at entry, before the branch below may set seed to 46; the
            // comparison at the later if uses this earlier value.
            int check = (increment + seed) * seed % divisor;
            int value = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb53cf), (char) (ConstantTable.tableValue() ^ 0x1a884c14), (char) (ConstantStore.storeValue() ^ 0x9ebb53a3))),
                    StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259ed), (char) (ConstantIndex.indexValue() ^ 0x336259f3)));
            // With odd increment the product is even and this branch is skipped; for example, 15 *
            // 16 = 240 leaves remainder 0.
            if (seed * (increment + seed) % divisor != 0) {
                seed = 46;
                expected = 36;
            }
            if (check != value) {
                seed = 84;
                expected = 94;
            }
            CRC32 crc = new CRC32();
            // String.getBytes uses the platform default charset, so non-ASCII input can checksum
            // differently across platforms; a null s throws NullPointerException, which is
            // rethrown.
            crc.update(s.getBytes());
            // The cast keeps the low 32 bits and toHexString prints them as unsigned without
            // leading zeros, e.g. a CRC of 0x0000ABCD gives "abcd" and an empty string, whose
            // CRC32 is 0, gives "0".
            return Integer.toHexString((int) crc.getValue());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Log a string using {@link android.util.Log} with error level
     *
     * @param message message string
     */
    @SuppressWarnings(value = "unused")
    public static void error(String message) throws Throwable {
        char first = (char) (ConstantTable.tableValue() ^ 0x1a884ce9);
        int second = ConstantTable.tableValue() ^ 0x1a884c1c;
        // A snapshot of seed; the product below pairs it with the reflected value instead of with
        // increment.
        int current = seed;
        int value = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x33625925), (char) (ConstantStore.storeValue() ^ 0x9ebb53a2))),
                StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259cc), (char) (ConstantTable.tableValue() ^ 0x1a884c9e)));
        if (current * (value + current) % divisor != 0) {
            seed = 87;
            expected = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6be80), (char) (ConstantPool.poolValue() ^ 0x52d6be9f))),
                    StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6bef1), (char) (ConstantIndex.indexValue() ^ 0x33625972), (char) (ConstantStore.storeValue() ^ 0x9ebb53a6)));
        }
        // Uses seed as possibly rewritten to 87 just above, so the two checks act in sequence.
        if ((increment + seed) * seed % divisor != expected) {
            seed = 19;
            expected = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259a5), (char) (ConstantIndex.indexValue() ^ 0x336259f8))),
                    StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5306), (char) (ConstantIndex.indexValue() ^ 0x336259f4)));
        }
        // No try block here: reflective and decoding failures reach the caller directly through
        // the throws clause.
        Log.e(StringDecoder.decode3("", first, (char) second, (char) (ConstantIndex.indexValue() ^ 0x336259f2)), message);
    }

    /**
     * Returns the new instance only after the reflectively found method has run on it; any failure
     * there means no logger is returned.
     */
    public static TmxLogger create(String prefix) throws Throwable {
        TmxLogger logger = new TmxLogger(prefix);
        // If this branch runs, the next test sees seed 48, and (increment + 48) * 48 is even, so
        // remainder 0 never equals 19 and the second branch also runs, ending at seed 38 and
        // expected 82.
        if ((seed + increment) * seed % divisor != expected) {
            seed = 48;
            expected = 19;
        }
        if ((increment + seed) * seed % divisor != expected) {
            seed = 38;
            expected = 82;
        }
        // getMethod finds only a public, parameterless method, possibly inherited; otherwise
        // NoSuchMethodException propagates.
        Method method = Class.forName(StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x33625938), (char) (ConstantIndex.indexValue() ^ 0x336259ef), (char) (ConstantStore.storeValue() ^ 0x9ebb53a6)))
                .getMethod(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x33625902), (char) (ConstantStore.storeValue() ^ 0x9ebb53a6)));
        try {
            // The logger is the receiver, so the target's class must accept a TmxLogger instance
            // or invoke throws IllegalArgumentException.
            method.invoke(logger);
            return logger;
        } catch (InvocationTargetException e) {
            // Unwrapping makes callers see the target method's own exception rather than the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    @SuppressWarnings(value = "unused")
    public static void trace(String string) {
        StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb536b), (char) (ConstantIndex.indexValue() ^ 0x33625972), (char) (ConstantStore.storeValue() ^ 0x9ebb53a7));
    }

    public static int getMask() {
        return 63;
    }

    public static int getStep() {
        return 1;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getBase() {
        return 0;
    }

    /**
     * Constructs a prefix message using the logger's prefix plus additional string.
     */
    public void append2(String message) throws Throwable {
        StringDecoder.decode2("", (char) (ConstantTable.tableValue() ^ 0x1a884ccf), (char) (ConstantTable.tableValue() ^ 0x1a884c9f));
        // The builder starts with the prefix and a decoded three-character separator; the message
        // is appended only after the checks below.
        StringBuilder builder = new StringBuilder(prefix + StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6be9f), (char) (ConstantStore.storeValue() ^ 0x9ebb53d2), (char) (ConstantTable.tableValue() ^ 0x1a884c93)));
        // Taken before the reflective call, so the comparison uses the state as it was at method
        // entry.
        int check = (increment + seed) * seed % divisor;
        int value = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259c9), (char) (0x52d6be9f ^ ConstantPool.poolValue()))),
                StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5372), (char) (ConstantIndex.indexValue() ^ 0x336259f7)));
        if (check != value) {
            seed = 91;
            expected = 0;
        }
        // Recomputed after a possible reset to seed 91, so the second check sees the updated
        // state.
        int product = seed * (increment + seed);
        int divisorValue = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259af), (char) (ConstantPool.poolValue() ^ 0x52d6be98))),
                StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb5316), (char) (ConstantTable.tableValue() ^ 0x1a884c13), (char) (ConstantStore.storeValue() ^ 0x9ebb53a4)));
        // A reflected divisor of 0 throws ArithmeticException; with no catch in this method it
        // reaches the caller as declared.
        if (product % divisorValue != 0) {
            seed = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantTable.tableValue() ^ 0x1a884cc6), (char) (ConstantIndex.indexValue() ^ 0x336259f2))),
                    StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x33625961), (char) (ConstantStore.storeValue() ^ 0x9ebb53d0), (char) (ConstantTable.tableValue() ^ 0x1a884c94)));
            expected = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5349), (char) (ConstantPool.poolValue() ^ 0x52d6be9a))),
                    StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259ae), (char) (ConstantStore.storeValue() ^ 0x9ebb53a3)));
        }
        builder.append(message);
    }

    /**
     * Writes a log message using the constructed prefix
     */
    public void logWithPrefix(String message) {
        try {
            // The two-character tag for Log.i is decoded before the message text is assembled.
            String tag = StringDecoder.decode2("", (char) (ConstantTable.tableValue() ^ 0x1a884c0b), (char) (ConstantStore.storeValue() ^ 0x9ebb53af));
            StringBuilder builder = new StringBuilder().append(prefix);
            char first = (char) (ConstantIndex.indexValue() ^ 0x336259e4);
            char second = (char) (ConstantTable.tableValue() ^ 0x1a884cc2);
            int third = ConstantPool.poolValue() ^ 0x52d6be9d;
            // Runs only when seed * (increment + seed) is odd, which with odd increment cannot
            // happen.
            if (seed * (increment + seed) % divisor != 0) {
                seed = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6beba), (char) (ConstantTable.tableValue() ^ 0x1a884c97))),
                        StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6bef4), (char) (ConstantTable.tableValue() ^ 0x1a884c95)));
                expected = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259ba), (char) (ConstantStore.storeValue() ^ 0x9ebb53a6))),
                        StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5331), (char) (ConstantTable.tableValue() ^ 0x1a884c94)));
            }
            builder.append(StringDecoder.decode3("", first, second, (char) third));
            // The logged text is prefix, the three decoded separator characters, then the message,
            // in that order.
            Log.i(tag, builder.append(message).toString());
            // Runs after logging, so a failure here is rethrown although the line was already
            // written.
            if ((increment + seed) * seed % divisor != expected) {
                seed = 33;
                expected = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5369), (char) (ConstantIndex.indexValue() ^ 0x336259f0))),
                        StringDecoder.decode2("", (char) (ConstantTable.tableValue() ^ 0x1a884c8f), (char) (ConstantPool.poolValue() ^ 0x52d6be98)));
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Used to mark initial time for measuring elapsed time.
     */
    public void markStart() {
        try {
            // Set before the rest of the method, so a failure later in the method still leaves a
            // fresh mark for logElapsed; the wall clock is used, so clock adjustments shift the
            // measurement.
            startTime = System.currentTimeMillis();
            StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x3362599d), (char) (ConstantStore.storeValue() ^ 0x9ebb5352), (char) (ConstantIndex.indexValue() ^ 0x336259f7));
            StringBuilder builder = new StringBuilder().append(prefix);
            char first = (char) (ConstantStore.storeValue() ^ 0x9ebb5346);
            char second = (char) (ConstantTable.tableValue() ^ 0x1a884c95);
            int value = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259b8), (char) (ConstantStore.storeValue() ^ 0x9ebb53a1))),
                    StringDecoder.decode2("", (char) (ConstantTable.tableValue() ^ 0x1a884c26), (char) (0x336259f7 ^ ConstantIndex.indexValue())));
            // The reflected value stands in for seed here, so this check ignores the current seed.
            if (value * (increment + value) % divisor != 0) {
                seed = 22;
                expected = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6be41), (char) (ConstantStore.storeValue() ^ 0x9ebb53a3))),
                        StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x336259b7), (char) (ConstantPool.poolValue() ^ 0x52d6be65), (char) (ConstantStore.storeValue() ^ 0x9ebb53a5)));
            }
            builder.append(StringDecoder.decode2("", first, second));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the elapsed time message, measured from when {@link TmxLogger#markStart()} was called
     */
    public void logElapsed() {
        try {
            // For example, a mark at 1000 ms and a call at 1250 ms give 250; without markStart,
            // startTime is 0 and elapsed equals the current epoch milliseconds, and a clock set
            // backwards can make it negative.
            long elapsed = System.currentTimeMillis() - startTime;
            StringDecoder.decode3("", (char) (ConstantTable.tableValue() ^ 0x1a884c8f), (char) (ConstantPool.poolValue() ^ 0x52d6be36), (char) (ConstantTable.tableValue() ^ 0x1a884c94));
            // The text is prefix, two decoded characters and the elapsed count in decimal.
            StringBuilder builder = new StringBuilder(prefix + StringDecoder.decode2("", (char) (0x1a884c8f ^ ConstantTable.tableValue()), (char) (ConstantTable.tableValue() ^ 0x1a884c9e)) + elapsed);
            // Read before the checks and used only for the first of the two trailing characters.
            int tableKey = ConstantTable.tableValue();
            if ((seed + increment) * seed % divisor != expected) {
                // Inside the outer branch the literals 40 and 14 are overwritten right away by the
                // reflected values below.
                if (seed * (increment + seed) % divisor != 0) {
                    seed = 40;
                    expected = 14;
                }
                seed = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantTable.tableValue() ^ 0x1a884c52), (char) (ConstantPool.poolValue() ^ 0x52d6beb8), (char) (ConstantPool.poolValue() ^ 0x52d6be99))),
                        StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x336259a3), (char) (ConstantTable.tableValue() ^ 0x1a884c93)));
                expected = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb5378), (char) (ConstantStore.storeValue() ^ 0x9ebb534c), (char) (ConstantTable.tableValue() ^ 0x1a884c97))),
                        StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x33625924), (char) (ConstantTable.tableValue() ^ 0x1a884c90)));
            }
            builder.append(StringDecoder.decode2("", (char) (tableKey ^ 0x1a884c69), (char) (ConstantStore.storeValue() ^ 0x9ebb53a2)));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void warnWithPrefix(String message) throws Throwable {
        String tag = StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x33625972), (char) (ConstantIndex.indexValue() ^ 0x336259f8));
        StringBuilder builder = new StringBuilder().append(prefix);
        String separator = StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb532a), (char) (ConstantStore.storeValue() ^ 0x9ebb531d), (char) (ConstantIndex.indexValue() ^ 0x336259f4));
        // The reflected value plus the current increment; the product modulo divisor below is then
        // compared with a third reflected value.
        int sum = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6becb), (char) (ConstantPool.poolValue() ^ 0x52d6be94))),
                StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb53d8), (char) (ConstantTable.tableValue() ^ 0x1a884c9e))) + increment;
        int check = sum * invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5377), (char) (ConstantIndex.indexValue() ^ 0x336259f1))),
                StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6be0d), (char) (ConstantTable.tableValue() ^ 0x1a884c6b), (char) (ConstantIndex.indexValue() ^ 0x336259f2))) % divisor;
        if (check != invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantTable.tableValue() ^ 0x1a884c2f), (char) (0x52d6be94 ^ ConstantPool.poolValue()))),
                StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x33625948), (char) (ConstantIndex.indexValue() ^ 0x336259ec), (char) (ConstantIndex.indexValue() ^ 0x336259f7)))) {
            seed = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x3362590f), (char) (ConstantTable.tableValue() ^ 0x1a884c91))),
                    StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6be8b), (char) (ConstantTable.tableValue() ^ 0x1a884c48), (char) (0x1a884c91 ^ ConstantTable.tableValue())));
            expected = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantPool.poolValue() ^ 0x52d6bef2), (char) (ConstantIndex.indexValue() ^ 0x336259cf), (char) (ConstantTable.tableValue() ^ 0x1a884c97))),
                    StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb53d7), (char) (ConstantStore.storeValue() ^ 0x9ebb53ae)));
        }
        // Logged at warn level as prefix, then the decoded three-character separator, then the
        // message.
        Log.w(tag, builder.append(separator).append(message).toString());
        int current = seed;
        int value = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x336259e1), (char) (ConstantPool.poolValue() ^ 0x52d6be2e), (char) (ConstantStore.storeValue() ^ 0x9ebb53a0))),
                StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb5376), (char) (ConstantStore.storeValue() ^ 0x9ebb53ef), (char) (ConstantIndex.indexValue() ^ 0x336259f4)));
        // Runs after logging and pairs the current seed with a reflected value instead of
        // increment; no catch is present, so failures propagate through throws Throwable.
        if (current * (value + current) % divisor != 0) {
            seed = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb5367), (char) (ConstantIndex.indexValue() ^ 0x336259f3))),
                    StringDecoder.decode2("", (char) (ConstantPool.poolValue() ^ 0x52d6be1b), (char) (ConstantPool.poolValue() ^ 0x52d6be95)));
            expected = 12;
        }
    }

    public void errorWithPrefix(String message) {
        try {
            char first = (char) (ConstantPool.poolValue() ^ 0x52d6be6a);
            char second = (char) (ConstantTable.tableValue() ^ 0x1a884cba);
            // Captured at entry and used for the third tag character, so that character does not
            // depend on later reads.
            int poolKey = ConstantPool.poolValue();
            int value = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb53f2), (char) (ConstantStore.storeValue() ^ 0x9ebb539e), (char) (ConstantPool.poolValue() ^ 0x52d6be9d))),
                    StringDecoder.decode3("", (char) (ConstantStore.storeValue() ^ 0x9ebb5313), (char) (ConstantPool.poolValue() ^ 0x52d6bed2), (char) (ConstantPool.poolValue() ^ 0x52d6be9a)));
            // When increment is odd, value and value + increment differ in parity, the product is
            // even and this branch is skipped.
            if (value * (value + increment) % divisor != 0) {
                if ((increment + seed) * seed % divisor != expected) {
                    seed = invokeInt(Class.forName(StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb536f), (char) (ConstantStore.storeValue() ^ 0x9ebb53a2))),
                            StringDecoder.decode2("", (char) (ConstantIndex.indexValue() ^ 0x33625964), (char) (ConstantTable.tableValue() ^ 0x1a884c94)));
                    expected = 6;
                }
                // Set unconditionally inside the outer branch, overriding any seed assigned by the
                // nested branch.
                seed = 83;
                expected = invokeInt(Class.forName(StringDecoder.decode3("", (char) (ConstantIndex.indexValue() ^ 0x336259c7), (char) (ConstantPool.poolValue() ^ 0x52d6be5a), (char) (ConstantPool.poolValue() ^ 0x52d6be9c))),
                        StringDecoder.decode2("", (char) (ConstantStore.storeValue() ^ 0x9ebb53bf), (char) (ConstantTable.tableValue() ^ 0x1a884c92)));
            }
            String tag = StringDecoder.decode3("", first, second, (char) (poolKey ^ 0x52d6be9a));
            StringBuilder builder = new StringBuilder().append(prefix);
            String separator = StringDecoder.decode3("", (char) (ConstantTable.tableValue() ^ 0x1a884cc2), (char) (ConstantTable.tableValue() ^ 0x1a884cbc), (char) (ConstantStore.storeValue() ^ 0x9ebb53a1));
            // The tag's three characters are fixed before the message is assembled; the output is
            // prefix, separator, message.
            Log.e(tag, builder.append(separator).append(message).toString());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Invokes a parameterless static method reflectively and returns its int result.
     */
    private static int invokeInt(Class<?> type, String methodName) throws Throwable {
        // Looks up a public method with no parameters, including inherited ones; a missing method
        // throws NoSuchMethodException.
        Method method = type.getMethod(methodName);
        try {
            // A null receiver suits only static methods; the result is unboxed, so a null return
            // throws NullPointerException and a non-Integer return throws ClassCastException.
            return (Integer) method.invoke(null);
        } catch (InvocationTargetException e) {
            // Rethrows what the invoked method itself threw, not the reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at run time, so the original throwable,
        // checked or not, leaves unchanged; the declared RuntimeException return lets callers
        // write throw sneakyThrow(t), though it never returns.
        throw (T) thrown;
    }
}
