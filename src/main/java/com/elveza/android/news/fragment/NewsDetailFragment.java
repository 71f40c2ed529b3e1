/*
 * Shows one news article inside an ArticleWebView hosted by NewsDetailActivity. onAttach reads the
 * id, type and offline flag. onActivityCreated registers three loaders, then either requests the
 * content, share count and favourite state from the network, or reads cached content on a worker
 * thread. Content is turned into an article by ArticleFactory and rendered as HTML. Share,
 * favourite and comment parameters are then handed to the activity, and successfully handled
 * network results are written to the cache. After the page finishes loading, image ratios and
 * sources go into the page through javascript: URLs; the page calls back through the nested
 * JsBridge, and pinch gestures step the font size between 1 and 4.
 */
package com.elveza.android.news.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.lib.attachment.AttachmentViewer;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.logevent.LogEventHelper;
import com.elveza.android.news.R;
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.activity.NewsImageViewerActivity;
import com.elveza.android.news.article.ArticleBase;
import com.elveza.android.news.article.ArticleFactory;
import com.elveza.android.news.article.NewsArticlePage;
import com.elveza.android.news.article.ui.ArticleWebView;
import com.elveza.android.news.bean.NewsShare;
import com.elveza.android.news.list.NewsActionLoader;
import com.elveza.android.news.list.NewsCollectStateLoader;
import com.elveza.android.news.list.NewsDetailRsCountLoader;
import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.news.navigation.NewsImageLoader;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.navigation.NewsOpener;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.thirdmarket.html.ZhiboNewsHtml;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.Image;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.NewsDetailCollectStateResp;
import com.elveza.service.news.bean.NewsDetailRSCountReq;
import com.elveza.service.news.bean.NewsDetailRSCountResp;
import com.elveza.service.news.thirdmarket.bean.SBZhiBoNews;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.threadpool.EMThreadFactory;
import com.elveza.threadpool.ThreadPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import skin.lib.SkinManager;

public class NewsDetailFragment extends NewsDsyEventBusBaseFragment {

    public static final String TAG = NewsDetailFragment.class.getSimpleName();

    /**
     * Set only in onAttach, and only when the host context is a NewsDetailActivity; almost every
     * method dereferences it without a null check.
     */
    @NonNull
    private NewsDetailActivity activity;

    private ArticleWebView webView;

    /**
     * 显示字体大小的文本框
     */
    private TextView fontTipView;

    /**
     * 主线程Handler
     */
    private Handler mainHandler = new Handler(AppContext.getContext().getMainLooper());

    /**
     * 页面内容获取时的网络状况
     */
    private boolean networkConnected = true;

    /**
     * Built by ArticleFactory in handleContentResp; stays null until content has been handled, yet
     * the share and image callbacks in JsBridge read it directly.
     */
    public ArticleBase article;

    /**
     * Taken from the isOfflineRead argument; when true, content comes only from the cache,
     * comments are hidden and images are not fetched.
     */
    private boolean offlineRead = false;

    /**
     * 字体大小
     */
    private int fontSize;

    /**
     * 评论数
     */
    private int commentCount = -1;

    /**
     * 分享数量
     */
    private int shareCount = -1;

    /**
     * 是否准备加载新闻中的图片
     */
    private boolean pendingImageLoad = false;

    /**
     * 图片列表
     */
    private ArrayList<Image> imageList;

    /**
     * js接口
     */
    private JsBridge jsBridge = new JsBridge();

    /**
     * Lazily filled by getScreenshot and recycled in release.
     */
    private Bitmap screenshot;

    private NewsCollectStateLoader collectStateLoader;

    private NewsDetailRsCountLoader rsCountLoader;

    private NewsActionLoader contentLoader;

    /**
     * Set by loadNewsContent so the content callback can log how many milliseconds the request
     * took.
     */
    private long requestStartTime = 0;
    /**
     * Guards showRetryOrError so a failed content load is retried exactly once before the error
     * state is shown.
     */
    private boolean retried = false;

    /**
     * 资讯id
     */
    private String newsId;

    /**
     * 资讯类型
     */
    private String newsType;

