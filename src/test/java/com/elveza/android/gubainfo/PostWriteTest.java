/*
 * Robolectric tests that drive the forum's writing screens against a local stub server: a plain
 * post in a bar, a post with picked faces, a post with no bar, a forward of another post, and
 * picking a topic from the search. Before each test the stub starts with user 1002 signed in, and
 * a local broadcast receiver is registered. Every article the post screen reports as sent is
 * collected into `sent`, which is the tests' only proof that a post went out. After each test the
 * receiver is unregistered, the login flag is cleared and the stub stops, so state does not leak
 * into the next test.
 */
package com.elveza.android.gubainfo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.GbTopicSearchActivity;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.activity.UserHomePageActivity;
import com.elveza.android.gubainfo.fragment.GubaPostListViewFragment;
import com.elveza.android.gubainfo.fragment.ReferPostFragment;
import com.elveza.android.gubainfo.fragment.UserHomeGubaFragment;
import com.elveza.android.gubainfo.list.GListView;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.LocalBroadcastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing in the forum: a post in a stock's bar, a forward of a post, and picking a topic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostWriteTest {

    private StubServer stub;
    /**
     * Filled only by `receiver`. A test waits until this list is non-empty, then checks
     * `sent.get(0)`.
     */
    private final List<PostArticle> sent = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The success broadcast carries the article as a serializable extra under "ARTICLE". A
            // broadcast without it adds null, and the later getter calls would throw.
            sent.add((PostArticle) intent.getSerializableExtra("ARTICLE"));
        }
    };

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
        GubaTestSupport.signIn("1002", "价值投资老王");
        // The receiver is registered on the local broadcast utility, not with the context, so it
        // must be unregistered the same way in `stop`.
        LocalBroadcastUtil.registerReceiver(RuntimeEnvironment.getApplication(), receiver,
                new IntentFilter("com.eastmonet.android.gubainfo.success"));
    }

    @After
    public void stop() {
        LocalBroadcastUtil.unregisterReceiver(RuntimeEnvironment.getApplication(), receiver);
        // Undoes `signIn` so later test classes start signed out.
        AccountManager.setLoginFlag(false);
        stub.stop();
    }

    /**
     * Returns the first fragment in the activity's support fragment manager that is an instance of
     * `type`, subclasses included. When there is none it throws an AssertionError naming the
     * class, so the test fails with a clear message instead of a NullPointerException.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                return type.cast(each);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void anEmptyPostIsRefusedAndAPostIsKeptFirstInItsBar() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GubaInfoProjPostActivity.class);
        intent.putExtra(GubaInfoProjPostActivity.INTENT_GUBA_CODE, "300059");
        intent.putExtra(GubaInfoProjPostActivity.INTENT_POST_ONLY, true);
        GubaInfoProjPostActivity activity = Robolectric.buildActivity(GubaInfoProjPostActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup before the title bar is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no content typed, the send button must refuse: it shows a dialog whose message is
        // the "input content" string, and nothing is broadcast.
        activity.titleBar.mRightButton.performClick();
        TextView refusal = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ac_post_input_content_please), refusal.getText().toString());
        assertTrue(sent.isEmpty());
        ((EditText) activity.findViewById(R.id.edt_post_content)).setText("今天放量突破，继续持有");
        activity.titleBar.mRightButton.performClick();
        // Sending is asynchronous. The assertion holds only if `await` reports that a success
        // broadcast arrived.
        assertTrue(GubaTestSupport.await(() -> !sent.isEmpty()));
        assertTrue(activity.isFinishing());
        PostArticle post = sent.get(0);
        assertEquals("今天放量突破，继续持有", post.getPost_content());
        assertEquals("300059", post.getPost_guba().getStockbar_code());

        // Opens the bar's post list on its own, in a bare FragmentActivity, with the arguments the
        // fragment reads: the bar code and sort type 1.
        GubaPostListViewFragment list = new GubaPostListViewFragment();
        Bundle args = new Bundle();
        args.putString("code", "300059");
        args.putInt("sorttype", 1);
        list.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        final GListView rows = (GListView) list.getView().findViewById(R.id.listview);
        // Waits for at least ten rows so the list has really loaded, then expects the new post's
        // id in the first row.
        assertTrue(GubaTestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 10));
        assertEquals(post.getPost_id(), ((PostArticle) rows.getAdapter().getItem(0)).getPost_id());
    }

    /** Two faces picked from the panel show two pictures in the post. */
    @Test
    public void eachFacePickedShowsItsOwnPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GubaInfoProjPostActivity.class);
        intent.putExtra(GubaInfoProjPostActivity.INTENT_GUBA_CODE, "300059");
        GubaInfoProjPostActivity activity = Robolectric.buildActivity(GubaInfoProjPostActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first child of the face panel is a row of faces. Its first two children are two
        // different faces.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.face_view)).getChildAt(0);
        row.getChildAt(0).performClick();
        row.getChildAt(1).performClick();
        EditText content = (EditText) activity.findViewById(R.id.edt_post_content);
        // Each face becomes an ImageSpan in the content. Comparing the two bitmaps with `sameAs`
        // proves that each click inserted its own picture, not the same one twice.
        ImageSpan[] faces = content.getText().getSpans(0, content.length(), ImageSpan.class);
        assertEquals(2, faces.length);
        assertFalse(((BitmapDrawable) faces[0].getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) faces[1].getDrawable()).getBitmap()));
    }

    /** The post link hands no bar: the post is the user's own, listed on their page. */
    @Test
    public void aPostFromThePostLinkWithNoBarIsTheUsersOwn() throws Exception {
        // Registers the modules so that `CustomURL.handle` can resolve forum links to activities.
        GubaTestSupport.registerModules();
        assertTrue(CustomURL.handle("dfcft://gubapost"));
        // The link starts its activity through the application context, so the intent is taken
        // from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GubaInfoProjPostActivity activity = Robolectric.buildActivity(GubaInfoProjPostActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.titleBar.mRightButton.performClick();
        TextView refusal = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ac_post_input_content_please), refusal.getText().toString());
        ((EditText) activity.findViewById(R.id.edt_post_content)).setText("随便聊聊今天的行情");
        activity.titleBar.mRightButton.performClick();
        assertTrue(GubaTestSupport.await(() -> !sent.isEmpty()));
        assertTrue(activity.isFinishing());

        // Anchor 1 opens user 1002's page, the user signed in by `start`, at their forum tab.
        assertTrue(CustomURL.handle("dfcft://gubauserhome?uid=1002&anchor=1"));
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        final GListView rows = (GListView) fragment(page, UserHomeGubaFragment.class).getView().findViewById(R.id.listview);
        assertTrue(GubaTestSupport.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1));
        // The post made without a bar must head the user's own list of posts.
        assertEquals(sent.get(0).getPost_id(), ((PostArticle) rows.getAdapter().getItem(0)).getPost_id());
    }

    @Test
    public void aForwardRefersToItsSourcePost() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the forward intent for source post 5003 in bar 300059. The last argument is
        // passed as null.
        StartActivityUtils.startRefer(from, "300059", "5003", "股友甲", "标题", "原帖的内容", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        GubaInfoProjPostActivity activity = Robolectric.buildActivity(GubaInfoProjPostActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ReferPostFragment refer = fragment(activity, ReferPostFragment.class);
        // In a forward the text goes into the refer fragment's own edit field, not the post
        // screen's content field.
        refer.edtContent.setText("说得好");
        activity.titleBar.mRightButton.performClick();
        assertTrue(GubaTestSupport.await(() -> !sent.isEmpty()));
        // The sent article keeps the id of the post it forwards.
        assertEquals("5003", sent.get(0).getSource_post_id());
        assertEquals("说得好", sent.get(0).getPost_content());
        assertTrue(activity.isFinishing());
    }

    /** A two-character name of the CJK range's upper end (U+9EC4, U+9F99) is a valid nickname: the post goes out. */
    @Test
    public void aUserNamedWithTwoCjkCharactersPosts() throws Exception {
        // Signing in again replaces the nickname set in `start` for this test only.
        GubaTestSupport.signIn("1002", "黄龙");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivityUtils.startRefer(from, "300059", "5003", "股友甲", "标题", "原帖的内容", null);
        GubaInfoProjPostActivity activity = Robolectric.buildActivity(GubaInfoProjPostActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fragment(activity, ReferPostFragment.class).edtContent.setText("同意");
        activity.titleBar.mRightButton.performClick();
        assertTrue(GubaTestSupport.await(() -> !sent.isEmpty()));
        assertEquals("同意", sent.get(0).getPost_content());
    }

    @Test
    public void aTopicIsPickedFromTheSearch() throws Exception {
        GbTopicSearchActivity activity = Robolectric.buildActivity(GbTopicSearchActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_follow);
        // The search screen first lists three topics. Typing "银行" filters them down to one.
        assertTrue(GubaTestSupport.await(() -> list.getAdapter().getCount() == 3));
        ((EditText) activity.findViewById(R.id.edt_search)).setText("银行");
        assertTrue(GubaTestSupport.await(() -> list.getAdapter().getCount() == 1));
        shadowOf(list).performItemClick(0);
        // Clicking the only row ends the screen with RESULT_OK and hands back the topic's id and
        // name as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("102", result.getStringExtra("SelectedTopicId"));
        assertEquals("银行股分红", result.getStringExtra("SelectedTopicName"));
    }
}
