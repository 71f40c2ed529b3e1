/*
 * Shows the page named by the launching intent's "url" extra in a WebView, with a progress bar and
 * a tap-to-retry error layout. When the title matches the financial report string, the page is not
 * loaded directly but passed to FlowApiImpl through openUrl. Separately, onEvent takes HomeEvent
 * type 302, posts its URL to a main-thread handler, and the handler loads it. ThirdWebViewClient
 * switches between the WebView and the error layout using the mainFrameFailed flag, and sends
 * certain Sanban_Redirect links to NewThridWebConentActivity. The back key and the title-bar
 * button step back through history except on some pages, and a click is recorded for known titles
 * when the activity is created.
 */
package com.elveza.android.thirdmarket.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.lib.attachment.AttachmentOpener;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.news.thirdmarket.activity.NewThridWebConentActivity;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;
import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.flow.FlowApiImpl;

import de.greenrobot.event.EventBus;

public class OtherWebViewActivity extends BaseActivity {

    private final static String TAG = OtherWebViewActivity.class.getName();
    private String title;
    /**
     * The helper is a process-wide singleton, so only the context of the first caller ever is used
     * to build it.
     */
    private UserClickDbHelper dbHelper = UserClickDbHelper.getInstance(this);

    private ProgressBar progressBar;

    private EMTitleBar titleBar;

    private WebView webView;

