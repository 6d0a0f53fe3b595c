/*
 * Saves an uncaught Java exception to a file in the app's files directory, and later turns that
 * file into an app_crash event. initExceptionHandler on the singleton installs
 * JavaExceptionHandler as the default uncaught-exception handler. When a thread dies, that handler
 * writes a snapshot line plus a pipe-separated record line, then hands the exception to the
 * previous handler or kills the process. The static readPendingCrashEvent reads the file, deletes
 * it and rebuilds a DataDescription from it. Writer and reader share only the file name and the
 * two separators, so their formats must change together.
 */
package com.fenrevel.onedata.android.crash;

import static com.fenrevel.onedata.android.constant.ODConstantsPrivate.APP_CRASH_EVENT_NAME;
import static com.fenrevel.onedata.android.constant.ODConstantsPrivate.APP_END_EVENT_TYPE;
import static com.fenrevel.onedata.android.constant.ODConstantsPrivate.CRASH_DETAIL_KEY;
import static com.fenrevel.onedata.android.constant.ODConstantsPrivate.CRASH_REASON_KEY;
import static com.fenrevel.onedata.android.constant.ODConstantsPrivate.CRASH_TYPE_KEY;
import static com.fenrevel.onedata.android.constant.ODConstantsPrivate.TAG;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;
import com.fenrevel.onedata.android.constant.ODConfigPrivate;
import com.fenrevel.onedata.android.data.DataDescription;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance holds only the application context and the install flag. The reading and parsing
 * helpers are static, so readPendingCrashEvent can run without an instance.
 */
public class ODExceptionHandler {

    /**
     * 崩溃类型：Java / Kotlin 未捕获异常。
     */
    private static final String CRASH_TYPE_EXCEPTION = "exception";

    /**
     * 本文件记录内部使用的分隔符（公参快照一行 + 一行现场记录）。
     */
    private static final String SNAPSHOT_LINE_SEPARATOR = "\n";

    /**
     * Only the first four occurrences are used as split points, so a stack trace that contains
     * this character stays whole in crash_detail.
     */
    private static final String FIELD_SEPARATOR = "|";

    /**
     * 崩溃现场记录文件名（位于 ctx.filesDir 根目录）。
     */
    private static final String CRASH_RECORD_FILE_NAME = "AnalyticsCrashRecord.log";

    /**
     * Created lazily by getInstance and never cleared, so the Context passed on any later call is
     * ignored.
     */
    private static ODExceptionHandler sInstance;

    // ==================== 核心字段 ====================

    private final Context mContext;

    /**
     * Read and set only inside the synchronized initExceptionHandler, so a second call does not
     * install a second handler that would chain to the first.
     */
    private boolean mIsInit;

    // ==================== 构造与单例 ====================

    private ODExceptionHandler(Context ctx) {
        // Stores the application context rather than the caller's context, so the singleton does
        // not keep an Activity alive.
        mContext = ctx.getApplicationContext();
    }

    public static ODExceptionHandler getInstance(Context ctx) {
        if (sInstance == null) {
            // Before an instance exists, a null context returns null instead of throwing, so
            // callers must check the result.
            if (ctx == null) {
                return null;
            }

            // The null check is repeated under the lock, so two threads racing on first use create
            // only one instance.
            synchronized (JavaExceptionHandler.class) {
                if (sInstance == null) {
                    sInstance = new ODExceptionHandler(ctx);
                }
            }
        }
        return sInstance;
    }

    // ==================== 安装入口 ====================

    public synchronized void initExceptionHandler() {
        if (!mIsInit) {
            // The constructor itself records the current default handler and installs the new one,
            // so no reference needs to be kept. If the files directory is null, crashes are passed
            // on without being recorded.
            new JavaExceptionHandler(crashRecordFile(mContext));
        }

        mIsInit = true;
    }

    // ==================== 启动补报入口 ====================

