/*
 * Drives the app from start to finish in the Robolectric host. launch() resolves and sets up the
 * launcher activity and its splash. start() then feeds each line of the calls file to run(), idles
 * the main looper, and has startPending() turn recorded intents into activities. run() handles
 * keyword lines and otherwise calls a class's method by reflection, converting text arguments with
 * convert() and passing the running AppActivity to activity-typed parameters. Static fields carry
 * state from line to line: granted permissions, activities started so far, and the last intent
 * aimed at another app, which a later result line answers.
 */
package co.fenrevel.mtp.bubble.officialweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenrevel.onedata.android.OneDataTestServer;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start under Robolectric (the Android host): launches the manifest's launcher activity,
 * lets the splash run its course, then plays the game's part with the calls named in the file given
 * by -Dcalls=FILE, and writes a PNG of the top window. See README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Full permission names added by grant lines; answerPermissionRequest reports a requested name
     * as granted only when it is in this set.
     */
    private static final Set<String> granted = new HashSet<>();
    /**
     * Activities built by startPending, in start order; topActivity scans it from the end, and
     * startPending drains each one's started intents.
     */
    private static final List<Activity> started = new ArrayList<>();
    /**
     * The last permission request already answered; the shadow keeps returning its last request,
     * so this stops the same request from being answered again after later calls.
     */
    private static ShadowActivity.PermissionsRequest answered = null;
    /**
     * The last intent that no Activity class of this app could serve; a later result line delivers
     * its result to forResultFrom. Each new such intent replaces the one before.
     */
    private static Intent forResult = null;
    private static Activity forResultFrom = null;

    @Test
    public void start() throws Exception {
        OneDataTestServer.setUpHost();
        // Set up before launch, so that a rewritten OneAnalyticsServerDomain is already in the
        // meta-data when the launcher activity starts.
        OneDataTestServer tracking = trackingServer();
        AppActivity activity = launch();
        // With the property absent or empty, no lines run and the test goes straight to the clock
        // tick and the screenshot.
        String calls = System.getProperty("calls");
        if (calls != null && !calls.isEmpty()) {
            // Each line is followed by idle, to run the work it posted, and by startPending, so
            // that activities it asked for are built before the next line runs.
            for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                run(activity, line);
                idle();
                startPending(activity);
            }
        }
        // OneData's batch channel sends after 15 s: let 16 s of the clock pass, then list what the tracking server got.
        OneDataTestServer.tick(16000);
        // optString gives an empty name for an event without event_name, so such an event still
        // prints a line.
        for (OneDataTestServer.Request r : tracking.requests(OneDataTestServer.REALTIME)) {
            for (JSONObject e : r.events()) System.out.println("[tracking server] realtime " + e.optString("event_name"));
        }
        for (OneDataTestServer.Request r : tracking.requests(OneDataTestServer.BATCH)) {
            for (JSONObject e : r.events()) System.out.println("[tracking server] batch " + e.optString("event_name"));
        }
        tracking.close();
        // The screenshot goes to the newest unfinished started activity, or to the launcher
        // activity when there is none.
        File png = screenshot(topActivity(activity));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Plays OneData's tracking server on the port of the manifest's OneAnalyticsServerDomain; when that port is
     * taken, on a free one that the meta-data is pointed at.
     */
    private static OneDataTestServer trackingServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Bundle comes from the shadow's mutable package info, so a putString on it changes
        // the meta-data that the app reads afterwards.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        OneDataTestServer server;
        try {
            // The port comes from the domain's URL; a domain that names port 8080 gives a server
            // on 8080.
            server = new OneDataTestServer(Uri.parse(meta.getString("OneAnalyticsServerDomain")).getPort());
        } catch (java.net.BindException taken) {
            server = new OneDataTestServer();
            meta.putString("OneAnalyticsServerDomain", server.url());
        }
        System.out.println("[tracking server] " + server.url());
        return server;
    }

    /** Starts the launcher activity as Android does and lets the splash screen finish. */
    public static AppActivity launch() throws Exception {
        // The search is limited to this app's package, so only its own manifest's launcher
        // activities match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        // Only the first resolved launcher activity is started, even when the manifest declares
        // several.
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // setup() takes the activity through create, start and resume, as a real launch would.
        Activity launched = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup().get();
        // Running the looper lets any activity that the launcher starts during its start-up be
        // recorded.
        idle();
        // Peeking first leaves an intent that is not the splash's in the queue, where startPending
        // later picks it up.
        Intent next = shadowOf(launched).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("SplashScreenActivity")) {
            shadowOf(launched).getNextStartedActivity();
            Activity splash = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            VideoView video = find(splash.getWindow().getDecorView(), VideoView.class);
            // No decoder runs under the host: the video reports itself prepared, as the player would.
            shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
            // Advances the main looper's clock by 2 s, so work the splash posted with a delay up
            // to then runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            System.out.println("splash finished: " + splash.isFinishing());
        }
        System.out.println("started: " + launched.getClass().getName());
        // The launcher activity must be an AppActivity; any other class makes this cast throw
        // ClassCastException.
        return (AppActivity) launched;
    }

    /** Runs one line: `<class> <static method> [argument]`, or one of the user's acts (see README). */
    static void run(AppActivity activity, String line) throws Exception {
        // The line is split into at most three parts, and the third keeps its spaces: "com.x.Tools
        // ping hello there" gives rest "hello there".
        String[] parts = line.split("\\s+", 3);
        String rest = parts.length > 2 ? parts[2] : null;
        if (parts[0].equals("grant")) {
            // substring(5) drops the keyword "grant". A name without a dot gets the platform
            // prefix, so CAMERA becomes android.permission.CAMERA. Each name is both recorded and
            // granted in the shadow application.
            for (String p : line.substring(5).trim().split("\\s+")) {
                String name = p.contains(".") ? p : "android.permission." + p;
                granted.add(name);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
            }
            return;
        }
        if (parts[0].equals("press")) {
            // Compares the label with the positive, negative and neutral buttons' text in that
            // order and clicks the first match; "press" is also 5 characters.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            String label = line.substring(5).trim();
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (dialog != null && dialog.getButton(which) != null && label.contentEquals(dialog.getButton(which).getText())) {
                    dialog.getButton(which).performClick();
                    return;
                }
            }
            throw new IllegalStateException("no showing dialog has a button " + label);
        }
        if (parts[0].equals("result")) {
            // OK maps to RESULT_OK (-1) and CANCELED to RESULT_CANCELED (0); anything else is
            // parsed, so "result 5 photo" gives code 5.
            int code = parts[1].equals("OK") ? Activity.RESULT_OK : parts[1].equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(parts[1]);
            // There is no data intent when the line stops after the code or ends in photo; any
            // other rest becomes the data Uri.
            Intent data = rest == null || rest.equals("photo") ? null : new Intent().setData(Uri.parse(rest));
            if ("photo".equals(rest)) {
                // The camera or crop app writes its picture where the intent asked, through the app's Uri.
                Uri output = forResult.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    // A solid 600×600 picture, written as JPEG at quality 90, stands for what the
                    // camera took.
                    Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
                    photo.eraseColor(Color.rgb(200, 120, 40));
                    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    System.out.println("photo written to " + output);
                }
            }
            // Delivers the result to the activity that sent the outside intent, as its activity
            // result.
            shadowOf(forResultFrom).receiveResult(forResult, code, data);
            return;
        }
        if (parts[0].equals("set")) {
            // set <class> <static field> <value>: a setting, such as a host, pointed elsewhere
            String[] set = line.split("\\s+", 4);
            java.lang.reflect.Field field = Class.forName(set[1]).getDeclaredField(set[2]);
            field.setAccessible(true);
            // A null target works only for a static field.
            field.set(null, convert(set.length > 3 ? set[3] : "", field.getType()));
            System.out.println("< " + set[1] + "." + set[2] + " = " + field.get(null));
            return;
        }
        if (parts[0].equals("wait")) {
            // Real time and looper time move together: each 50 ms sleep also advances the main
            // looper 50 ms, so "wait 1000" makes about 20 rounds and other threads get real time
            // to finish.
            long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            return;
        }
        Class<?> cls = Class.forName(parts[0]);
        List<Object> args = new ArrayList<>();
        // A rest that starts with "[" is tried as a JSON array, one argument per element; if
        // parsing fails, the argument list is left empty.
        if (rest != null && rest.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(rest);
                for (int i = 0; i < array.length(); i++) {
                    args.add(array.get(i));
                }
            } catch (Exception notAnArray) {
                args.clear();
            }
        }
        // A rest that is not an array leaves no arguments, so a zero-argument overload wins if
        // there is one and the rest is dropped. A one-element array is replaced by the whole rest
        // as text: "[5]" reaches a one-parameter method as "[5]", which convert turns into a
        // JSONArray for a JSONArray parameter.
        Method method = find(cls, parts[1], activity, args.size());
        if (method == null || args.size() == 1) {
            args.clear();
            if (rest != null) {
                args.add(rest);
            }
            method = find(cls, parts[1], activity, args.size());
        }
        if (method == null) {
            throw new NoSuchMethodException(parts[0] + "." + parts[1] + " with " + args.size() + " argument(s)");
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            // Parameters that the activity is an instance of get the activity; the others take the
            // arguments in order through next.
            values[i] = types[i].isInstance(activity) ? activity : convert(args.get(next++), types[i]);
        }
        method.setAccessible(true);
        try {
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                // An instance method is called on the class's singleton, as the game reaches it.
                Method getInstance = find(cls, "getInstance", activity, 0);
                // Every parameter of getInstance is filled with the activity, because find chose a
                // getInstance whose only parameters are ones the activity fills.
                Object[] none = new Object[getInstance.getParameterCount()];
                java.util.Arrays.fill(none, activity);
                target = getInstance.invoke(null, none);
            }
            Object result = method.invoke(target, values);
            System.out.println("< " + (method.getReturnType() == void.class ? "(void)" : String.valueOf(result)));
        } catch (InvocationTargetException e) {
            System.out.println("< threw " + e.getCause());
        }
        // Answers any new permission request the call made.
        answerPermissionRequest(activity);
    }

    /** A method of that name whose parameters, less those the running activity fills, number n. */
    private static Method find(Class<?> cls, String name, AppActivity activity, int n) {
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            // Counts only the parameters that the activity cannot fill. Only methods declared on
            // the class itself are searched, and the first declared method with a matching name
            // and count is returned.
            int count = 0;
            for (Class<?> t : m.getParameterTypes()) {
                if (!t.isInstance(activity)) {
                    count++;
                }
            }
            if (count == n) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        // Array elements arrive as JSON values, so a number 5 becomes "5" before parsing.
        // parseBoolean gives false for anything but "true" in any case. An unlisted type gets the
        // value unchanged.
        String text = String.valueOf(value);
        if (type == String.class) return text;
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == JSONObject.class) return new JSONObject(text);
        if (type == JSONArray.class) return new JSONArray(text);
        return value;
    }

    /** Answers the activity's last permission request as the user would: granted for the granted names. */
    private static void answerPermissionRequest(AppActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent asked = shadowOf(activity).peekNextStartedActivity();
        // A request is answered only when it is new and the next started intent is the
        // permission-request intent that the platform starts for it.
        if (request == null || request == answered || asked == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
            return;
        }
        answered = request;
        // Removing the intent keeps startPending from taking it for an outside app's intent and
        // storing it in forResult.
        shadowOf(activity).getNextStartedActivity();
        // Each requested name maps to PERMISSION_GRANTED if a grant line named it, otherwise to
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted.contains(request.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        System.out.println("permission request " + String.join(",", request.requestedPermissions) + " answered " + java.util.Arrays.toString(results));
        // The names and results go under the platform's extra keys for a permission request's
        // result.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    static void idle() {
        // Runs the main-looper tasks that are due now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the activities of this app that the running ones asked for. */
    private static void startPending(AppActivity activity) throws Exception {
        // The pass uses a snapshot with the launcher activity first. Activities built during the
        // pass are not in it, so their intents are drained on the next call.
        List<Activity> asking = new ArrayList<>(started);
        asking.add(0, activity);
        for (Activity from : asking) {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                Class<?> cls = null;
                if (intent.getComponent() != null) {
                    try {
                        cls = Class.forName(intent.getComponent().getClassName());
                    } catch (ClassNotFoundException e) {
                        cls = null;
                    }
                }
                // An intent with no component, an unknown class or a class that is not an Activity
                // counts as another app's; it is remembered for a result line rather than started.
                if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                    System.out.println("intent for another app: " + intent);
                    forResult = intent;
                    forResultFrom = from;
                    continue;
                }
                // Each activity is built, set up and recorded, then the looper runs its start-up
                // work before the next intent is taken.
                Activity next = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
                started.add(next);
                System.out.println("started: " + cls.getName());
                idle();
            }
        }
    }

    private static Activity topActivity(AppActivity activity) {
        // The newest activity that is not finishing wins; if all of them are finishing, the
        // launcher activity is returned.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        return activity;
    }

    /** Draws the top window (a showing dialog, else the activity's) into a PNG under target/. */
    static File screenshot(Activity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is drawn only while it is still showing; otherwise the activity's window is
        // drawn.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // A view that was never laid out reports zero size, so the bitmap falls back to 320×480.
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and the same file is overwritten on each
        // run.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Searches depth-first in child order, with the view itself checked first, and returns the
     * first match or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
