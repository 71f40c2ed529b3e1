/*
 * Shows one article from a category in a WebView. The category and list item come from the intent;
 * the activity first looks for a locally saved copy of the article and otherwise asks GmxxManager
 * for it, accepting the EventBus reply only when its request id matches. A loaded article is saved
 * on a background thread, wrapped in a themed HTML page and rendered, while the loading layout,
 * share bar and title-bar button follow one of four UI states. The font dialog, the share action
 * and the retry tap all work on the article already held in the fields.
 */
package com.elveza.android.news.activity.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.news.ui.FontSizeBar;
import com.elveza.android.news.ui.NewsDialogs;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.config.ShareConfig;
import com.elveza.service.gmxx.bean.GmxxArticle;
import com.elveza.service.gmxx.bean.GmxxArticleList;
import com.elveza.service.gmxx.bean.GmxxMenu;
import com.elveza.service.gmxx.event.GmxxEvent;
import com.elveza.service.gmxx.manager.GmxxManager;
import com.elveza.threadpool.EMThreadFactory;

import de.greenrobot.event.EventBus;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 资讯内容详情页
 * 
 */
public class ArticleContentActivity extends BaseActivity {

    /**
     * Application context, used only for the error toast in showError.
     */
    private Context context = AppContext.getContext();

    /**
     * Its id and parent id supply the first two parts of the cache key and the share URL.
     */
    private GmxxMenu.GmxxMenuItem categoryItem;

    /**
     * Its id selects the locally saved copy, the network request and the last part of the cache
     * key.
     */
    private GmxxArticleList.GmxxArticleItem articleItem;

    /**
     * Set only in onArticleLoaded; share() reads its content, and the share bar becomes visible
     * only in the Normal state set after loading.
     */
    private GmxxArticle article;

    private EMTitleBar titleBar;

    private NewsLoadingLayout loadingLayout;

    private WebView webView;

    private LinearLayout shareLayout;

    /**
     * Id returned by the latest network request; onEvent ignores events carrying any other id.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because it
        // cannot be requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_article_content);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        categoryItem = (GmxxMenu.GmxxMenuItem) intent.getSerializableExtra("ARTICLE_CATEGORY_DATA");
        if (categoryItem == null) {
            finish();
            return;
        }

        // Registering before loadArticle ensures the subscriber is in place before any network
        // reply is posted.
        EventBus.getDefault().register(this);

        articleItem = (GmxxArticleList.GmxxArticleItem) intent.getSerializableExtra("ARTICLE_LIST_DATA");
        if (articleItem == null) {
            finish();
            return;
        }

        // initViews must run before loadArticle, because loading updates the loading layout, share
        // bar and title bar.
        initViews();
        loadArticle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }

        // The share thumbnail is decoded lazily in share(), so it may still be null here.
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
    }

    /**
     * Reached through EventBus. The UI changes it causes go through runOnUiThread, so the method
     * works on whatever thread delivers the event.
     */
    public void onEvent(GmxxEvent event) {
        if (event.requestId != requestId) {
            return;
        }

        switch (event.type) {
            // Only event type 909 is handled. On success, data is cast to GmxxArticle, saved in
            // the background and shown; on failure, the Fail state and a toast are shown.
            case 909:
                if (event.success) {
                    GmxxArticle article = (GmxxArticle) event.data;
                    cacheArticle(article);
                    onArticleLoaded(article);
                } else {
                    showError(ResourceUtil.getString(R.string.data_load_exception));
                }
                break;
        }
    }

