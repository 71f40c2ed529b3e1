package com.elveza.android.berlin;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;

import com.elveza.android.util.AppContext;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.StubConfig;
import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays Android's part and no more. It boots the app as the manifest
 * declares it (the Application, then the launcher activity, or the activity, data and extras
 * given, as {@code am start} would), runs the main looper and each service, follows each activity that the app
 * starts and saves a PNG of each screen under target/screens/.
 * <p>
 * Properties: {@code -Dactivity=.stock.X} (or a full class name), {@code -Daction=...},
 * {@code -Ddata=uri}, extras as {@code -Des.name=text}, {@code -Dei.name=5}, {@code -Del.name=5},
 * {@code -Dez.name=true}, {@code -Dseconds=8} for how long each screen runs, and {@code -Dtap=id1,text2}
 * for a user's taps, each once, on the screens that start nothing by themselves.
 */
public class AppStart {

    static final String MANIFEST = "src/main/AndroidManifest.xml";

    @Test
    public void start() throws Exception {
        Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(MANIFEST));
        Element root = manifest.getDocumentElement();
        String pkg = root.getAttribute("package");
        Element application = (Element) root.getElementsByTagName("application").item(0);
        String appClass = fullName(pkg, application.getAttribute("android:name"));
        String activity = System.getProperty("activity");
        String activityClass = activity != null && !activity.isEmpty() ? fullName(pkg, activity) : launcher(pkg, root);
        List<String> missing = new ArrayList<>();
        for (String name : new String[]{appClass, activityClass}) {
            try {
                Class.forName(name, false, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            System.out.println("[start] cannot boot yet, not compiled: " + missing);
            return;
        }
        // Boot runs in Robolectric's own class loader: the activity is handed on as a property.
        System.setProperty("start.activity", activityClass);
        Result result = new JUnitCore().run(Boot.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[start] stopped: " + failure.getTrace());
        }
    }

    static String fullName(String pkg, String name) {
        return name.startsWith(".") ? pkg + name : name.contains(".") ? name : pkg + "." + name;
    }

    static String launcher(String pkg, Element root) {
        NodeList activities = root.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element a = (Element) activities.item(i);
            NodeList categories = a.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    return fullName(pkg, a.getAttribute("android:name"));
                }
            }
        }
        throw new IllegalStateException("no launcher activity in " + MANIFEST);
    }

    /**
     * The stand-ins, started and pointed at (through the app's config items, which keep their
     * values in the app's preferences) when Robolectric has created and attached the Application,
     * before its onCreate: what the app fetches while it is created reaches them. For a test run
     * with {@code @LazyApplication(ON)}, set up before its first {@code getApplication()}.
     */
    public static final class Stubs implements ApplicationLifecycleCallback {

        public StubServer server;
        public QuoteServer quotes;

        public static Stubs beforeOnCreate() {
            Stubs stubs = new Stubs();
            ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(stubs);
            return stubs;
        }

        @Override
        public void onApplicationLifecycleChanged(Application app, ApplicationStage stage) {
            if (stage != ApplicationStage.PRE_ON_CREATE) {
                return;
            }
            try {
                AppContext.init(app);
                server = StubServer.start();
                StubConfig.pointAppAt(server);
                server.proxyHttp();
                quotes = QuoteServer.start(server);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs under Robolectric, which creates the manifest's Application at {@link #run()}'s first
     * {@code getApplication()}, the stand-ins set up before its onCreate.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class Boot {

        @Test
        public void run() throws Exception {
            List<String> reached = new ArrayList<>();
            Stubs stubs = Stubs.beforeOnCreate();
            Application app = RuntimeEnvironment.getApplication();
            StubServer server = stubs.server;
            QuoteServer quotes = stubs.quotes;
            Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
            intent.setClassName(app, System.getProperty("start.activity"));
            String data = System.getProperty("data");
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            putExtras(intent);
            File dir = new File("target/screens");
            dir.mkdirs();
            long seconds = Long.getLong("seconds", 8);
            ActivityController<? extends Activity> previous = null;
            ActivityController<? extends Activity> back = null;
            java.util.Map<String, String> launchModes = launchModes();
            java.util.Map<String, ActivityController<? extends Activity>> alive = new java.util.LinkedHashMap<>();
            try {
                for (int screen = 1; intent != null && screen <= 10; screen++) {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // a singleTask activity of the task, or a singleTop one on top, gets the new intent (onNewIntent) instead of a second copy
                    ActivityController<? extends Activity> running = alive.get(cls.getName());
                    String mode = launchModes.getOrDefault(cls.getName(), "");
                    boolean reuse = running != null && !running.get().isFinishing()
                            && (mode.startsWith("single") && !mode.equals("singleTop") || mode.equals("singleTop") && running == previous);
                    if (previous != null && !previous.get().isFinishing()) {
                        previous.pause();
                        if (!reuse || previous != running) {
                            previous.stop();
                        }
                    }
                    ActivityController<? extends Activity> controller;
                    if (back != null && running == back) {
                        controller = running.restart().resume();
                    } else if (reuse) {
                        controller = (running == previous ? running : running.restart()).newIntent(intent).resume();
                    } else {
                        controller = Robolectric.buildActivity(cls, intent).setup();
                        alive.put(cls.getName(), controller);
                    }
                    previous = controller;
                    intent = run(app, controller.get(), seconds);
                    String name = String.format("%02d-%s", screen, cls.getSimpleName());
                    save(controller.get(), new File(dir, name + ".png"));
                    reached.add(cls.getSimpleName() + (controller.get().isFinishing() ? " (finished)" : ""));
                    System.out.println("[start] screen " + name + " saved in target/screens");
                    while (intent == null && tap(app, controller.get())) {
                        intent = run(app, controller.get(), seconds);
                    }
                    // the activity below one that finished comes back, as Android brings it back
                    back = null;
                    for (ActivityController<? extends Activity> each : alive.values()) {
                        if (intent == null && controller.get().isFinishing() && !each.get().isFinishing()) {
                            back = each;
                        }
                    }
                    intent = back != null ? back.get().getIntent() : intent;
                }
            } finally {
                System.out.println("[start] reached: " + reached);
                server.stop();
                quotes.stop();
            }
        }

        /** The manifest's launch mode of each activity that names one, by class name. */
        private static java.util.Map<String, String> launchModes() throws Exception {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(MANIFEST)).getDocumentElement();
            java.util.Map<String, String> modes = new java.util.HashMap<>();
            NodeList activities = root.getElementsByTagName("activity");
            for (int i = 0; i < activities.getLength(); i++) {
                Element a = (Element) activities.item(i);
                modes.put(fullName(root.getAttribute("package"), a.getAttribute("android:name")), a.getAttribute("android:launchMode"));
            }
            return modes;
        }

        /**
         * Runs the main looper for the given time and returns the next activity the app started.
         */
        private static Intent run(Application app, Activity activity, long seconds) throws Exception {
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                runServices(app);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && REQUEST_PERMISSIONS.equals(next.getAction())) {
                    allow(app, activity, next);
                    continue;
                }
                // an intent that no activity here answers is passed over, and the screen runs on
                Intent resolved = next == null ? null : resolve(app, next);
                if (resolved != null) {
                    return resolved;
                }
                Thread.sleep(20);
            }
            return null;
        }

        /** The services that the app started, by class: Android keeps one of each, created once. */
        private static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();

        /** Android runs each service that the app started, handing it the intents in turn. */
        private static void runServices(Application app) throws ClassNotFoundException {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
        }

        /** The views of {@code -Dtap} not tapped yet: each is tapped once. */
        private static final List<String> taps = new ArrayList<>(java.util.Arrays.asList(System.getProperty("tap", "").split(",")));

        /**
         * A user's tap on the screen's first shown view named in {@code -Dtap=id1,text2} (by its id,
         * or else by the text it shows) that was not tapped yet; says if it tapped.
         */
        private static boolean tap(Application app, Activity activity) {
            for (String name : taps) {
                int id = name.isEmpty() ? 0 : app.getResources().getIdentifier(name, "id", app.getPackageName());
                View view = id != 0 ? activity.findViewById(id) : name.isEmpty() ? null : shown(activity.getWindow().getDecorView(), name);
                // a tap lands on the clickable view under it: a view that takes no click hands it to its parent
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view != null && view.isShown()) {
                    System.out.println("[start] tapped " + name);
                    taps.remove(name);
                    view.performClick();
                    return true;
                }
            }
            return false;
        }

        /** The first shown view under the given one that shows the text. */
        private static View shown(View view, String text) {
            if (view.isShown() && view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
                return view;
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

        /**
         * The system's permission dialog, answered as a user who allows: the permissions are
         * granted and the activity gets the result, as Android hands it over.
         */
        private static void allow(Application app, Activity activity, Intent request) {
            String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            shadowOf(app).grantPermissions(names);
            System.out.println("[start] permissions allowed: " + java.util.Arrays.toString(names));
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, names, results);
        }

        private static Intent resolve(Application app, Intent next) {
            if (next.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info == null) {
                    System.out.println("[start] no activity for " + next);
                    return null;
                }
                next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
            return next;
        }

        private static void putExtras(Intent intent) {
            for (String key : System.getProperties().stringPropertyNames()) {
                String value = System.getProperty(key);
                if (key.startsWith("es.")) {
                    intent.putExtra(key.substring(3), value);
                } else if (key.startsWith("ei.")) {
                    intent.putExtra(key.substring(3), Integer.parseInt(value));
                } else if (key.startsWith("el.")) {
                    intent.putExtra(key.substring(3), Long.parseLong(value));
                } else if (key.startsWith("ez.")) {
                    intent.putExtra(key.substring(3), Boolean.parseBoolean(value));
                }
            }
        }

        static void save(Activity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            int w = root.getWidth() > 0 ? root.getWidth() : 360;
            int h = root.getHeight() > 0 ? root.getHeight() : 640;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
