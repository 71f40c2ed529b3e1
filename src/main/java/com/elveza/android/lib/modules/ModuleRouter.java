/*
 * Keeps two process-wide registries: services by interface, and navigators by module name. Both
 * are filled as modules register and are read from any thread under the class lock. Startup calls
 * init, then register for each module (its onCreate gets the stored Application), then markReady,
 * which releases background lookups blocked in getModule. A service is stored either as a ready
 * object or as a ServiceCreator, whose get() runs on each lookup. Every screen overload ends in
 * the five-argument open; for a result, it wraps the activity so the navigator's startActivity
 * becomes startActivityForResult.
 */
package com.elveza.android.lib.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.lib.modules.service.ServiceCreator;
import com.elveza.android.util.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's module registry: services looked up by their interface ({@link #getModule}) and
 * screens opened by module name and view name through each module's {@link Navigator}
 * ({@link #open}). With a request code the screen is started for a result by the calling activity.
 */
public final class ModuleRouter {

    private static final String TAG = "ModuleRouter";
    /**
     * Each value is either the service itself or a ServiceCreator, and lookUp tells them apart.
     * Reads and writes happen only inside synchronized methods.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();
    private static final Map<String, Navigator> NAVIGATORS = new HashMap<>();
    /**
     * Set by init. Until then it is null, and register passes that null to the module's onCreate.
     */
    private static Application sApplication;
    /** Opened once the app's modules are registered (ModuleConfig). */
    private static final CountDownLatch READY = new CountDownLatch(1);

    private ModuleRouter() {
    }

    /**
     * Must run before any register call so that modules get the Application.
     */
    public static void init(Application application) {
        sApplication = application;
    }

    /** The app's modules are all registered: lookups waiting in the background go on. */
    public static void markReady() {
        // Counting down again has no further effect. Before this call, background lookups of types
        // that are not yet registered wait here.
        READY.countDown();
    }

    /** Creates the module, which registers its services and navigators. */
    public static void register(Module module) {
        // onCreate runs on the caller's thread and outside the lock; each registerService or
        // registerNavigator call takes the lock itself.
        module.onCreate(sApplication);
    }

    public static synchronized <T> void registerService(Class<T> type, T service) {
        // A later registration of the same type replaces the earlier one, whether that was an
        // object or a creator.
        SERVICES.put(type, service);
    }

    public static synchronized <T> void registerService(Class<T> type, ServiceCreator<? extends T> creator) {
        // Stores the creator itself; nothing is created until a lookup.
        SERVICES.put(type, creator);
    }

    public static synchronized void registerNavigator(String moduleName, Navigator navigator) {
        NAVIGATORS.put(moduleName, navigator);
    }

    /**
     * The service registered for the interface, or null when no module registered one. A lookup
     * off the main thread before the modules are registered waits for them (up to 10 s).
     */
    public static <T> T getModule(Class<T> type) {
        T service = lookUp(type);
        // Waits only when the first lookup missed, the latch is still closed and the thread is not
        // the main one, so the main thread never blocks. A worker asking for an interface
        // registered later wakes at markReady and looks again, or looks again after 10 seconds.
        if (service == null && READY.getCount() > 0 && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                READY.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the lookup is still tried once more.
                Thread.currentThread().interrupt();
            }
            service = lookUp(type);
        }
        // A miss only logs a warning, so callers get null and must check for it.
        if (service == null) {
            Logger.w(TAG, "no service registered for " + type.getName());
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T lookUp(Class<T> type) {
        Object service = SERVICES.get(type);
        // The isInstance check keeps an object that is a ServiceCreator and also implements the
        // requested type as the service itself, instead of calling its get().
        if (service instanceof ServiceCreator && !type.isInstance(service)) {
            // get() runs inside the class lock on every lookup; whether it returns a new or a
            // shared instance depends on the creator.
            service = ((ServiceCreator<?>) service).get();
        }
        return (T) service;
    }

    /**
     * get, getService, getProvider and route all behave the same as getModule.
     */
    public static <T> T get(Class<T> type) {
        return getModule(type);
    }

    public static <T> T getService(Class<T> type) {
        return getModule(type);
    }

    public static <T> T getProvider(Class<T> type) {
        return getModule(type);
    }

    public static <T> T route(Class<T> type) {
        return getModule(type);
    }

    // ------------------------------ screens ------------------------------

    /**
     * Opens the view of the module; with requestCode >= 0 and an activity as context, for a result.
     * Returns false when no navigator knows the module and view.
     */
    public static boolean open(Context context, String moduleName, String viewName, Bundle extras, int requestCode) {
        Navigator navigator;
        // Only the map read is locked; the navigator is called outside the lock.
        synchronized (ModuleRouter.class) {
            navigator = NAVIGATORS.get(moduleName);
        }
        if (navigator == null) {
            Logger.w(TAG, "no navigator for module " + moduleName);
            return false;
        }
        Context target = context;
        // A result is requested only with a request code of 0 or more and an Activity context.
        // Otherwise, for example with requestCode -1 from the short overloads or with an
        // Application context, the plain context is used and no result comes back.
        if (requestCode >= 0 && context instanceof Activity) {
            target = new ResultContext((Activity) context, requestCode);
        }
        // A null view name becomes "" and null extras become a new Bundle, so navigators never
        // receive null here; "" is also what the overloads without a view pass.
        boolean opened = navigator.onStart(target, viewName == null ? "" : viewName, extras == null ? new Bundle() : extras);
        // False here means the module is known but its navigator did not open the view; both kinds
        // of failure return false.
        if (!opened) {
            Logger.w(TAG, "module " + moduleName + " has no view '" + viewName + "'");
        }
        return opened;
    }

    /**
     * The overloads that take a plain Context pass -1, so they never start a screen for a result.
     */
    public static boolean open(Context context, String moduleName) {
        return open(context, moduleName, "", null, -1);
    }

    public static boolean open(Context context, String moduleName, String viewName) {
        return open(context, moduleName, viewName, null, -1);
    }

    public static boolean open(Context context, String moduleName, Bundle extras) {
        return open(context, moduleName, "", extras, -1);
    }

    public static boolean open(Context context, String moduleName, String viewName, Bundle extras) {
        return open(context, moduleName, viewName, extras, -1);
    }

    public static boolean navigate(Context context, String moduleName, Bundle extras) {
        return open(context, moduleName, extras);
    }

    public static boolean navigate(Context context, String moduleName, String viewName, Bundle extras) {
        return open(context, moduleName, viewName, extras);
    }

    public static boolean start(Context context, String moduleName, Bundle extras) {
        return open(context, moduleName, extras);
    }

    public static boolean startModule(Context context, String moduleName, Bundle extras) {
        return open(context, moduleName, extras);
    }

    public static boolean openModule(Context context, String moduleName, Bundle extras) {
        return open(context, moduleName, extras);
    }

    public static boolean openModule(Context context, String moduleName, String viewName) {
        return open(context, moduleName, viewName);
    }

    public static boolean openWithExtras(Context context, String moduleName, String viewName, Bundle extras) {
        return open(context, moduleName, viewName, extras);
    }

    public static boolean route(Context context, String moduleName, String viewName, Bundle extras) {
        return open(context, moduleName, viewName, extras);
    }

    /**
     * These overloads take an Activity, so a request code of 0 or more always goes through
     * ResultContext.
     */
    public static boolean openForResult(Activity activity, String moduleName, Bundle extras, int requestCode) {
        return open(activity, moduleName, "", extras, requestCode);
    }

    public static boolean openForResult(Activity activity, String moduleName, String viewName, Bundle extras, int requestCode) {
        return open(activity, moduleName, viewName, extras, requestCode);
    }

    public static boolean startForResult(Activity activity, String moduleName, String viewName, Bundle extras, int requestCode) {
        return open(activity, moduleName, viewName, extras, requestCode);
    }

    public static boolean startActivityForResult(Activity activity, String moduleName, String viewName, Bundle extras, int requestCode) {
        return open(activity, moduleName, viewName, extras, requestCode);
    }

    public static boolean openActionForResult(Activity activity, String moduleName, String viewName, Bundle extras, int requestCode) {
        return open(activity, moduleName, viewName, extras, requestCode);
    }

    /** Hands the navigator's startActivity on to the activity as startActivityForResult. */
    private static final class ResultContext extends ContextWrapper {
        private final Activity activity;
        private final int requestCode;

        ResultContext(Activity activity, int requestCode) {
            super(activity);
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void startActivity(Intent intent) {
            // FLAG_ACTIVITY_NEW_TASK is cleared because a start for a result in a new task returns
            // a cancelled result at once instead of the screen's answer.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public void startActivity(Intent intent, Bundle options) {
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only these two startActivity forms are redirected; every other call goes to the
            // activity through the wrapper.
            activity.startActivityForResult(intent, requestCode, options);
        }
    }
}
