/*
 * Tests tracking on the manifest's Application, which is created lazily only after
 * AppStart.Stubs.beforeOnCreate has started the stub and quote servers, so onCreate already talks
 * to them. Uploads work in three steps: the intents sent to UpLoadService are collected into
 * pending, then each one is run through a fresh service, and the events are read back from the
 * stub server's records list. Other tests check that a configuration popup opens again after an
 * earlier one was dismissed and collected, and that location updates are requested once over
 * repeated returns to the foreground.
 */
package com.elveza.android.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elveza.android.activity.settingactivity.DisplaySettingsActivity;
import com.elveza.android.activity.settingactivity.SystemSettingActivityNew;
import com.elveza.android.berlin.AppStart;
import com.elveza.android.berlin.R;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.callback.ActivityTrackCallback;
import com.elveza.android.lib.tracking.service.UpLoadService;
import com.elveza.android.lib.tracking.utils.EventListStore;
import com.elveza.android.lib.tracking.widget.EventConfigPopup;
import com.elveza.android.util.http.HttpText;
import com.elveza.appconfig.AppConfigManager;
import com.elveza.home.config.ConfigPreloader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elveza.android.start.StartTestSupport.await;

/** The manifest's Application, created with the stand-ins pointed at before its onCreate, as the start command does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingTest {

    private Application app;
    private AppStart.Stubs stubs;
    private stubserver.StubServer stub;

    @Before
    public void start() throws Exception {
        // The stubs must come first: with lazy loading, the first getApplication call creates the
        // Application and runs its onCreate.
        stubs = AppStart.Stubs.beforeOnCreate();
        app = RuntimeEnvironment.getApplication();
        stub = stubs.server;
    }

    @After
    public void stop() throws Exception {
        // Both servers started by beforeOnCreate are stopped after each test.
        stub.stop();
        stubs.quotes.stop();
    }

    /**
     * The app's creation sets tracking up and fetches which views to track from the server;
     * tracking is off until the remote config that the splash screen loads switches it on.
     */
    private void startTracking() throws Exception {
        // Preloading and then initialising the app config switches tracking on; the wait also
        // needs the fetched trackSourceTagList to be stored.
        ConfigPreloader.preload();
        AppConfigManager.initAppConfig();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return TrackBuilder.getInstance().isEnabled() && EventListStore.getString("trackSourceTagList", null) != null;
            }
        }));
    }

    @Test
    public void pageViewsAndConfiguredClicksAreUploaded() throws Exception {
        startTracking();
        // storing the fetched config keeps the mark of the first visit, so no later start sends it again
        assertTrue(EventListStore.getBoolean("isFirstVisit", false));
        DisplaySettingsActivity page = Robolectric.buildActivity(DisplaySettingsActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.start_list_container);
        // Runs 100 ms of pending main-looper work from the screen's setup before the rows are
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Only the first row has a configured click name; the second click must not produce a
        // configured event.
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        // Waits until a click event has been handed to the upload service, before the next page is
        // opened.
        waitForEvent("click");
        // The second page has no configured name, so its page event carries the class name.
        Robolectric.buildActivity(SystemSettingActivityNew.class).setup();
        runUploads();

        JSONArray events = uploadedEvents();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // Each event becomes "type:name", taking eventName or, when that is missing, pageName.
            seen.add(event.getString("eventType") + ":" + event.optString("eventName", event.optString("pageName")));
        }
        // the page under its configured name, the first row's configured click (the second row
        // is not configured), then the next page, which has no configured name
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("page:显示设置", "click:display_skin",
                "page:" + SystemSettingActivityNew.class.getName())));
        // The configured click must appear exactly once, so one click yields one event.
        assertEquals(seen.toString(), 1, java.util.Collections.frequency(seen, "click:display_skin"));
    }

    @Test
    public void aViewIsConfiguredAgainAfterThePagesEarlierPopupWasClosedAndCollected() throws Exception {
        // A plain Activity is enough to host the configuration popup.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        View view = page.findViewById(android.R.id.content);
        // The Handler is created on the test thread, which is the main looper here.
        ActivityTrackCallback pages = new ActivityTrackCallback(new Handler());
        pages.showConfigPopup(view, page);
        // A weak reference lets the test see whether the first popup can be collected.
        WeakReference<PopupWindow> first = new WeakReference<>(shadowOf(app).getLatestPopupWindow());
        first.get().dismiss();
        // the host holds the latest popup and the focused one: another popup takes both over
        PopupWindow other = new PopupWindow(new View(page), 10, 10, true);
        other.showAtLocation(view, Gravity.CENTER, 0, 0);
        other.dismiss();
        // Collection is not guaranteed by one gc call, so it is tried up to 50 times while the
        // popup is still reachable.
        for (int i = 0; i < 50 && first.get() != null; i++) {
            System.gc();
        }
        // The first popup must have been collected, so nothing the callback keeps still holds it.
        assertNull(first.get());
        pages.showConfigPopup(view, page);
        // The second call opens a new EventConfigPopup rather than reusing the dismissed one.
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof EventConfigPopup);
    }

    @Test
    public void locationIsAskedForOnceOverRepeatedReturnsToTheForeground() throws Exception {
        // Location permissions and an enabled network provider let the app request updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TrackBuilder.getInstance().setAutoTrack(true);
        for (int i = 0; i < 3; i++) {
            // Each round creates an activity and sends it to the background, three returns in all.
            Robolectric.buildActivity(Activity.class).setup().pause().stop();
        }
        // Three returns still leave one listener on each provider.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    /**
     * Upload intents collected but not yet run, shared by waitForEvent, collectUploads and
     * runUploads.
     */
    private final List<Intent> pending = new ArrayList<>();

    /** Waits until the service was asked to keep an event of the type. */
    private void waitForEvent(final String type) throws Exception {
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                collectUploads();
                for (Intent i : pending) {
                    // Matches the event type in the JSON text of the uploadData extra.
                    if (i.getStringExtra("uploadData").contains("\"eventType\":\"" + type + "\"")) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** The intents that the upload service was started with (the app starts other services too). */
    private void collectUploads() {
        // getNextStartedService removes each intent it returns, so the loop drains the queue and
        // drops intents for other services.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (UpLoadService.class.getName().equals(intent.getComponent().getClassName())) {
                pending.add(intent);
            }
        }
    }

    /** Android runs the upload service for each intent it was started with, in order. */
    private void runUploads() throws Exception {
        collectUploads();
        for (Intent i : pending) {
            // Each intent is handled by a new service instance, in the order the intents were
            // collected.
            Robolectric.buildIntentService(UpLoadService.class, i).create().handleIntent();
        }
        // Clearing prevents the same intents from being uploaded twice.
        pending.clear();
        // The wait's result is not checked here; the test's own assertions on the events decide.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return uploadedEvents().toString().contains(SystemSettingActivityNew.class.getName());
            }
        });
    }

    /** The events that the tracking server received, in order. */
    private JSONArray uploadedEvents() throws Exception {
        JSONArray all = new JSONArray();
        try (InputStream in = new URL(stub.baseUrl() + "/track.quotes.example/records").openStream()) {
            JSONArray batches = new JSONArray(new String(HttpText.readAll(in), "UTF-8"));
            for (int b = 0; b < batches.length(); b++) {
                // Each received batch carries an eventList; the lists are joined in the order
                // received.
                JSONArray list = batches.getJSONObject(b).getJSONArray("eventList");
                for (int i = 0; i < list.length(); i++) {
                    all.put(list.getJSONObject(i));
                }
            }
        }
        return all;
    }
}
