/*
 * Writes Android log entries at info, warning and error level, either through static calls or
 * through instances that put their prefix and a decoded separator before the message; it also
 * computes elapsed milliseconds and formats a CRC32 as hex. Every tag, separator and reflective
 * name is built at run time by StringDecoder from chars made by XORing a SeedProvider value with a
 * constant. Four public static ints (state, step, modulus, checksum) are shared by all calls. The
 * logging, timing and CRC methods test small modular expressions over them, and when a result
 * differs from checksum or from zero they overwrite the fields with literals or with Integers
 * returned by static methods found through reflection. Failures from reflection are unwrapped from
 * InvocationTargetException and, in methods with no throws clause, rethrown unchecked through
 * rethrow. The static initializer runs before any of this, and startTimer has to run before
 * logElapsed for the elapsed value to count from a real start.
 */
package com.tortazo.threatmetrix.diagnostics;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

/**
 * Instances hold only a prefix and a start time. All checking state is static, so every Tracer and
 * every static call reads and rewrites the same four fields.
 */
public class Tracer {
    /**
     * Decoded once in the static initializer. Because it is static final, a failure there leaves
     * the class uninitialized rather than leaving tag unset.
     */
    private static final String tag;
    /**
     * Epoch milliseconds stored by startTimer. It stays 0 until then, so logElapsed on a fresh
     * tracer reports the whole current epoch time.
     */
    private long startTime;
    /**
     * Text put before every prefixed message. StringBuilder appends a null prefix as the four
     * letters null.
     */
    private final String prefix;
    /**
     * Starts at 36 and is replaced by literals or by reflected values whenever one of the checks
     * below fails.
     */
    public static int state = 36;
    /**
     * Added to state or to a fetched value inside the checks. With step 1, n * (n + step) is a
     * product of two consecutive ints and so is always even. Int overflow keeps the low bit, so
     * the parity holds even when the product wraps.
     */
    public static int step = 1;
    /**
     * No method in this class assigns it, so it stays 2 unless outside code writes this public
     * field. A value of 0 would make every % check throw ArithmeticException.
     */
    public static int modulus = 2;
    /**
     * Has no initializer, so it starts at 0. Several branches store literals such as 78, 92 or 35
     * here. While modulus is 2 a remainder can only be -1, 0 or 1, so after such a store every
     * remainder-versus-checksum test takes its branch until checksum is fetched again.
     */
    public static int checksum;

