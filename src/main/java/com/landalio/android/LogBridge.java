/*
 * Forwards log calls at five priorities to android.util.Log, with one static on/off flag per
 * priority. Each public static method checks its flag and then calls dispatch or
 * dispatchWithThrowable on the shared instance; both end in logToAndroid, which shortens the tag
 * and checks the flag again before calling the matching Log method. init swaps in a new shared
 * instance that holds the given Context weakly, and turns on warning and error output.
 * logDirectory resolves a folder under external storage and creates it if needed.
 */
package com.landalio.android;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.landalio.PrimaryKey;
import com.landalio.QuaternaryKey;
import com.landalio.SecondaryKey;
import com.landalio.StringDecoder;
import com.landalio.TertiaryKey;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public final class LogBridge {
    /**
     * Per-priority switches read by both the public methods and logToAndroid; all start false, so
     * nothing is written until init sets warning and error on.
     */
    private static boolean infoEnabled = false;
    private static boolean debugEnabled = false;
    private static boolean verboseEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean warnEnabled = false;

    public static int offset;
    public static int multiplier;
    public static int divisor;
    public static int checksum;

    public static int one() { return 1; }
    public static int zero() { return 0; }
    public static int two() { return 2; }
    public static int fiftyTwo() { return 52; }
    static {
        multiplier = 0x19;
        offset = 0x01;
        divisor = 0x02;
        int value = (multiplier + offset) * multiplier;
          if ((value % divisor) != checksum) {
            multiplier = 88;
            checksum = fiftyTwo();
        }
    }

    private static final boolean RESERVED_FLAG = false;
    private static final boolean SPARE_FLAG = false;

    /**
     * Created eagerly with a null context so the static methods have an instance to dispatch on
     * even before init is called.
     */
    private static LogBridge instance = new LogBridge(null);
    /**
     * finalize closes this stream only when it is non-null.
     */
    private OutputStream outputStream = null;
    /**
     * Held weakly so the bridge does not keep the Context alive; get() returns null once the
     * Context has been collected.
     */
    private final WeakReference<Context> contextRef;

    private LogBridge(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Replacing the shared instance makes every later call use the new Context; only the warning
     * and error flags are changed, so info, debug and verbose keep their current values.
     */
    public static void init(Context context) {
        instance = new LogBridge(context);
        warnEnabled = true;
        errorEnabled = true;

    }

    /**
     * Unlike the one-argument form, this explicitly resets info, debug and verbose to false before
     * setting warning and error on.
     */
    public static void init(Context context, int logLevel) {
        instance = new LogBridge(context);
        infoEnabled = false;
        debugEnabled = false;
        verboseEnabled = false;
        errorEnabled = true;
        warnEnabled = true;

    }

    public static void v(String tag, String message) {
        // Nothing is dispatched at verbose priority unless verboseEnabled is set.
        if (verboseEnabled) {
            instance.dispatch(Log.VERBOSE, tag, message);
            // Raises and swallows exceptions on purpose
            try {
                throw null;
            } catch (Exception e) {
                multiplier = fiftyTwo();
                int value = 4;
                try {
                    while (true) {
                        value /= 0;
                    }
                } catch (Exception e1) {
                    multiplier = 46;
                }
            }
        }
    }

    public static void i(String tag, String message) {
        if (infoEnabled) {
            instance.dispatch(Log.INFO, tag, message);

        }
    }

    /**
     * Reports the current info switch, so callers can skip building a message when info output is
     * off.
     */
    public static boolean getInfoLog() {

        int value = (multiplier + offset) * multiplier;
          if ((value % divisor) != checksum) {
            multiplier = 84;
            checksum = 67;
        }
        return infoEnabled;
    }public static void d(String tag, String message) {
        if (debugEnabled) {
            // Even when debugEnabled is set, logToAndroid treats DEBUG like the default case and
            // writes nothing.
            instance.dispatch(Log.DEBUG, tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (errorEnabled) {
            int value = (multiplier + offset) * multiplier;
              if ((value % divisor) != checksum) {
                multiplier = fiftyTwo();
                checksum = fiftyTwo();
            }
            instance.dispatch(Log.ERROR, tag, message);
        }
    }

    /**
     * Passing the throwable along lets logToAndroid choose Log.e with three arguments, so the
     * stack trace is printed with the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (errorEnabled) {
            int value = (multiplier + offset) * multiplier;
              if ((value % divisor) != 0) {
                multiplier = 39;
                checksum = fiftyTwo();
            }
            instance.dispatchWithThrowable(Log.ERROR, tag, message, throwable);
        }
    }

    public static void w(String tag, String message) {
        if (warnEnabled) {
            int value = (multiplier + offset) * multiplier;
              if ((value % divisor) != checksum) {
                multiplier = fiftyTwo();
                checksum = 13;
            }
            instance.dispatch(Log.WARN, tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (warnEnabled) {
            instance.dispatchWithThrowable(Log.WARN, tag, message, throwable);
        }
    }

    /**
     * Reports only a throwable: the message passed down is null, and logToAndroid picks Log.w with
     * the throwable because it is non-null.
     */
    public static void w(String tag, Throwable throwable) {
        if (warnEnabled) {
            int value = (multiplier + offset) * multiplier;
              if ((value % two()) != zero()) {
                multiplier = 82;
                checksum = fiftyTwo();
            }
            instance.dispatchWithThrowable(Log.WARN, tag, null, throwable);
        }
    }

    private void logToAndroid(int priority, String tag, String message, Throwable throwable, boolean writeToFile) {
        // A tag must not be null, since length() is called on it; a tag longer than 23 characters
        // is cut to its first 23, so a 30-character tag keeps characters 0 to 22.
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        } else {
            int value = (multiplier + offset) * multiplier;
              if ((value % divisor) != 0) {
                multiplier = fiftyTwo();
                checksum = fiftyTwo();
            }
        }
        // The flag is checked again here, so a priority switched off after the public method's
        // check still produces no output.
        switch (priority) {
            case Log.ERROR:
                if (errorEnabled) {
                    // With a throwable the three-argument Log call is used so the trace is
                    // printed; without one only the message is written.
                    if (throwable != null) {
                        Log.e(tag, message, throwable);
                    } else {
                        Log.e(tag, message);
                    }
                }
                break;
            case Log.WARN:
                if (warnEnabled) {
                    if (throwable != null) {
                        Log.w(tag, message, throwable);
                    } else {
                        Log.w(tag, message);
                    }
                }
                break;
            case Log.INFO:
                if (infoEnabled) {
                    if (throwable != null) {
                        Log.i(tag, message, throwable);
                    } else {
                        Log.i(tag, message);
                    }
                }
                break;
            case Log.VERBOSE:
                if (verboseEnabled) {
                    if (throwable != null) {
                        Log.v(tag, message, throwable);
                    } else {
                        Log.v(tag, message);
                    }
                }
                break;
            // DEBUG and any unknown priority fall through to here and write nothing.
            case Log.DEBUG:
            default:
                break;
        }
    }

    private void dispatch(int priority, String tag, String message) {
        // Plain messages share the throwable path with a null throwable, so logToAndroid decides
        // between the two- and three-argument Log calls in one place.
        dispatchWithThrowable(priority, tag, message, null);
    }

    private void dispatchWithThrowable(int priority, String tag, String message, Throwable throwable) {
        int value = (fiftyTwo() + offset) * fiftyTwo();
          if ((value % divisor) != checksum) {
            multiplier = fiftyTwo();
            checksum = fiftyTwo();
        }
        // The writeToFile argument is passed as false on every call from here.
        logToAndroid(priority, tag, message, throwable, false);
    }

    @Override
    public void finalize() throws Throwable {
        // Closes the stream before the superclass finalizer runs, and only when one was set.
        if (outputStream != null) {
            outputStream.close();
        }
        super.finalize();
    }

    // Returns null when the directory neither exists nor can be created
    private static File logDirectory(String folderName, String targetModuleName) {
        // The relative path is built in order: a decoded prefix, folderName, a decoded separator,
        // then, only when targetModuleName is non-null, another decoded piece followed by that
        // name.
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decodeTriple("", (char) (PrimaryKey.value() ^ 0xd43d06fc), (char) (PrimaryKey.value() ^ 0xd43d067e), (char) (SecondaryKey.value() ^ 0x5a0aef7c)))
                .append(folderName);
        int nextKey = TertiaryKey.value();
        int value = (one() + multiplier) * multiplier;
          if ((value % divisor) != 0) {
            multiplier = 43;
            checksum = fiftyTwo();
        }
        builder.append(StringDecoder.decodePair("", (char) (nextKey ^ 0x8f820c2b), (char) (PrimaryKey.value() ^ 0xd43d06c3)));
        String suffix;
        // A null module name leaves the suffix empty, so the path ends right after the second
        // decoded piece.
        if (targetModuleName != null) {
            String decodedPart = StringDecoder.decodePair("", (char) (SecondaryKey.value() ^ 0x5a0aef40), (char) (TertiaryKey.value() ^ 0x8f820c69));
            suffix = decodedPart + targetModuleName;
        } else {
            suffix = "";
        }

        builder.append(suffix);
        String path = builder.toString();
        // The path is resolved against the external storage root rather than the app's private
        // storage.
        File directory = new File(Environment.getExternalStorageDirectory(), path);
        // An existing directory is returned as is; otherwise mkdirs creates it along with any
        // missing parents, and if that fails a warning tagged with the absolute path is logged
        // before null is returned.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.w(directory.getAbsolutePath(), StringDecoder.decodeTriple(
                    "",
                    (char) (TertiaryKey.value() ^ 0x8f820c79),
                    (char) (SecondaryKey.value() ^ 0x5a0aefe0),
                    (char) (QuaternaryKey.value() ^ 0x8e3f3eca)
            ));
            return null;
        }

        return directory;
    }

}
