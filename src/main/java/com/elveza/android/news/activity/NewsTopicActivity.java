/*
 * Shows a topic: a header with banner image and guidance text above a list of topic entries. The
 * topic name comes from the launching intent; without it a toast is shown and the activity
 * finishes before any setup. Each load asks NewsApiImpl for the topic and keeps the returned
 * request id; the result arrives as a NewsEventSender on EventBus, and onEvent accepts it only
 * when its id matches the latest request and its category is 204. A success binds the data and
 * shows the share button; a failure shows either a full error state or a toast, depending on
 * whether content was already shown. Pull-to-refresh and tapping the failed loading view each
 * start a new request, so replies to older requests are ignored.
 */
package com.elveza.android.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.TopicListAdapter;
import com.elveza.android.news.navigation.NewsImageLoader;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.news.ui.TopicTopView;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.config.NewsConfig;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.TopicInfo;
import com.elveza.service.news.event.NewsEventSender;

import de.greenrobot.event.EventBus;

/**
 * 话题详情页
 *
 */
public class NewsTopicActivity extends BaseActivity {



    /**
     * Taken from the "topicName" extra; used as the request key and marked as read on creation.
     */
    private String topicName;
    private NewsLoadingLayout loadingLayout;
    private EMPtrLayout refreshLayout;
    private ListView topicListView;
    /**
     * Last successfully loaded topic; stays null until the first success and is read by the share
     * button and showRefreshError.
     */
    private TopicInfo topicInfo;
    private EMTitleBar titleBar;
    /**
     * Request id of the newest request; onEvent drops events carrying any other id.
     */
    private int topicId;
    private TopicTopView topicHeader;
    private TopicListAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_topic);
        // When this returns false the activity is already finishing, and nothing is registered or
        // requested.
        if(hasValidTopicName()) {
            EventBus.getDefault().register(this);
            initTitleBar();
            initLoadingLayout();
            initRefreshLayout();
            reloadTopic();
            // The topic name itself is marked read before the read ids are loaded.
            NewsReadCache.markRead(topicName);
            NewsReadCache.loadReadIds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first successful bind; after that, returning here reloads
        // read ids so read items redraw.
        if (null != topicAdapter) {
            NewsReadCache.loadReadIds();
            topicAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (topicListView != null) {
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NewsEventSender event) {
        // Only the reply to the newest request is handled, and of its categories only 204.
        if (event.requestId == topicId) {
            switch (event.category) {
                case 204:
                    if(event.success){
                        topicInfo = (TopicInfo) event.data;
                        showTopicContent();
                    }else{
                        showRefreshError();
                    }
                    break;
            }
        }
    }

    /**
     * Stores the intent's topic name as a side effect; only a null name is rejected, so an empty
     * string counts as valid.
     */
    private boolean hasValidTopicName(){
        boolean isValid = false;
        final Intent intent = getIntent();
        if(intent != null) {
            topicName = intent.getStringExtra("topicName");
        }
        if (topicName == null) {
            Toast.makeText(this, ResourceUtil.getString(R.string.not_exist_topic), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void initTitleBar(){
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(ResourceUtil.getString(R.string.news_topic));
        titleBar.setRightText(ResourceUtil.getString(R.string.share));
        titleBar.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = topicInfo.getTopic_wap_url(); // 分享的URL
                String content = topicInfo.getTopic_title();
                String title = topicInfo.getTopic_intro();
                // A bitmap is fetched on each tap and recycled once a share platform is picked.
                final Bitmap bitmap = NewsPrefs.getShareBitmap(NewsTopicActivity.this);
                ShareHelper.share(new int[] {}, NewsTopicActivity.this, url, content, title,bitmap, bitmap, NewsConfig.URL_NEWS_SHARE_IMAGE, new ShareHelper.OnShareListener() {
                    @Override
                    public void onItemShared(int platformID) {
                        // Platform ids 1, 2, 3, 5 and 7 are logged under fixed event names; any
                        // other id logs nothing.
                        switch(platformID){
                            case 1:
                                EMLogEvent.log(NewsTopicActivity.this,"share.zx.weixin");
                                break;
                            case 2:
                                EMLogEvent.log(NewsTopicActivity.this,"share.zx.pengyouquan");
                                break;
                            case 3:
                                EMLogEvent.log(NewsTopicActivity.this,"share.zx.sina");
                                break;
                            case 5:
                                EMLogEvent.log(NewsTopicActivity.this,"");
                                break;
                            case 7:
                                EMLogEvent.log(NewsTopicActivity.this,"share.zx.message");
                                break;
                        }
                        bitmap.recycle();
                    }
                });
            }
        });
        // Stays hidden until showTopicContent binds the topic, so topicInfo is set before a share
        // can be tapped.
        titleBar.hideRightButton();
    }

    private void initLoadingLayout(){
        loadingLayout = (NewsLoadingLayout) findViewById(R.id.news_loading_layout);
        loadingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps retry the load only in the failed state and are ignored while loading or
                // done.
                if(loadingLayout.getStatus() == NewsLoadingLayout.STATUS_FAILED){
                    reloadTopic();
                }
            }
        });
    }

    private void initRefreshLayout(){
        refreshLayout = (EMPtrLayout) findViewById(R.id.ptr_frame_layout);
        topicListView = (ListView) findViewById(R.id.topicListView);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull replaces topicId without showing the loading view; the spinner stops in
                // showTopicContent or showRefreshError.
                topicId = NewsApiImpl.getInstance().getThirdMarketUrl(topicName).requestId;
            }
        });
        topicHeader = new TopicTopView(this);
        topicHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        topicListView.addHeaderView(topicHeader);
        topicListView.setDivider(null);
    }

    private void reloadTopic(){
        loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);
        topicId = NewsApiImpl.getInstance().getThirdMarketUrl(topicName).requestId;
    }

    /**
     * With no entries yet the whole page shows the failed state and the share button is hidden;
     * with entries already shown they stay, the pull spinner stops and a toast reports the
     * failure.
     */
    private void showRefreshError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(topicInfo == null || topicInfo.getTopLists() == null || topicInfo.getTopLists().size() == 0){
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_FAILED);
                    titleBar.hideRightButton();
                }else{
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(NewsTopicActivity.this, ResourceUtil.getString(R.string.refresh_faild_check_net), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showTopicContent(){
        // onEvent runs on the thread that posted the event, so the UI work is moved onto the main
        // thread here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.refreshComplete();
                // Any exception while binding turns the page to the failed state, and the share
                // button stays as it was.
                try {
                    bindTopicInfo(topicInfo);
                    titleBar.showRightButton();
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_FAILED);
                }
            }
        });
    }

    /**
     * The banner image and the guidance text are each hidden when empty, so the header shrinks to
     * what the topic provides.
     */
    private void bindTopicInfo(TopicInfo topicInfo){
        String topImg = topicInfo.getTopic_title_Image_path();
        if(StringUtils.isEmpty(topImg)){
            topicHeader.getTopicImg().setVisibility(View.GONE);
        }else{
            topicHeader.getTopicImg().setVisibility(View.VISIBLE);
            NewsImageLoader.displayImage(topImg, topicHeader.getTopicImg(), R.drawable.news_topic_banner_default,
                    R.drawable.news_topic_banner_default);
        }
        if(StringUtils.isEmpty(topicInfo.getTopic_guidance())){
            topicHeader.getTopicGuide().setVisibility(View.GONE);
        }else{
            topicHeader.getTopicGuide().setVisibility(View.VISIBLE);
            // Two full-width spaces are put in front of the guidance to indent its first line.
            topicHeader.getTopicGuide().setText("　　" + topicInfo.getTopic_guidance());
        }
        // A new adapter is built on every successful load, with the entries, the module count and
        // a read check backed by NewsReadCache.
        topicAdapter = new TopicListAdapter(this,topicInfo.getTopLists(),topicInfo.getTopic_module_count()){
            @Override
            public boolean isRead(String id) {
                return NewsReadCache.isRead(id);
            }
        } ;
        topicListView.setAdapter(topicAdapter);

    }
}