    static {
        // Runs once, when the class is first initialized. The field initializers above have
        // already set state 36, step 1, modulus 2 and checksum 0. Example: (1 + 36) * 36 = 1332
        // and 1332 % 2 = 0, which equals checksum, so the reflective branch is skipped and only
        // tag is decoded.
        try {
            // The first tag key is derived before the check and held across it. The second key is
            // derived only when tag is decoded below.
            char tagKey = (char) (SeedProviderA.seed() ^ 0x15a6cf2);
            int currentState = state;
            if ((step + currentState) * currentState % modulus != checksum) {
                state = 5;
                // Builds a class name and a method name with StringDecoder and looks up a public
                // method with no parameters. Class.forName and getMethod throw if either name
                // fails to resolve.
                Method checksumGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab6cd),
                        (char) (SeedProviderD.seed() ^ 0x82a6738c),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6cc)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab605),
                        (char) (SeedProviderD.seed() ^ 0x82a6731d),
                        (char) (SeedProviderD.seed() ^ 0x82a67323)));
                Object checksumResult;
                try {
                    // A null receiver works only for a static method, and passing no arguments
                    // matches the empty parameter list given to getMethod.
                    checksumResult = checksumGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so that the outer catch sees the invoked
                    // method's own exception and not InvocationTargetException.
                    throw e.getCause();
                }
                // The unboxing cast throws ClassCastException for a non-Integer result and
                // NullPointerException for null.
                checksum = (Integer) checksumResult;
            }
            tag = StringDecoder.decodeWithTwoChars("", tagKey, (char) (SeedProviderD.seed() ^ 0x82a67324));
        } catch (Throwable thrown) {
            // A Throwable leaving a static initializer reaches the JVM, which wraps non-Error
            // exceptions in ExceptionInInitializerError; later uses of the class then fail with
            // NoClassDefFoundError. The throw keyword lets the compiler treat this path as ending,
            // which the final tag field requires.
            throw rethrow(thrown);
        }
    }

    /**
     * Only stores the prefix. The create factory also runs a reflected instance method on the new
     * object before handing it out.
     */
    public Tracer(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Declares throws Throwable, so reflective, unboxing and arithmetic failures reach the caller
     * directly and need no rethrow.
     */
    public static void checkIntegrity(String methodName) throws Throwable {
        // Key material for the trailing decode is read here, before any shared field changes.
        char firstKey = (char) (SeedProviderB.seed() ^ 0xe8aab66e);
        int seedA = SeedProviderA.seed();
        int currentState = state;
        Method firstGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderC.seed() ^ 0xd7298183),
                (char) (SeedProviderD.seed() ^ 0x82a67320)))
                .getMethod(StringDecoder.decodeWithThreeChars("",
                (char) (SeedProviderC.seed() ^ 0xd7298157),
                (char) (SeedProviderD.seed() ^ 0x82a6732a),
                (char) (SeedProviderD.seed() ^ 0x82a67325)));
        Object firstResult;
        try {
            firstResult = firstGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // state is captured before the fetch and read again here, so the formula is (captured
        // state + fetched) * current state. With state 36 and a fetched 1 this gives (36 + 1) * 36
        // = 1332.
        int product = (currentState + (Integer) firstResult) * state;
        Method divisorGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderD.seed() ^ 0x82a6731b), (char) (SeedProviderA.seed() ^ 0x15a6ce1)))
                .getMethod(StringDecoder.decodeWithThreeChars("",
                (char) (SeedProviderD.seed() ^ 0x82a673ca),
                (char) (SeedProviderC.seed() ^ 0xd729816f),
                (char) (SeedProviderC.seed() ^ 0xd729811c)));
        Object divisorResult;
        try {
            divisorResult = divisorGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Java % keeps the sign of the dividend, so a negative product gives a zero or negative
        // remainder. A fetched divisor of 0 throws ArithmeticException. With product 1332 and
        // divisor 2, mod is 0.
        int mod = product % (Integer) divisorResult;
        Method expectedGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderA.seed() ^ 0x15a6cc0), (char) (SeedProviderD.seed() ^ 0x82a67324)))
                .getMethod(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderA.seed() ^ 0x15a6c83), (char) (SeedProviderD.seed() ^ 0x82a67320)));
        Object expectedResult;
        try {
            expectedResult = expectedGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // On a mismatch, state is forced to 6 and step is fetched again, so the sum below uses
        // fresh values, and the inner check may replace state once more.
        if (mod != (Integer) expectedResult) {
            state = 6;
            Method stepGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderC.seed() ^ 0xd7298100),
                    (char) (SeedProviderD.seed() ^ 0x82a67320)))
                    .getMethod(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab6a2), (char) (SeedProviderB.seed() ^ 0xe8aab61d),
                    (char) (SeedProviderC.seed() ^ 0xd729811a)));
            Object stepResult;
            try {
                stepResult = stepGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Overwrites the shared step, which changes the result of every later check in every
            // method.
            step = (Integer) stepResult;
            Method addendGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderA.seed() ^ 0x15a6c73), (char) (SeedProviderC.seed() ^ 0xd7298118)))
                    .getMethod(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderA.seed() ^ 0x15a6c8a), (char) (SeedProviderA.seed() ^ 0x15a6cb9),
                    (char) (SeedProviderD.seed() ^ 0x82a67322)));
            Object addendResult;
            try {
                addendResult = addendGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Example: a fetched addend of 1 with step 1 gives sum 2. A factor of 5 then gives 2 *
            // 5 = 10, and 10 % 2 = 0.
            int sum = (Integer) addendResult + step;
            Method factorGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderD.seed() ^ 0x82a67348), (char) (SeedProviderB.seed() ^ 0xe8aab6c8)))
                    .getMethod(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab6f4), (char) (SeedProviderB.seed() ^ 0xe8aab691),
                    (char) (SeedProviderB.seed() ^ 0xe8aab6ca)));
            Object factorResult;
            try {
                factorResult = factorGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // State and checksum are both reset only if this second check also fails. Otherwise
            // state keeps 6 and checksum is left as it was.
            if (sum * (Integer) factorResult % modulus != checksum) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab6fc), (char) (SeedProviderA.seed() ^ 0x15a6ce1)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab6bf),
                        (char) (SeedProviderD.seed() ^ 0x82a673a9),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c9)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                // A literal rather than a derived value. See the note on the checksum field for
                // its effect on later tests.
                checksum = 78;
            }
        }
        // The decoded text is not used.
        StringDecoder.decodeWithThreeChars("", firstKey, (char) (seedA ^ 0x15a6c45),
                (char) (SeedProviderB.seed() ^ 0xe8aab6cb));
    }

    /**
     * Catches every Throwable, including the unwrapped reflective ones, and passes it on unchanged
     * through rethrow. Callers need no throws clause but can still receive checked exceptions.
     */
    public static void logInfo(String message) {
        try {
            Method valueGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderD.seed() ^ 0x82a67397),
                    (char) (SeedProviderD.seed() ^ 0x82a673e3), (char) (SeedProviderB.seed() ^ 0xe8aab6cf)))
                    .getMethod(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderD.seed() ^ 0x82a67354), (char) (SeedProviderA.seed() ^ 0x15a6c13),
                    (char) (SeedProviderD.seed() ^ 0x82a67324)));
            Object valueResult;
            try {
                valueResult = valueGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int value = (Integer) valueResult;
            // step and modulus are captured once, so both nested tests use the same values even
            // though step is reassigned inside.
            int currentStep = step;
            int currentModulus = modulus;
            // With step 1 and modulus 2, value * (value + 1) is even, so this test is false and
            // the message is logged without the inner reflection.
            if (value * (value + currentStep) % currentModulus != 0) {
                int currentState = state;
                // Uses the step captured before either reassignment, not the field's current
                // value.
                if (currentState * (currentStep + currentState) % currentModulus != 0) {
                    // state becomes 4 before the fetch. step is assigned in this block and again
                    // right after it, so the later fetch sets its final value.
                    state = 4;
                    Method firstStepGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                            (char) (SeedProviderC.seed() ^ 0xd72981af),
                            (char) (SeedProviderB.seed() ^ 0xe8aab6dc), (char) (SeedProviderA.seed() ^ 0x15a6cec)))
                            .getMethod(StringDecoder.decodeWithTwoChars("",
                            (char) (SeedProviderD.seed() ^ 0x82a6732b),
                            (char) (SeedProviderC.seed() ^ 0xd729811b)));
                    Object firstStepResult;
                    try {
                        firstStepResult = firstStepGetter.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    step = (Integer) firstStepResult;
                }
                Method stepGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab6ce), (char) (SeedProviderA.seed() ^ 0x15a6cef)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6c75),
                        (char) (0xd729811b ^ SeedProviderC.seed())));
                Object stepResult;
                try {
                    stepResult = stepGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                step = (Integer) stepResult;
            }
            // The entry is written last, so a failure in any reflective step above means nothing
            // reaches the log.
            Log.i(StringDecoder.decodeWithTwoChars("", (char) (SeedProviderA.seed() ^ 0x15a6cb9),
                    (char) (SeedProviderA.seed() ^ 0x15a6ceb)), message);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The entry is written first, so the warning is recorded even if a later lookup or unboxing
     * fails. Such failures then reach the caller as the declared Throwable.
     */
    public static void logWarning(String message) throws Throwable {
        Log.w(StringDecoder.decodeWithThreeChars("", (char) (SeedProviderA.seed() ^ 0x15a6cb0),
                (char) (SeedProviderB.seed() ^ 0xe8aab680), (char) (SeedProviderB.seed() ^ 0xe8aab6cc)), message);
        // Captured before the fetch but combined with a fresh read of state in the product below.
        int currentState = state;
        Method firstGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderD.seed() ^ 0x82a67343), (char) (SeedProviderA.seed() ^ 0x15a6ceb)))
                .getMethod(StringDecoder.decodeWithThreeChars("",
                (char) (SeedProviderA.seed() ^ 0x15a6c76), (char) (SeedProviderD.seed() ^ 0x82a6734c),
                (char) (SeedProviderD.seed() ^ 0x82a67323)));
        Object firstResult;
        try {
            firstResult = firstGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Example: state 36 and a fetched 1 give (37 * 36) % 2 = 0, which matches a checksum of 0
        // and skips the branch.
        if ((currentState + (Integer) firstResult) * state % modulus != checksum) {
            // The literal 86 becomes part of the state read by the second check.
            state = 86;
            Method checksumGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab601), (char) (SeedProviderB.seed() ^ 0xe8aab60f),
                    (char) (SeedProviderA.seed() ^ 0x15a6cea)))
                    .getMethod(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab644), (char) (SeedProviderC.seed() ^ 0xd7298117)));
            Object checksumResult;
            try {
                checksumResult = checksumGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            checksum = (Integer) checksumResult;
        }
        // The second check runs whether or not the first branch did, using whatever state and
        // checksum that branch left.
        int laterState = state;
        Method secondGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderA.seed() ^ 0x15a6c35), (char) (SeedProviderD.seed() ^ 0x82a67323)))
                .getMethod(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderC.seed() ^ 0xd7298180),
                (char) (SeedProviderC.seed() ^ 0xd729811c)));
        Object secondResult;
        try {
            secondResult = secondGetter.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if ((laterState + (Integer) secondResult) * state % modulus != checksum) {
            // Both values are literals here, and nothing is fetched.
            state = 15;
            checksum = 92;
        }
    }

    /**
     * Computes a CRC32 over the input bytes and returns it as lowercase hex. The checks before and
     * after update only the shared fields and do not affect the returned value.
     */
    public static String crc32Hex(String input) throws Throwable {
        CRC32 crc32 = new CRC32();
        int currentState = state;
        // Same test as in the static initializer. With the initial values it is false and nothing
        // is fetched.
        if ((step + currentState) * currentState % modulus != checksum) {
            state = 38;
            Method checksumGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab6f7), (char) (SeedProviderC.seed() ^ 0xd7298118)))
                    .getMethod(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderD.seed() ^ 0x82a6733d),
                    (char) (SeedProviderD.seed() ^ 0x82a67327)));
            Object checksumResult;
            try {
                checksumResult = checksumGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            checksum = (Integer) checksumResult;
        }
        // String.getBytes uses the platform default charset, which is UTF-8 on Android, so
        // non-ASCII text is hashed by its UTF-8 bytes. A null input throws NullPointerException
        // here.
        crc32.update(input.getBytes());
        // getValue returns the unsigned 32-bit CRC in a long, from 0 to 4294967295.
        long value = crc32.getValue();
        int laterState = state;
        // Runs after hashing, so a failing lookup here throws and the computed value is never
        // returned.
        if ((step + laterState) * laterState % modulus != checksum) {
            Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab6a4), (char) (SeedProviderD.seed() ^ 0x82a67325)))
                    .getMethod(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderC.seed() ^ 0xd72981dd),
                    (char) (SeedProviderD.seed() ^ 0x82a6735e), (char) (SeedProviderB.seed() ^ 0xe8aab6cf)));
            Object stateResult;
            try {
                stateResult = stateGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            state = (Integer) stateResult;
            checksum = 35;
        }
        // The int cast keeps the low 32 bits, and toHexString prints them as unsigned without
        // leading zeros. Empty input has CRC 0 and returns 0; the bytes of 123456789 give
        // cbf43926.
        return Integer.toHexString((int) value);
    }

    /**
     * Writes str at error level under a decoded tag after a two-stage check on the shared fields.
     * Failures are rethrown unchecked.
     */
    public static void logError(String str) {
        try {
            // The seed is read once, and the same value later forms the first tag key.
            int seedD = SeedProviderD.seed();
            int currentState = state;
            if ((step + currentState) * currentState % modulus != checksum) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderC.seed() ^ 0xd7298142),
                        (char) (SeedProviderD.seed() ^ 0x82a67321)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6cd2),
                        (char) (SeedProviderC.seed() ^ 0xd7298118)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // state and checksum are both replaced from reflected getters, and the test is
                // then repeated with the fresh pair.
                state = (Integer) stateResult;
                Method checksumGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab63e),
                        (char) (SeedProviderC.seed() ^ 0xd729811b),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6ce)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6c3e),
                        (char) (SeedProviderC.seed() ^ 0xd72981f6),
                        (char) (SeedProviderC.seed() ^ 0xd729811a)));
                Object checksumResult;
                try {
                    checksumResult = checksumGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The fetched checksum is also kept in a local, so the retest compares against
                // exactly that value.
                int newChecksum = checksum = (Integer) checksumResult;
                int laterState = state;
                // The literals 50 and 39 are used only if the freshly fetched pair still fails the
                // test.
                if ((step + laterState) * laterState % modulus != newChecksum) {
                    state = 50;
                    checksum = 39;
                }
            }
            char tagKey = (char) (seedD ^ 0x82a6732b);
            String logTag = StringDecoder.decodeWithTwoChars("", tagKey, (char) (SeedProviderA.seed() ^ 0x15a6cee));
            // Writing comes after all reflection, so any lookup or unboxing failure above stops
            // the entry from being logged.
            Log.e(logTag, str);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Construction alone does not finish the setup. A public instance method with no parameters,
     * found by decoded names, is invoked on the new tracer before it is returned.
     */
    public static Tracer create(String prefix) throws Throwable {
        Tracer tracer = new Tracer(prefix);
        Method initMethod = Class.forName(StringDecoder.decodeWithTwoChars("",
                (char) (SeedProviderD.seed() ^ 0x82a67357),
                (char) (SeedProviderC.seed() ^ 0xd7298116)))
                .getMethod(StringDecoder.decodeWithThreeChars("",
                (char) (SeedProviderB.seed() ^ 0xe8aab649), (char) (SeedProviderC.seed() ^ 0xd72981f4),
                (char) (SeedProviderA.seed() ^ 0x15a6cef)));
        try {
            // getMethod finds only public methods, including inherited ones. If the invoked method
            // throws, its unwrapped cause propagates and the new tracer is discarded.
            initMethod.invoke(tracer);
            return tracer;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * These constant getters are public, static and take no arguments, which is the shape every
     * reflective lookup here requires. invoke boxes their int result into an Integer.
     */
    public static int getTwo() {
        return 2;
    }

    public static int getFive() {
        return 5;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    /**
     * Logs prefix, a decoded separator and str at error level. A state check runs before the tag
     * is built and another runs partway through building the message.
     */
    public void logErrorPrefixed(String str) {
        try {
            int seedC = SeedProviderC.seed();
            // Only the low 16 bits of this XOR survive the later char cast.
            int tagKeySeed = seedC ^ 0xd72981fe;
            Method valueGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderC.seed() ^ 0xd7298104),
                    (char) (SeedProviderC.seed() ^ 0xd729811b)))
                    .getMethod(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderD.seed() ^ 0x82a67369), (char) (SeedProviderA.seed() ^ 0x15a6c6e),
                    (char) (SeedProviderB.seed() ^ 0xe8aab6ca)));
            Object valueResult;
            try {
                valueResult = valueGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int value = (Integer) valueResult;
            // Tested against 0 rather than checksum, so a literal checksum stored elsewhere has no
            // effect on this branch.
            if (value * (step + value) % modulus != 0) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a6736c),
                        (char) (SeedProviderD.seed() ^ 0x82a67322)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6caa), (char) (SeedProviderA.seed() ^ 0x15a6ce1)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                Method checksumGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab602),
                        (char) (SeedProviderC.seed() ^ 0xd72981ab),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c9)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a6731c),
                        (char) (SeedProviderC.seed() ^ 0xd729819a),
                        (char) (SeedProviderA.seed() ^ 0x15a6ceb)));
                Object checksumResult;
                try {
                    checksumResult = checksumGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                checksum = (Integer) checksumResult;
            }
            char tagFirstKey = (char) tagKeySeed;
            // The tag is decoded from one key derived from the seed read at the top and one read
            // now.
            char tagSecondKey = (char) (SeedProviderA.seed() ^ 0x15a6cec);
            String logTag = StringDecoder.decodeWithTwoChars("", tagFirstKey, tagSecondKey);
            StringBuilder message = new StringBuilder().append(prefix);
            char separatorFirstKey = (char) (SeedProviderB.seed() ^ 0xe8aab6f2);
            int separatorSecondKey = SeedProviderA.seed() ^ 0x15a6ce0;
            int currentState = state;
            // This check sits between the prefix and the separator. It changes only the shared
            // fields and leaves the message as it is.
            if ((step + currentState) * currentState % modulus != checksum) {
                state = 77;
                checksum = 70;
            }
            message.append(StringDecoder.decodeWithTwoChars("", separatorFirstKey, (char) separatorSecondKey));
            // The text is prefix + separator + str. A null str is appended as the text null rather
            // than throwing.
            Log.e(logTag, message.append(str).toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Logs prefix, a decoded separator and the message at info level, with one check before the
     * write and one after it.
     */
    public void logInfoPrefixed(String message) {
        try {
            String logTag = StringDecoder.decodeWithTwoChars("", (char) (SeedProviderB.seed() ^ 0xe8aab68b),
                    (char) (SeedProviderD.seed() ^ 0x82a67326));
            StringBuilder builder = new StringBuilder();
            Method addendGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderD.seed() ^ 0x82a673d5),
                    (char) (SeedProviderC.seed() ^ 0xd729811c)))
                    .getMethod(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab6dd), (char) (SeedProviderD.seed() ^ 0x82a6732d)));
            Object addendResult;
            try {
                addendResult = addendGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // sum is the fetched addend plus the current step. The branch tests sum * factor %
            // modulus against checksum.
            int sum = (Integer) addendResult + step;
            Method factorGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderB.seed() ^ 0xe8aab676), (char) (SeedProviderA.seed() ^ 0x15a6ced)))
                    .getMethod(StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderA.seed() ^ 0x15a6ce0), (char) (SeedProviderA.seed() ^ 0x15a6ce8)));
            Object factorResult;
            try {
                factorResult = factorGetter.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // On failure, state and checksum become the literals 58 and 8 with no further fetch.
            if (sum * (Integer) factorResult % modulus != checksum) {
                state = 58;
                checksum = 8;
            }
            builder.append(prefix);
            char separatorKey = (char) (SeedProviderC.seed() ^ 0xd7298184);
            // The entry is written before the trailing check, so an exception there surfaces only
            // after the message is already logged.
            Log.i(logTag,
                    builder.append(StringDecoder.decodeWithThreeChars("", separatorKey,
                    (char) (SeedProviderB.seed() ^ 0xe8aab62a),
                    (char) (SeedProviderC.seed() ^ 0xd729811a))).append(message).toString());
            int currentState = state;
            // Example after the 58 branch: 58 * (1 + 58) = 3422, which is even, so with step 1 and
            // modulus 2 this test is false.
            if (currentState * (step + currentState) % modulus != 0) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderC.seed() ^ 0xd72981c7),
                        (char) (SeedProviderC.seed() ^ 0xd729811c)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a6731d),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c8)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                Method checksumGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a673c7),
                        (char) (SeedProviderA.seed() ^ 0x15a6ce8)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a6734c),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c9)));
                Object checksumResult;
                try {
                    checksumResult = checksumGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                checksum = (Integer) checksumResult;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Runs the same two-stage checks as the other prefixed methods around building prefix, a
     * decoded separator and the message. Failures are rethrown unchecked.
     */
    public void logDebugPrefixed(String message) {
        try {
            // The seed is read once and later XORed into the first decode key.
            int seedD = SeedProviderD.seed();
            int currentState = state;
            // A failure replaces both state and checksum from reflected getters. The second test
            // below then runs against that pair.
            if ((step + currentState) * currentState % modulus != checksum) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a67313),
                        (char) (SeedProviderA.seed() ^ 0x15a6cec)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6c6f),
                        (char) (SeedProviderC.seed() ^ 0xd7298117)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                Method checksumGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6c4b),
                        (char) (SeedProviderC.seed() ^ 0xd7298119)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderC.seed() ^ 0xd729811b),
                        (char) (SeedProviderD.seed() ^ 0x82a67303),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c8)));
                Object checksumResult;
                try {
                    checksumResult = checksumGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                checksum = (Integer) checksumResult;
            }
            char tagKey = (char) (seedD ^ 0x82a673a5);
            StringDecoder.decodeWithTwoChars("", tagKey, (char) (SeedProviderB.seed() ^ 0xe8aab6c2));
            StringBuilder builder = new StringBuilder().append(prefix);
            int laterState = state;
            // Uses the state just fetched, if any, and on failure stores the literal 34 as
            // checksum after refetching state.
            if ((step + laterState) * laterState % modulus != checksum) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab69f),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c8)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderC.seed() ^ 0xd7298193),
                        (char) (SeedProviderB.seed() ^ 0xe8aab681),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6cf)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                checksum = 34;
            }
            // The message is built but not written to the log.
            builder.append(StringDecoder.decodeWithThreeChars("", (char) (SeedProviderC.seed() ^ 0xd7298185),
                    (char) (SeedProviderB.seed() ^ 0xe8aab652),
                    (char) (0xe8aab6cf ^ SeedProviderB.seed()))).append(message);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The start time is recorded before anything else, so it is set even if a later reflective
     * lookup throws.
     */
    public void startTimer() {
        try {
            this.startTime = System.currentTimeMillis();
            int seedB = SeedProviderB.seed();
            char tagKey = (char) (seedB ^ 0xe8aab684);
            int currentState = state;
            // Compared with 0, so literal checksum values stored by earlier calls make no
            // difference here.
            if (currentState * (step + currentState) % modulus != 0) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c4), (char) (SeedProviderB.seed() ^ 0xe8aab6ce)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6cd6), (char) (SeedProviderB.seed() ^ 0xe8aab6b3),
                        (char) (SeedProviderA.seed() ^ 0x15a6ce9)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                // Stores a literal checksum. The second block below tests the same expression
                // again, using the state this one may have set, and stores 22 on failure.
                checksum = 80;
            }
            StringDecoder.decodeWithThreeChars("", tagKey, (char) (SeedProviderB.seed() ^ 0xe8aab695),
                    (char) (SeedProviderC.seed() ^ 0xd7298119));
            StringBuilder builder = new StringBuilder();
            int laterState = state;
            if (laterState * (step + laterState) % modulus != 0) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab63f),
                        (char) (SeedProviderC.seed() ^ 0xd729811a)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab679),
                        (char) (SeedProviderC.seed() ^ 0xd7298137),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6ca)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                checksum = 22;
            }
            builder.append(prefix);
            char firstKey = (char) (SeedProviderB.seed() ^ 0xe8aab60b);
            char secondKey = (char) (SeedProviderD.seed() ^ 0x82a67326);
            // The message is built but not written to the log.
            builder.append(StringDecoder.decodeWithTwoChars("", firstKey, secondKey));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * elapsed is taken first, so the time spent on reflection below is not counted. Without an
     * earlier startTimer it equals the current epoch time.
     */
    public void logElapsed() {
        try {
            long elapsed = System.currentTimeMillis() - this.startTime;
            int currentState = state;
            int currentStep = step;
            int currentModulus = modulus;
            // All four shared fields are captured, so both tests below use the same inputs.
            int remainder = (currentState + currentStep) * currentState % currentModulus;
            int currentChecksum = checksum;
            if (remainder != currentChecksum) {
                // Repeats the outer expression on the same captured values, so it is true whenever
                // this block runs.
                if ((currentStep + currentState) * currentState % currentModulus != currentChecksum) {
                    Method stateGetter = Class.forName(StringDecoder.decodeWithTwoChars("",
                            (char) (SeedProviderB.seed() ^ 0xe8aab6a3),
                            (char) (SeedProviderB.seed() ^ 0xe8aab6c3)))
                            .getMethod(StringDecoder.decodeWithTwoChars("",
                            (char) (SeedProviderA.seed() ^ 0x15a6c91),
                            (char) (SeedProviderD.seed() ^ 0x82a67323)));
                    Object stateResult;
                    try {
                        stateResult = stateGetter.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    state = (Integer) stateResult;
                    checksum = 11;
                }
                // Overwrites whatever state the inner fetch set, before checksum is fetched.
                state = 10;
                Method checksumGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab690),
                        (char) (SeedProviderC.seed() ^ 0xd729815f),
                        (char) (SeedProviderD.seed() ^ 0x82a67322)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6c47),
                        (char) (SeedProviderA.seed() ^ 0x15a6ced)));
                Object checksumResult;
                try {
                    checksumResult = checksumGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                checksum = (Integer) checksumResult;
            }
            StringDecoder.decodeWithTwoChars("",
                    (char) (SeedProviderA.seed() ^ 0x15a6cbb),
                    (char) (SeedProviderA.seed() ^ 0x15a6cef));
            // The message is prefix, a decoded label, elapsed as decimal digits, then a decoded
            // suffix. An elapsed of 250 appends the three characters 250.
            StringBuilder message = new StringBuilder().append(prefix)
                    .append(StringDecoder.decodeWithThreeChars("",
                    (char) (SeedProviderC.seed() ^ 0xd7298137),
                    (char) (SeedProviderD.seed() ^ 0x82a67361),
                    (char) (SeedProviderC.seed() ^ 0xd7298118))).append(elapsed);
            char firstKey = (char) (SeedProviderD.seed() ^ 0x82a673e6);
            char secondKey = (char) (SeedProviderD.seed() ^ 0x82a67342);
            // The message is built but not written to the log.
            message.append(StringDecoder.decodeWithThreeChars("", firstKey, secondKey,
                    (char) (SeedProviderA.seed() ^ 0x15a6cee)));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the tag and separator keys before the checks and writes the warning last, so a lookup
     * failure means no entry.
     */
    public void logWarningPrefixed(String str) {
        try {
            char tagFirstKey = (char) (SeedProviderC.seed() ^ 0xd7298149);
            char tagSecondKey = (char) (SeedProviderB.seed() ^ 0xe8aab6e5);
            int seedB = SeedProviderB.seed();
            String logTag = StringDecoder.decodeWithThreeChars("", tagFirstKey, tagSecondKey,
                    (char) (seedB ^ 0xe8aab6c8));
            StringBuilder message = new StringBuilder().append(prefix);
            char separatorFirstKey = (char) (SeedProviderB.seed() ^ 0xe8aab634);
            int separatorSecondKey = SeedProviderC.seed() ^ 0xd729811f;
            int currentState = state;
            // Compared with 0. On failure, state is fetched, checksum is set to 37, and a nested
            // check follows.
            if (currentState * (step + currentState) % modulus != 0) {
                Method stateGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab66d),
                        (char) (SeedProviderD.seed() ^ 0x82a6734a),
                        (char) (SeedProviderD.seed() ^ 0x82a67322)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab607), (char) (SeedProviderB.seed() ^ 0xe8aab6cc)));
                Object stateResult;
                try {
                    stateResult = stateGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                state = (Integer) stateResult;
                checksum = 37;
                Method valueGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderD.seed() ^ 0x82a67317),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6c7), (char) (SeedProviderB.seed() ^ 0xe8aab6ce)))
                        .getMethod(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderA.seed() ^ 0x15a6cde), (char) (SeedProviderB.seed() ^ 0xe8aab6ed),
                        (char) (SeedProviderB.seed() ^ 0xe8aab6cb)));
                Object valueResult;
                try {
                    valueResult = valueGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // value and the addend fetched next feed value * (addend + value) % modulus. With
                // addend 1 this is a product of consecutive ints, which is even, so with modulus 2
                // the branch is skipped.
                int value = (Integer) valueResult;
                Method addendGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab6f4),
                        (char) (SeedProviderC.seed() ^ 0xd7298139),
                        (char) (SeedProviderC.seed() ^ 0xd7298118)))
                        .getMethod(StringDecoder.decodeWithTwoChars("",
                        (char) (SeedProviderB.seed() ^ 0xe8aab657), (char) (0xe8aab6c8 ^ SeedProviderB.seed())));
                Object addendResult;
                try {
                    addendResult = addendGetter.invoke(null);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (value * ((Integer) addendResult + value) % modulus != 0) {
                    Method newStateGetter = Class.forName(StringDecoder.decodeWithThreeChars("",
                            (char) (SeedProviderB.seed() ^ 0xe8aab6fa),
                            (char) (SeedProviderC.seed() ^ 0xd7298133),
                            (char) (SeedProviderA.seed() ^ 0x15a6cea)))
                            .getMethod(StringDecoder.decodeWithThreeChars("",
                            (char) (SeedProviderA.seed() ^ 0x15a6c3b),
                            (char) (SeedProviderC.seed() ^ 0xd72981c6),
                            (char) (SeedProviderD.seed() ^ 0x82a67327)));
                    Object newStateResult;
                    try {
                        newStateResult = newStateGetter.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    state = (Integer) newStateResult;
                    // The literal 96 replaces the 37 stored above only when the nested test fails.
                    checksum = 96;
                }
            }
            // The second separator key is an int cast to char, keeping its low 16 bits. A null str
            // is appended as the text null.
            Log.w(logTag, message.append(StringDecoder.decodeWithTwoChars("", separatorFirstKey,
                    (char) separatorSecondKey)).append(str).toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never throws. Callers infer T as
        // RuntimeException, which lets checked exceptions pass through methods without a throws
        // clause. The declared RuntimeException return is never produced; it lets callers write
        // throw rethrow(e), which the compiler sees as ending the path.
        throw (T) thrown;
    }
}
