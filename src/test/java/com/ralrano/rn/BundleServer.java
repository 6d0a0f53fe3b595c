package com.ralrano.rn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A bundle host on 127.0.0.1 for the RN SDK tests and the start's calls files: any *_config.json gets the config
 * (in the env its path names), the zip holds one bundle; each request is printed.
 */
public class BundleServer {
    public final MockWebServer server = new MockWebServer();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final CountDownLatch release = new CountDownLatch(1);
    public volatile boolean hold;
    public volatile boolean fail;
    private final String sdkName;
    private final String version;
    private final String bundleFile;

    /**
     * Also starts the test on a fresh download manager: a task of an earlier test whose result was never
     * delivered (the main looper is reset between tests) would otherwise hold one of its three slots for good.
     */
    public BundleServer(String sdkName, String version, String bundleFile) throws Exception {
        java.lang.reflect.Field shared = app.download2.DownloadManager.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        this.sdkName = sdkName;
        this.version = version;
        this.bundleFile = bundleFile;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                paths.add(path);
                System.out.println("[bundle server] " + request.getMethod() + " " + path);
                if (fail) {
                    return new MockResponse().setResponseCode(500);
                }
                if (path.endsWith("_config.json")) {
                    if (hold) {
                        release.await(20, TimeUnit.SECONDS);
                    }
                    return new MockResponse().setBody("{\"env\":\"" + path.split("/")[2] + "\",\"version\":\"" + version
                            + "\",\"sdkName\":\"" + sdkName + "\",\"resPath\":\"" + host() + "res\",\"isGray\":0}");
                }
                if (path.startsWith("/res/" + sdkName + "/") && path.endsWith("/" + version + ".zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String host() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** For the start's calls files: serves version 1.2.0 of this SDK and points the static setting "class.field" at it. */
    public static String start(String sdkName, String setting) throws Exception {
        String host = new BundleServer(sdkName, "1.2.0", sdkName + ".android.bundle").host();
        int dot = setting.lastIndexOf('.');
        Class.forName(setting.substring(0, dot)).getField(setting.substring(dot + 1)).set(null, host);
        return host;
    }

    private byte[] zip() {
        try {
            byte[] bundle = ("bundle " + sdkName + " " + version).getBytes("UTF-8");
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bundle)) {
                md5.append(String.format("%02x", b));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("config.json"));
                z.write(("{\"version\":\"" + version + "\",\"bundleFile\":\"" + bundleFile + "\",\"bundleFileMd5\":\"" + md5 + "\"}").getBytes("UTF-8"));
                z.putNextEntry(new ZipEntry(bundleFile));
                z.write(bundle);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds (background downloads may take a moment). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > 2000) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Idles the main looper until the download manager has delivered every result for this SDK (results are posted to the
     * main looper, and a test that ends before they run would leave the SDK's manager "loading").
     */
    public void awaitDownloadsDone() throws Exception {
        java.lang.reflect.Field active = app.download2.DownloadManager.class.getDeclaredField("activeTasks");
        active.setAccessible(true);
        Object manager = app.download2.DownloadManager.Companion.getInstance();
        await(() -> {
            try {
                for (Object task : ((java.util.Map<?, ?>) active.get(manager)).values()) {
                    if (((download.api.DownloadTask) task).getSdkName().equals(sdkName)) {
                        return false;
                    }
                }
                return true;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void shutdown() throws Exception {
        release.countDown();
        server.shutdown();
    }
}
