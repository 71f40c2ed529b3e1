/*
 * Base screen for a news detail page, whose content, collecting, reporting and reload logic come
 * from subclasses through empty protected hooks. onCreate first reads the intent through
 * getIntentData, then inflates the layout, registers on the EventBus and wires the views in a
 * fixed order. Once a subclass has a NewsShare it calls setBottomViewParams, which binds the
 * bottom bar's share, collect, comment and scroll buttons. The comment list fragment is created
 * during setup but only attached later by commitCommentListFragment. Share events from the bus and
 * from the share sheet both end in doShareReport, which reads mNewsId and mNewsShare.
 */
package com.elveza.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.article.ui.ArticleRootView;
import com.elveza.android.news.bean.NewsShare;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.pages.NewsPage;
import com.elveza.android.news.ui.NewsArticleBottomView;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.config.NewsConfig;
import com.elveza.modules.api.QaModule;
import com.elveza.modules.api.ReplyListFragment;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import de.greenrobot.event.EventBus;
import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 新闻详情页基类
 */
public class NewsDetailBaseActivity extends BaseActivity implements NewsPage {

    public final static String TAG = NewsDetailBaseActivity.class.getSimpleName();
    /**
     * Keys for intent extras and saved values; only NEWS_FROM-style keys are read by subclasses
     * through getIntentData, since this class reads none itself.
     */
    public final static String TAG_NEWS_ID = "news_id";
    public final static String TAG_NEWS_TYPE = "news_type";
    public final static String TAG_TOPIC_NAME = "topic_name";
    public final static String TAG_TOPIC_SHARE_URL = "share_url";
    public final static String TAG_IS_OFFLINE_READ = "isOfflineRead";
    public final static String TAG_TOPIC_TITLE = "title";
    public final static String JS_INTERFACE_NAME = "android";
    public final static String NEWS_FROM = "newsFrom";
    /**
     * Tag used both to look up an existing comment fragment after recreation and to add a new one,
     * so the two paths must agree.
     */
    public static final String COMMENT_FRAGMENT_TAG = "mCommentListFragment";
    protected PageContext mReqModelManager;
    protected FrameLayout mWebViewContainer;
    protected ArticleRootView mArticleRootView;
    protected RecyclerView mRecyclerView;
    protected EMTitleBar mTitleBar;// 标题
    protected NewsArticleBottomView mBottomView;
    /**
     * Set by setBottomViewParams; doShareReport dereferences it, so reports only work after that
     * call.
     */
    private NewsShare mNewsShare;
    /**
     * Loaded lazily by getShareBitmap and recycled in destroyViewAndData.
     */
    private Bitmap mShareBitmap;
    protected String mNewsId = "";
    protected String mNewsType = "";
    /**
     * Compared with 1 in showShareOrAll to choose the share-only bottom bar.
     */
    public int newsFrom;
    /**
     * Request code shared by the reply launch in setBottomViewParams and the check in
     * onActivityResult.
     */
    public static final int DO_COMMENT_REQ_CODE = 1212;
    private ReplyListFragment mCommentListFragment;
    protected NewsLoadingLayout mNewsLoadingLayout;