    @Override
    protected void onSetStatusBar(Activity activity) {
        // The black theme keeps the base status bar. Other themes set a fixed colour resource, and
        // only when translucency is supported.
        if (SkinManager.getTheme().equals(SkinTheme.BLACK)) {
            super.onSetStatusBar(activity);
        } else {
            if (isTranslucentSupport()) {
                StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_f7f8fa));
            }
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        loadingLayout = (NewsLoadingLayout) findViewById(R.id.news_loading_layout);
        // The spinner shows at once, before any loading starts.
        loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);

        WebSettings setting = webView.getSettings();

        // 设置是否允许执行js
        setting.setJavaScriptEnabled(true);
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 移除js接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibilityTraversal");
            // 移除js接口
            webView.removeJavascriptInterface("accessibility");
        }

        // 设置是否保存密码
        setting.setSavePassword(false);

        // 设置滚动条样式
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page starts scrolled to the top, including reloads after a font change.
                webView.scrollTo(0, 0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Returning false lets the WebView load tapped links itself, inside this activity.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleContentActivity.this.finish();
            }
        });
        // Icon and colours come from the current skin theme, so the bar follows the theme chosen
        // when the view is built.
        titleBar.setLeftImage(SkinManager.getTheme().getId(R.drawable.news_title_back), 60, 45);
        titleBar.setTitleTextColor(SkinManager.getTheme().getColor(R.color.em_skin_color_10));
        titleBar.setBackgroundColor(SkinManager.getTheme().getColor(R.color.em_skin_color_5));

        titleBar.setRightImage(SkinManager.getTheme().getId(R.drawable.news_ic_font_set), 25, 25);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size the dialog reports goes straight to changeFontSize.
                NewsDialogs.showFontSizeDialog(ArticleContentActivity.this, new FontSizeBar.OnFontChangeListener() {
                    @Override
                    public void onFontChange(int fontSize) {
                        changeFontSize(fontSize);
                    }
                });
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only from the failed state; taps while loading or after success do
                // nothing.
                if (loadingLayout.getStatus() == NewsLoadingLayout.STATUS_FAILED) {
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);
                    loadArticle();
                }
            }
        });
    }

    /**
     * NoData and Fail render identically in updateUiState.
     */
    private enum UIState {
        Normal, Loading, Fail, NoData
    }

    private void updateUiState(final UIState state) {
        // Posted to the UI thread, so callers on event or background threads may use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case Normal:
                        loadingLayout.setStatus(NewsLoadingLayout.STATUS_DONE);
                        shareLayout.setVisibility(View.VISIBLE);
                        titleBar.showRightButton();
                        break;
                    case Loading:
                        loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);
                        shareLayout.setVisibility(View.GONE);
                        titleBar.hideRightButton();
                        break;
                    case NoData:
                    case Fail:
                        loadingLayout.setStatus(NewsLoadingLayout.STATUS_FAILED);
                        shareLayout.setVisibility(View.GONE);
                        titleBar.hideRightButton();
                        break;
                }
            }
        });
    }

    private String buildBlankPage() {
        // Masking with 0xffffff drops the alpha byte before hex conversion; for example,
        // 0xFFF7F8FA becomes "f7f8fa".
        String bgColor = Integer.toHexString(SkinManager.getTheme().getColor(R.color.em_skin_color_5) & 0xffffff);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body bgcolor='");
        sb.append(bgColor);
        sb.append("'>");
        sb.append(" ");
        sb.append("</body></html>");
        return sb.toString();
    }

    private String buildArticleHtml(GmxxArticle article) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Values 1 to 4 are mapped by fontSizeClass; any other stored value gets that method's
        // initial value.
        int fontSize = preferences.getInt("article_font_size", 2);
        String fontSizeClass = fontSizeClass(fontSize);

        String bgColor = Integer.toHexString(SkinManager.getTheme().getColor(R.color.em_skin_color_5) & 0xffffff);
        String textColor = Integer.toHexString(SkinManager.getTheme().getColor(R.color.em_skin_color_13) & 0xffffff);

        final String ROOT_STYLE = ".div{background:#" + bgColor + ";color:#" + textColor + ";}";
        final String MAIN_TITLE_STYLE = ".mainTitle {text-align:left;font-size:21px;color:#" + textColor + ";font-weight:bold;}";
        final String PDF_TITLE_STYLE = ".pdfTitle {text-align:right;font-size:15px;}";
        final String SUB_TITLE_COLOR = Integer.toHexString(SkinManager.getTheme().getColor(R.color.em_skin_color_16) & 0xffffff);
        final String SUB_TITLE_STYLE = ".subTitle {text-align:left;font-size:15px;color:#" + SUB_TITLE_COLOR
                + ";margin-top:-12px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}";

        final String LINK_STYLE = "a:link { text-decoration:none;color:4773ae}"
                + " a:active { text-decoration:none;color:4773ae}"
                + " a:hover { text-decoration:none;color:4773ae}"
                + " a:visited { text-decoration:none;color:4773ae}";
        final String CONTENT_COLOR = "#" + textColor;

        // Four size classes of 14, 17, 20 and 23 px share the same colour, line height and side
        // margins; the body class chooses which one applies.
        final String MAIN_CONTENT_STYLE_1 = ".mainContentLittle {font-size:14px;color:" + CONTENT_COLOR + ";line-height:150%;margin:0px 6px;}";
        final String MAIN_CONTENT_STYLE_2 = ".mainContentMiddle {font-size:17px;color:" + CONTENT_COLOR + ";line-height:150%;margin:0px 6px;}";
        final String MAIN_CONTENT_STYLE_3 = ".mainContentLarge  {font-size:20px;color:" + CONTENT_COLOR + ";line-height:150%;margin:0px 6px;}";
        final String MAIN_CONTENT_STYLE_4 = ".mainContentLarger {font-size:23px;color:" + CONTENT_COLOR + ";line-height:150%;margin:0px 6px;}";

        // body的margin在不同手机上表现不统一，这里改为padding
        StringBuilder temp = new StringBuilder();
        temp.append("<html><head> <script type='text/javascript'>  function goto(obj,url)");
        temp.append("{obj.href = url; obj.target = __self;}");
        temp.append(" function changeContentSize(id,name){document.body.className=name;} </script>");
        // Padding is used instead of margin on body, as the existing comment explains, to keep
        // spacing the same on all devices.
        temp.append("<style type='text/css'>body{padding:15px 0;background:#"); // body的margin在不同手机上表现不统一，这里改为padding
        temp.append(bgColor);
        temp.append(";color:#");
        temp.append(textColor);
        temp.append(";}");
        temp.append(ROOT_STYLE);
        temp.append(MAIN_TITLE_STYLE);
        temp.append(PDF_TITLE_STYLE);
        temp.append(SUB_TITLE_STYLE);
        temp.append(MAIN_CONTENT_STYLE_1);
        temp.append(MAIN_CONTENT_STYLE_2);
        temp.append(MAIN_CONTENT_STYLE_3);
        temp.append(MAIN_CONTENT_STYLE_4);
        temp.append(LINK_STYLE);
        temp.append(" </style></head><body class='");
        temp.append(fontSizeClass);
        temp.append("'><div>");

        String pageHtml = temp.toString();

        pageHtml += " <p class=\"mainTitle\">@1</p>";
        String subTitle = "";

        pageHtml += " <p class=\"subTitle\">@2</p>";

        pageHtml += "<p>@3</p>";

        pageHtml += "</div></body></html>";

        String content = article.getContent();
        // Renaming line-height and font-size inside the article's own markup (case-insensitive via
        // (?i)) stops its inline styles from matching those CSS properties, so the page's size
        // classes govern text size and spacing.
        content = content.replaceAll("(?i)line-height", "line_height");
        content = content.replaceAll("(?i)font-size:", "font_size:");
        // Newlines are removed because the content is inserted as one block inside a paragraph.
        content = content.replace("\n", "");

        // String.replace is literal and runs in order @1, @2, @3, so a title containing "@2" or
        // "@3" would have those substituted as well.
        pageHtml = pageHtml.replace("@1", article.getTitle());
        pageHtml = pageHtml.replace("@2", subTitle);
        pageHtml = pageHtml.replace("@3", content);
        return pageHtml;
    }

    private void changeFontSize(int fontSize) {
        // Builds a URL from the class for the chosen size and loads it into the live page, if the
        // WebView exists; the page itself is not rebuilt.
        String fontSizeClass = fontSizeClass(fontSize);
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(fontSizeClass);
        builder.append("\")");
        if (webView != null) {
            webView.loadUrl(builder.toString());
        }
    }

    private String fontSizeClass(int fontSize) {
        String fontSizeClass = "";
        // Cases 1 to 4 each assign a class; any other size falls through and returns the initial
        // value.
        switch (fontSize) {
            case 1:
                fontSizeClass = "";
                break;
            case 2:
                fontSizeClass = "";
                break;
            case 3:
                fontSizeClass = "";
                break;
            case 4:
                fontSizeClass = "";
                break;
        }
        return fontSizeClass;
    }

    private void showArticle(final GmxxArticle article) {
        // Runs on the UI thread. Any exception from building or loading the HTML is swallowed, so
        // the page stays as it was while onArticleLoaded still switches to Normal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String blankPage = buildBlankPage();
                    // The page is loaded with a null base URL, and the blank themed page is passed
                    // as the final argument.
                    webView.loadDataWithBaseURL(null, buildArticleHtml(article), "text/html", "utf-8", blankPage);
                } catch (Exception e) {
                }
            }
        });

    }

    private String lastChars(String s, int count) {
        // Concatenating with "" makes a null argument the text "null" instead of throwing.
        // lastChars("12345", 3) gives "345", and a string shorter than count is returned whole.
        s += "";
        return s.substring(Math.max(0, s.length() - count), s.length());
    }

    private String getCacheFileName() {
        return buildCacheKey(".");
    }

    /**
     * Returns null when either item is null. With no parent category, category id 1024 and article
     * id 987654321 give "024.000.654321". With parent "100200" and id 7 the result is
     * "200.7.654321", because short parts are not padded.
     */
    private String buildCacheKey(String separator) {
        String params = null;
        if ((categoryItem != null) && (articleItem != null)) {
            String level1Code = "", level2Code = "";
            if (categoryItem.getParentCategoryId() == null) {
                level1Code = lastChars(categoryItem.getId() + "", 3);
                level2Code = "000";
            } else {
                level1Code = lastChars(categoryItem.getParentCategoryId(), 3);
                level2Code = lastChars(categoryItem.getId() + "", 3);
            }
            params = level1Code + separator + level2Code + separator + lastChars(articleItem.getId() + "", 6);
        }
        return params;
    }

    private String getShareUrl() {
        StringBuilder builder = new StringBuilder();
        // Uses the share URL base from configuration plus the cache key joined with "_", ending in
        // ".html", so the URL follows the same key as the cache file.
        builder.append(ShareConfig.gmxxShareUrl.get());
        builder.append(buildCacheKey("_"));
        builder.append(".html");
        return builder.toString();
    }

    private Bitmap shareBitmap = null;

    private void share() {
        // The URL is never empty here, so the isEmpty check passes whenever the configured base is
        // present.
        String webUrl = getShareUrl();

        if (!TextUtils.isEmpty(webUrl)) {
            int shareMap[] = {};

            String title = articleItem.getTitle();

            // The share text is the title plus content with HTML tags stripped; it is cut to 90
            // characters with "..." appended, e.g. 120 characters become 93.
            String content = articleItem.getTitle() + "" + article.getContent();
            String text = NewsHtmlUtils.stripHtmlTags(content);
            text = text.replace("", "");
            if (text.length() > 90) {
                text = text.substring(0, 90) + "...";
            }

            // The default thumbnail is decoded once and reused for later shares; onDestroy
            // recycles it.
            if (shareBitmap == null) {
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_default_image);
            }
            ShareHelper.share(shareMap, this, webUrl, title, text, shareBitmap, null, null, new ShareHelper.OnShareListener() {
                @Override
                public void onItemShared(int status) {
                    // Share statuses 1, 2 and 3 are logged under separate event names; other
                    // statuses are ignored.
                    switch (status) {
                        case 1:
                            EMLogEvent.w(ArticleContentActivity.this, "share.xx.weixin");
                            break;
                        case 2:
                            EMLogEvent.w(ArticleContentActivity.this, "share.xx.pengyouquan");
                            break;
                        case 3:
                            EMLogEvent.w(ArticleContentActivity.this, "share.xx.sina");
                            break;
                        case 5:
                            EMLogEvent.w(ArticleContentActivity.this, "");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private String getArticleSuffix() {
        // "-" plus the article id is the key for both saving and reading the local copy, so the
        // two must stay identical.
        StringBuilder temp = new StringBuilder();
        temp.append("-");
        temp.append(articleItem.getId());
        return temp.toString();
    }

    private void cacheArticle(final GmxxArticle article) {
        // Saving runs on its own thread so it does not block the event thread or the UI; the
        // article is shown without waiting for the save.
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                GmxxManager.getInstance().saveArticle(getArticleSuffix(), article);
                LogUtil.debug("StockSchool", "get article content from cache ...");
            }
        });
    }

    private GmxxArticle loadCachedArticle() {
        return GmxxManager.getInstance().getArticle(getArticleSuffix());
    }

    private void loadArticle() {
        // The local copy wins. If it exists, no network request is made and requestId keeps its
        // previous value.
        GmxxArticle article = loadCachedArticle();
        if (article != null) {
            LogUtil.debug("StockSchool", "get article content from cache ...");
            onArticleLoaded(article);
        } else {
            // Without a network, a toast and the Fail state are shown; the retry tap then calls
            // this method again.
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(ArticleContentActivity.this, ResourceUtil.getString(R.string.unavailable_internet),
                        Toast.LENGTH_LONG).show();
                updateUiState(UIState.Fail);
            } else {
                updateUiState(UIState.Loading);
                // The returned request id is stored so onEvent can drop replies to earlier or
                // unrelated requests.
                requestId = GmxxManager.getInstance()
                        .requestArticle(articleItem.getId()).requestId;
                // The dot-separated cache key is logged as an analytics event only for network
                // loads.
                String key = getCacheFileName();
                if (key != null) {
                    EMLogEvent.w(this, "" + key);
                }
            }
        }
    }

    private void onArticleLoaded(final GmxxArticle article) {
        try {
            // The field is set before showing, so share() and later actions see this article.
            this.article = article;
            showArticle(article);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Normal is set after showArticle queues its work, which reveals the share bar and the
        // font button.
        updateUiState(UIState.Normal);
    }

    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // updateUiState posts again to the UI thread, so the state change runs on a later
                // pass than this toast.
                updateUiState(UIState.Fail);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

}
