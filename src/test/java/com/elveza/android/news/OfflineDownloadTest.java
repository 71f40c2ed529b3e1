/*
 * Robolectric tests of the offline news download, run against a local stub server. Setup prepares
 * the app context, the database cache and the skin manager, then starts the stub and points the
 * app at it. Teardown stops the stub. The first test runs the download thread directly and counts
 * the channel progress calls that did not fail. It then reads the stored columns and articles
 * back. The second test drives the offline download page through its title bar button and the
 * confirmation dialog, then polls the main looper until the page lists columns.
 */
package com.elveza.android.news;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.elveza.android.news.activity.NewsOfflineDownloadActivity;
import com.elveza.android.news.download.DownloadCallback;
import com.elveza.android.news.download.NewsDownloadThread;
import com.elveza.android.news.offline.OfflineNewsLoader;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import skin.lib.SkinManager;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDownloadTest {

    /**
     * A fresh stub server for each test, started in start and stopped in stop.
     */
    private StubServer stub;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        SkinManager.init(RuntimeEnvironment.getApplication());
        // The server must be running before pointAppAt, which is given the started instance.
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void theDownloadedColumnsAreReadBackWithTheirArticles() throws Exception {
        // One count, released by either onDownloadFinished or onDownloadFailed. A failed download
        // therefore ends the wait early and is caught by the asserts below instead of by the
        // timeout.
        final CountDownLatch finished = new CountDownLatch(1);
        // A one-element array, because the anonymous callback can change an element but cannot
        // assign to a captured local variable.
        final int[] articles = {0};
        new NewsDownloadThread(new DownloadCallback() {
            @Override
            public void onRemainChannelCount(int channelCount) {
            }

            @Override
            public void onChannelProgress(String channelName, int progress, int max, boolean failed) {
                // Only successful progress calls are counted. The test expects four, matching the
                // four articles read back for the first column.
                if (!failed) {
                    articles[0]++;
                }
            }

            @Override
            public void onDownloadFinished() {
                finished.countDown();
            }

            @Override
            public void onDownloadPaused() {
            }

            @Override
            public void onDownloadFailed() {
                finished.countDown();
            }
        }).start();
        // await returns false after 20 seconds without a finish or failure, which fails the test.
        assertTrue(finished.await(20, TimeUnit.SECONDS));

        // Each entry's index 0 is compared with the column name, and index 1 is the key passed to
        // getChannelNews.
        ArrayList<String[]> channels = OfflineNewsLoader.getChannelInfos();
        assertEquals("要闻", channels.get(0)[0]);
        ArrayList<NewsItem> news = OfflineNewsLoader.getChannelNews(channels.get(0)[1], false);
        assertEquals(4, news.size());
        assertEquals(4, articles[0]);
        // The first article's content must be cached as well, not just its list entry.
        assertNotNull(NewsApiImpl.getInstance().getCachedContent(news.get(0).getNewsid()));
    }

    @Test
    public void aFinishedDownloadShowsItsColumnsOnTheOfflinePage() throws Exception {
        // setup takes the activity through create, start and resume, so its views exist.
        NewsOfflineDownloadActivity page = Robolectric.buildActivity(NewsOfflineDownloadActivity.class).setup().get();
        LinearLayout columns = (LinearLayout) page.findViewById(R.id.offline_data_layout);
        // The 20-second limit for the polling loop, taken before the taps.
        long deadline = System.currentTimeMillis() + 20000;
        ((EMTitleBar) page.findViewById(R.id.title_bar)).getRightCtv().performClick();
        // Runs the queued main-thread tasks, so the confirmation dialog exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // on mobile data the user goes on with the download
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idleFor advances the main looper by 100 ms and runs the tasks that come due. The short
        // sleep gives the background download time to run. The loop stops at the first column row
        // or at the deadline, and the assert after it reports which.
        while (columns.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(columns.getChildCount() > 0);
    }
}
