/*
 * Shows news saved for offline reading, one section per channel, and lets the user start a new
 * download from the title bar. A background ChannelLoaderThread rebuilds the page: it posts a
 * clear and a loading state, reads the channel list and each channel's news off the main thread,
 * and posts one section view per non-empty channel, then the empty state and the download tip.
 * Because every step is posted to the main thread in call order, the sections appear after the
 * clear and before the empty-state check. Each download callback stores the reported count and
 * starts a new loader, so the page follows the downloaded data. The shared adapters list is filled
 * by the posted section builders and redrawn in onResume.
 */
package com.elveza.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.activity.NewsOfflineArticleListActivity.ChannelType;
import com.elveza.android.news.adapter.HeadlinesAdapter;
import com.elveza.android.news.adapter.NewsItemAdapter;
import com.elveza.android.news.adapter.NewsStreamAdapter;
import com.elveza.android.news.adapter.SelectedNewsAdapter;
import com.elveza.android.news.offline.OfflineChannelCache;
import com.elveza.android.news.offline.OfflineNewsLoader;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.DownloadProgressView;
import com.elveza.android.news.ui.NewsDialogs;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.news.ui.OfflineReadTopFiveView;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.ResourceUtil;
import com.elveza.service.news.bean.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线下载页
 *
 */
