package com.elveza.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.display.page.PageContext;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.fallground.FallGroundManager;
import com.elveza.android.fallground.FallGroundModuleInfo;
import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebCallBack;
import com.elveza.android.h5.view.CFTH5View;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.bean.NewsShare;
import com.elveza.android.news.list.NewsCollectStateLoader;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.modules.guba.GubaArticleCollect;
import com.elveza.modules.api.QaModule;
import com.elveza.service.news.bean.NewsDetailCollectStateResp;

import java.util.List;

import skin.lib.SkinManager;

/**
 * 新闻直播话题页
 */
public class NewsLiveTopicActivity extends NewsDetailBaseActivity {
    public static final String TAG = NewsLiveTopicActivity.class.getSimpleName();
    // view
    private CFTH5View webView;

    private String shareTitle;
    private String shareUrl;//分享的链接
    private String fallGroundUrl;// 落地页url

    /**
     * Owns topicRequest once onCreate registers it; destroyViewAndData releases it together with
     * the web view and the collect manager.
     */
    private PageContext liveDataHelper;
    private GubaArticleCollect articleCollect;

    private String topicName;// 话题

    private NewsCollectStateLoader topicRequest;

    /**
     * Receives the collect state requested by requestTopicData and updates the bottom bar from the
     * first entry only.
     */
    private final ResponseCallback collectStateCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object result) {
            // The result is cast unchecked; the loader is expected to deliver a list of ReBean.
            handleCollectState((List<NewsDetailCollectStateResp.ReBean>) result);
        }

        public void handleCollectState(List<NewsDetailCollectStateResp.ReBean> list) {
            // Releasing the lock first means even an empty or unusable result lets the user
            // collect again.
            setCollectLocked(false);
            if (list == null || list.isEmpty() || list.get(0) == null) {
                LogUtil.e(TAG, "news detail get collect state success but bean return null");
                return;
            }
            // An entry without an id is treated as no answer, so the bottom bar keeps whatever
            // state it already showed.
            if (StringUtils.isNotEmpty(list.get(0).getId())) {
                setCollectedState(list.get(0).isIs_collect());
            }
        }

        @Override
        public void onError(int errorCode, String errorDesc) {
            LogUtil.e(TAG, "news detail get collect state faild");
            setCollectLocked(false);
        }
    };
    /**
     * Set by tryAcquireCollectLock and requestTopicData. Cleared by the collect-state callback and
     * by every GubaArticleCollect callback.
     */
    private boolean collectLocked = false;

    /**
     * requestTopicData calls this to take the lock, and the collect-state callback calls it to
     * release the lock; the toggle handlers change the field directly.
     */
    public void setCollectLocked(boolean lock) {
        collectLocked = lock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collect manager is set up before the loader, so setGubaParams can already reach it
        // when the page first asks for comments.
        initArticleCollect();

        liveDataHelper = new PageContext();
        topicRequest = new NewsCollectStateLoader(collectStateCallback);
        liveDataHelper.register(topicRequest);
    }

    @Override
    public void setCountFromGuBa(Bundle countBundle, int fragType) {
        if (countBundle == null) {
            return;
        }
        if (!mNewsId.equals(countBundle.get("id"))) {
            return;
        }

        switch (fragType) {
            case 1:
                mCommentCount = countBundle.getInt("allCount");
                LogUtil.e(TAG, "comment response,count is" + mCommentCount);
                // The first count response is what moves the page to STATUS_DONE, which also shows
                // the share button (see setUIState) and fills the bottom bar's share data.
                setUIState(NewsLoadingLayout.STATUS_DONE);
                NewsShare newsShare = new NewsShare();
                newsShare.setNewsId(mNewsId);
                newsShare.setShareTitle(shareTitle);
                newsShare.setShareUrl(shareUrl);
                setBottomViewParams(newsShare);
                setBottomViewCommentCount(mCommentCount);
                break;

            case 4:
                LogUtil.e(TAG, "fake comment added!");
                // Counts up locally without a new request, so a count of 12 shows 13 until the
                // next full load.
                mCommentCount++;
                setBottomViewCommentCount(mCommentCount);
                break;
        }
    }

    @Override
    protected void onSetStatusBar(Activity activity) {
        if (isTranslucentSupport()) {
            StatusBarUtil.setStatusBarColor(activity, SkinManager.getSkinTheme().getColor(R.color.title_bar_bg));
        }
    }

    @Override
    protected void initTitleBar() {
        mTitleBar.setBackgroundColor(SkinManager.getSkinTheme().getColor(R.color.em_skin_color_1));
        mTitleBar.setTitleText(ResourceUtil.getString(R.string.news_topic));
        mTitleBar.setRightText(ResourceUtil.getString(R.string.share));
        // Reads shareTitle and shareUrl at click time, so it uses the values getIntentData stored.
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsShare newsShare = new NewsShare();
                newsShare.setShareUrl(shareUrl);
                newsShare.setShareTitle(shareTitle);
                newsShare.setShareDigest("");
                newsShare.setShareGubaType("1");
                shareClick(newsShare);
            }
        });
        // The left button only calls goBack on the web view. Nothing here finishes the activity.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    protected void initWebFragment() {
        ViewGroup.LayoutParams layoutParams = mWebViewContainer.getLayoutParams();
        if (webView == null) {
            // Uses the application context and keeps an existing instance, so a second call adds
            // the same view again rather than building a new one.
            webView = new CFTH5View(getApplication());
        }
        mWebViewContainer.addView(webView, layoutParams);
        Bundle extras = new Bundle();

        // The web view is initialised and given its callbacks before the page URL is loaded at the
        // end of this method.
        webView.init(new H5RootActivityProvider() {
            @Override
            public Activity getRootActivity() {
                return NewsLiveTopicActivity.this;
            }
        }, extras);
        webView.setWebCallBack(new H5WebCallBack() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // Returning true stops the web view from loading the custom scheme itself; any
                    // URL not matched here returns false and loads normally.
                    if (url.equals("emh5://emshowcomment")) {
                        scrollToReply();
                        return true;
                    } else if (url.startsWith("emh5://emh5tocomment?")) {
                        // h5跳到评论
                        Uri uri = Uri.parse(url);
                        // A missing newsid becomes an empty string, so the URL is still consumed
                        // (returns true) but nothing changes.
                        String newsId = uri.getQueryParameter("newsid") == null ? "" : uri.getQueryParameter("newsid");
                        if (StringUtils.isNotEmpty(newsId)) {
                            // The steps run in this order: mark the id read, point the collect
                            // manager at it, fetch its collect state (only when logged in), then
                            // show the comment list for it with type "1" and sort 1.
                            NewsReadCache.markRead(newsId);
                            setGubaParams(newsId, "1");
                            requestTopicData(newsId, "1");
                            setUIState(NewsLoadingLayout.STATUS_DONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("mainpostid", newsId);
                            bundle.putString("type", "1");
                            bundle.putInt("sort", 1);
                            bundle.putBoolean("isnewscontent", true);
                            commitCommentListFragment(bundle);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean isHandleShowErrorLayout(int errorCode) {
                // Only error code 0 is handled here: it switches the layout to STATUS_FAILED and
                // returns true; other codes are left to the H5 view.
                if (errorCode == 0) {
                    setUIState(NewsLoadingLayout.STATUS_FAILED);
                    return true;
                }
                return false;
            }
        });

        // 开始加载页面
        webView.loadUrl(fallGroundUrl);
    }


    @Override
    public void scrollToReply() {
        super.scrollToReply();
        if (webView != null) {
            // Scrolls the page to its full document height, which lands on the bottom where the
            // replies follow.
            webView.executeJavascript("var currentHeight = document.documentElement.offsetHeight;\n"
                    + "window.scrollTo(0, currentHeight);");
        }
    }

    @Override
    public void scrollToArticle() {
        super.scrollToArticle();
        if (webView != null) {
            webView.executeJavascript("window.scrollTo(0, 0);");
        }
    }

    @Override
    public void setUIState(int newsDetailUIState) {
        super.setUIState(newsDetailUIState);
        // The share button is shown only once the page is done and hidden in every other state.
        if (NewsLoadingLayout.STATUS_DONE != newsDetailUIState) {
            mTitleBar.hideRightButton();
        } else {
            mTitleBar.showRightButton();
        }
    }

    @Override
    protected void reLoadData() {
        // Reloads the current page in the web view; the parent decides what else is reloaded.
        super.reLoadData();
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void destroyViewAndData() {
        super.destroyViewAndData();
        if (webView != null) {
            webView.onDestroy();
        }
        if (articleCollect != null) {
            articleCollect.destroy();
        }
        if (liveDataHelper != null) {
            liveDataHelper.release();
        }
    }

    @Override
    protected void getIntentData(Intent mIntent) {
        // When topic_name is missing or empty, no extras are stored and fallGroundUrl is not set.
        String topicName = mIntent.getStringExtra("topic_name");
        if (!StringUtils.isNotEmpty(topicName)) {
            return;
        }
        shareTitle = mIntent.getStringExtra("title");
        // topic_name is read a second time here rather than reusing the local variable, but the
        // value is the same.
        this.topicName = mIntent.getStringExtra("topic_name");
        shareUrl = mIntent.getStringExtra("share_url");

        loadFallGroundUrl();
    }

    private void loadFallGroundUrl() {
        FallGroundModuleInfo news = FallGroundManager.getModuleInfo(FallGroundManager.MODULE_NEWS_TOPIC);
        // Without the topic module config the page cannot be located, so the activity shows a
        // toast and finishes.
        if (news == null) {
            Toast.makeText(this, ResourceUtil.getString(R.string.fall_ground_config_read_exception), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 检查资源是否已经加载好
        if (news.isFallGroundReady()) {
            // A ready local bundle is preferred; its path gets a fixed query string. Otherwise the
            // online URL is used.
            fallGroundUrl = news.getFallGroundPath() + "?py=wkgddh";
        } else {
            fallGroundUrl = news.getOnlineUrl();
        }
    }

    /**
     * 初始化文章收藏管理器
     */
    private void initArticleCollect() {
        // Calling this again is a no-op once a manager exists; if the module returns none, all
        // collect actions are skipped.
        if (articleCollect != null) {
            return;
        }
        articleCollect = ModuleRouter.getModule(QaModule.class).getGubaArticleCollect();
        if (articleCollect == null) {
            return;
        }
        articleCollect.init(new GubaArticleCollect.CollectCallback() {
            @Override
            public void onCollectFailed() { // 收藏文章失败
                // Every callback clears the lock before the isFinishing check, so the flag is
                // reset even while the activity is closing.
                collectLocked = false;
                if (isFinishing()) {
                    return;
                } else {
                    // A failed collect puts the button back to not collected, and a failed cancel
                    // (below) puts it back to collected.
                    mBottomView.setCollected(false);
                }
                showCollectToast(ResourceUtil.getString(R.string.collect_faild));
            }

            @Override
            public void onCollectResult(boolean isCollectedState, String msg) { // 收藏文章结果
                collectLocked = false;
                if (isFinishing()) {
                    return;
                } else {
                    mBottomView.setCollected(isCollectedState);
                }
                showCollectToast(msg);
            }

            @Override
            public void onCancelCollectFailed() { // 取消收藏文章失败
                collectLocked = false;
                if (isFinishing()) {
                    return;
                } else {
                    mBottomView.setCollected(true);
                }
                showCollectToast(ResourceUtil.getString(R.string.cancel_collect_faild));
            }

            @Override
            public void onCancelCollectResult(boolean isCollectedState, String msg) { // 取消收藏文章结果
                collectLocked = false;
                if (isFinishing()) {
                    return;
                } else {
                    // The flag is inverted here: a cancel result of false is shown as collected =
                    // true.
                    mBottomView.setCollected(!isCollectedState);
                }
                showCollectToast(msg);
            }
        });
    }

    /**
     * 设置文章收藏的参数
     */
    public void setGubaParams(String gubaId, String gubaType) {
        if (articleCollect != null) {
            articleCollect.setNewsId(gubaId);
            articleCollect.setGubaType(gubaType);
        }
    }

    @Override
    protected void doCollect() {
        super.doCollect();
        // tryAcquireCollectLock returns false only when it has just taken the lock, so the click
        // event and the collect request run only on that path.
        if (!tryAcquireCollectLock()) {
            EMLogEvent.w(this, "news.tbar.shoucang");
            if (articleCollect != null) {
                articleCollect.doCollect();
            }
        }
    }

    @Override
    protected void cancelCollect() {
        super.cancelCollect();
        if (!tryAcquireCollectLock()) {
            if (articleCollect != null) {
                articleCollect.cancelCollect();
            }
        }
    }

    /**
     * 尝试获取lock，对频繁的点击做过滤
     */
    private boolean tryAcquireCollectLock() {
        // Returns true without taking the lock when openLoginDialog reports true, or when an
        // earlier collect action is still pending. A rapid second tap while a request is in flight
        // is logged and dropped.
        if (openLoginDialog()) {
            return true;
        }
        mBottomView.dismissMoreMenu();
        if (collectLocked) {
            LogUtil.e(TAG, "NewsBottomView collect btn is lock");
            return true;
        }
        collectLocked = true;
        return false;
    }

    /**
     * 请求文章收藏状态
     */
    private void requestTopicData(String newsId, String type) {
        // Logged-out users never fetch the collect state, so the lock is not taken for them.
        if (!AccountManager.isLogin()) {
            return;
        }
        setCollectLocked(true);
        this.topicRequest.setParams(newsId, type);
        this.topicRequest.request();
    }

    /**
     * 设置文章收藏状态
     */
    public void setCollectedState(boolean isCollected) {
        // Guards against the bottom view not being set up yet, because the collect-state callback
        // can arrive at any time.
        if (mBottomView != null) {
            mBottomView.setCollected(isCollected);
        }
    }
}
