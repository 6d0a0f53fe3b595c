package co.fenrevel.mtp.bubble.officialweb;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Static calls the start's calls file can make besides the game's own: a server on 127.0.0.1 for the
 * host settings, a file to hand to a call, and a call the page's JS makes.
 */
public final class StartTools {
    private static HttpServer server;
    private static volatile int status;
    private static volatile byte[] answer;

    private StartTools() {
    }

    /** Answers every request on 127.0.0.1 with this status and body, printing each one; gives the base URL. */
    public static synchronized String serve(int code, String body) throws Exception {
        status = code;
        answer = body.getBytes(StandardCharsets.UTF_8);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] in = exchange.getRequestBody().readAllBytes();
                System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + in.length + " bytes)");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets a static String setting, named "class.field", to the local server's URL plus path. */
    public static String pointAt(String setting, String path) throws Exception {
        int dot = setting.lastIndexOf('.');
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Class.forName(setting.substring(0, dot)).getField(setting.substring(dot + 1)).set(null, url);
        return url;
    }

    /** Writes a file under target/start-files and gives its path. */
    public static String writeFile(String name, String text) throws Exception {
        File file = new File("target/start-files", name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Plays the page's JS: calls a @ReactMethod, with one String argument, of the native module of that class
     * that a shown React Native root view's host built.
     */
    public static Object jsCall(String moduleClass, String method, String argument) throws Exception {
        Class<?> cls = Class.forName(moduleClass);
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (Object root : new java.util.ArrayList<>((java.util.List<?>) views.get(global))) {
            com.facebook.react.bridge.NativeModule module = moduleIn((android.view.View) root, cls);
            if (module != null) {
                return cls.getMethod(method, String.class).invoke(module, argument);
            }
        }
        throw new IllegalStateException("no shown React Native view has a " + moduleClass);
    }

    @SuppressWarnings("unchecked")
    private static com.facebook.react.bridge.NativeModule moduleIn(android.view.View view, Class<?> cls) {
        if (view instanceof com.facebook.react.ReactRootView) {
            com.facebook.react.ReactInstanceManager manager = ((com.facebook.react.ReactRootView) view).getReactInstanceManager();
            if (manager != null && manager.getCurrentReactContext() != null) {
                return manager.getCurrentReactContext().getNativeModule((Class<com.facebook.react.bridge.NativeModule>) cls);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                com.facebook.react.bridge.NativeModule module = moduleIn(group.getChildAt(i), cls);
                if (module != null) {
                    return module;
                }
            }
        }
        return null;
    }
}
