/*
 * Opens MyMessageActivity directly on its forum-reply tab while signed in as uid 1001, checks the
 * reply list the stub server returns, and checks that tapping a reply opens its post. Setup starts
 * the server, signs in and registers the modules. Teardown clears the login flag before stopping
 * the server, because AccountManager's login state is set through static calls and would otherwise
 * carry over into later tests.
 */
package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.activity.MyMessageActivity;
import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubalib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages page's "互动消息" tab: others' replies to the user's posts, newest first, opening the post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GubaMessagesTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1001");
        GubaTestSupport.signIn("1001", "价值投资者");
        GubaTestSupport.registerModules();
    }

    @After
    public void stop() {
        AccountManager.setLoginFlag(false);
        stub.stop();
    }

    @Test
    public void theRepliesToTheUsersPostsAreListedAndOpenThePost() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class);
        // The tab index passed in this extra chooses the tab the page opens on.
        intent.putExtra("com.elveza.android.berlin.activity.KEY_WHICH_TAB_TO_JUMP", 3);
        MyMessageActivity page = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.list_guba_msg);
        // Footer views are subtracted so that only reply rows are counted.
        assertTrue(GubaTestSupport.await(() -> list.getCount() - list.getFooterViewsCount() == 3));
        // Row 0 is the newest reply, and its text is read from the row's text2 view.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("短期涨多了，注意回调。", row.getText().toString());
        // Clicking the row should start GubaContentActivity for the post that was replied to.
        shadowOf(list).performItemClick(0);
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(GubaContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("5001", post.getStringExtra("mainpostid"));
    }
}
