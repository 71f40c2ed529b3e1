/*
 * Shows one news article and its extras. The intent supplies the article id, type, offline flag
 * and ad flag; the article body runs in a NewsDetailFragment placed in the web container, and a
 * list of similar articles fills the root view's recycler view. When the show-ad extra is set, a
 * floating ad is requested and drawn over a ViewStub. Collect, cancel-collect and report actions
 * go through a GubaArticleCollect taken from the QA module. The collectLocked flag blocks a second
 * collect request until one of that manager's callbacks clears it. Scroll hooks coordinate the
 * root view's scroll with the fragment's saved scroll position.
 */
package com.elveza.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.ad.AdTracker;
import com.elveza.android.ad.ClosableLayout;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsSimilarAdapter;
import com.elveza.android.news.article.ui.ArticleRootView;
import com.elveza.android.news.decoration.NewsItemDecoration;
import com.elveza.android.news.fragment.NewsDetailFragment;
import com.elveza.android.news.list.MarketAdLoader;
import com.elveza.android.news.list.NewsSimilarLoader;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.news.ui.FontSizeBar;
import com.elveza.android.news.ui.NewsDialogs;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.modules.guba.GubaArticleCollect;
import com.elveza.modules.api.QaModule;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.service.news.bean.NewsSimilarResp;
import skin.lib.SkinManager;

public class NewsDetailActivity extends NewsDetailBaseActivity {
    public static final String TAG = NewsDetailActivity.class.getSimpleName();
    protected NewsDetailFragment detailFragment;
    private MarketAdLoader adRequest;
    protected ImageView adImage;
    protected ClosableLayout adLayout;

    private GubaArticleCollect collectManager;
    /**
     * Filled from the "show_ad" intent extra in getIntentData; while false, loadFloatAdIfEnabled
     * sends no ad request.
     */
    private boolean showAd = false;
    /**
     * Set by tryLockCollect when a collect or cancel request starts, and cleared by each of the
     * four collect callbacks, so only one request is in flight at a time.
     */
    private boolean collectLocked = false;


    public void setCollectLocked(boolean collectLocked) {
        this.collectLocked = collectLocked;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads mNewsId after super.onCreate, where the base activity is expected to have filled
        // it from the intent, so lists that ask NewsReadCache show this article as read.
        NewsReadCache.markRead(mNewsId);
        loadFloatAdIfEnabled();
        initCollect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // similarAdapter stays null until the first non-empty similar-news response, so resuming
        // before that does nothing.
        if (similarAdapter != null) {
            // 刷新相关新闻的已读状态
            NewsReadCache.loadReadIds();
            // The read ids are reloaded first, so an article opened from the list shows as read
            // when the user returns.
            similarAdapter.notifyDataSetChanged();
        }
    }


    protected void loadFloatAdIfEnabled() {
        if (showAd) {
            loadFloatAd();
        }
    }

