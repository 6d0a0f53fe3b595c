/*
 * Tests the bundle download manager against a local MockWebServer that serves a JSON config and a
 * zip holding a config.json and the bundle file. A run starts a download from the config URL and
 * pumps the Robolectric main looper until a final callback arrives (success, error, cancel or
 * end), recording each callback name in order. The dispatcher reads md5, configJson and throttle
 * on every request, so tests change them between runs to force a checksum failure, gray rollout or
 * a slow body. A last test seeds cached versions on disk to check which one is picked.
 */
package app.download

import android.os.Looper
import app.bundle.FileUtils
import config.AnalyticsConfig
import download.api.DownloadCallback
import download.api.DownloadTask
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class BundleDownloadManagerTest {
    private val server = MockWebServer()
    private val bundle = "bundle-code".toByteArray()
    /**
     * MD5 written into the zip's config.json; a test overwrites it so that the bundle no longer
     * matches.
     */
    private var md5 = md5(bundle)
    private var configJson = ""
    private var throttle = false
    private val ctx get() = RuntimeEnvironment.getApplication()

    private class Recorder : DownloadCallback() {
        val events = mutableListOf<String>()
        var path: String? = null
        var error: Throwable? = null
        var done = false
        override fun onGrayStatus(task: DownloadTask, isGray: Boolean) { events += "gray:$isGray" }
        override fun onDownloadStart(task: DownloadTask) { events += "start" }
        override fun onRetry(task: DownloadTask, retryCount: Int) { synchronized(events) { events += "retry" } }
        override fun onSuccess(task: DownloadTask, filePath: String) { path = filePath; events += "success"; done = true }
        override fun onError(task: DownloadTask?, error: Throwable?) { this.error = error; events += "error"; done = true }
        override fun onCancel(task: DownloadTask) { events += "cancel"; done = true }
        override fun onEnd(task: DownloadTask) { events += "end"; done = true }
    }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/cfg.json" -> MockResponse().setBody(configJson)
                "/res/pay/prod/1.2.0.zip" -> MockResponse().setBody(Buffer().write(zip())).also {
                    // With throttle on, the body is sent 64 bytes every 200 ms, so the download is
                    // still running when the cancel test reacts to start.
                    if (throttle) it.throttleBody(64, 200, TimeUnit.MILLISECONDS)
                }
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Binds to loopback on a free port; config runs only after this because resPath is built
        // from the server URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        config(isGray = 0)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun config(isGray: Int) {
        // The only zip path served is /res/pay/prod/1.2.0.zip, that is resPath, sdkName, env and
        // version, so a successful run shows the manager builds that URL. blackList names dev-1,
        // the same device id manager() passes in.
        configJson = """{"env":"prod","version":"1.2.0","sdkName":"pay","resPath":"${server.url("/res")}",
            "isGray":$isGray,"blackList":"dev-1"}"""
    }

    private fun zip(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("config.json"))
            z.write("""{"version":"1.2.0","bundleFile":"pay.android.bundle","bundleFileMd5":"$md5"}""".toByteArray())
            z.putNextEntry(ZipEntry("pay.android.bundle"))
            z.write(bundle + ByteArray(if (throttle) 4096 else 0))
        }
        return out.toByteArray()
    }

    private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

    /**
     * mode is passed through AnalyticsConfig; the checksum failure test uses mode 2 and expects
     * two retries.
     */
    private fun manager(mode: Int = 0) = BundleDownloadManager().apply {
        init(ctx, AnalyticsConfig.builder().setModuleName("pay").setDeviceId("dev-1").setMode(mode).build())
    }

    private fun run(manager: BundleDownloadManager, onStart: () -> Unit = {}): Recorder {
        val cb = Recorder()
        manager.startDownload(server.url("/cfg.json").toString(), cb)
        // Polls for up to 10 s, idling the main looper each round so callbacks posted there run;
        // onStart fires once, right after start is first seen.
        val deadline = System.currentTimeMillis() + 10_000
        var started = false
        while (!cb.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!started && "start" in cb.events) { started = true; onStart() }
            Thread.sleep(10)
        }
        assertTrue("no final callback: ${cb.events}", cb.done)
        return cb
    }

    @Test
    fun downloadsVerifiesAndThenEndsWhenTheBundleIsCurrent() {
        val manager = manager()
        val first = run(manager)
        assertEquals(listOf("start", "success"), first.events)
        // The bundle is unpacked into a directory ending in hotupdate/pay/1.2.0, built from module
        // name and version.
        assertTrue(first.path!!.endsWith("/hotupdate/pay/1.2.0"))
        assertTrue(File(first.path, "pay.android.bundle").readBytes().contentEquals(bundle))
        assertEquals("1.2.0", manager.cachedBundle!!.version)
        // A second run with version 1.2.0 already cached reports only end, without starting a
        // download.
        assertEquals(listOf("end"), run(manager).events)
    }

    @Test
    fun failurePaths() {
        // A checksum that differs from the bundle's MD5 makes each attempt fail verification; with
        // mode 2 the test expects two retries and then a final error.
        md5 = "0".repeat(32)
        val wrongMd5 = run(manager(mode = 2))
        assertEquals(2, wrongMd5.events.count { it == "retry" })
        assertEquals("error", wrongMd5.events.last())

        md5 = md5(bundle)
        // isGray 1 with the manager's own device id in blackList is expected to report gray:false
        // and then end, without downloading.
        config(isGray = 1)
        assertEquals(listOf("gray:false", "end"), run(manager()).events)

        config(isGray = 0)
        throttle = true
        val manager = manager()
        // clearDownloads is called as soon as start is seen, while the throttled body is still
        // arriving, and the last callback must be cancel.
        assertEquals("cancel", run(manager) { manager.clearDownloads() }.events.last())

        val notInit = Recorder()
        // A manager that was never initialised reports an error with the message not init instead
        // of downloading.
        BundleDownloadManager().startDownload(server.url("/cfg.json").toString(), notInit)
        assertEquals("not init", notInit.error!!.message)
    }

    @Test
    fun newestValidVersionIsFoundAndCleared() {
        val dir = FileUtils.getBundleDir(ctx, "pay")
        // As strings 1.10.0 sorts before 1.2.0 because the character 1 comes before 2, so picking
        // 1.10.0 shows versions are compared part by part as numbers.
        for (v in listOf("1.2.0", "1.10.0")) {
            File(dir, v).mkdirs()
            File(dir, "$v/pay.android.bundle").writeBytes(bundle)
            File(dir, "$v/config.json").writeText("""{"bundleFile":"pay.android.bundle","bundleFileMd5":"$md5"}""")
        }
        val manager = manager()
        assertEquals("1.10.0", manager.getBundlePath(true)!!.version)
        // Overwriting the newer bundle breaks its MD5 check, so the lookup falls back to 1.2.0.
        File(dir, "1.10.0/pay.android.bundle").writeText("corrupt")
        assertEquals("1.2.0", manager.getBundlePath(true)!!.version)
        // clearBundle returns true and removes the whole module directory, not just one version.
        assertTrue(manager.clearBundle("pay"))
        assertFalse(dir.exists())
    }
}