    /**
     * Handles the favourite-state response; both the success and the error path unlock the
     * favourite control that requestCollectState locked.
     */
    private final ResponseCallback collectStateCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            handleCollectState((List<NewsDetailCollectStateResp.ReBean>) response);
        }

        @Override
        public void onError(int error, String message) {
            LogUtil.e(TAG, "news detail get collect state faild");
            activity.setCollectLocked(false);
        }

        // Only the first list entry is checked, and its state is applied only when its id matches
        // the id being shown, so a stale or foreign response is ignored.
        void handleCollectState(List<NewsDetailCollectStateResp.ReBean> collectStateList) {
            activity.setCollectLocked(false);

            String searchId = newsId;
            // Reports are looked up by the article id from the parsed content rather than by the
            // news id from the arguments.
            if (NewsListUtil.isReport(newsType)) {
                searchId = article.articleId;
            }
            if ((collectStateList == null || collectStateList.isEmpty() || collectStateList.get(0) == null)) {
                LogUtil.e(TAG, "news detail get collect state success but bean return null");
            } else if (StringUtils.isNotEmpty(searchId) && searchId.equals(collectStateList.get(0).getId())) {
                activity.setBottomCollected(collectStateList.get(0).isIs_collect());
            }
        }
    };
    /**
     * Receives the share and comment count; errors are ignored, so the share count then falls back
     * to the article's own value in showNewsContent.
     */
    private final ResponseCallback rsCountCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            handleRsCount((NewsDetailRSCountResp) response);
        }

        @Override
        public void onError(int error, String message) {

        }

        void handleRsCount(NewsDetailRSCountResp resp) {
            // Stored in the field before the article is shown, so showNewsContent sees a value
            // other than -1 and keeps this server count.
            shareCount = resp.getData().getShareCount();
            activity.setCommentFragmentShareCount(shareCount);
            activity.setBottomViewShareCount(shareCount);
        }
    };
    /**
     * Accepts either a normal content response or a live-news object; in both branches the result
     * is cached only if handling it succeeded.
     */
    private final ResponseCallback contentCallback = new ResponseCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            if (o != null && o instanceof NewsContentResp) {
                NewsContentResp response = (NewsContentResp) o;
                long time = System.currentTimeMillis() - requestStartTime;
                // Logs the open event with a success flag of 1 and the elapsed time; the error
                // path logs the same event with 0.
                LogEventHelper.logPageEvent("newspage", 0, "newspage.open", new Object[]{1, time, newsId, "#PrePage#"});
                if (handleContentResp(response)) {
                    NewsApiImpl.getInstance().saveContent(newsId, response);
                }
            } else if (o != null && o instanceof SBZhiBoNews) {
                SBZhiBoNews news = (SBZhiBoNews) o;
                if (handleZhiBoNews(news)) {
                    NewsApiImpl.getInstance().saveZhiBoNews(newsId, news);
                }
            }
        }

        @Override
        public void onError(int error, String message) {
            long time = System.currentTimeMillis() - requestStartTime;
            LogEventHelper.logPageEvent("newspage", 0, "newspage.open", new Object[]{0, time,
                    newsId, "#PrePage#"});
            // A non-empty message is shown as a not-found page, except for the three listed error
            // codes; those codes, or an empty message, go through the single retry instead.
            if (StringUtils.isNotEmpty(message)
                    && error != -10000001
                    && error != -10000002
                    && error != -10000003) {
                activity.notFoundNewsLoading(message);
            } else {
                showRetryOrError();
            }
        }
    };

    /**
     * 资讯内容
     */
    private NewsContentResp contentResp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity unset.
        if (context instanceof NewsDetailActivity) {
            this.activity = (NewsDetailActivity) context;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            newsId = bundle.getString("news_id");
            newsType = bundle.getString("news_type");
            offlineRead = bundle.getBoolean("isOfflineRead");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured here, before initWebView, because initWebView reads networkConnected to choose
        // the cache mode, and loadContent reads it later to pick network or cache.
        networkConnected = NetworkUtil.isNetworkAvailable();
        fontSize = NewsDisplayUtil.getFontSize();
        try {
            initWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null as the view if initWebView threw before the WebView was created.
        return webView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loaders must be registered before loadContent, which calls request on them.
        collectStateLoader = new NewsCollectStateLoader(collectStateCallback);
        getModelManager().register(collectStateLoader);
        rsCountLoader = new NewsDetailRsCountLoader(rsCountCallback);
        getModelManager().register(rsCountLoader);
        contentLoader = new NewsActionLoader(contentCallback);
        getModelManager().register(contentLoader);
        // Counts one read per created fragment.
        EMLogEvent.w(activity, "news.read.count");

        loadContent();
    }

    private void showRetryOrError() {
        if (!retried) {
            //先重试一次
            retried = true;
            // The retry passes true to the content loader, which distinguishes it from the first
            // attempt.
            loadNewsContent(true);
        } else {
            //显示error
            activity.restoreUIState();
        }
    }

    private void loadContent() {
        // Network fetch only when not in offline reading and the device had a connection at view
        // creation; otherwise the cache is used.
        if (!offlineRead && networkConnected) {
            loadNewsContent(false);
            loadRsCount();
            // Reports need the article id and type from the parsed content, so their favourite
            // state is requested from handleContentResp instead; other news use the news id with
            // type "1".
            if (!NewsListUtil.isReport(newsType)) {
                requestCollectState(newsId, "1");
            }
        } else {
            fetchLocalContent();
        }
    }

    private void requestCollectState(String id, String type) {
        // Logged-out users have no favourite state, so no request is made and the control stays
        // unlocked.
        if (!AccountManager.isLogin()) {
            return;
        }
        // Locked until collectStateCallback answers, so the user cannot toggle the favourite while
        // its state is unknown.
        activity.setCollectLocked(true);
        collectStateLoader.setParams(id, type);
        collectStateLoader.request();
    }

    private void loadRsCount() {
        // The counts service takes "report" for report-type items and "news" for everything else.
        String type = NewsListUtil.isReport(newsType) ? "report" : "news";
        NewsDetailRSCountReq.ArgsBean args = new NewsDetailRSCountReq.ArgsBean(type, newsId);
        rsCountLoader.setArgs(args);
        rsCountLoader.request();
    }

    /**
     * 异步获取本地新闻内容
     */
    private void fetchLocalContent() {
        // Reading the cache runs off the main thread; handleContentResp posts its UI work back
        // through runOnUiThread.
        EMThreadFactory.newThread(ThreadPriority.NORMAL).start(new Runnable() {
            @Override
            public void run() {
                // Also stored in contentResp; a null result leads handleContentResp into the retry
                // path.
                contentResp = NewsApiImpl.getInstance().getCachedContent(newsId); //新闻详情内容来源
                handleContentResp(contentResp);
            }
        });
    }

    /**
     * Renders live-news content, which has no comments or bottom bar, so both are hidden. Returns
     * false on null so the caller does not cache it.
     */
    private boolean handleZhiBoNews(final SBZhiBoNews news) {
        if (news == null) {
            activity.restoreUIState();
            return false;
        }
        final ZhiboNewsHtml zhiboHtml = new ZhiboNewsHtml(news);
        if (zhiboHtml == null) {
            activity.restoreUIState();
            return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null base URL loads the generated HTML as standalone data.
                webView.loadDataWithBaseURL(null, zhiboHtml.buildHtml(), "text/html", "utf-8", null);
                activity.hideCommentFragment();
                activity.hideBottomView();
            }
        });
        return true;
    }

    /**
     * 处理新闻内容
     *
     * @return 成功处理内容则返回true
     */
    private boolean handleContentResp(final NewsContentResp content) {
        // Missing content or an article the factory cannot build both go to showRetryOrError and
        // return false, so nothing is cached.
        if (content == null) {
            showRetryOrError();
            return false;
        } else {
            article = ArticleFactory.create(newsType, content);
            if (article == null) {
                showRetryOrError();
                return false;
            }
            // buildHtml runs on the calling thread, which is a worker thread when reading from the
            // cache; showNewsContent then moves the rendering to the UI thread.
            showNewsContent(article.buildHtml());
            if (NewsListUtil.isReport(newsType)) {
                requestCollectState(article.articleId, article.articleType);
            }
            // Each successfully handled open is reported to the H5 module's integral manager under
            // OPEN_NEWS with the news id.
            ModuleRouter.getModule(H5Module.class).getIntegralManager().addIntegral(IH5IntegralManager.TYPE.OPEN_NEWS, newsId);
            return true;
        }
    }

    /**
     * 加载资讯的WebView
     */
    public void showNewsContent(final String html) {
        // Posted to the UI thread because callers may run on a loader or cache thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The fragment may already be detached when this runs; then nothing is
                    // rendered.
                    if (getFragmentManager() == null || getFragmentManager().isDestroyed()) {
                        return;
                    }

                    // Only NewsArticlePage carries images; imageList is read later by
                    // setImageSizes when the page finishes loading.
                    if (article instanceof NewsArticlePage) {
                        NewsArticlePage newsArticle = (NewsArticlePage) article;
                        imageList = newsArticle.getImages(); //展示用的图片列表
                    }

                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null); //Html内容渲染

                    // -1 means the counts service has not answered, so the count embedded in the
                    // article is used.
                    if (shareCount == -1) {
                        shareCount = article.shareCount;
                    }
                    NewsShare share = new NewsShare(article.articleId, article.shareTitle,
                            article.shareUrl, article.articleType,
                            article.shareSummary, shareCount, article.commentEnabled);
                    activity.setBottomViewParams(share); //分享服务参数

                    activity.setCollectParams(article.articleId, article.articleType); //收藏服务参数

                    // 只有开启评论的文章，评论框才显示
                    if (!offlineRead && article.commentEnabled) {
                        commentCount = article.commentCount;

                        if (commentCount > 0) {
                            // Passes false so only the bottom bar is updated; no script is sent to
                            // the page. A count of 0 leaves the bottom bar as it was.
                            updateCommentCount(commentCount, false); //更新评论数量显示
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("mainpostid", article.articleId); //评论id
                        bundle.putString("type", article.articleType); //新闻资讯类型
                        bundle.putInt("sort", 1); //评论排序
                        bundle.putString("sharecountfornews", String.valueOf(shareCount)); //分享数量
                        bundle.putBoolean("isnewscontent", true); //是否新闻资讯
                        bundle.putBoolean("no_padding", true); //取消评论列表左右间距
                        activity.commitCommentListFragment(bundle); //评论列表初始化

                    } else {
                        activity.hideCommentFragment(); //隐藏评论区域
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "NewsDetailFragment showNewsContent try catch");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats the count for the page and always updates the bottom bar unless the activity is
     * finishing. The script that updates the in-page reply count is sent only when updateUI is
     * true and the article is a NewsArticlePage.
     */
    public void updateCommentCount(final int count, boolean updateUI) {
        final String formatCount = NewsHtmlUtils.formatCount(count); //评论数
        if (activity.isFinishing()) {
            return;
        }
        if (updateUI && article instanceof NewsArticlePage) {
            runOnUiThread(new Runnable() { //底部回复区域显示评论数量
                @Override
                public void run() {
                    // formatCount output is inserted unquoted, so the page function receives it as
                    // a JavaScript literal.
                    String script = "javascript:updateReplyCount(" + formatCount + ")";
                    webView.loadUrl(script);
                }
            });
        }
        activity.setBottomViewCommentCount(count);
    }

    /**
     * 初始化WebView
     */
    @SuppressWarnings("all")
    @SuppressLint({"SetJavaScriptEnabled"})
    public void initWebView() throws Exception {
        // The font tip view belongs to the activity layout, so the activity must have set its
        // content view before this runs.
        fontTipView = (TextView) activity.findViewById(R.id.tv_font_tip);
        webView = new ArticleWebView(activity);
        webView.setBackgroundColor(SkinManager.getResources().getColor(R.color.em_skin_color_5));// 设置webview背景
        // A direction of 1 means larger text; any other non-zero value means smaller.
        // onScaleChanged only previews the size in the tip, and onScaleEnd saves and applies it.
        webView.setOnScaleListener(new ArticleWebView.OnScaleListener() {

            @Override
            public void onScaleStart() {
                fontTipView.setVisibility(View.VISIBLE);
                fontTipView.setText(NewsDisplayUtil.getFontSizeText(fontSize));
            }

            @Override
            public void onScaleEnd(int changedDirection) {
                if (changedDirection != 0) {
                    // save is true here, so the step is persisted and applied to the page.
                    changeFontSize(changedDirection == 1, true);
                }
                fontTipView.setVisibility(View.GONE);
            }

            @Override
            public void onScaleChanged(int direction) {
                if (direction == 0) {
                    fontTipView.setText(NewsDisplayUtil.getFontSizeText(fontSize));
                } else {
                    // Preview only: changeFontSize with save false changes the tip text but not
                    // fontSize, so each change previews one step from the same starting size.
                    changeFontSize(direction == 1, false);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        // Removes the three interface names that the platform WebView may register on its own on
        // API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("accessibility");
        }
        settings.setJavaScriptEnabled(true);// 使javascript生效
        settings.setSavePassword(false);
        if (!networkConnected) {
            // Offline, the WebView prefers cached resources and uses the network only on a cache
            // miss.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The page reaches JsBridge under the JavaScript name "android".
        webView.addJavascriptInterface(jsBridge, "android");
        webView.setWebViewClient(new WebViewClient() {  //WebView事件
            // Every link is handled by the app and true is returned, so the WebView itself never
            // navigates; an empty URL is simply swallowed.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "url=" + url);
                if (StringUtils.isEmpty(url)) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                // A link carrying a newsid query parameter opens that news item in the app and
                // records the current news id as the previous page.
                String newsId = uri.getQueryParameter("newsid") == null ? "" : uri.getQueryParameter("newsid");

                if (StringUtils.isNotEmpty(newsId)) {
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put("Label", "zxzw");
                    eventMap.put("PreInfocode", NewsDetailFragment.this.newsId);
                    NewsOpener.open(getView(), newsType, newsId, eventMap);
                    return true;
                }
                // Checked in order: app-specific URLs, then links ending in .pdf opened by the
                // attachment viewer, then all remaining links opened as web pages.
                if (CustomURL.canHandle(url)) { //App自定义协议处理
                    CustomURL.handle(url);
                } else if (url.endsWith(".pdf")) {
                    EMLogEvent.w(activity, "zx.zxqj.pdf");
                    AttachmentViewer.open(activity, url);
                } else { //打开链接
                    NewsNavigator.openWebPage(activity, url);
                }
                return true;
            }

            // Image sizes are sent only after the page loads, because the script calls need the
            // page's functions and image elements; then the loading layout is marked done.
            // Exceptions are dropped so a script failure cannot stop the page.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    setImageSizes();
                    if (activity != null) {
                        activity.setUIState(NewsLoadingLayout.STATUS_DONE);
                    }
                } catch (Exception e) {
                }
            }
        });
        if (DeviceInfo.shouldResetLayerType()) {
            refreshLayerType();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void refreshLayerType() {
        // On devices flagged by DeviceInfo, sets the WebView's layer type to none.
        if (DeviceInfo.shouldResetLayerType()) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * 获取页面的截图，用来分享
     */
    public Bitmap getScreenshot() {
        // Read from NewsPrefs once and reused for every share until release recycles it.
        if (screenshot == null) {
            screenshot = NewsPrefs.getShareBitmap(activity);
        }
        return screenshot;
    }

    /**
     * 释放WebView和截图
     */
    public void release() {
        // Only a WebView still attached to a parent is detached, cleared and destroyed; an already
        // detached one is left as is.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews(); //结束webView实例
            webView.destroy();
        }
        if (screenshot != null && !screenshot.isRecycled()) {
            screenshot.recycle();
        }
    }

    /**
     * 获取资讯内容
     */
    public void loadNewsContent(boolean retry) {
        // Records the start time for the open event logged by contentCallback; retry is passed
        // through to the loader.
        requestStartTime = System.currentTimeMillis();
        contentLoader.setParams(retry, newsId, newsType);
        contentLoader.request();
    }

    public void restoreScrollPosition() {
        // When no content height is known, the current scroll offset is stored as the height
        // before the saved position is restored.
        if (webView.getWebContentHeight() == 0) {
            webView.setWebContentHeight(webView.getScrollY());
        }
        webView.scrollTo(0, (int) webView.getTargetPosition());
    }

    public void scrollToBottom2() {
        // With a known content height it scrolls there directly; otherwise it waits 10 ms and asks
        // the page to scroll itself through scrollToBottom().
        if (webView.getWebContentHeight() != 0) {
            webView.scrollTo(0, (int) webView.getWebContentHeight());
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:scrollToBottom()");
                }
            }, 10);
        }
    }

    public void scrollToEnd() {
        scrollToBottom2();
    }

    /**
     * Saves the current vertical offset as the position that restoreScrollPosition returns to.
     */
    public void saveScrollPosition() {
        webView.setTargetPosition(webView.getScrollY());
    }

    public void resetScrollPosition() {
        webView.setTargetPosition(0);
    }

    /**
     * Sends every image's height-to-width ratio to the page as one '&'-joined string, then loads
     * each image unless reading offline. Example: a 480x640 image and one with no sizes (200/640)
     * give "0.75&0.3125".
     */
    private void setImageSizes() {
        if (imageList != null && imageList.size() > 0) {
            int listSize = imageList.size();
            //计算缩放比并转换成字符串格式
            String toJsStr = "";
            for (int i = 0; i < listSize; i++) {
                Image image = imageList.get(i);
                String height = image.getEmheight();
                final String width = image.getWidth();
                // A missing width is written back into the Image as "640", so the ratio below and
                // later users see that width.
                if (StringUtils.isEmpty(width)) {
                    image.setWidth("640");
                }
                // Height comes from emheight when set, otherwise from height, and "200" when both
                // are empty.
                if (StringUtils.isEmpty(image.getEmheight())) {
                    height = image.getHeight();
                    if (StringUtils.isEmpty(height)) {
                        height = "200";
                    }
                }
                // Kept when either value cannot be parsed as a number; it equals the 200/640
                // default.
                double ratio = 0.3125; //缩放比默认
                try {
                    ratio = Double.parseDouble(height) / Double.parseDouble(image.getWidth());
                } catch (Exception e) {
                }

                if (i == 0) {
                    toJsStr += ratio;
                } else {
                    toJsStr += "&" + ratio;
                }
            }
            final String script = "javascript:setImgArraySize('" + toJsStr + "')"; //js命令字符串
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script); //前端设置图片显示比例
                }
            });

            if (!offlineRead) {
                listSize = imageList.size();
                for (int i = 0; i < listSize; i++) {
                    loadImage(i, imageList.get(i));
                }
            }
        }
    }

    /**
     * 加载图片，不自动加载时显示提示
     */
    private void loadImage(int index, Image image) {
        // Auto-load setting or a pending tap loads the image; otherwise the page shows the tip
        // element for that index. The pending flag is cleared on use, so it admits only one image.
        if (webView != null) {
            if (NewsImageLoader.isAutoLoad() || pendingImageLoad) {
                pendingImageLoad = false;
                setImage2(index, image);
            } else {
                showTip2("tip", index, "visible");
            }
        }
    }

    private void setImage2(final int index, final Image image) {
        runOnUiThread(new Runnable() { //设置图片在webView中的显示

            @Override
            public void run() {
                if (image != null && image.getSrc() != null) {
                    String src = image.getSrc().trim();
                    // The page element id is "img" followed by the index; the source is escaped so
                    // it cannot break out of the single-quoted argument.
                    String script = "javascript:setImage('img" + index + "','" + escapeJsString(src) + "','" + index + "')"; //调用js
                    webView.loadUrl(script);
                }
            }
        });
    }

    /**
     * 将字符串转义为js单引号字符串字面量的内容
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "/:.-_?=&,;~".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void showTip2(final String tipId, final int tipNum, final String display) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The element id is tipId plus the index, e.g. "tip" and 3 give "tip3".
                String script = "javascript:showTip('" + tipId + tipNum + "','" + display + "')"; //调用js
                webView.loadUrl(script);
            }
        });
    }

    private void changeContentSize2(final String fontSize) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String script = "javascript:changeContentSize('" + fontSize + "');";
                webView.loadUrl(script);
            }
        });
    }

    /**
     * Does nothing if the size is unchanged; otherwise sends the mapped value to the page and
     * records the new size.
     */
    public void setFontSize(int size) {
        if (fontSize == size) {
            return;
        }
        changeContentSize2(NewsDisplayUtil.getFontSizeValue(size));
        // When the text grows while already at the end of the content, it scrolls to the new
        // bottom so the reader stays at the end.
        if (size > fontSize && !webView.canScrollVertically(1)) { //增加字体，并且滑动到内容尽头
            scrollToBottom2();
        }
        fontSize = size;
    }

    /**
     * Steps the size by one within the range 1 to 4; at a limit it shows the largest or smallest
     * tip and stops. Example: at 4 with isUp, the size stays 4 and the tip reads largest. Only
     * with save is the new size persisted, applied and logged.
     */
    private void changeFontSize(boolean isUp, boolean save) {
        int fontSize1 = this.fontSize;
        if (isUp) {
            if (fontSize1 >= 4) {
                fontTipView.setText(ResourceUtil.getString(R.string.largest_font));
                return;
            }
            fontSize1++;
            fontTipView.setText(NewsDisplayUtil.getFontSizeText(fontSize1));

        } else {
            if (fontSize1 <= 1) {
                fontTipView.setText(ResourceUtil.getString(R.string.smallest_font));
                return;
            }
            fontSize1--;
            fontTipView.setText(NewsDisplayUtil.getFontSizeText(fontSize1));
        }
        if (save) {
            NewsDisplayUtil.saveFontSize(fontSize1);
            setFontSize(fontSize1);
            if (isUp) {
                EMLogEvent.w(activity, "info.font.up");
            } else {
                EMLogEvent.w(activity, "info.font.down");
            }
        }
    }

    /**
     * 自定义交互接口
     */
    private class JsBridge {

        /**
         * js回调方法
         */
        @JavascriptInterface
        public void jumpToStock(final String stockCode, String action, final String imgId) {
            // For "unloadimg" the trailing digits of imgId give the image index, e.g. "img12"
            // gives 12, and that image is loaded from the article's image list.
            if (action.equals("unloadimg")) {
                int index = Integer.parseInt(imgId.replaceAll("^.*?(\\d+)$", "$1"));
                setImage2(index, ((NewsArticlePage) article).getImages().get(index));
            } else {
                // Platform calls into a JavascriptInterface method arrive off the main thread, so
                // the lookup and navigation are posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String code = stockCode.toUpperCase(); //大写
                            String name = "";
                            // Codes prefixed with "US/" lose the prefix and are looked up among
                            // market ids 105, 106 and 107; a match supplies both the name and the
                            // market-qualified code.
                            if (code.startsWith("US/")) {
                                code = code.substring(3);

                                // 此处code应该和数据库相匹配
                                StockDataBaseHelper.StockRecord r = StockDataBaseHelper.getInstance()
                                        .queryStockByCodeAndMarket(code, new String[]{"105", "106", "107"});
                                if (r != null) {
                                    name = r.name;
                                    code = StockDataBaseHelper.getStockCodeWithMarketUseResult(activity, r);
                                }
                            } else {
                                name = StockDataBaseHelper.getInstance().queryNameByCode(code);
                            }
                            // A name equal to the code is treated as a failed lookup and only a
                            // toast is shown.
                            if (code.equals(name)) {// 查询不到对应股票名称
                                Toast.makeText(activity, ResourceUtil.getString(R.string.unable_check_stock), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setClassName(activity,
                                        "com.elveza.android.activity.StockActivity");
                                intent.putExtra("stock", new Stock(code, name));
                                intent.putExtra("fromGuba", true);
                                startActivity(intent);
                                EMLogEvent.w(activity, "news.xggp.kt");//钩子
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        @JavascriptInterface
        public void onWebAdvClicked(String url, String pingbackName) {
            if (CustomURL.canHandle(url)) {
                CustomURL.handle(url);
            } else {
                NewsNavigator.openWebPage(activity, url);
            }
            EMLogEvent.w(webView, pingbackName);
        }

        /**
         * js回调方法
         *
         * @param deliberate 是否是手动点击回复区域
         */
        @JavascriptInterface
        public void showReply(boolean deliberate) {
            // deliberate distinguishes a tap on the reply area inside the article; only that case
            // is logged.
            if (deliberate) { //判断是否是从资讯正文内容中点击进入回复区域
                EMLogEvent.w(activity, "news.nav.pinglun");
            }
            // Offline reading has no comment list to scroll to, so a toast is shown instead.
            if (!offlineRead) {
                activity.scrollToReply(); //滑动到回复区域：评论列表
            } else {
                Toast.makeText(activity, ResourceUtil.getString(R.string.offline_unable_comment), Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * js回调方法：加载或查看图片
         */
        @JavascriptInterface
        public void showImage(int index, String tip) {
            // A tip not starting with "loadedimg" means the image is not yet shown: the pending
            // flag is set and that image is loaded. Otherwise all image sources open in the viewer
            // at the tapped index, with empty titles.
            if (!tip.startsWith("loadedimg")) {
                pendingImageLoad = true;
                setImage2(index, imageList.get(index));
            } else {
                int size = imageList.size();
                String[] urls = new String[size];
                String[] titles = new String[size];
                for (int i = 0; i < size; i++) {
                    urls[i] = imageList.get(i).getSrc();
                    titles[i] = "";
                }
                Intent intent = new Intent();
                intent.setClass(activity, NewsImageViewerActivity.class);
                intent.putExtra("imageUrls", urls);
                intent.putExtra("titles", titles);
                intent.putExtra("pos", index);
                startActivity(intent);
            }
        }

        /**
         * js回调方法
         *
         * @param code 股票代码
         * @param name 股票名称
         * @param url  链接
         */
        @JavascriptInterface
        public void clickRelatedCode(final String code, final String name,
                                     final String url, final boolean isZw) {
            // A name lookup that returns something other than the code means the code is a stock,
            // which opens the stock screen; otherwise the url opens in the H5 module's web screen.
            // isZw picks which of two events is logged.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String code2 = StockDataBaseHelper.getInstance().queryNameByCode(code);
                    if (!code.equals(code2)) {// 是股票
                        Intent intent = new Intent();
                        intent.setClassName(activity, "com.elveza.android.activity.StockActivity");
                        intent.putExtra("stock", new Stock(code, name));
                        intent.putExtra("fromGuba", true);
                        startActivity(intent);
                    } else {// 不是股票
                        Intent intent = ModuleRouter.getModule(H5Module.class).getWebIntent(activity);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    if (isZw) {
                        EMLogEvent.w(activity, "news.xggp.zw");
                    } else {
                        EMLogEvent.w(activity, "news.xggp.xg");
                    }
                }
            });

        }

        /**
         * 分享的js回调
         */

        @JavascriptInterface
        public void onWXFShareClicked() {
            // Both sharing methods read the article's share fields and the cached screenshot; they
            // differ only in the final boolean passed to shareToWeChat and in the event logged.
            ShareHelper.shareToWeChat(activity, article.shareUrl, article.shareSummary, article.shareTitle, getScreenshot(), false);
            EMLogEvent.w(activity, "share.zx.weixin");
        }

        @JavascriptInterface
        public void onWXPYQShareClicked() {
            ShareHelper.shareToWeChat(activity, article.shareUrl, article.shareSummary, article.shareTitle, getScreenshot(), true);
            EMLogEvent.w(activity, "share.zx.pengyouquan");
        }

        @JavascriptInterface
        public void onSinaWBShareClicked() {
            // Shares the same title, link and screenshot through the Weibo helper.
            ShareHelper.shareToWeibo(article.shareTitle, article.shareUrl, getScreenshot(), activity);
            EMLogEvent.w(activity, "share.zx.sina");
        }
    }
}