    /**
     * 启动补报入口：读后即删。
     *
     * <p> 流程：读记录 -> 删除记录文件 -> 仅在开关开启且解析得到事件时返回构建好的 {@link DataDescription}，
     *
     * <p> 开关关闭也必须删除记录，避免下一次开启开关时把旧崩溃一次性补报；
     *
     * <p> 无记录或解析失败返回 null。
     */
    public static DataDescription readPendingCrashEvent(Context context) {
        File file = crashRecordFile(context);
        // A null files directory or a missing file both mean there is nothing to report.
        if (file == null || !file.exists()) {
            return null;
        }

        // 开关开启时，读取现场记录
        String record = null;
        // The switch is checked before the file is deleted, so the file is read only when the
        // event would actually be used.
        boolean openCrash = AutoTrackEvent.hasValue(ODConfigPrivate.getAutoTrackEvent(), AutoTrackEvent.APP_CRASH);
        if (openCrash) {
            record = readRecord(file);
        }

        // 读后即删：任何路径都删除记录
        if (!file.delete()) {
            // A failed delete is only logged, so the same record can be read again on a later
            // call.
            ODLog.w(TAG, "[崩溃补报] 记录文件删除失败");
        }

        // 开关开启才继续构建读取事件
        if (!openCrash) {
            ODLog.d(TAG, "[崩溃补报] app_crash 开关未开启，只清理记录文件");
            return null;
        }

        // Covers both a failed read, which gives null, and an empty file.
        if (TextUtils.isEmpty(record)) {
            return null;
        }

        DataDescription description = eventFromRecord(record);
        if (description == null) {
            ODLog.e(TAG, "[崩溃补报] 记录格式不符合预期或事件构建失败，已丢弃");
        }
        return description;
    }

    private static File crashRecordFile(Context ctx) {
        File filesDir = ctx.getFilesDir();
        // The writer and the reader both derive the path here. A null files directory makes both
        // of them skip their work.
        return filesDir == null ? null : new File(filesDir, CRASH_RECORD_FILE_NAME);
    }

