/*
 * Lists the offline-downloaded articles of one news channel whose type, URL and name come from the
 * launching intent; invalid extras close the screen with a toast. onCreate sets up the title bar,
 * then builds a RecyclerView whose adapter and decorations depend on the channel type. A
 * background thread then loads the stored articles and hands them to the UI thread to replace the
 * shared articles list. onResume reloads the read-article ids and refreshes the list, so read
 * items update after returning from a detail page.
 */
package com.elveza.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.HeadlinesAdapter;
import com.elveza.android.news.adapter.NewsItemAdapter;
import com.elveza.android.news.adapter.NewsStreamAdapter;
import com.elveza.android.news.adapter.SelectedNewsAdapter;
import com.elveza.android.news.decoration.DateHeaderDecoration;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.offline.OfflineNewsLoader;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.ResourceUtil;
import com.elveza.service.news.bean.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线文章列表
 */

public class NewsOfflineArticleListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private RecyclerView recyclerView;
    private NewsItemAdapter adapter;
    /**
     * Every adapter is built on this same list instance, so it is cleared and refilled rather than
     * replaced, and only on the UI thread.
     */
    private ArrayList<NewsItem> articles = new ArrayList<>();
    private NewsLoadingLayout loadingLayout;

    // 栏目类型
    private ChannelType channelType;

    // 栏目的url
    private String channelUrl;

    // 栏目名称
    private String channelName;

    // 是否不完整的栏目
    private boolean channelNotFinished;

    /**
     * Chooses the adapter and item decoration in initRecyclerView; it arrives in the intent as a
     * Serializable extra.
     */
    public enum ChannelType {
        Headlines,      //要闻
        SelectedNews,   //精选新闻
        TimelyNews      //滚动新闻
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_offline_article_list);

        // Nothing is initialised when the extras are invalid, so the later methods can rely on
        // channelType, channelUrl and channelName being non-null.
        if (!readIntentParams()) {
            Toast.makeText(this, ResourceUtil.getString(R.string.error_parameter), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initTitleBar();
            initRecyclerView();
            loadOfflineArticles();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新读取所有已读的文章id
        NewsReadCache.loadReadIds();
        // A refresh is needed only when items are already loaded; read state comes from
        // NewsReadCache through each adapter's isRead.
        if (adapter != null && articles.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses position directly as an index into articles, and opens the detail page with the
        // final flag set to true, as the adapter item clicks do.
        final NewsItem item = articles.get(position);
        NewsNavigator.openNewsDetail(view.getContext(), view, item.getNewsid(), item.getNewstype(), true);
    }

    /**
     * 读取intent中传递的栏目参数
     */
    private boolean readIntentParams() {
        // channelType, channelUrl and channelName must all be present; channelNotFinished is
        // optional and defaults to false.
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            channelType = (ChannelType) intent.getSerializableExtra("channelType");
            channelUrl = intent.getStringExtra("channelUrl");
            channelName = intent.getStringExtra("channelName");
            channelNotFinished = intent.getBooleanExtra("channelNotFinished", false);

            if (channelType != null && channelUrl != null && channelName != null) {
                result = true;
            }
        }
        return result;
    }

    private void initTitleBar() {
        EMTitleBar title = (EMTitleBar) findViewById(R.id.info_title);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsOfflineArticleListActivity.this.finish();
            }
        });
        title.setTitleText(channelName);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.v_recycler);
        // The same divider instance is shared by the SelectedNews and Headlines cases; it hides
        // the first divider and shows the last.
        DividerDecoration dividerDecoration = new DividerDecoration(1);
        dividerDecoration.setColorRes(R.color.em_skin_color_10);
        dividerDecoration.setShowFirstDivider(false);
        dividerDecoration.setShowLastDivider(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        // 设置固定大小
        recyclerView.setHasFixedSize(true);

        loadingLayout = (NewsLoadingLayout) findViewById(R.id.news_loading_layout);
        // The loading state stays on until showOfflineArticles sets STATUS_DONE, whether or not
        // articles were found.
        loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);

        // 创建适配器
        switch (channelType) {
            case SelectedNews:
                recyclerView.addItemDecoration(dividerDecoration);
                adapter = new SelectedNewsAdapter() {
                    @Override
                    public boolean isRead(String newsId) {
                        return NewsReadCache.isRead(newsId);
                    }

                    @Override
                    protected void onItemClick(View view, NewsItem entity, int position) {
                        // 打离线下载点击日志
                        reportDownloadClick(view, entity, position);
                        NewsNavigator.openNewsDetail(view.getContext(), view, entity.getNewsid(), entity.getNewstype(), true);
                    }
                };
                adapter.setDataList(articles);
                break;
            case TimelyNews:
                recyclerView.addItemDecoration(new DateHeaderDecoration(new DateHeaderDecoration.DateHeaderProvider() {
                    @Override
                    public String getHeaderText(int position) {
                        // Positions outside the list give no header, and so does an item whose
                        // showtime is null or shorter than 10 characters, because the exception is
                        // caught. A 19-character showtime yields its first 10 characters as the
                        // header.
                        if (!articles.isEmpty() && position < articles.size()) {
                            NewsItem item = articles.get(position);
                            try {
                                return item.getShowtime().substring(0, 10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                }));
                adapter = new NewsStreamAdapter() {
                    @Override
                    public boolean isRead(String newsId) {
                        return NewsReadCache.isRead(newsId);
                    }

                    @Override
                    protected void onItemClick(View view, NewsItem entity, int position) {
                        // 打离线下载点击日志
                        reportDownloadClick(view, entity, position);
                        NewsNavigator.openNewsDetail(view.getContext(), view, entity.getNewsid(), entity.getNewstype(), true);
                    }
                };
                adapter.setDataList(articles);
                break;
            case Headlines:
                //加上分割线
                recyclerView.addItemDecoration(dividerDecoration);
                // Unlike the other two adapters, this one does not override onItemClick, so no
                // download click is logged here, and it is put into offline mode after its data
                // list is set.
                adapter = new HeadlinesAdapter() {
                    @Override
                    public boolean isRead(String newsId) {
                        return NewsReadCache.isRead(newsId);
                    }
                };
                adapter.setDataList(articles);
                ((HeadlinesAdapter) adapter).setOfflineMode(true);
                break;
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * 离线文章下载点击日志
     *
     * @param item 文章列表项
     */
    private void reportDownloadClick(View view, NewsItem item, int position) {
        final Map<String, String> pars = new HashMap<>();
        pars.put("Label", "download");
        // Location is 1-based: the item at position 0 is reported as "1".
        pars.put("Location", String.valueOf(position + 1));
        NewsClickLogger.logClick(view, item.getNewstype(), item.getNewsid(), pars);
    }

    /**
     * 加载栏目下载的离线文章
     */
    private void loadOfflineArticles() {
        // Reading the stored articles runs off the main thread, and the result is posted back
        // through showOfflineArticles.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final ArrayList<NewsItem> new_items = OfflineNewsLoader.getChannelNews(channelUrl, channelNotFinished);
                showOfflineArticles(new_items);
            }
        }.start();
    }

    /**
     * 界面显示离线文章
     */
    private void showOfflineArticles(final ArrayList<NewsItem> new_items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the result is null or empty the current list is kept and a toast says the
                // offline data is missing.
                if (new_items != null && new_items.size() > 0) {
                    articles.clear();
                    articles.addAll(new_items);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(NewsOfflineArticleListActivity.this,
                            ResourceUtil.getString(R.string.loss_offline_download_data), Toast.LENGTH_SHORT).show();
                }
                loadingLayout.setStatus(NewsLoadingLayout.STATUS_DONE);
            }
        });
    }
}