    protected int mCommentCount;
    protected boolean isOfflineRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntentData runs inside this check before setContentView, so subclasses must not touch
        // views there; on a null intent the activity finishes and the rest of setup is skipped.
        if (!isIntentValid())
            return;
        setContentView(R.layout.activity_news_detail);
        // Registration is needed for onEvent(ShareBusEvent) to receive share results; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
        mReqModelManager = new PageContext();
        initView();
    }

    @Override
    protected void onSetStatusBar(Activity activity) {
        //如果是黑夜模式 正常设置StatusBar颜色，否则设置为白色
        if (SkinManager.getTheme().equals(SkinTheme.BLACK)) {
            super.onSetStatusBar(activity);
        } else if (isTranslucentSupport()) {
            StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_f7f8fa));
        }
    }

    protected void initWebFragment() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reply from the dialog started with DO_COMMENT_REQ_CODE is shown at once as
        // a local entry, without waiting for a reload.
        if (requestCode == DO_COMMENT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // 加一条假数据
            mCommentListFragment.addFakeData(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the PageContext created in onCreate before the views and bitmap are torn down.
        mReqModelManager.release();
        destroyViewAndData();
    }

    /**
     * Handles share results posted on the EventBus; only type 0 events are considered.
     */
    public void onEvent(ShareBusEvent event) {
        if (event != null && event.getType() == 0) {
            // An event with a nonzero id belongs to another sender unless the id matches this
            // activity's hashCode, so id 0 acts as a broadcast accepted by every detail screen.
            if (event.getId() != 0 && event.getId() != hashCode()) {
                // 非同类事件
            } else {
                int platform = event.getPlatform();
                LogUtil.debug("EMShare", "EMShareEvent accepted !");
                // Maps the bus platform code to the report type sent to doShareReport, for example
                // platform 3 becomes 41; unknown platforms report nothing.
                switch (platform) {
                    case 1:
                        doShareReport(3);
                        break;
                    case 2:
                        doShareReport(2);
                        break;
                    case 3:
                        doShareReport(41);
                        break;
                    case 4:
                        doShareReport(15);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected void destroyViewAndData() {
        // Empties the comment container and the root view so the web and fragment views are
        // detached when the screen is destroyed.
        if (mArticleRootView != null) {
            if (mArticleRootView.getContainer() != null) {
                mArticleRootView.getContainer().removeAllViews();
            }
            mArticleRootView.removeAllViews();
        }
        // The isRecycled check keeps a second call from recycling the same bitmap twice.
        if (mShareBitmap != null && !mShareBitmap.isRecycled()) {
            mShareBitmap.recycle();
        }
    }

    /******************************业务数据区域**********************************/
    private void initView() {
        mArticleRootView = (ArticleRootView) findViewById(R.id.articlerootview);
        mTitleBar  = (EMTitleBar) findViewById(R.id.title_bar);

        mNewsLoadingLayout = (NewsLoadingLayout) findViewById(R.id.news_loading_layout);

        //webviewcontainer
        mWebViewContainer = mArticleRootView.getWebViewContainer();
        //底部评论交互
        mBottomView = (NewsArticleBottomView) findViewById(R.id.view_bottom);
        initBottomViewMoreBtn();

        initTitleBar();
        initTip();
        // Starts in the loading state; initTip has already bound the retry click that reacts only
        // to the failed state.
        setUIState(NewsLoadingLayout.STATUS_LOADING);

        initWebFragment();
        initRVView();
        // Runs last so the fragment lookup happens after the views it will later be added into
        // exist.
        initCommentFragment();
    }

    protected void initBottomViewMoreBtn() {

    }

    protected void initRVView() {
    }

    protected void getIntentData(Intent intent) {
    }

    private boolean isIntentValid() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        getIntentData(intent);
        return true;
    }

    protected void initTitleBar() {
        mTitleBar.setTitleTextColor(SkinManager.getTheme().getColor(R.color.em_skin_color_10));
        mTitleBar.setBackgroundColor(SkinManager.getTheme().getColor(R.color.em_skin_color_5));
    }

    protected void reLoadData() {
    }

    public void setBottomViewCommentCount(int count) {
        mBottomView.setCommentCount(count);
    }

    public void setBottomViewShareCount(int count) {
        mBottomView.setShareCount(count);
    }

    public void setCommentFragmentShareCount(int count) {
        mCommentListFragment.setShareCount(count);
    }

    @Override
    public void setCountFromGuBa(Bundle bundle, int count) {
    }

    public void scrollToReply() {
        // A relative scroll by the second screen's top offset; from scroll position 0 this lands
        // exactly on the reply area.
        mArticleRootView.scrollBy(0, mArticleRootView.getSecondScreen().getTop());
    }

    public void scrollToArticle() {
        // Resets both the outer scroll and the inner list so the article starts from its first
        // item.
        mArticleRootView.scrollTo(0, 0);
        if (mArticleRootView.getListView() != null) {
            mArticleRootView.getListView().setSelection(0);
        }
    }

    public void shareClick(NewsShare share) {
        // The same cached bitmap is passed for both image arguments; the listener below only
        // reports for item 7, because the other share paths report through onEvent.
        ShareHelper.share(new int[]{}, this, share.getShareUrl(), share.getShareTitle(),
                share.getShareDigest(), getShareBitmap(), getShareBitmap(),
                NewsConfig.URL_NEWS_SHARE_IMAGE,
                new ShareHelper.OnShareListener() {
                    @Override
                    public void onItemShared(int item) {
                        int platform = -1;
                        switch (item) {
                            case 1:
                                platform = 2;
                                EMLogEvent.w(NewsDetailBaseActivity.this, "share.zx.weixin");
                                break;
                            case 2:
                                platform = 2;
                                EMLogEvent.w(NewsDetailBaseActivity.this, "share.zx.pengyouquan");
                                break;
                            case 3:
                                platform = 3;
                                EMLogEvent.w(NewsDetailBaseActivity.this, "share.zx.sina");
                                break;
                            case 5:
                                platform = 15;
                                EMLogEvent.w(NewsDetailBaseActivity.this, "");
                                break;
                            case 7:
                                platform = 40;
                                EMLogEvent.w(NewsDetailBaseActivity.this, "share.zx.message");
                                break;
                            case 0:
                            default:
                                platform = -1;
                                break;
                        }
                        // Only the platform value 40 triggers a report here; the other cases just
                        // log an event.
                        if (platform == 40) {
                            doShareReport(platform);
                        }
                    }
                });
    }

    public void setNewsShare(NewsShare newsShare) {
        mNewsShare = newsShare;
    }

    /**
     * 执行统计工作
     */
    private void doShareReport(int shareType) {
        // The third argument concatenates title and URL into one string; shareType is the
        // platform-specific code chosen by the caller.
        GubaRequestManager.getInstance().reportShare(
                mNewsId,
                mNewsShare.getShareGubaType(),
                mNewsShare.getShareTitle() + mNewsShare.getShareUrl(),
                shareType
        );
    }

    private Bitmap getShareBitmap() {
        // Reads the bitmap from NewsPrefs on first use and caches it, so repeated shares reuse one
        // instance until destroy.
        if (mShareBitmap == null) {
            mShareBitmap = NewsPrefs.getShareBitmap(this);
        }
        return mShareBitmap;
    }

    protected void cancelCollect() {
    }

    protected void doCollect() {
    }

    protected void doReport() {
    }

    /**
     * 初始化评论列表 Fragment
     */
    private void initCommentFragment() {
        // After a configuration change the fragment manager may already hold the fragment under
        // the tag, so it is reused instead of creating a duplicate.
        mCommentListFragment = (ReplyListFragment) getSupportFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG);
        if (mCommentListFragment == null) {
            // Created through the module router but not yet added; commitCommentListFragment
            // performs the attach.
            mCommentListFragment = ModuleRouter.getModule(QaModule.class).newPostReplyList4NewsFragment();
        }
    }

    public void commitCommentListFragment(Bundle bundle) {
        // The news id is taken from the bundle's mainpostid entry, overwriting any value read from
        // the intent; it is later used for reports and replies.
        mNewsId = bundle.getString("mainpostid");
        // Adding only when the tag is absent keeps repeated calls from stacking fragments.
        if (getSupportFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG) == null) {
            mCommentListFragment.getFragment().setArguments(bundle);
            // Synchronous commit that tolerates being called after state save, so the fragment
            // exists as soon as this method returns.
            getSupportFragmentManager().beginTransaction()
                    .add(mArticleRootView.getContainer().getId(), mCommentListFragment.getFragment(), COMMENT_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }
    }

    public void hideCommentFragment() {
        mArticleRootView.hideCommentArea();
        mBottomView.hideCommentCount();
    }

    public void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
    }

    public void hideBottomView() {
        mBottomView.getLayoutOperate().setVisibility(View.GONE);
    }


    private void showShareOrAll(final NewsShare share) {
        // When newsFrom is 1 only a standalone share button is shown, the operation layout is
        // hidden and the comment area is removed.
        if (newsFrom == 1) {
            mBottomView.getTvShare().setVisibility(View.VISIBLE);
            mBottomView.getLayoutOperate().setVisibility(View.GONE);
            mBottomView.getTvShare().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EMLogEvent.w(NewsDetailBaseActivity.this, "news.tbar.fenxiang");
                    shareClick(share);
                }
            });
            hideCommentFragment();
        } else {
            mBottomView.getTvShare().setVisibility(View.GONE);
            mBottomView.getLayoutOperate().setVisibility(View.VISIBLE);
        }
    }

    public void setBottomViewParams(final NewsShare share) {
        setNewsShare(share);
        showShareOrAll(share);
        // Every button here captures the passed share, so calling again with a new NewsShare
        // rebinds all listeners.
        mBottomView.setShareCount(share.getShareCount());
        mBottomView.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(NewsDetailBaseActivity.this, "news.tbar.fenxiang");
                shareClick(share);
            }
        });
        mBottomView.setOnCollectClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view for 500 ms ignores rapid repeated taps.
                ViewUtils.disableViewTemporarily(v, 500);
                // In direct mode the collect label decides between cancel and collect; otherwise
                // the button just opens the more menu, whose items are wired below.
                if (mBottomView.isCollectDirect()) {
                    if (mBottomView.hasCollectLabel()) {
                        cancelCollect();
                    } else {
                        doCollect();
                    }
                } else {
                    mBottomView.toggleMoreMenu();
                }
            }
        });
        // The menu collect and report listeners are attached only when the bar is not in
        // direct-collect mode.
        if (!mBottomView.isCollectDirect()) {
            mBottomView.setOnMoreCollectClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomView.hasMoreCollectLabel()) {
                        cancelCollect();
                    } else {
                        doCollect();
                    }
                }
            });
            mBottomView.setOnMoreReportClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doReport();
                }
            });
        }
        mBottomView.setOnDoCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.disableViewTemporarily(view, 500);
                EMLogEvent.w(NewsDetailBaseActivity.this, "news.tbar.pinglun");
                // Offline reading or a share that forbids comments shows a toast instead of
                // opening the reply dialog.
                if (isOfflineRead || !share.isCanComment()) {
                    // 离线阅读/禁止评论
                    Toast.makeText(NewsDetailBaseActivity.this, ResourceUtil.getString(R.string.not_support_comment), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Intent intentReply = new Intent();
                        // The reply dialog is started by class name, and a non-numeric guba type
                        // from parseInt is caught by the surrounding catch along with any launch
                        // failure.
                        intentReply.setClassName(NewsDetailBaseActivity.this,
                                "com.elveza.android.gubainfo.activity.ReplyDialogActivity");
                        intentReply.putExtra("intent_id", mNewsId);
                        intentReply.putExtra("intent_t_type", Integer.parseInt(share.getShareGubaType()));
                        NewsDetailBaseActivity.this.startActivityForResult(intentReply, DO_COMMENT_REQ_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mBottomView.setOnShowCommentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.w(NewsDetailBaseActivity.this, "news.tbar.kanpinglun");
                // Nothing happens when comments are disabled.
                if (share.isCanComment()) {
                    // A scroll offset equal to the root height plus the recycler height is treated
                    // as already being at the comments, so the tap toggles back to the article.
                    if (mArticleRootView.getScrollY() == mArticleRootView.getHeight() +
                            mArticleRootView.getRecyclerView().getHeight()) {// 已滚动到评论区域
                        scrollToArticle();
                    } else {
                        scrollToReply();
                    }
                }
            }
        });
    }

    protected void showCollectToast(final String msg) {
        // Posting to the UI thread lets subclasses call this from background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewsDetailBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setUIState(int state) {
        mNewsLoadingLayout.setStatus(state);
    }

    private void initTip() {
        mNewsLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless loading failed; a retry switches back to loading and
                // calls the subclass reload hook.
                if (mNewsLoadingLayout.getStatus() == NewsLoadingLayout.STATUS_FAILED) {
                    setUIState(NewsLoadingLayout.STATUS_LOADING);
                    reLoadData();
                }
            }
        });
    }

    public void notFoundNewsLoading(String msg) {
        mNewsLoadingLayout.setFailureMsg(msg);
        // Disabling clicks stops the initTip retry, since a missing article cannot be reloaded.
        mNewsLoadingLayout.setClickable(false);
        mNewsLoadingLayout.setEnabled(false);
    }
}