    private static String readRecord(File file) {
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // Collects all the bytes first and decodes once at the end, so a multi-byte UTF-8
            // character split across 1024-byte chunks is not broken.
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any read error becomes null, which readPendingCrashEvent treats the same as an empty
            // record.
            ODLog.w(TAG, "[崩溃补报] 读取记录失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 将现场记录（首行公参快照 JSON + 次行 5 字段）构建为 {@link DataDescription}。
     * 首行交给 {@link DataDescription#commonSnapshot(JSONObject)}。
     * 解析失败返回 null。
     */
    private static DataDescription eventFromRecord(String record) {
        // 首行：公参快照 JSON
        int li = record.indexOf(SNAPSHOT_LINE_SEPARATOR);
        // With no newline there is no snapshot/record split, so the record is dropped.
        if (li < 0) {
            return null;
        }

        // A malformed first line only makes the snapshot null; the event is still built from the
        // body.
        JSONObject snapshot = snapshotFromLine(record.substring(0, li));
        // The body keeps every later newline, including those inside the stack trace.
        String body = record.substring(li + 1);
        int[] pipes = new int[4];
        int from = 0;
        // Example: for the body "1000|2000|exception|Foo|trace" the pipes fall at 4, 9, 19 and 23.
        // That gives device time 1000, server time 2000, type "exception", reason "Foo" and detail
        // "trace".
        for (int i = 0; i < 4; i++) {
            pipes[i] = body.indexOf(FIELD_SEPARATOR, from);
            if (pipes[i] < 0) {
                // Fewer than four pipes means the line is not in the writer's format.
                return null;
            }
            from = pipes[i] + 1;
        }

        try {
            // A non-numeric time field throws NumberFormatException, which is caught below. A
            // server time of 0 means the writer had no calibration.
            long deviceTime = Long.parseLong(body.substring(0, pipes[0]));
            long serverTime = Long.parseLong(body.substring(pipes[0] + 1, pipes[1]));
            String crashType = body.substring(pipes[1] + 1, pipes[2]);
            String crashReason = body.substring(pipes[2] + 1, pipes[3]);
            String crashDetail = body.substring(pipes[3] + 1);

            JSONObject params = new JSONObject();
            params.put(CRASH_TYPE_KEY, crashType);
            params.put(CRASH_REASON_KEY, crashReason);
            params.put(CRASH_DETAIL_KEY, crashDetail);

            ODLog.d(TAG, "[崩溃补报] " + crashType + " / " + crashReason
                    + ", device_time=" + deviceTime + ", server_time=" + serverTime);

            // immediately + sdkAutoTrack：补报走立发通道
            return DataDescription.builder(APP_CRASH_EVENT_NAME, APP_END_EVENT_TYPE)
                    .params(params)
                    .immediately(true)
                    .sdkAutoTrack(true)
                    .eventTime(deviceTime, serverTime)
                    .commonSnapshot(snapshot)
                    .build();
        } catch (NumberFormatException | JSONException e) {
            // Number and JSON errors both give null, which the caller logs as a discarded record.
            return null;
        }
    }

    /**
     * 解析记录首行的公参快照 JSON。
     */
    private static JSONObject snapshotFromLine(String line) {
        try {
            return new JSONObject(line);
        } catch (JSONException e) {
            ODLog.w(TAG, "[崩溃补报] 公参快照解析失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * Java / Kotlin 未捕获异常处理器。
     *
     * <p> 落盘记录含「设备时间、服务器时间、异常类型、异常类名、现场轨迹」，下一次启动由补报入口读出并转发。
     */
    private static class JavaExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * 现场记录落盘文件
         */
        private final File mRecordFile;

        /**
         * 原先的异常拦截器
         */
        private final Thread.UncaughtExceptionHandler mPreviousExceptionHandler;

        /**
         * 本进程是否已写入过现场记录，避免一次崩溃落多份
         */
        private final AtomicBoolean mCrashRecorded = new AtomicBoolean(false);

        /**
         * 限制记录的最长长度，防止写入内容过大
         */
        private static final int CRASH_RECORD_MAX_LENGTH = 2048;

        JavaExceptionHandler(File recordFile) {
            mRecordFile = recordFile;
            // The previous handler must be read before it is replaced; otherwise this handler
            // would become its own predecessor and call itself recursively.
            mPreviousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        /**
         * server_time 由校准链推算（{@code 启动校准锚点服务器时间 + 单调钟增量}）。
         *
         * <p> 未完成首次校准返回 0。
         */
        private static long calibratedServerTimeNow() {
            // The result is the anchor's server time plus the elapsedRealtime delta. Example:
            // anchor server time 5000 at mono 100, with elapsedRealtime now 350, gives 5000 + 250
            // = 5250.
            ODCalibratedTime calibrateTime = ODConfigPrivate.getInstance().getCalibrateTime();

            if (calibrateTime != null && calibrateTime.getIsCalibrate()) {
                long monotonicDelta = SystemClock.elapsedRealtime() - calibrateTime.getStartSystemMono();
                // A negative delta is rejected and falls through to 0, the same value returned
                // when there is no calibration.
                if (monotonicDelta >= 0) {
                    return calibrateTime.getStartServerTime() + monotonicDelta;
                }
            }

            return 0L;
        }

        /**
         * 将异常现场落盘保存
         */
        private void dumpExceptionRecord(Throwable e) {
            // The file is null when the files directory was unavailable at install time.
            if (mRecordFile == null) {
                return;
            }

            // Wall-clock milliseconds, taken before any file work.
            long deviceTime = System.currentTimeMillis();
            // Opening without append replaces any earlier record that was never reported, so the
            // file holds at most one crash.
            try (FileOutputStream fos = new FileOutputStream(mRecordFile)) {
                long serverTime = calibratedServerTimeNow();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // Renders the full trace, including causes, into a string that becomes
                // crash_detail.
                e.printStackTrace(pw);
                pw.close();

                String crashReason = e.getClass().getName();

                String record = deviceTime + FIELD_SEPARATOR
                        + serverTime + FIELD_SEPARATOR
                        + CRASH_TYPE_EXCEPTION + FIELD_SEPARATOR
                        + crashReason + FIELD_SEPARATOR
                        + sw;

                // 堆栈过长截断
                if (record.length() > CRASH_RECORD_MAX_LENGTH) {
                    // Keeps the first 2048 characters. The time, type and reason fields come
                    // first, so usually only the trace is cut. The snapshot line is added
                    // afterwards and does not count toward the limit.
                    record = record.substring(0, CRASH_RECORD_MAX_LENGTH);
                }

                // The snapshot JSON must stay on one line, because the reader splits the file at
                // the first newline.
                String snapshot = ODPresetCommonProperties.collectSnapshotProperties().toString() + SNAPSHOT_LINE_SEPARATOR + record;
                fos.write(snapshot.getBytes(StandardCharsets.UTF_8));
            } catch (Throwable ioError) {
                // Catches Throwable, so a failure while writing never stops the hand-off to the
                // previous handler.
                ODLog.w(TAG, "崩溃现场落盘失败: " + ioError.getMessage());
            }
        }


        private void killProcessAndExit() {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            //落盘记录异常信息
            if (mCrashRecorded.compareAndSet(false, true)) {
                // Only the first uncaught exception in the process is written, so a second thread
                // dying afterwards cannot overwrite the record.
                dumpExceptionRecord(e);
            }

            // 交还原处理器，保留系统崩溃弹窗/默认行为
            if (mPreviousExceptionHandler != null) {
                // When a previous handler exists, it decides how the process ends; this handler
                // does not kill the process itself in that case.
                mPreviousExceptionHandler.uncaughtException(t, e);
            } else {
                // 没有原始的异常拦截器则直接关闭进程
                killProcessAndExit();
            }
        }
    }
}