public class NewsOfflineDownloadActivity extends BaseActivity implements DownloadProgressView.DownloadControlListener {
    private EMTitleBar titleBar;
    private ImageView noDataImage;
    private LinearLayout offlineDataLayout;
    private TextView downloadTips;
    private NewsLoadingLayout loadingLayout;
    /**
     * Count last reported by a download callback; updateDownloadTips shows the tip only while it
     * is above zero, and onFinished leaves it unchanged.
     */
    private int downloadCount;

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * One adapter per section, in the order the sections were added; emptied at the start of each
     * reload and redrawn on resume.
     */
    private List<NewsItemAdapter> adapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_offline_download);
        initViews();
        // Loading runs on its own thread because the offline news is read inside it, not on the
        // main thread.
        new ChannelLoaderThread().start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read ids are reloaded first so the redraw below marks items opened in the detail page as
        // read.
        NewsReadCache.loadReadIds();

        if (null != adapters && adapters.size() > 0) {
            for (int i = 0; i < adapters.size(); ++i) {
                adapters.get(i).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCancelled(int count) {
        // The list is rebuilt only for a positive count; a zero count leaves the current sections
        // as they are.
        downloadCount = count;
        if (count > 0) {
            new ChannelLoaderThread().start();
        }
    }

    @Override
    public void onPaused(int count) {
        downloadCount = count;
        if (count > 0) {
            new ChannelLoaderThread().start();
        }
    }

    @Override
    public void onFailed(final int count) {
        // A count of -1 picks the no-network message in the toast below; any other count gets the
        // generic download error text.
        downloadCount = count;
        if (count > 0) {
            new ChannelLoaderThread().start();
        }
        // The toast is posted through the handler so it is shown on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String text = ResourceUtil.getString(R.string.download_exception);
                if (-1 == count) {
                    text = ResourceUtil.getString(R.string.unavailable_internet);
                }
                Toast.makeText(NewsOfflineDownloadActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFinished() {
        // Always rebuilds the list, unlike the other callbacks, which do so only for a positive
        // count.
        new ChannelLoaderThread().start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewsOfflineDownloadActivity.this, ResourceUtil.getString(R.string.download_successed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateDownloadTips() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadCount > 0) {
                    downloadTips.setVisibility(View.VISIBLE);
                    // The count is prefixed to the resource text, for example 12 gives "12"
                    // followed by the success suffix.
                    downloadTips.setText(downloadCount + ResourceUtil.getString(R.string.x_data_download_successed));
                } else {
                    downloadTips.setVisibility(View.GONE);
                }
            }
        });
    }

    private void clearOfflineList() {
        // Posted rather than run directly so it is queued ahead of the section views the same
        // loader posts afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapters.clear();
                if (offlineDataLayout.getChildCount() > 0) {
                    offlineDataLayout.removeAllViews();
                }
            }
        });
    }

    private void refreshEmptyState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, which is after all section views queued earlier
                // by the loader have been added.
                if (offlineDataLayout.getChildCount() == 0) {
                    noDataImage.setVisibility(View.VISIBLE);
                } else {
                    noDataImage.setVisibility(View.GONE);
                }
                loadingLayout.setStatus(NewsLoadingLayout.STATUS_DONE);
                // Brings back the download button that showLoadingState hid, so a download can be
                // started only once a reload is done.
                titleBar.showRightButton();
            }
        });
    }

    private void showLoadingState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The download button stays hidden while the list is rebuilt.
                titleBar.hideRightButton();
                loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);
            }
        });
    }

    private void addChannelSection(final String channelName, final String channelUrl, final boolean channelNotFinished) {
        // Called on the loader thread: the news and its count are read here, and only the view
        // building is posted; a channel with no news gets no section.
        final ArrayList<NewsItem> newsList = OfflineNewsLoader.getChannelNews(channelUrl, channelNotFinished);
        if (NewsListUtil.isEmpty(newsList)) {
            return;
        }

        // This total goes into the "find more" text and may differ from the number of items shown
        // in the section.
        final int newsCount = OfflineNewsLoader.getChannelNewsCount(channelUrl, channelNotFinished);
        handler.post(new Runnable() { // 在UI线程中添加视图
            @Override
            public void run() {
                OfflineReadTopFiveView channelView = new OfflineReadTopFiveView(NewsOfflineDownloadActivity.this);
                channelView.titleView.setText(channelName);
                channelView.bottomView.setText(String.format(ResourceUtil.getString(R.string.find_more), channelName,
                        newsCount));
                // The channel name picks the adapter: headline columns use HeadlinesAdapter, other
                // valid column names use SelectedNewsAdapter, and every other name uses
                // NewsStreamAdapter; the chosen type is passed on to the full article list.
                ChannelType type = null;

                // 初始化RecyclerView
                if (NewsColumnManager.isHeadlineColumn(channelName)) {
                    HeadlinesAdapter headlinesAdapter = new HeadlinesAdapter() {
                        @Override
                        public boolean isRead(String id) {
                            return NewsReadCache.isRead(id);
                        }
                    };
                    // The headlines adapter gets its own copy of the list and runs in offline
                    // mode; the other two adapters get newsList itself.
                    ArrayList<NewsItem> dataList = new ArrayList<>();
                    dataList.addAll(newsList);
                    headlinesAdapter.setDataList(dataList);
                    headlinesAdapter.setOfflineMode(true);
                    channelView.recyclerView.setAdapter(headlinesAdapter);
                    setupRecyclerView(channelView.recyclerView, headlinesAdapter);
                    adapters.add(headlinesAdapter);
                    type = ChannelType.Headlines;
                } else if (NewsColumnManager.isValidColumnName(channelName)) {
                    SelectedNewsAdapter selectedAdapter = new SelectedNewsAdapter() {
                        @Override
                        public boolean isRead(String id) {
                            return NewsReadCache.isRead(id);
                        }

                        @Override
                        protected void onItemClick(View view, NewsItem newsItem, int position) {
                            // 统计用户在离线页点击新闻
                            trackItemClick(view, newsItem, position);
                            // The click is logged before the detail page is opened, with true as
                            // the last argument.
                            NewsNavigator.openNewsDetail(view.getContext(), view, newsItem.getNewsid(), newsItem
                                    .getNewstype(), true);
                        }
                    };
                    selectedAdapter.setDataList(newsList);
                    channelView.recyclerView.setAdapter(selectedAdapter);
                    setupRecyclerView(channelView.recyclerView, selectedAdapter);
                    adapters.add(selectedAdapter);
                    type = ChannelType.SelectedNews;
                } else {
                    NewsStreamAdapter streamAdapter = new NewsStreamAdapter() {

                        @Override
                        public boolean isRead(String id) {
                            return NewsReadCache.isRead(id);
                        }

                        @Override
                        protected void onItemClick(View view, NewsItem newsItem, int position) {
                            // 统计用户在离线页点击新闻
                            trackItemClick(view, newsItem, position);
                            NewsNavigator.openNewsDetail(view.getContext(), view, newsItem.getNewsid(), newsItem
                                    .getNewstype(), true);
                        }
                    };
                    streamAdapter.setDataList(newsList);
                    // No setAdapter call is needed first here, since setupRecyclerView sets the
                    // adapter itself.
                    setupRecyclerView(channelView.recyclerView, streamAdapter);
                    adapters.add(streamAdapter);
                    type = ChannelType.TimelyNews;
                }
                // Tapping the section footer opens the full article list for this channel with the
                // same unfinished flag.
                channelView.bottomView.setOnClickListener(new ChannelClickListener(type, channelUrl, channelName,
                        channelNotFinished));
                // Sections are appended in the order addChannelSection was called, which is the
                // order of the channel list.
                offlineDataLayout.addView(channelView);
            }
        });
    }

    /**
     * 统计用户在离线页点击新闻
     */
    private void trackItemClick(View view, NewsItem newsItem, int position) {
        // The adapter position is zero-based while Location is one-based, so position 0 is logged
        // as "1".
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("Label", "download");
        extras.put("Location", String.valueOf(position+1));

        NewsClickLogger.logClick(view, newsItem.getNewstype(), newsItem.getNewsid(),extras);
    }

    private void setupRecyclerView(RecyclerView recyclerView, NewsItemAdapter adapter) {
        // A one-unit divider is drawn after every item, including the last, but not above the
        // first.
        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setColorRes(R.color.em_skin_color_10);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Nested scrolling is turned off so the list does not scroll on its own inside the
        // section.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Sets the adapter even when the caller already did, which covers the stream branch that
        // did not.
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        initTitleBar();

        noDataImage = (ImageView) findViewById(R.id.no_offline_data_img);
        offlineDataLayout = (LinearLayout) findViewById(R.id.offline_data_layout);

        downloadTips = (TextView) findViewById(R.id.download_tips);
        downloadTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the tip lasts only until the next reload, when updateDownloadTips sets
                // its visibility again.
                view.setVisibility(View.GONE);
            }
        });

        loadingLayout = (NewsLoadingLayout) findViewById(R.id.news_loading_layout);
    }

    private void initTitleBar() {
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);

        titleBar.setTitleText(ResourceUtil.getString(R.string.offline_read));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleBar.setRightText(ResourceUtil.getString(R.string.download));
        // Hidden until the first load finishes, when refreshEmptyState shows it.
        titleBar.hideRightButton();
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.log(NewsOfflineDownloadActivity.this,"info.shezhi.download1");
                // This activity is passed as the download listener, so progress ends in the
                // onCancelled, onPaused, onFailed or onFinished callbacks above.
                NewsDialogs.showDownloadDialog(NewsOfflineDownloadActivity.this, NewsOfflineDownloadActivity.this);
            }
        });
    }

    /**
     * Started from onCreate and from the download callbacks; each run rebuilds every section from
     * the stored offline data.
     */
    class ChannelLoaderThread extends Thread {
        @Override
        public void run() {
            clearOfflineList();
            showLoadingState();

            // Each entry holds the channel name at index 0 and the channel URL at index 1.
            ArrayList<String[]> channelInfos = OfflineNewsLoader.getChannelInfos();
            if (!NewsListUtil.isEmpty(channelInfos)) {
                for (int i = 0; i < channelInfos.size(); ++i) {
                    // Only the last channel is flagged unfinished, and only when the cache reports
                    // downloaded news: with three channels and a count of 5, the third call passes
                    // true and the first two pass false.
                    if (i == channelInfos.size() - 1 && OfflineChannelCache.getDownloadedNewsCount() > 0) {
                        addChannelSection(channelInfos.get(i)[0], channelInfos.get(i)[1], true);
                    } else {
                        addChannelSection(channelInfos.get(i)[0], channelInfos.get(i)[1], false);
                    }
                }
            }
            refreshEmptyState();
            // Runs on the main thread through runOnUiThread, queued after the empty-state update
            // posted above.
            updateDownloadTips();
        }
    }

    /**
     * Carries one section's type, URL, name and unfinished flag to NewsOfflineArticleListActivity
     * as intent extras under the keys set in onClick.
     */
    class ChannelClickListener implements OnClickListener {
        private ChannelType channelType;
        private String channelUrl;
        private String channelName;
        private boolean channelNotFinished;

        public ChannelClickListener(ChannelType channelType, String channelUrl, String channelName, boolean channelNotFinished) {
            this.channelType = channelType;
            this.channelUrl = channelUrl;
            this.channelName = channelName;
            this.channelNotFinished = channelNotFinished;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(NewsOfflineDownloadActivity.this, NewsOfflineArticleListActivity.class);
            intent.putExtra("channelType", channelType);
            intent.putExtra("channelUrl", channelUrl);
            intent.putExtra("channelName", channelName);
            intent.putExtra("channelNotFinished", channelNotFinished);
            startActivity(intent);
        }
    }
}
