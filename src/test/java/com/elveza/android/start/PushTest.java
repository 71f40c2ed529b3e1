/*
 * Tests the push path under Robolectric. A text handed to PushService as an intent becomes a
 * notification whose content intent carries the parsed EmUpdateMessage. Passing that message to
 * PushUtils.handlePushMessage reaches the listener registered with PushManager. The tests also
 * check which texts PushUtils.parse turns into an update message, and that PushUtils.deliver shows
 * a dialog over the app's open screen while a plain broadcast with the same action shows none.
 * Each test calls AppContext.init before touching the push classes.
 */
package com.elveza.android.start;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elveza.android.activity.settingactivity.DisplaySettingsActivity;
import com.elveza.android.push.PushManager;
import com.elveza.android.push.bean.EmUpdateMessage;
import com.elveza.android.push.interfaces.PushMessageListener;
import com.elveza.android.push.sdk.PushService;
import com.elveza.android.push.util.PushUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

    @Test
    public void aPushedUpdateIsNotifiedAndOpensThroughItsListener() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // A one-element array lets the anonymous listener hand back the message, since it can only
        // capture effectively final locals.
        final EmUpdateMessage[] opened = new EmUpdateMessage[1];
        // The listener is registered for the EmUpdateMessage class, so only messages parsed into
        // that class reach it.
        PushManager.addPushListener(EmUpdateMessage.class, new PushMessageListener<EmUpdateMessage>() {
            @Override
            public void onMessage(Context context, EmUpdateMessage message) {
                opened[0] = message;
            }
        });

        // the push client hands a pushed text over, as its server would
        PushService service = Robolectric.setupService(PushService.class);
        // The content is a list of fields separated by "==": address without scheme, message text,
        // digest, size, version name and version code. The version code is the installed one plus
        // one, so the message counts as newer and is not dropped.
        service.onStartCommand(new Intent(PushService.ACTION_MESSAGE)
                .putExtra("type", "update")
                .putExtra("content", "app.example/berlin.apk==新版本上线==abc==1024==4.2==" + (DeviceInfo.getVersionCode() + 1)), 0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted for the single pushed text.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification's content intent is a PendingIntent; its shadow returns the Intent
        // saved in it, which holds the message under "push_message".
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        EmUpdateMessage message = (EmUpdateMessage) open.getSerializableExtra("push_message");
        assertEquals("http://app.example/berlin.apk", message.getUrl());
        assertEquals(DeviceInfo.getVersionCode() + 1, message.getVersionCode());

        // The listener runs before handlePushMessage returns, because its result is read on the
        // next line without running the looper.
        assertTrue(PushUtils.handlePushMessage(app, message));
        assertEquals("新版本上线", opened[0].getMsg());
    }

    @Test
    public void messagesThatAreNoUpdateForThisAppAreDropped() {
        // Each parse call below gets a type and the "=="-separated content.
        AppContext.init(RuntimeEnvironment.getApplication());
        // not newer than the installed version
        assertNull(PushUtils.parse("update", "u==m==h==1==4.1==" + DeviceInfo.getVersionCode()));
        // The same six fields with a version code one above the installed one parse into an
        // EmUpdateMessage; an equal code, as above, gives null.
        assertTrue(PushUtils.parse("update", "u==m==h==1==4.2==" + (DeviceInfo.getVersionCode() + 1)) instanceof EmUpdateMessage);
        // too few fields
        assertNull(PushUtils.parse("update", "u==m"));
        // A type other than "update" yields null.
        assertNull(PushUtils.parse("ad", "only text"));
    }

    @Test
    public void anOpenScreenShowsTheAppsOwnPushAndNoOtherAppsBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Both permissions are granted before the screen is set up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // An open activity is needed as the host for the dialog that the app's own push shows.
        DisplaySettingsActivity page = Robolectric.setupActivity(DisplaySettingsActivity.class);
        String content = "app.example/berlin.apk==新版本上线==abc==1024==4.2==" + (DeviceInfo.getVersionCode() + 1);

        // another app's broadcast with the same action and message
        app.sendBroadcast(new Intent(PushUtils.ACTION_PM).putExtra("push_message", PushUtils.parse("update", content)));
        // Broadcast receivers run on the main looper, so it is idled first; only then does the
        // missing dialog mean the broadcast was ignored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // the app's own push, with its screen in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task whose base and top activity is this screen makes the activity manager report it
        // as in front.
        task.baseActivity = task.topActivity = page.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // deliver returns true once the content parses; the dialog itself appears only after the
        // looper below runs.
        assertTrue(PushUtils.deliver(app, "update", content));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
