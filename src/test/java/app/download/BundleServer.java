package app.download;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * For the start's calls file: a bundle server on 127.0.0.1 that answers a .zip path with a bundle zip
 * (config.json with the bundle's md5, and {@code <sdk>.android.bundle}) and every other path with a
 * config naming version 1.2.0 under its /res, printing each request.
 */
public final class BundleServer {
    private BundleServer() {
    }

    /** Starts the server for this sdk name and points the static String setting "class.field" at it. */
    public static String start(String sdkName, String setting) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] bundle = ("// " + sdkName + " bundle 1.2.0").getBytes(StandardCharsets.UTF_8);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bundle)));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"version\":\"1.2.0\",\"bundleFile\":\"" + sdkName + ".android.bundle\",\"bundleFileMd5\":\""
                    + md5 + "\"}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(sdkName + ".android.bundle"));
            out.write(bundle);
        }
        byte[] config = ("{\"env\":\"prod\",\"version\":\"1.2.0\",\"sdkName\":\"" + sdkName + "\",\"resPath\":\"" + base
                + "/res\",\"isGray\":0}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println("[bundle server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] answer = path.endsWith(".zip") ? zip.toByteArray() : config;
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        int dot = setting.lastIndexOf('.');
        Class.forName(setting.substring(0, dot)).getField(setting.substring(dot + 1)).set(null, base + "/");
        return base;
    }
}
