/*
 * Writes Android log messages through android.util.Log, using tags and separators that
 * StringDecoder builds at run time from characters obtained by XORing KeyProvider keys with
 * constants, and times an interval between markStartTime and logElapsedTime. Most public methods
 * also run an arithmetic test on the shared static fields predicateSeed, predicateAddend,
 * predicateModulus and predicateExpected. On a mismatch they reassign those fields, either from
 * literals or from public static no-argument methods located with Class.forName and getMethod. The
 * static initializer must finish before any method runs, because it sets the starting field values
 * and builds sharedLabel. Instances carry a contextTag prefix, and create builds an instance and
 * then invokes a reflectively located method on it.
 */
package com.tortazo.threatmetrix.tmxdsh;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

/**
 * Instances hold only a start time and a context prefix, while all test state is static. Field
 * changes made by one logger's methods are therefore seen by every other logger and by the static
 * methods in the same class loader.
 */
public class DiagnosticLogger {

    // State of the integrity checks spread through this class.
    public static int predicateAddend;
    /**
     * Divisor in the tests of the form (seed + addend) * seed % modulus. The initializer sets it
     * to 2 and no method in this class assigns it again. If outside code set it to zero, those
     * tests would throw ArithmeticException.
     */
    public static int predicateModulus;
    /**
     * Multiplied by itself plus predicateAddend in the tests. It starts at 2 and is overwritten on
     * a mismatch, either by a literal such as 44, 8 or 74 or by the Integer returned from a
     * reflectively invoked getter.
     */
    public static int predicateSeed;
    /**
     * Remainder that most tests compare against. The initializer assigns it only inside its
     * mismatch branch, so on the straight path it keeps the int default 0. Example: seed 2, addend
     * 1 and modulus 2 give (1 + 2) * 2 % 2 = 6 % 2 = 0, which matches that default.
     */
    public static int predicateExpected;

    /**
     * Three-character string assembled from labelChar0, labelChar1 and labelChar2 at the very end
     * of the static initializer. Because it is final, it is assigned exactly once, and only if
     * every earlier step succeeded.
     */
    private static final String sharedLabel;

    /**
     * Wall-clock milliseconds recorded by markStartTime. It stays 0 until then, so calling
     * logElapsedTime first measures from the epoch.
     */
    private long startTimeMillis;
    /**
     * Prefix placed before a separator and the message by the prefix-style methods. It is stored
     * as given, and appending a null String to a StringBuilder adds the text null.
     */
    private final String contextTag;

