package com.elveza.android.start;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.elveza.android.activity.settingactivity.DisplaySettingsActivity;
import com.elveza.android.activity.settingactivity.SystemSettingActivityNew;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.manager.ComponentInitManager;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.service.UpLoadService;
import com.elveza.android.lib.tracking.utils.EventListStore;
import com.elveza.android.util.http.HttpText;
import com.elveza.appconfig.AppConfigManager;
import com.elveza.config.TrackConfig;
import com.elveza.home.config.ConfigPreloader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends StartTestSupport {

    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The app's start sets tracking up, off until the remote config that the splash screen loads
     * switches it on; it fetches which views to track from the server.
     */
    private void startTracking() throws Exception {
        TrackConfig.isAvailable.updateCurrentConfig(false);
        ComponentInitManager.getInstance().init(app);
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
        DisplaySettingsActivity page = Robolectric.buildActivity(DisplaySettingsActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.start_list_container);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        waitForEvent("click");
        Robolectric.buildActivity(SystemSettingActivityNew.class).setup();
        runUploads();

        JSONArray events = uploadedEvents();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            seen.add(event.getString("eventType") + ":" + event.optString("eventName", event.optString("pageName")));
        }
        // the page under its configured name, the first row's configured click (the second row
        // is not configured), then the next page, which has no configured name
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("page:显示设置", "click:display_skin",
                "page:" + SystemSettingActivityNew.class.getName())));
        assertEquals(seen.toString(), 1, java.util.Collections.frequency(seen, "click:display_skin"));
    }

    private final List<Intent> pending = new ArrayList<>();

    /** Waits until the service was asked to keep an event of the type. */
    private void waitForEvent(final String type) throws Exception {
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    pending.add(intent);
                }
                for (Intent i : pending) {
                    if (i.getStringExtra("uploadData").contains("\"eventType\":\"" + type + "\"")) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** Android runs the upload service for each intent it was started with, in order. */
    private void runUploads() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            pending.add(intent);
        }
        for (Intent i : pending) {
            Robolectric.buildIntentService(UpLoadService.class, i).create().handleIntent();
        }
        pending.clear();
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
                JSONArray list = batches.getJSONObject(b).getJSONArray("eventList");
                for (int i = 0; i < list.length(); i++) {
                    all.put(list.getJSONObject(i));
                }
            }
        }
        return all;
    }
}
