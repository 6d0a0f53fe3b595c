/*
 * Writes a crash record the way a previous process would leave it, starts the launcher activity,
 * and checks that the record goes out as an app_crash event and the file is removed. It then calls
 * the uncaught-exception handler installed during that start, which must write a new record and
 * pass the throwable on to the handler that was in place before.
 */
package com.fenrevel.onedata.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A crash recorded by the last process is reported at the app's start; the handler installed there records the next. */
@RunWith(RobolectricTestRunner.class)
public class OneDataCrashTest {
    private OneDataTestServer server;
    /**
     * The default handler is process-wide, so it is saved here and put back in restore.
     */
    private Thread.UncaughtExceptionHandler before;

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        if (server != null) server.close();
    }

    @Test
    public void pendingCrashIsReportedAndNextOneRecorded() throws Exception {
        OneDataTestServer.setUpHost();
        server = new OneDataTestServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("OneAnalyticsServerDomain", server.url());
        File record = new File(app.getFilesDir(), "AnalyticsCrashRecord.log");
        // First line: JSON with the user and session ids; second line: pipe-separated fields, two
        // numbers, the kind, the exception class, then the message and a stack trace.
        Files.write(record.toPath(), ("{\"user_id\":\"u9\",\"session_id\":\"s9\"}\n"
                + "1700000000000|1700000000500|exception|java.lang.IllegalStateException|java.lang.IllegalStateException: boom\n\tat X.y(X.java:1)")
                .getBytes(StandardCharsets.UTF_8));
        before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // Replaced before the start so the SDK's handler chains to this lambda, which collects the
        // throwable instead of ending the test process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));

        Robolectric.buildActivity(AppActivity.class).setup();
        JSONObject crash = server.awaitEventTicking("app_crash", 10000);
        assertNotNull(crash);
        assertEquals("exit", crash.getString("event_type"));
        // crash_reason comes from the record's class-name field, not from the message.
        assertEquals("java.lang.IllegalStateException", crash.getJSONObject("attr").getString("crash_reason"));
        assertFalse(record.exists());

        IllegalStateException next = new IllegalStateException("next");
        // Calls the installed handler directly on this thread; nothing is actually thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), next);
        assertTrue(record.exists());
        String written = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
        // Everything after the first newline is the crash line, which must carry the kind and
        // class between pipes.
        assertTrue(written, written.split("\n", 2)[1].contains("|exception|java.lang.IllegalStateException|"));
        // The same throwable reached the previous handler exactly once.
        assertEquals(List.of(next), passedOn);
    }
}
