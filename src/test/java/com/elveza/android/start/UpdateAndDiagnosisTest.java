/*
 * Two tests on the stub server. The first fetches the package over HTTP, pushes an update message
 * holding its MD5 and size through UpdateMessageHandler, and waits for the install screen to be
 * requested with the downloaded file. It then pushes the same package without a digest and expects
 * an error toast and no install. The second opens the diagnosis screen NSMActivity and checks its
 * server URL and grouped server list.
 */
package com.elveza.android.start;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elveza.android.handler.UpdateMessageHandler;
import com.elveza.android.push.bean.EmUpdateMessage;
import com.elveza.android.update.NSMActivity;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.ServerListConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateAndDiagnosisTest extends StartTestSupport {

    @Test
    public void aPushedUpdateIsDownloadedInPartsCheckedAndOfferedForInstall() throws Exception {
        // The package is read once here so that its length and digest can be put into the message.
        String url = stub.baseUrl() + "/appdownload.quotes.example/berlin.apk";
        byte[] whole;
        try (InputStream in = new URL(url).openStream()) {
            whole = com.elveza.android.util.http.HttpText.readAll(in);
        }
        EmUpdateMessage message = (EmUpdateMessage) new EmUpdateMessage().parse(url.substring("http://".length())
                + "==新版本==" + hex(whole)
                + "==" + whole.length + "==4.2==" + (DeviceInfo.getVersionCode() + 1));

        // the device has its storage card in, with room
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The storage statistics report free and available blocks, so the handler sees room for
        // the download.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The download runs asynchronously; the result is awaited on the main looper below.
        new UpdateMessageHandler().onMessage(RuntimeEnvironment.getApplication(), message);

        final Application app = RuntimeEnvironment.getApplication();
        // Waits for a started activity whose action is VIEW, which is how the install is offered.
        boolean done = await(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        assertTrue(done);
        // getNextStartedActivity removes the intent, so the later null check only sees starts made
        // after this one.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must have exactly the downloaded length.
        assertEquals(whole.length, new java.io.File(install.getData().getPath()).length());

        // the same package pushed without its checksum is not offered for install
        new UpdateMessageHandler().onMessage(app, (EmUpdateMessage) new EmUpdateMessage().parse(url.substring("http://".length())
                + "==新版本====" + whole.length + "==4.2==" + (DeviceInfo.getVersionCode() + 1)));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "安装包解析错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }));
        // No install activity may have been started for the package without a digest.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The MD5 of the bytes, as the package digest is given. */
    private static String hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void theDiagnosisPageListsTheQuoteServersByGroup() {
        NSMActivity page = Robolectric.setupActivity(NSMActivity.class);
        // The URL field shows the address returned by ServerListConfig.getRealServerListURL.
        assertEquals(ServerListConfig.getRealServerListURL(), ((TextView) page.findViewById(com.elveza.android.berlin.R.id.url)).getText().toString());
        ExpandableListView list = (ExpandableListView) page.findViewById(com.elveza.android.berlin.R.id.list);
        assertNotNull(list.getExpandableListAdapter());
        // The adapter must hold 7 server groups.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // The first group's header shows its name followed by its server count in parentheses,
        // here 1.
        assertEquals("内盘 (1)", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)).getText().toString());
    }
}