    // 加载失败布局
    private LinearLayout errorLayout;
    // 刷新图标
    private ImageView freshImage;
    // Set when the main frame of the current load reports an error.
    private boolean mainFrameFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thirdmarket_activity_other_webview);

        // 注册事件
        EventBus.getDefault().register(this);

        // url is null if the extra is missing. The retry listener captures it, so every retry
        // reuses the original address.
        final String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        // The title bar must be set up here, because the handler later replaces its left button
        // listener.
        initTitleBar();

        // Runs after title has been read from the intent, because the click that gets recorded
        // depends on it.
        recordClick();

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.other_webView);
        errorLayout = (LinearLayout) findViewById(R.id.layoutError);
        freshImage = (ImageView) findViewById(R.id.ivStockFresh);

        // With caching off, every load and retry goes to the network. JavaScript and DOM storage
        // are turned on for the loaded pages.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);

        // Tapping the error layout repeats exactly the branch used for the first load.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.finantialReport).equals(title)) {
                    openUrl(url);
                } else {
                    webView.loadUrl(url);
                }
            }
        });

        // loadUrl returns at once and its callbacks arrive later on the main thread, so setting
        // the clients after this call still routes this load's callbacks through them.
        if (getString(R.string.finantialReport).equals(title)) {
            openUrl(url);
        } else {
            webView.loadUrl(url);
        }

        webView.setWebViewClient(new ThirdWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    public void openUrl(String url) {
        // Only hands the URL to FlowApiImpl; this method does not load anything into the WebView.
        FlowApiImpl.getInstance().fetchFlowHistory(url);
    }

    // 订阅事件
    public void onEvent(HomeEvent event) {
        // Only type 302 is acted on, and its data must be a String or the cast throws. EventBus
        // calls onEvent on the posting thread, so the URL goes through the handler to reach the
        // WebView on the main thread.
        switch (event.type) {
            case 302:

                String url = (String) event.data;

                Message msg = new Message();
                msg.obj = url;
                handler.sendMessage(msg);
                break;

        }
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String url = (String) msg.obj;

            // A non-empty URL shows the WebView and makes the left title button finish the
            // activity at once, instead of going back. An empty or null URL shows the error
            // layout.
            if (!TextUtils.isEmpty(url)) {
                Log.i(TAG, url + "---------------------");
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                webView.loadUrl(url);

                titleBar.getLeftCtv().setText("关闭");
                titleBar.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                errorLayout.setVisibility(View.GONE);

            } else {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private class ThirdWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // An empty URL, about:blank or a main-frame error counts as a failed load.
            if (!mainFrameFailed && !TextUtils.isEmpty(url) && (TextUtils.isEmpty(url) || !url.equals("about:blank"))) {
                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
            // The flag is cleared after each finished page, so an error in one load does not mark
            // the next load as failed.
            mainFrameFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame errors set the flag, but any error, even one for a subresource,
            // hides the WebView right away. onPageFinished then decides what stays shown from the
            // flag.
            if (request != null && request.isForMainFrame()) {
                mainFrameFailed = true;
            }
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading this URL itself.
            if (handleRedirect(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // SSL errors get the default WebViewClient handling.
            super.onReceivedSslError(view, handler, error);

        }
    }

    /**
     * 处理重定向
     *
     * @param url 跳转的地址
     * @return true 处理
     */
    private boolean handleRedirect(String url) {
        // The result stays true for matched redirect links. A .pdf or .doc link is opened as an
        // attachment but still returns false, so the WebView also goes on to load it.
        boolean isRedirect = true;
        // Both the '?' and the '/' form after Sanban_Redirect are accepted, for the names ZXLX and
        // GGLX.
        if (url.contains("Sanban_Redirect?name=ZXLX")
                || url.contains("Sanban_Redirect?name=GGLX")
                || (url.contains("Sanban_Redirect/name=ZXLX"))
                || (url.contains("Sanban_Redirect/name=GGLX"))) {
            // GGLX links keep call_type 2, and the ZXLX branch changes it to 1.
            int call_type = 2;
            Intent intent = new Intent(OtherWebViewActivity.this,
                    NewThridWebConentActivity.class);
            // Expects '&'-separated parts. The value after '=' in the second part is the infoCode,
            // and for ZXLX the third part holds the news id. E.g.
            // "...Sanban_Redirect?name=GGLX&c=A1" gives infoCode "A1" and news_type 2. Fewer parts
            // leave the URL to the WebView.
            String[] parts = url.split("&");
            String[] infoCodePair = parts.length > 1 ? parts[1].split("=") : null;
            if (infoCodePair == null || infoCodePair.length < 2) {
                return false;
            }
            // E.g. "...Sanban_Redirect?name=ZXLX&c=A1&id=9" gives news_id "9", infoCode "A1" and
            // news_type 1.
            if (url.contains("Sanban_Redirect?name=ZXLX")
                    || url.contains("Sanban_Redirect/name=ZXLX")) {
                // 资讯
                String[] newsIdPair = parts.length > 2 ? parts[2].split("=") : null;
                if (newsIdPair == null || newsIdPair.length < 2) {
                    return false;
                }
                intent.putExtra("news_id", newsIdPair[1]);
                call_type = 1;
            }
            // newsFrom is always 1 when the content activity is started from here.
            intent.putExtra("newsFrom", 1);
            intent.putExtra("infoCode", infoCodePair[1]);
            intent.putExtra("news_type", call_type);
            startActivity(intent);
        } else {
            // The match is case-sensitive and needs the URL to end with the extension, so a query
            // string after ".pdf" prevents it.
            if (url.endsWith(".pdf") || url.endsWith(".doc")) {

                String extension = NewsHtmlUtils.getFileExtension(url);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(extension);

                // 如果没有这个后缀的mimetype，默认用text/html
                if (type == null) {
                    type = "text/html";
                }

                // The page URL and the resolved or fallback MIME type are passed on to
                // AttachmentOpener.
                AttachmentOpener.open(this, url, type);
            }
            isRedirect = false;
        }
        return isRedirect;
    }

    private void initTitleBar() {

        titleBar = (EMTitleBar) findViewById(R.id.other_titlebar);
        // The bar shows the app name, not the title passed in the intent.
        titleBar.setTitleText(getResources().getString(R.string.app_name));

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            // The back key is consumed here, so leaving the screen always goes through
            // goBackOrFinish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackOrFinish() {
        // When there is history, a current URL containing any of these markers closes the activity
        // instead of going back. Any other URL steps back one page.
        if (webView.canGoBack()) {
            String url = webView.getUrl();
            if (url.contains("PrivateAdd") || url.contains("PrivateAddZX")
                    || url.contains("PrivateAddNotice")
                    || url.contains("Sanban_Redirect")
                    || url.contains("FundList")
                    || url.contains("pc/sanbanbean.aspx")) {
                finish();
            } else {
                webView.goBack();
            }
        } else {
            finish();
        }
    }

    // 记录点击
    private void recordClick() {
        // title is compared with each known string resource in turn. Only the first match records
        // a click, with that resource's text and its module id. An empty or unknown title records
        // nothing and never opens the database.
        if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.addPrompt))) {
            ClickTracker.recordClick(
                    getResources().getString(R.string.addPrompt),
                    "NEEQHTTP://ADDITIONAL_ANDROID", dbHelper.getWritableDatabase());

        } else if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.markrtPrompt))) {
            ClickTracker
                    .recordClick(
                            getResources().getString(R.string.markrtPrompt),
                            "NEEQHTTP://MARKETMAKER_ANDROID", dbHelper.getWritableDatabase());

        } else if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.handPro))) {
            ClickTracker.recordClick(
                    getResources().getString(R.string.handPro),
                    "NEEQHTTP://LISTDETAIL_ANDROID",dbHelper.getWritableDatabase());

        } else if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.privateAdd))) {
            ClickTracker.recordClick(
                    getResources().getString(R.string.privateAdd),
                    "NEEQHTTP://ADDITIONALDETAIL_ANDROID",dbHelper.getWritableDatabase());

        } else if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.thirdFunds))) {
            ClickTracker.recordClick(
                    getResources().getString(R.string.thirdFunds),
                    "NEEQHTTP://FUND_ANDROID", dbHelper.getWritableDatabase());

        } else if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.finantialReport))) {
            ClickTracker.recordClick(
                    getResources().getString(R.string.finantialReport),
                    "NEEQHTTP://CWBB_ANDROID",dbHelper.getWritableDatabase());

        } else if (!TextUtils.isEmpty(title)
                && title.equals(getResources().getString(R.string.makingMarket))) {
            ClickTracker.recordClick(
                    getResources().getString(R.string.makingMarket),
                    "NEEQHTTP:// ZSS_ANDROID",dbHelper.getWritableDatabase());
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a
            // later load such as a retry brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This matches the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