    @Override
    public void setCountFromGuBa(Bundle bundle, int type) {
        // Updates for other articles are ignored because the bundle's "id" must equal this
        // article's id. Type 1 replaces the count with the server's "allCount". Type 4 adds one
        // locally, e.g. 12 becomes 13, without a server reply.
        if (bundle != null && mNewsId.equals(bundle.get("id"))) {
            switch (type) {
                case 1:
                    mCommentCount = bundle.getInt("allCount");
                    LogUtil.e(TAG, "comment response,count is" + mCommentCount);
                    detailFragment.updateCommentCount(mCommentCount, true);
                    break;
                case 4:
                    LogUtil.e(TAG, "fake comment added!");
                    mCommentCount++;
                    detailFragment.updateCommentCount(mCommentCount, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The left button finishes the activity.
        mTitleBar.setLeftImage(SkinManager.getInstance().getId(R.drawable.news_title_back), 60, 45);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailActivity.this.finish();
            }
        });

        // The right button opens the font dialog and passes the chosen level to the fragment, if
        // it exists.
        mTitleBar.setRightImage(SkinManager.getInstance().getId(R.drawable.news_ic_font_set), 25, 25);
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.log(NewsDetailActivity.this, "news.nav.ziti");
                NewsDialogs.showFontSizeDialog(NewsDetailActivity.this, new FontSizeBar.OnFontChangeListener() {
                    @Override
                    public void onFontChange(int fontSizeLevel) {
                        if (detailFragment != null) {
                            detailFragment.setFontSize(fontSizeLevel);
                        }
                    }
                });
            }
        });
        mTitleBar.showRightButton();
    }

    @Override
    protected void initWebFragment() {
        // Resets the fragment's saved scroll position while the root view sits strictly between
        // its top and one view-height. With a height of 1000, a scrollY of 300 resets it, but 0 or
        // 1000 do not.
        mArticleRootView.setOnRootViewSrcollListener(new ArticleRootView.OnRootViewScrollListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > 0 && scrollY < mArticleRootView.getHeight()) {
                    detailFragment.resetScrollPosition();
                }
            }
        });

        // Looks the fragment up by tag first, so a recreated activity reuses the existing one
        // instead of adding a duplicate. Arguments are built only for a new fragment.
        detailFragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentByTag(NewsDetailFragment.TAG);
        if (detailFragment == null) {
            detailFragment = new NewsDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("news_id", mNewsId);
            bundle.putString("news_type", mNewsType);
            bundle.putBoolean("isOfflineRead", isOfflineRead);
            detailFragment.setArguments(bundle);
            // commitNowAllowingStateLoss runs the transaction at once, so the fragment is attached
            // before later calls reach detailFragment. It also does not throw if state was already
            // saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(mWebViewContainer.getId(), detailFragment, NewsDetailFragment.TAG)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void initRVView() {
        NewsSimilarLoader newsRequest = new NewsSimilarLoader(similarCallback);
        // The loader gets the id with an "NW" prefix, e.g. "123" becomes "NW123". Registering it
        // with mReqModelManager ties the request to the activity's request handling.
        newsRequest.setNewsId("NW" + mNewsId);
        mReqModelManager.register(newsRequest);
        newsRequest.load();
    }

    private void initCollect() {
        if (collectManager == null) {
            // If the module supplies no collect manager, every collect, cancel and report call
            // below is skipped by its null check.
            collectManager = ModuleRouter.getModule(QaModule.class).getGubaArticleCollect();
            if (collectManager != null) {
                // Each callback clears the lock first, then updates the bottom view only if the
                // activity is not finishing. A failed collect restores the uncollected state, and
                // a failed cancel restores the collected state. A collect result shows collected
                // on success, while a cancel result shows collected only on failure, hence
                // !success.
                collectManager.init(new GubaArticleCollect.CollectCallback() {
                    @Override
                    public void onCollectFailed() {
                        collectLocked = false;
                        if (!isFinishing()) {
                            mBottomView.setCollected(false);
                            showCollectToast(ResourceUtil.getString(R.string.collect_faild));
                        }
                    }

                    @Override
                    public void onCancelCollectFailed() {
                        collectLocked = false;
                        if (!isFinishing()) {
                            mBottomView.setCollected(true);
                            showCollectToast(ResourceUtil.getString(R.string.cancel_collect_faild));
                        }
                    }

                    @Override
                    public void onCollectResult(boolean success, String message) {
                        collectLocked = false;
                        if (!isFinishing()) {
                            mBottomView.setCollected(success);
                            showCollectToast(message);
                        }
                    }

                    @Override
                    public void onCancelCollectResult(boolean success, String message) {
                        collectLocked = false;
                        if (!isFinishing()) {
                            mBottomView.setCollected(!success);
                            showCollectToast(message);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initBottomViewMoreBtn() {
        super.initBottomViewMoreBtn();
        mBottomView.setupMoreMenu();
    }

    public void setBottomCollected(boolean collected) {
        if (mBottomView != null) {
            mBottomView.setCollected(collected);
        }
    }

    /**
     * Passes the id and type from the caller straight to the collect manager. Nothing happens if
     * there is no manager.
     */
    public void setCollectParams(String juid, String type) {
        if (collectManager != null) {
            collectManager.setNewsId(juid);
            collectManager.setGubaType(type);
        }
    }

    @Override
    public void scrollToReply() {
        // Before jumping to the replies, the fragment's scroll position is saved only when the
        // root view is at its top.
        checkTopReply();
        super.scrollToReply();
        detailFragment.scrollToEnd();
    }

    private void checkTopReply(){
        if (mArticleRootView.getScrollY() == 0) {
            detailFragment.saveScrollPosition();
        }
    }

    @Override
    public void scrollToArticle() {
        super.scrollToArticle();
        // Restores the position saved by checkTopReply, unless the scroll listener reset it in the
        // meantime.
        detailFragment.restoreScrollPosition();
    }

    @Override
    public void setUIState(int state) {
        super.setUIState(state);
        // Once the page is done the font-size button is hidden.
        if (NewsLoadingLayout.STATUS_DONE == state) {
            mTitleBar.hideRightButton();
        }
    }

    @Override
    protected void reLoadData() {
        super.reLoadData();
        // Reloads the article through loadNewsContent with false as the useOkHttp argument.
        reloadFragment(false);
    }

    @Override
    protected void destroyViewAndData() {
        super.destroyViewAndData();
        // The collect manager is destroyed before the fragment is released; both steps run after
        // the base cleanup.
        if (collectManager != null) {
            collectManager.destroy();
        }
        detailFragment.release();
    }

    @Override
    protected void getIntentData(Intent intent) {
        // Reads all four extras, with false as the default for both flags. A missing or empty id
        // or type shows a toast and finishes the activity.
        mNewsId = intent.getStringExtra("news_id");
        mNewsType = intent.getStringExtra("news_type");
        isOfflineRead = intent.getBooleanExtra("isOfflineRead", false);
        showAd = intent.getBooleanExtra("show_ad", false);
        if (TextUtils.isEmpty(mNewsId) || TextUtils.isEmpty(mNewsType)) {
            Toast.makeText(this, ResourceUtil.getString(R.string.not_exist_news), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void restoreUIState() {
        // Posts to the UI thread, so it can be called from any thread. The state changes to failed
        // only if loading has not reached done, so a finished page is never replaced by an error
        // view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNewsLoadingLayout.getStatus() != NewsLoadingLayout.STATUS_DONE) {
                    setUIState(NewsLoadingLayout.STATUS_FAILED);
                }
            }
        });
    }

    protected void reloadFragment(boolean useOkHttp) {
        detailFragment.loadNewsContent(useOkHttp);
    }

    private void loadFloatAd() {
        // Registered with mReqModelManager like the similar-news loader; the result arrives in
        // adCallback.
        adRequest = new MarketAdLoader(adCallback);
        mReqModelManager.register(adRequest);
        adRequest.load();
    }

    private final ResponseCallback similarCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object model) {
            // The response model is cast to NewsSimilarResp.DataBean before it is shown.
            showSimilarList((NewsSimilarResp.DataBean) model);
        }

        public void showSimilarList(NewsSimilarResp.DataBean model) {
            // A null model, a zero total or an empty item list leaves the similar section
            // unchanged.
            if (model == null || model.getTotal() == 0 || NewsListUtil.isEmpty(model.getItems())) {
                return;
            }
            // The recycler view, decoration, layout manager and adapter are set up only on the
            // first non-empty response; later responses reuse the adapter.
            if (mRecyclerView == null) {
                mRecyclerView = mArticleRootView.getRecyclerView();

                NewsItemDecoration decoration = new NewsItemDecoration();
                mRecyclerView.addItemDecoration(decoration);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(NewsDetailActivity.this));
                mRecyclerView.setNestedScrollingEnabled(false);
                mRecyclerView.setHasFixedSize(true);
                similarAdapter = new NewsSimilarAdapter() {
                    @Override
                    protected boolean isRead(String newsId) {
                        return NewsReadCache.isRead(newsId);
                    }
                };
                similarAdapter.setDataList(model.getItems());
                mRecyclerView.setAdapter(similarAdapter);
            }
            similarAdapter.setDataList(model.getItems());
            // Reloads the read ids before the redraw so items already opened show as read.
            NewsReadCache.loadReadIds();
            similarAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            LogUtil.e(TAG, "news detail similar list error");
        }
    };

    /**
     * Null until showSimilarList first builds it; onResume checks for null before refreshing it.
     */
    private NewsSimilarAdapter similarAdapter;

    @Override
    protected void doCollect() {
        super.doCollect();
        // Logs the event and sends the request only when tryLockCollect returns false, which means
        // the user is logged in and no other request is pending.
        if (!tryLockCollect()) {
            EMLogEvent.log(this, "news.tbar.shoucang");
            if (collectManager != null) {
                collectManager.doCollect();
            }
        }
    }

    @Override
    protected void cancelCollect() {
        super.cancelCollect();
        // Uses the same lock as doCollect, so a cancel cannot overlap a pending collect.
        if (!tryLockCollect()) {
            if (collectManager != null) {
                collectManager.cancelCollect();
            }
        }
    }

    /**
     * 返回 true 表示不能继续收藏操作（需要登录或按钮已锁定）
     */
    private boolean tryLockCollect() {
        // Traced by case: when the user is logged in and no request is pending, the lock is set
        // and false is returned. When logged in with a request pending, true is returned. When
        // openLoginDialog returns true, true is returned without touching the lock or the menu.
        if (!openLoginDialog()) {
            mBottomView.dismissMoreMenu();
            if (collectLocked) {
                LogUtil.e(TAG, "NewsBottomView collect btn is lock");
                return true;
            }
            collectLocked = true;
            return false;
        }
        return true;
    }

    @Override
    protected void doReport() {
        super.doReport();
        // The callback runs on finish, then closes the more menu and asks the collect manager to
        // report.
        openLoginDialog(new LoginCallback() {
            @Override
            public void onFinish() {
                mBottomView.dismissMoreMenu();
                if (collectManager != null) {
                    collectManager.doReport();
                }
            }
        });
    }

    private final ResponseCallback adCallback = new ResponseCallback() {

        @Override
        public void onSuccess(Object model) {
            handleAdResponse((MarketAdResponse) model);
        }

        public void handleAdResponse(MarketAdResponse response) {
            // Looks up the "sn_activity_ad" position and takes its first ad. A missing position or
            // an empty list leaves adItem null, and the resolver still receives it.
            String adPositionKey = "sn_activity_ad";
            MarketAdResponse.AdPosition adPosition = response.getAdPosition(adPositionKey);
            MarketAdResponse.AdItem adItem = null;
            if (adPosition != null && !CollectionUtil.isEmpty(adPosition.getAdlist())) {
                adItem = adPosition.getAdlist().get(0);
            }
            showFloatAd(adPosition, AdItemResolver.resolve(adPosition, adItem));
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            LogUtil.e(TAG, "news detail show float ad error");
        }
    };

    /**
     * A null or empty ad info hides any existing ad layout and returns. Otherwise the stub is made
     * visible and the ad's views are looked up.
     */
    private void showFloatAd(@Nullable MarketAdResponse.AdPosition adPosition, @Nullable final AdItemInfo adInfo) {
        try {
            if (null == adInfo || adInfo.isEmpty()) {
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                }
                return;
            }

            ViewStub floatAdViewStub = (ViewStub) findViewById(R.id.ad_view_stub);
            floatAdViewStub.setVisibility(View.VISIBLE);
            adLayout = (ClosableLayout) findViewById(R.id.gif_group);
            adLayout.setVisibility(View.VISIBLE);
            adImage = (ImageView) adLayout.findViewById(R.id.gif_view);
            // Exposure is recorded before the image request starts.
            adInfo.recordExposure();
            BitmapUtils.loadImage(AdTracker.getImageUrl(adInfo), adImage);

            if (adPosition != null) {
                // Close-button visibility comes from the position; with no position the layout
                // keeps its default.
                adLayout.setCloseVisible(adPosition.canClose());
            }

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adInfo != null)
                        JumpUtil.openUrl(NewsDetailActivity.this, adInfo.getClickUrl());
                }
            });
            // A final copy lets the close listener mark the position closed before it hides the
            // layout.
            final MarketAdResponse.AdPosition finalAdPositionTmp = adPosition;
            adLayout.setOnCloseListener(new ClosableLayout.OnCloseListener() {
                @Override
                public void onClose() {
                    if (finalAdPositionTmp != null) {
                        finalAdPositionTmp.close();
                    }
                    adLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Any exception while building the ad is printed and swallowed, so a broken ad leaves
            // the article page running.
            e.printStackTrace();
        }
    }
}
