package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubainfo.fragment.ReportSearchReplyFragment;
import com.elveza.android.gubainfo.fragment.ReportSearchUserFragment;
import com.elveza.android.gubalib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The research report search: replies to reports, and the reports; a result opens its report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportSearchTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
    }

    @After
    public void stop() {
        stub.stop();
    }

    private static RecyclerView show(FragmentActivity host, Fragment fragment) throws Exception {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        assertTrue(GubaTestSupport.await(() -> list.getAdapter() != null));
        return list;
    }

    @Test
    public void repliesToReportsAndReportsAreFoundAndOpenTheReport() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView replies = show(host, new ReportSearchReplyFragment());
        assertEquals(2, replies.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = replies.getAdapter().createViewHolder(new LinearLayout(host), 0);
        replies.getAdapter().bindViewHolder(row, 0);
        assertEquals("测算假设偏乐观。", ((TextView) row.itemView.findViewById(R.id.txt_report_text)).getText().toString());
        row.itemView.performClick();
        Intent post = shadowOf(host).getNextStartedActivity();
        assertEquals(GubaContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("5013", post.getStringExtra("mainpostid"));

        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals(3, show(other, new ReportSearchUserFragment()).getAdapter().getItemCount());
    }
}
