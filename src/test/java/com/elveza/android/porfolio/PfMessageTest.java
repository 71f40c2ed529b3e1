/*
 * Tests that portfolio messages on the messages page open the matching adjustment screens, against
 * a stub server with the test user signed in. The page opens through the mymessage intent with an
 * extra selecting a tab. Its list is waited on until message 880003 is bound. row finds a
 * message's view by the PortfolioMessage in its tag. route taps it and resolves the started intent
 * through the package manager to PfFrameActivity, then creates that activity. open then follows
 * the further screen it starts. P001 is only routed, and its result is the error toast.
 */
package com.elveza.android.porfolio;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.berlin.activity.MyMessageActivity;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.CPfAdjustDetailFragment;
import com.elveza.android.porfolio.app.fragment.RPfAdjustDetailFragment;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.news.bean.PortfolioMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message of the messages page's portfolio tab opens the portfolio's adjustments, a contest one by stage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PfMessageTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = PortfolioTestSupport.start();
        // The database cache is initialised after the stub starts and before signing in.
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        PortfolioTestSupport.signIn(PortfolioTestSupport.ME);
    }

    @After
    public void stop() {
        PortfolioTestSupport.signOut();
        stub.stop();
    }

    @Test
    public void aPortfolioMessageOpensItsAdjustmentsAContestOneByStage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dfcft://mymessage"));
        intent.setClass(RuntimeEnvironment.getApplication(), MyMessageActivity.class);
        // The extra opens the page on tab index 1.
        intent.putExtra("com.elveza.android.berlin.activity.KEY_WHICH_TAB_TO_JUMP", 1);
        MyMessageActivity page = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
        // Takes the RecyclerView that viewOf finds under the content view.
        final RecyclerView list = (RecyclerView) PortfolioTestSupport.viewOf(page.findViewById(android.R.id.content), RecyclerView.class);
        // Waits until the contest message's row is bound; the account message's row is assumed to
        // be bound by then as well.
        assertTrue(PortfolioTestSupport.await(() -> row(list, "880003") != null));

        // 880003 opens the contest fragment and 880001 the account fragment.
        assertTrue(open(list, "880003").getSupportFragmentManager().getFragments().get(0) instanceof CPfAdjustDetailFragment);
        assertTrue(open(list, "880001").getSupportFragmentManager().getFragments().get(0) instanceof RPfAdjustDetailFragment);
        // No screen is followed for P001; the created activity's toast is the result checked.
        route(list, "P001");
        assertTrue(PortfolioTestSupport.await(() -> "组合不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    private static View row(RecyclerView list, String portfolioId) {
        // Only laid-out children are scanned, so null is returned for a message that exists but is
        // not on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof PortfolioMessage && portfolioId.equals(((PortfolioMessage) tag).getPortfolioId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the portfolio's message; the activity that answers the intent it starts is created, as Android would. */
    private static void route(RecyclerView list, String portfolioId) {
        row(list, portfolioId).performClick();
        // Takes the intent the tap started off the queue.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolves the intent through the package manager, matching the app's declared intent
        // filters.
        ResolveInfo answer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PfFrameActivity.class.getName(), answer.activityInfo.name);
        // Only create runs, enough for the activity to handle the intent in onCreate.
        Robolectric.buildActivity(PfFrameActivity.class, view.setClassName(RuntimeEnvironment.getApplication(), answer.activityInfo.name)).create();
    }

    private static PfFrameActivity open(RecyclerView list, String portfolioId) throws Exception {
        route(list, portfolioId);
        // The activity created by route must start a further activity, possibly after a server
        // reply; that one is then built by follow.
        assertTrue(PortfolioTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return PortfolioTestSupport.follow(PfFrameActivity.class);
    }
}