    static {
        // The whole initializer sits in one try so that any failure, including checked reflection
        // exceptions, leaves through rethrow. The JVM wraps a non-Error throwable from a static
        // initializer in ExceptionInInitializerError, and later uses of the class then fail with
        // NoClassDefFoundError.
        try {
            // These three values must be in place before the first test. Seed 2 and addend 1 give
            // product 2 * (1 + 2) = 6 two steps below.
            predicateSeed = 2;
            predicateAddend = 1;
            predicateModulus = 2;
            // labelChar0 and labelChar1 are computed here, before the reflective steps, while
            // labelChar2 is computed after them. All three meet only at the sharedLabel
            // assignment.
            char labelChar0 = (char) (KeyProviderOne.getKey() ^ 0x1e0ffe6d);
            int labelKey = KeyProviderOne.getKey();
            char labelChar1 = (char) (labelKey ^ 0x1e0ffe04);
            int seed = predicateSeed;
            int product = seed * (predicateAddend + seed);
            // Locates a public static no-argument method by a class name and a method name that
            // StringDecoder assembles from XORed key characters. An unresolvable name throws
            // ClassNotFoundException or NoSuchMethodException, which fails the whole initializer.
            Method divisorGetter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f62b1), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6295)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderThree.getKey() ^ 0xce2595f1), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6297)));
            Object divisor;
            // Method.invoke wraps anything the target throws in InvocationTargetException.
            // Throwing getCause passes on the target's own exception instead, and every reflective
            // call in this class follows the same pattern.
            try {
                divisor = divisorGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The getter's Integer result is the divisor here, so a zero result throws
            // ArithmeticException. Example: a result of 4 gives 6 % 4 = 2, which enters the
            // branch, while 2 or 3 gives 0 and leaves the starting fields unchanged.
            if (product % ((Integer) divisor).intValue() != 0) {
                // Seed moves to 44 before the nested test. With addend 1 and modulus 2 that test
                // computes 44 * 45 % 2 = 1980 % 2 = 0.
                predicateSeed = 44;
                Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd36), (char) (KeyProviderThree.getKey() ^ 0xce2595ed)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderThree.getKey() ^ 0xce259548), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe01)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Unboxing a null result throws NullPointerException, and a non-Integer result
                // throws ClassCastException. The outer catch handles both.
                predicateExpected = (Integer) expectedValue;
                int currentSeed = predicateSeed;
                // This nested test compares with 0, not with the predicateExpected just fetched.
                // When it fails, seed and then expected are replaced from two further getters, in
                // that order.
                if (currentSeed * (predicateAddend + currentSeed) % predicateModulus != 0) {
                    Method seedGetter = Class.forName(StringDecoder.decodePair("",
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffef3),
                            (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (KeyProviderFour.getKey() ^ 0x7b87bd8e),
                            (char) (KeyProviderTwo.getKey() ^ 0x7f2f6292)));
                    Object seedValue;
                    try {
                        seedValue = seedGetter.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Seed is replaced before the next getter is looked up, so a failure in that
                    // lookup leaves the new seed in place alongside the old expected value.
                    predicateSeed = (Integer) seedValue;
                    Method nextExpectedGetter = Class.forName(StringDecoder.decodeTriple("",
                            (char) (KeyProviderTwo.getKey() ^ 0x7f2f623a),
                            (char) (KeyProviderFour.getKey() ^ 0x7b87bda0),
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0b)))
                            .getMethod(StringDecoder.decodeTriple("",
                            (char) (KeyProviderThree.getKey() ^ 0xce25958a),
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffe9f),
                            (char) (KeyProviderThree.getKey() ^ 0xce2595e9)));
                    Object nextExpectedValue;
                    try {
                        nextExpectedValue = nextExpectedGetter.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    predicateExpected = (Integer) nextExpectedValue;
                }
            }
            // sharedLabel is assigned last, so any earlier failure leaves the final field
            // unassigned, and the catch turns that situation into an exception.
            char labelChar2 = (char) (KeyProviderTwo.getKey() ^ 0x7f2f6292);
            sharedLabel = StringDecoder.decodeTriple("", labelChar0, labelChar1, labelChar2);
        } catch (Throwable t) {
            // rethrow never returns normally. The leading throw tells the compiler the block ends
            // here, which the definite-assignment rule for the final sharedLabel requires.
            throw rethrow(t);
        }
    }

    /**
     * Stores the prefix and nothing else. Unlike create, the constructor runs no test and makes no
     * reflective call.
     */
    public DiagnosticLogger(String contextTag) {
        this.contextTag = contextTag;
    }

    /**
     * Logs at error level under a two-character tag built from KeyProviderThree and
     * KeyProviderFour characters, then tests the fields. It makes no reflective call, so it needs
     * neither a try nor a throws clause.
     */
    public static void logError(String message) {
        Log.e(StringDecoder.decodePair("", (char) (KeyProviderThree.getKey() ^ 0xce25955b),
                (char) (KeyProviderFour.getKey() ^ 0x7b87bd19)), message);
        int seed = predicateSeed;
        int addend = predicateAddend;
        int modulus = predicateModulus;
        // Example with the starting fields: (2 + 1) * 2 % 2 = 0, which equals the default expected
        // value 0, so no field changes.
        int remainder = (seed + addend) * seed % modulus;
        int expected = predicateExpected;
        if (remainder != expected) {
            // The inner expression is the outer one with its factors in another order, so it gives
            // the same remainder. Once this block is entered, the fields end at seed 74 and
            // expected 80, and those later assignments replace 3 and 79.
            if ((addend + seed) * seed % modulus != expected) {
                predicateSeed = 3;
                predicateExpected = 79;
            }
            predicateSeed = 74;
            predicateExpected = 80;
        }
    }

    /**
     * Builds a logger, runs a test that may refresh seed and expected from getters, then invokes a
     * reflectively located no-argument method with the new logger as receiver. The logger is
     * returned only if that call completes. Any failure escapes unchanged through rethrow.
     */
    public static DiagnosticLogger create(String contextTag) {
        try {
            DiagnosticLogger logger = new DiagnosticLogger(contextTag);
            int seed = predicateSeed;
            // Seed is set to 8 before the nested test. Under the starting addend and modulus that
            // test gives (1 + 8) * 8 % 2 = 72 % 2 = 0, which it compares with the expected value
            // just fetched rather than with 0.
            if (seed * (predicateAddend + seed) % predicateModulus != 0) {
                predicateSeed = 8;
                Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffea5), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6295)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd09),
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bded),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe09)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                int expected = (Integer) expectedValue;
                predicateExpected = expected;
                int currentSeed = predicateSeed;
                // When this test fails, seed and expected are both replaced from two more getters,
                // seed first, so expected always comes from the later call.
                if ((predicateAddend + currentSeed) * currentSeed % predicateModulus != expected) {
                    Method seedGetter = Class.forName(StringDecoder.decodeTriple("",
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffecd),
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffea4),
                            (char) (KeyProviderFour.getKey() ^ 0x7b87bd19)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (KeyProviderFour.getKey() ^ 0x7b87bda3),
                            (char) (KeyProviderThree.getKey() ^ 0xce2595ef)));
                    Object seedValue;
                    try {
                        seedValue = seedGetter.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    predicateSeed = (Integer) seedValue;
                    Method nextExpectedGetter = Class.forName(StringDecoder.decodeTriple("",
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffe2f),
                            (char) (KeyProviderThree.getKey() ^ 0xce259520),
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0d)))
                            .getMethod(StringDecoder.decodeTriple("",
                            (char) (KeyProviderTwo.getKey() ^ 0x7f2f6267),
                            (char) (KeyProviderTwo.getKey() ^ 0x7f2f6287),
                            (char) (KeyProviderTwo.getKey() ^ 0x7f2f6292)));
                    Object nextExpectedValue;
                    try {
                        nextExpectedValue = nextExpectedGetter.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    predicateExpected = (Integer) nextExpectedValue;
                }
            }
            // Looks up and calls an instance method on the new logger.
            Method starter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f62d7), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1d)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe42), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6290)));
            try {
                // If the located method is static, the receiver is ignored. If it is an instance
                // method of a class the logger does not belong to, invoke throws
                // IllegalArgumentException, which is not an InvocationTargetException and so goes
                // straight to the outer catch.
                starter.invoke(logger, new Object[0]);
                return logger;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the CRC-32 of the string's bytes as lowercase hex. The tests that follow only update
     * the static fields and never alter the returned string, but a failing reflective step makes
     * the method throw instead of returning it.
     */
    public static String computeChecksum(String data) throws Throwable {
        CRC32 crc = new CRC32();
        // getBytes uses the platform default charset, so non-ASCII text hashes by that charset's
        // bytes. A null data argument throws NullPointerException before any test runs.
        crc.update(data.getBytes());
        // The cast keeps the low 32 bits of the long CRC, and toHexString prints them as unsigned
        // without leading zeros. A CRC of 0x0000abcd therefore yields abcd, and results range from
        // 1 to 8 characters.
        String checksum = Integer.toHexString((int) crc.getValue());
        Method firstGetter = Class.forName(StringDecoder.decodePair("",
                (char) (KeyProviderTwo.getKey() ^ 0x7f2f62cb), (char) (KeyProviderTwo.getKey() ^ 0x7f2f629e)))
                .getMethod(StringDecoder.decodePair("",
                (char) (KeyProviderOne.getKey() ^ 0x1e0ffe56), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a)));
        Object firstValue;
        try {
            firstValue = firstGetter.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The first getter's result plus predicateAddend is multiplied by the second getter's
        // result, and the product's remainder by a third getter's result is tested at the end.
        // Example: results 1, 2 and 2 with addend 1 give (1 + 1) * 2 % 2 = 0.
        int sum = ((Integer) firstValue).intValue() + predicateAddend;
        Method secondGetter = Class.forName(StringDecoder.decodeTriple("",
                (char) (KeyProviderFour.getKey() ^ 0x7b87bdca), (char) (KeyProviderTwo.getKey() ^ 0x7f2f62a0),
                (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a)))
                .getMethod(StringDecoder.decodePair("",
                (char) (KeyProviderThree.getKey() ^ 0xce259519), (char) (0x7f2f629e ^ KeyProviderTwo.getKey())));
        Object secondValue;
        try {
            secondValue = secondGetter.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        int product = sum * ((Integer) secondValue).intValue();
        Method modulusGetter = Class.forName(StringDecoder.decodePair("",
                (char) (KeyProviderTwo.getKey() ^ 0x7f2f62a3), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe08)))
                .getMethod(StringDecoder.decodePair("",
                (char) (KeyProviderFour.getKey() ^ 0x7b87bddc), (char) (KeyProviderFour.getKey() ^ 0x7b87bd13)));
        Object modulusValue;
        try {
            modulusValue = modulusGetter.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A zero modulus from the getter makes the final test throw ArithmeticException, even
        // though the checksum was already computed.
        int modulus = (Integer) modulusValue;
        int seed = predicateSeed;
        // This test runs before the product test at the bottom. If it replaces predicateExpected,
        // the bottom test compares against the new value.
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            Method seedGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6288), (char) (KeyProviderThree.getKey() ^ 0xce259569),
                    (char) (KeyProviderThree.getKey() ^ 0xce2595ea)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6278), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1d)));
            Object seedValue;
            try {
                seedValue = seedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateSeed = (Integer) seedValue;
            Method expectedGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6284), (char) (KeyProviderThree.getKey() ^ 0xce25951c),
                    (char) (0x7b87bd1a ^ KeyProviderFour.getKey())))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bdb6), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6297)));
            Object expectedValue;
            try {
                expectedValue = expectedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateExpected = (Integer) expectedValue;
        }
        // The divisor here is the getter's result, not predicateModulus, while the comparison
        // target is the shared predicateExpected.
        if (product % modulus != predicateExpected) {
            Method seedGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bde5), (char) (KeyProviderThree.getKey() ^ 0xce2595df),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe08)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (KeyProviderThree.getKey() ^ 0xce25958c), (char) (KeyProviderThree.getKey() ^ 0xce2595ca),
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd1c)));
            Object seedValue;
            try {
                seedValue = seedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Seed comes from one getter and expected from another. A failure between the two
            // lookups leaves the new seed paired with the old expected value.
            predicateSeed = (Integer) seedValue;
            Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6258), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6291)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe3f), (char) (KeyProviderFour.getKey() ^ 0x7b87bd4a),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0c)));
            Object expectedValue;
            try {
                expectedValue = expectedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateExpected = (Integer) expectedValue;
        }
        return checksum;
    }

    /**
     * Logs at warning level under a two-character tag, then tests the fields. On a mismatch seed
     * comes from a getter, while expected is set to the literal 50.
     */
    public static void logWarning(String message) throws Throwable {
        Log.w(StringDecoder.decodePair("", (char) (KeyProviderOne.getKey() ^ 0x1e0ffe38),
                (char) (KeyProviderFour.getKey() ^ 0x7b87bd1e)), message);
        int seed = predicateSeed;
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            Method seedGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe72), (char) (KeyProviderThree.getKey() ^ 0xce2595f2),
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bdae), (char) (KeyProviderFour.getKey() ^ 0x7b87bd52),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0a)));
            Object seedValue;
            try {
                seedValue = seedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Expected is fixed at 50 rather than fetched, so later tests in other methods compare
            // their remainders with 50.
            predicateSeed = (Integer) seedValue;
            predicateExpected = 50;
        }
    }

    /**
     * Contains no Log call. Its visible effects are changes to the test fields and any exception
     * from the reflective steps, which rethrow passes on unchanged.
     */
    public static void traceOperation(String message) {
        try {
            int tagKey = KeyProviderThree.getKey();
            // tagCode is computed first but only turned into a character at the end, after both
            // tests.
            int tagCode = tagKey ^ 0xce2595ed;
            int seed = predicateSeed;
            Method addendGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bdf8),
                    (char) (KeyProviderThree.getKey() ^ 0xce259565),
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd1c)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6241),
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6295)));
            Object addendValue;
            try {
                addendValue = addendGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int addend = (Integer) addendValue;
            // The sum uses the addend returned by the getter, not predicateAddend. With seed 2 and
            // a returned addend of 1, the product below is (2 + 1) * 2 = 6.
            int sum = seed + addend;
            int currentSeed = predicateSeed;
            // Both seed and currentSeed are read before the test below can reassign predicateSeed,
            // so product keeps the seed as it was on entry.
            int product = sum * currentSeed;
            // When this test fails, seed and expected are replaced from two getters before the
            // second test reads predicateExpected.
            if ((predicateAddend + currentSeed) * currentSeed % predicateModulus != predicateExpected) {
                Method seedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f62b7),
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd1c)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe7b),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0b)));
                Object seedValue;
                try {
                    seedValue = seedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateSeed = (Integer) seedValue;
                Method expectedGetter = Class.forName(StringDecoder.decodeTriple("",
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bdef),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f62da),
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd19)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe89),
                        (char) (KeyProviderThree.getKey() ^ 0xce2595e4),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0d)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateExpected = (Integer) expectedValue;
            }
            int modulus = predicateModulus;
            // The second test pairs the entry-time product with a possibly updated
            // predicateExpected. On a mismatch, seed becomes 65 and expected comes from another
            // getter.
            int remainder = product % modulus;
            int expected = predicateExpected;
            if (remainder != expected) {
                predicateSeed = 65;
                Method expectedGetter = Class.forName(StringDecoder.decodeTriple("",
                        (char) (KeyProviderThree.getKey() ^ 0xce2595e0),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe26),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6292)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (KeyProviderThree.getKey() ^ 0xce2595c2), (char) (KeyProviderThree.getKey() ^ 0xce25950f),
                        (char) (KeyProviderThree.getKey() ^ 0xce2595ec)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateExpected = (Integer) expectedValue;
            }
            char tagChar0 = (char) tagCode;
            char tagChar1 = (char) (KeyProviderTwo.getKey() ^ 0x7f2f6296);
            StringDecoder.decodePair("", tagChar0, tagChar1);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Logs at info level after two tests. The Log.i call comes last, so a throwing getter prevents
     * the message from being written, and the exception reaches the caller through the throws
     * clause.
     */
    public static void logInfo(String message) throws Throwable {
        int tagCode = KeyProviderOne.getKey() ^ 0x1e0ffe41;
        Method firstGetter = Class.forName(StringDecoder.decodeTriple("",
                (char) (KeyProviderThree.getKey() ^ 0xce259588), (char) (KeyProviderOne.getKey() ^ 0x1e0ffef2),
                (char) (KeyProviderTwo.getKey() ^ 0x7f2f6290)))
                .getMethod(StringDecoder.decodePair("",
                (char) (KeyProviderThree.getKey() ^ 0xce259517), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0d)));
        Object firstValue;
        try {
            firstValue = firstGetter.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The first getter's result plus predicateAddend, multiplied by the second getter's result
        // and reduced by predicateModulus, is compared with predicateExpected.
        int sum = ((Integer) firstValue).intValue() + predicateAddend;
        Method secondGetter = Class.forName(StringDecoder.decodePair("",
                (char) (KeyProviderFour.getKey() ^ 0x7b87bdd4), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1d)))
                .getMethod(StringDecoder.decodePair("",
                (char) (KeyProviderThree.getKey() ^ 0xce259582), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6292)));
        Object secondValue;
        try {
            secondValue = secondGetter.invoke(null, new Object[0]);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A mismatch sets expected to 51 without touching seed. With seed 2 the next test then
        // computes (1 + 2) * 2 % 2 = 0, which differs from 51, so it sets seed to 55 and fetches
        // expected.
        if (sum * ((Integer) secondValue).intValue() % predicateModulus != predicateExpected) {
            predicateExpected = 51;
        }
        char tagChar0 = (char) tagCode;
        char tagChar1 = (char) (KeyProviderOne.getKey() ^ 0x1e0ffecd);
        // The third tag character depends on lastTagKey, read before the second test. The first
        // two characters come from earlier key reads.
        int lastTagKey = KeyProviderFour.getKey();
        int seed = predicateSeed;
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            predicateSeed = 55;
            Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f628f), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1c)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (KeyProviderThree.getKey() ^ 0xce25958f), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe78),
                    (char) (KeyProviderThree.getKey() ^ 0xce2595eb)));
            Object expectedValue;
            try {
                expectedValue = expectedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateExpected = (Integer) expectedValue;
        }
        // The tag passed to Log.i is assembled only at this point, from tagChar0, tagChar1 and a
        // character derived from lastTagKey.
        Log.i(StringDecoder.decodeTriple("", tagChar0, tagChar1, (char) (lastTagKey ^ 0x7b87bd1a)), message);
    }

    /**
     * These three methods return fixed ints: getConstantOne returns 1, getConstantTwo returns 2,
     * and getConstantThree returns 1. Each has the public static no-argument shape that getMethod
     * plus invoke(null) needs.
     */
    public static int getConstantOne() {
        return 1;
    }

    public static int getConstantTwo() {
        return 2;
    }

    public static int getConstantThree() {
        return 1;
    }

    /**
     * Logs contextTag, a three-character separator and the message as one info line. The separator
     * is appended before the first test, and the message is appended only in the Log.i call, after
     * that test.
     */
    public void logInfoWithPrefix(String message) {
        try {
            String tag = StringDecoder.decodeTriple("", (char) (KeyProviderFour.getKey() ^ 0x7b87bd0d),
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f62ba), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0d));
            StringBuilder builder = new StringBuilder().append(contextTag);
            char separatorChar0 = (char) (KeyProviderThree.getKey() ^ 0xce2595e3);
            char separatorChar1 = (char) (KeyProviderOne.getKey() ^ 0x1e0ffe4f);
            builder.append(StringDecoder.decodeTriple("", separatorChar0, separatorChar1,
                    (char) (KeyProviderThree.getKey() ^ 0xce2595ee)));
            int seed = predicateSeed;
            // Compares with 0 rather than predicateExpected. Example: seed 2 gives 2 * 3 % 2 = 0,
            // so no getter runs.
            if (seed * (predicateAddend + seed) % predicateModulus != 0) {
                Method seedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe06),
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd1e)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6240), (char) (KeyProviderFour.getKey() ^ 0x7b87bde2),
                        (char) (KeyProviderThree.getKey() ^ 0xce2595ea)));
                Object seedValue;
                try {
                    seedValue = seedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateSeed = (Integer) seedValue;
                Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd77), (char) (KeyProviderThree.getKey() ^ 0xce2595e8)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6212), (char) (KeyProviderFour.getKey() ^ 0x7b87bdea),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6295)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateExpected = (Integer) expectedValue;
            }
            // Once this line runs the message is already written. The test below can still change
            // fields or throw, but it cannot stop the output.
            Log.i(tag, builder.append(message).toString());
            int seedAfter = predicateSeed;
            if (seedAfter * (predicateAddend + seedAfter) % predicateModulus != 0) {
                // Seed becomes 85 before expected is fetched, so a failing lookup leaves seed 85
                // with the earlier expected value.
                predicateSeed = 85;
                Method expectedGetter = Class.forName(StringDecoder.decodeTriple("",
                        (char) (KeyProviderThree.getKey() ^ 0xce259523), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6286),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6291)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bdbb), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6295)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateExpected = (Integer) expectedValue;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Contains no Log call. It computes (first + second) * third from three getters, tests the
     * remainder by predicateModulus against predicateExpected, and then builds a two-character
     * string and a prefixed text.
     */
    public void logDebugWithPrefix(String message) {
        try {
            int tagKey = KeyProviderTwo.getKey();
            Method firstGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderThree.getKey() ^ 0xce25952a), (char) (KeyProviderOne.getKey() ^ 0x1e0ffee3),
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd1d)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6284), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6297)));
            Object firstValue;
            try {
                firstValue = firstGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int first = (Integer) firstValue;
            Method secondGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd93), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6203),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0f)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6226), (char) (KeyProviderThree.getKey() ^ 0xce2595e3)));
            Object secondValue;
            try {
                secondValue = secondGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int sum = first + ((Integer) secondValue).intValue();
            Method thirdGetter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd98), (char) (KeyProviderThree.getKey() ^ 0xce2595ea)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f62e5), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe1c),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0c)));
            Object thirdValue;
            try {
                thirdValue = thirdGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Example: getter results 1, 1 and 2 give (1 + 1) * 2 = 4, and 4 % 2 = 0.
            int product = sum * ((Integer) thirdValue).intValue();
            int remainder = product % predicateModulus;
            int expected = predicateExpected;
            // Inside this branch, seed always ends at 9 and expected at 78, because those
            // assignments follow the nested if unconditionally and replace 63 and 73.
            if (remainder != expected) {
                int seed = predicateSeed;
                Method addendGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f62a9),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6291)))
                        .getMethod(StringDecoder.decodeTriple("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6238),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffef9),
                        (char) (0xce2595ea ^ KeyProviderThree.getKey())));
                Object addendValue;
                try {
                    addendValue = addendGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // predicateSeed is read a second time here, but nothing assigns it between the two
                // reads, so both factors use the same seed.
                int check = (seed + ((Integer) addendValue).intValue()) * predicateSeed;
                Method modulusGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f62bb),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe01)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6259),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0e)));
                Object modulusValue;
                try {
                    modulusValue = modulusGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // The divisor is the getter's result, so a zero result throws ArithmeticException,
                // which rethrow passes on.
                if (check % ((Integer) modulusValue).intValue() != predicateExpected) {
                    predicateSeed = 63;
                    predicateExpected = 73;
                }
                predicateSeed = 9;
                predicateExpected = 78;
            }
            char tagChar0 = (char) (tagKey ^ 0x7f2f6276);
            StringDecoder.decodePair("", tagChar0,
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0d));
            new StringBuilder().append(contextTag)
                    .append(StringDecoder.decodeTriple("", (char) (KeyProviderTwo.getKey() ^ 0x7f2f62e5),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffeeb),
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd1e))).append(message);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Logs at error level the prefix, a two-character separator and the message. Unlike the other
     * prefix methods it has no try and declares throws Throwable, so reflective failures reach the
     * caller as thrown.
     */
    public void logErrorWithPrefix(String message) throws Throwable {
        String tag = StringDecoder.decodeTriple("", (char) (KeyProviderThree.getKey() ^ 0xce2595ff),
                (char) (KeyProviderTwo.getKey() ^ 0x7f2f628f), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0b));
        StringBuilder builder = new StringBuilder();
        String prefix = this.contextTag;
        int seed = predicateSeed;
        // On a mismatch, seed becomes 29 and expected comes from a getter. Example with addend 1
        // and modulus 2: 29 * 30 % 2 = 870 % 2 = 0.
        if (seed * (predicateAddend + seed) % predicateModulus != 0) {
            predicateSeed = 29;
            Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderThree.getKey() ^ 0xce2595af), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffeb4), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe01)));
            Object expectedValue;
            try {
                expectedValue = expectedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateExpected = (Integer) expectedValue;
        }
        // prefix was read before the test above and is appended first, followed by the separator
        // and then the message.
        Log.e(tag,
                builder.append(prefix)
                .append(StringDecoder.decodePair("", (char) (KeyProviderThree.getKey() ^ 0xce259557),
                (char) (KeyProviderTwo.getKey() ^ 0x7f2f6293))).append(message).toString());
    }

    /**
     * Records the start time before any other step, so the stamp is set even if a later reflective
     * step throws. logElapsedTime subtracts this value.
     */
    public void markStartTime() throws Throwable {
        startTimeMillis = System.currentTimeMillis();
        StringDecoder.decodeTriple("", (char) (KeyProviderFour.getKey() ^ 0x7b87bda3),
                (char) (KeyProviderThree.getKey() ^ 0xce259590), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0a));
        StringBuilder builder = new StringBuilder().append(contextTag);
        // separatorCode is read before the test and becomes the first character of the
        // three-character string appended after it.
        int separatorCode = KeyProviderTwo.getKey() ^ 0x7f2f6299;
        int seed = predicateSeed;
        // Compares with predicateExpected. When the test fails, seed and then expected are
        // replaced from two getters, leaving startTimeMillis untouched.
        if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
            Method seedGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6274), (char) (KeyProviderOne.getKey() ^ 0x1e0ffed7),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0e)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6250), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe09)));
            Object seedValue;
            try {
                seedValue = seedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateSeed = (Integer) seedValue;
            Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                    (char) (KeyProviderThree.getKey() ^ 0xce259573), (char) (KeyProviderThree.getKey() ^ 0xce2595ec)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderFour.getKey() ^ 0x7b87bd5e), (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a)));
            Object expectedValue;
            try {
                expectedValue = expectedGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            predicateExpected = (Integer) expectedValue;
        }
        builder.append(StringDecoder.decodeTriple("", (char) separatorCode,
                (char) (KeyProviderTwo.getKey() ^ 0x7f2f6266), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0f)));
    }

    /**
     * Logs at warning level contextTag, a two-character separator and the message. A mismatch in
     * the first test sets seed to 72 and fetches expected, and a mismatch in the second sets 4 and
     * 82.
     */
    public void logWarningWithPrefix(String message) {
        try {
            int seed = predicateSeed;
            if ((predicateAddend + seed) * seed % predicateModulus != predicateExpected) {
                predicateSeed = 72;
                Method expectedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffee4), (char) (KeyProviderTwo.getKey() ^ 0x7f2f6294)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderThree.getKey() ^ 0xce259514), (char) (KeyProviderOne.getKey() ^ 0x1e0ffe08)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateExpected = (Integer) expectedValue;
            }
            char tagChar0 = (char) (KeyProviderTwo.getKey() ^ 0x7f2f622d);
            char tagChar1 = (char) (KeyProviderOne.getKey() ^ 0x1e0ffed4);
            char tagChar2 = (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0a);
            String tag = StringDecoder.decodeTriple("", tagChar0, tagChar1, tagChar2);
            StringBuilder builder = new StringBuilder().append(contextTag);
            char separatorChar0 = (char) (KeyProviderFour.getKey() ^ 0x7b87bd70);
            String separator = StringDecoder.decodePair("", separatorChar0,
                    (char) (KeyProviderThree.getKey() ^ 0xce2595ed));
            int currentSeed = predicateSeed;
            // predicateSeed is read again because the first test may have set it to 72. With
            // addend 1 and modulus 2 that gives (1 + 72) * 72 % 2 = 5256 % 2 = 0.
            int product = (predicateAddend + currentSeed) * currentSeed;
            int modulus = predicateModulus;
            if (product % modulus != predicateExpected) {
                predicateSeed = 4;
                predicateExpected = 82;
            }
            // The line is written after both tests, so a throwing getter in the first test
            // prevents the output.
            Log.w(tag, builder.append(separator).append(message).toString());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Computes the wall-clock milliseconds since markStartTime and appends contextTag, a
     * separator, that number and a two-character suffix to a StringBuilder. currentTimeMillis
     * follows the system clock, so a clock change between the calls can make the value negative or
     * too large.
     */
    public void logElapsedTime() {
        try {
            // Example: a start of 1000 and a current time of 1250 give 250. Without an earlier
            // markStartTime, the start is 0 and the result is the full current time.
            long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
            char tagChar0 = (char) (KeyProviderOne.getKey() ^ 0x1e0ffeeb);
            char tagChar1 = (char) (KeyProviderFour.getKey() ^ 0x7b87bd1a);
            StringDecoder.decodePair("", tagChar0, tagChar1);
            StringBuilder builder = new StringBuilder();
            int seed = predicateSeed;
            Method addendGetter = Class.forName(StringDecoder.decodeTriple("",
                    (char) (KeyProviderTwo.getKey() ^ 0x7f2f6230),
                    (char) (KeyProviderThree.getKey() ^ 0xce2595d5), (char) (KeyProviderThree.getKey() ^ 0xce2595e8)))
                    .getMethod(StringDecoder.decodePair("",
                    (char) (KeyProviderThree.getKey() ^ 0xce2595c9),
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0c)));
            Object addendValue;
            try {
                addendValue = addendGetter.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int addend = (Integer) addendValue;
            // Uses the returned addend, not predicateAddend, and compares with 0. Example: seed 2
            // and a returned addend of 1 give 2 * 3 % 2 = 0.
            int product = seed * (addend + seed);
            int modulus = predicateModulus;
            if (product % modulus != 0) {
                Method seedGetter = Class.forName(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f628a),
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe09)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6255),
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd1d)));
                Object seedValue;
                try {
                    seedValue = seedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                int newSeed = (Integer) seedValue;
                predicateSeed = newSeed;
                // The seed from the getter is tested immediately. On a mismatch, seed is forced to
                // 7 and expected is fetched. The getter below fetches expected again regardless,
                // so its value is the one that remains.
                if (newSeed * (predicateAddend + newSeed) % predicateModulus != 0) {
                    predicateSeed = 7;
                    Method innerExpectedGetter = Class.forName(StringDecoder.decodePair("",
                            (char) (KeyProviderThree.getKey() ^ 0xce2595a7),
                            (char) (KeyProviderThree.getKey() ^ 0xce2595ec)))
                            .getMethod(StringDecoder.decodeTriple("",
                            (char) (KeyProviderFour.getKey() ^ 0x7b87bd50),
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffe50),
                            (char) (KeyProviderOne.getKey() ^ 0x1e0ffe0f)));
                    Object innerExpectedValue;
                    try {
                        innerExpectedValue = innerExpectedGetter.invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    predicateExpected = (Integer) innerExpectedValue;
                }
                Method expectedGetter = Class.forName(StringDecoder.decodeTriple("",
                        (char) (KeyProviderOne.getKey() ^ 0x1e0ffe65),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f62b5),
                        (char) (KeyProviderFour.getKey() ^ 0x7b87bd1f)))
                        .getMethod(StringDecoder.decodePair("",
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f62b7),
                        (char) (KeyProviderTwo.getKey() ^ 0x7f2f6293)));
                Object expectedValue;
                try {
                    expectedValue = expectedGetter.invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                predicateExpected = (Integer) expectedValue;
            }
            builder.append(contextTag);
            char separatorChar0 = (char) (KeyProviderFour.getKey() ^ 0x7b87bda4);
            char separatorChar1 = (char) (KeyProviderThree.getKey() ^ 0xce25952b);
            builder.append(StringDecoder.decodeTriple("", separatorChar0, separatorChar1,
                    (char) (KeyProviderThree.getKey() ^ 0xce2595ee)));
            // The long is appended in decimal between the separator and the suffix, so 250 appears
            // as the digits 250.
            builder.append(elapsedTimeMillis);
            builder.append(StringDecoder.decodePair("",
                    (char) (KeyProviderOne.getKey() ^ 0x1e0ffe75),
                    (char) (KeyProviderThree.getKey() ^ 0xce2595eb)));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable, checked or
        // not, is thrown unchanged. At call sites T is inferred as RuntimeException, which lets
        // methods without a throws clause pass checked exceptions on. The return type exists only
        // so callers can write throw rethrow(t).
        throw (T) thrown;
    }
}
