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

import com.elveza.android.fallground.FallGroundManager;
import com.elveza.android.fallground.FallGroundModuleInfo;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebCallBack;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.h5.view.CFTH5View;
import com.elveza.android.lib.h5.log.H5Log;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.news.R;
import com.elveza.android.news.bean.NewsShare;
import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.ui.FontSizeBar;
import com.elveza.android.news.ui.NewsDialogs;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.config.JuBaoConfig;
import skin.lib.SkinManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCFHDetailActivity extends NewsDetailBaseActivity {
    public static final String TAG = NewsCFHDetailActivity.class
            .getSimpleName();

    private CFTH5View h5View; // 使用网页加载
    /**
     * Static, so these two fields outlive any single screen; getIntentData uses them to close a
     * second screen opened for the same article within one second.
     */
    private static String lastArtCode;
    private static Long lastLoadTime = 0L;

    private String url;
    private String collectJsFunction; //收藏标志js名
    /**
     * Starts as "20" and is replaced by the type parameter of an emh5tocomment link; it is passed
     * both to the comment list and to the share info.
     */
    private String commentType = "20"; //评论的类型

    /**
     * Changes only when an emh5collect reply is handled; doCollect and cancelCollect read it to
     * choose between "del" and "add".
     */
    private boolean collected = false;
    /**
     * Stays -1 until setCountFromGuBa receives a type 6 reply.
     */
    private int shareCount = -1; // 分享参数

    // 与JS交互协议：
    // 需要处理的Url如下：
    // emh5://emshowcomment: ---- 显示评论信息
    // emh5://emh5tocomment?newsid=XXXX&type=XXXX&cb_collect=XXXX:
    // ---- 特定newsid的文章评论页面，收藏
    // emh5://emh5collect?data=XXXX:---- 收藏，取消收藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // 将当前文章标为已读
            String newsCode = intent.getStringExtra("newsCode");
            NewsReadCache.markRead(newsCode);
        }
        // Pushes the first share parameters to the bottom bar: count -1, type "20" and whatever
        // mNewsId holds now. setCountFromGuBa pushes them again once the comment count arrives.
        updateShareInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // h5View stays null until initWebFragment creates it, so every lifecycle forward checks it
        // first.
        if(h5View!=null) {
            h5View.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(h5View!=null) {
            h5View.onPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(h5View!=null) {
            h5View.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(h5View!=null) {
            h5View.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void initBottomViewMoreBtn() {
        super.initBottomViewMoreBtn();
        // The more menu is set up only when the report flag in config is on.
        if(JuBaoConfig.isShowCFHJuBao.get()){
            mBottomView.setupMoreMenu();
        }

    }

    /**
     * @param type 1 评论数, 4 添加评论, 6 分享数
     */
    @Override
    public void setCountFromGuBa(Bundle msg, int type) {
        // A reply is applied only when its "id" equals the current mNewsId, which the
        // emh5tocomment link may have replaced.
        if (msg != null && mNewsId.equals(msg.get("id"))) {
            switch (type) {
                case 1:// 设置评论量
                    mCommentCount = msg.getInt("allCount");
                    LogUtil.e(TAG, "comment response,count is" + mCommentCount);
                    // The comment count arriving is what marks the page done, and setUIState then
                    // shows the font button.
                    setUIState(NewsLoadingLayout.STATUS_DONE);
                    updateShareInfo();
                    setBottomViewCommentCount(mCommentCount);
                    break;
                case 4:
                    LogUtil.e(TAG, "fake comment added!");
                    // Counts one locally added comment without asking for a fresh total, so 12
                    // becomes 13.
                    mCommentCount++;
                    setBottomViewCommentCount(mCommentCount);
                    break;
                case 6:
                    shareCount = msg.getInt("shareCount");
                    setBottomViewShareCount(shareCount);
                    break;
                default:
                    break;
            }
        }
    }

     /* 更新分享数据传递到主页面
     *
     */
    private void updateShareInfo() {
        // Builds a new object each time from the current shareCount, mNewsId and commentType.
        NewsShare newsShare = new NewsShare();
        newsShare.setShareCount(shareCount);
        newsShare.setNewsId(mNewsId);
        newsShare.setShareGubaType(commentType);
        setBottomViewParams(newsShare);
    }

    /**
     * 初始化Title
     */
    @Override
    protected void initTitleBar() {
        mTitleBar.setLeftImage(SkinManager.getSkinTheme().getId(R.drawable.news_title_back), 60, 45);
        // The back arrow calls the web view's goBack rather than finish().
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(h5View!=null) {
                    h5View.goBack();
                }
            }
        });
        mTitleBar.setRightImage(SkinManager.getSkinTheme().getId(R.drawable.news_ic_font_set), 25, 25);
        mTitleBar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsDialogs.showFontSizeDialog(NewsCFHDetailActivity.this, new FontSizeBar.OnFontChangeListener() {
                    @Override
                    public void onFontChange(int level) {
                        if (h5View != null) {
                            // The level is sent as a quoted string, so level 3 gives
                            // changeContentSize('3').
                            String loadUrl = "changeContentSize('" + level + "')";
                            H5Log.log(loadUrl);
                            h5View.executeJavascript(loadUrl);
                        }
                    }
                });
            }
        });
        mTitleBar.setBackgroundColor(SkinManager.getSkinTheme().getColor(R.color.em_skin_color_5));
    }

    /**
     * 初始化WebView相关控件
     */
    @Override
    protected void initWebFragment() {
        // The container's layout params are read first so the web view can be added with the same
        // params.
        final ViewGroup.LayoutParams mLayoutParams = mWebViewContainer.getLayoutParams();
        if(h5View==null) {
            // Built with the application context; the activity reaches the view separately through
            // the root-activity provider below.
            h5View = new CFTH5View(this.getApplication());
        }
        // The comment area and bottom bar stay hidden until the page sends emh5tocomment with a
        // non-empty newsid.
        mArticleRootView.hideCommentArea();
        hideBottomView(); // 隐藏底部工具栏

        mWebViewContainer.addView(h5View,mLayoutParams);

        Bundle data = new Bundle();
        data.putBoolean("isCFH",true);

        h5View.init(new H5RootActivityProvider() {

            @Override
            public Activity getRootActivity() {
                return NewsCFHDetailActivity.this;
            }
        }, data);

        h5View.setWebCallBack(new H5WebCallBack() {
            @Override
            public void onPageFinished(WebView webView, String url2) {
                super.onPageFinished(webView,url2);
                // Runs after every page finish, so a reloaded or newly opened page gets the stored
                // font level again.
                String loadUrl = "changeContentSize('"
                        + NewsDisplayUtil.getFontSizeLevel() + "')";
                H5Log.log(loadUrl);
                h5View.executeJavascript(loadUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
                if (!TextUtils.isEmpty(urlStr) ) {
                    // This is an exact match, so the same link with a query string falls through
                    // to the later checks.
                    if (urlStr.equals("emh5://emshowcomment")) {
                        scrollToReply();
                        return true;
                    } else if (urlStr.startsWith("emh5://emh5tocomment?")) {
                        Uri uri = Uri.parse(urlStr);

                        // A missing newsid becomes "", and the link is then consumed (true is
                        // returned) without showing anything.
                        String id = uri.getQueryParameter("newsid") == null ? "" : uri
                                .getQueryParameter("newsid");

                        if (StringUtils.isNotEmpty(id)) {
                            mArticleRootView.showCommentArea();
                            // 显示底部工具栏
                            showBottomView();
                            // 将消息置成已读
                            NewsReadCache.markRead(id);

                            collectJsFunction = uri.getQueryParameter("cb_collect");
                            String type = uri.getQueryParameter("type");

                            // 初始化分享标志
                            mNewsId = id;
                            commentType = TextUtils.isEmpty(type) ? "20" : type;
                            // 显示评论
                            Bundle data = new Bundle();
                            data.putString("mainpostid", id);
                            data.putString("type", commentType);
                            data.putInt("sort", 1);
                            data.putBoolean("isnewscontent", true);
                            data.putBoolean("no_padding", true);
                            commitCommentListFragment(data);
                            //向js请求收藏标志
                            StringBuilder sb = new StringBuilder();
                            // Asks the page for the current collect state. For example,
                            // cb_collect=onCollect produces onCollect('sel'), and the answer comes
                            // back as an emh5collect link of type sel.
                            sb.append(collectJsFunction).append("('").append("sel").append("')");
                            String loadUrl = sb.toString();
                            H5Log.log(loadUrl);
                            h5View.executeJavascript(loadUrl);
                        }
                        return true;
                    } else if (urlStr.startsWith("emh5://emh5collect?")) {
                        Uri uri = Uri.parse(urlStr);
                        // data holds JSON with type, success and an optional message.
                        String data = uri.getQueryParameter("data") == null ? "" : uri
                                .getQueryParameter("data");
                        if (StringUtils.isNotEmpty(data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String type = jsonObject.optString("type");
                                if ("add".equals(type)) {
                                    // For "add", success 1 means the article is now collected. A
                                    // message in the JSON is shown if present; otherwise a local
                                    // success or failure string is shown.
                                    collected = jsonObject.optInt("success", 0) == 1 ? true : false;
                                    showCollectToast(jsonObject.optString("message", collected ?
                                            ResourceUtil.getString(R.string.collect_successed) : ResourceUtil.getString
                                            (R.string.collect_faild)));
                                } else if ("del".equals(type)) {
                                    // For "del" the test is reversed: success 1 clears the flag,
                                    // and any other value leaves it true.
                                    collected = jsonObject.optInt("success", 0) == 1 ? false : true;
                                    showCollectToast(jsonObject.optString("message", collected ?
                                            ResourceUtil.getString(R.string.cancel_collect_faild) : ResourceUtil.getString
                                            (R.string.cancel_collect_successed) ));
                                } else if ("sel".equals(type)) {
                                    collected = jsonObject.optInt("success", 0) == 1 ? true : false;
                                }
                                // Runs for every parsed reply. For an unknown type, collected
                                // keeps its earlier value.
                                mBottomView.setCollected(collected);
                            } catch (JSONException e) {
                                // Bad JSON is only printed; the link is still consumed and the
                                // bottom bar is left as it was.
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                }
                // Empty links and links not handled above return false, so the web view loads them
                // itself.
                return false;
            }

            @Override
            public boolean isHandleShowErrorLayout(int errorCode) {
                boolean res = true;
                // Only code 0 shows the failed layout and returns true. Any other code marks the
                // page done and returns false.
                if (errorCode == 0 ) {
                    setUIState(NewsLoadingLayout.STATUS_FAILED);
                } else {
                    setUIState(NewsLoadingLayout.STATUS_DONE);
                    res = false;
                }
                return res;
            }
        });
        h5View.loadUrl(url);
    }

    @Override
    public void scrollToReply() {
        super.scrollToReply();
        if(h5View!=null) {
            H5Log.log("scrollToBottom()");
            // After the base scroll, the page's own scrollToBottom function is called.
            h5View.executeJavascript("scrollToBottom()");
        }
    }

    @Override
    public void scrollToArticle() {
        super.scrollToArticle();
        if(h5View!=null) {
            h5View.executeJavascript("window.scrollTo(0, 0);");
        }
    }

    @Override
    public void setUIState(int state) {
        super.setUIState(state);
        // The font button is hidden in every state except done.
        if(NewsLoadingLayout.STATUS_DONE != state){
            mTitleBar.hideRightButton();
        }else{
            mTitleBar.showRightButton();
        }
    }

    @Override
    protected void reLoadData() {
        super.reLoadData();
        if(h5View!=null) {
              h5View.reload();
        }
    }

    @Override
    protected void destroyViewAndData() {
        super.destroyViewAndData();
        if(h5View!=null) {
            h5View.onDestroy();
        }
    }

    @Override
    protected void doCollect() {
        StringBuilder sb = new StringBuilder();
        // Flips the state: if collected it sends 'del', otherwise 'add', to the callback name
        // taken from cb_collect.
        sb.append(collectJsFunction).append("('")
                .append(collected ? "del" : "add").append("')");
        String loadUrl = sb.toString();
        H5Log.log(loadUrl);
        h5View.executeJavascript(loadUrl);
    }

    /* 取消收藏
 * @see com.elveza.android.news.activity.NewsDetailBaseActivity#cancelCollect()
 */
    @Override
    protected void cancelCollect() {
        // Builds the same call as doCollect, so the direction depends only on the collected flag.
        StringBuilder sb = new StringBuilder();
        sb.append(collectJsFunction).append("('")
                .append(collected ? "del" : "add").append("')");
        String loadUrl = sb.toString();
        H5Log.log(loadUrl);
        h5View.executeJavascript(loadUrl);
    }

    @Override
    public void shareClick(NewsShare newsShare) {
        // The newsShare argument is not used; sharing goes through the page's share helper.
        h5View.getWebH5JSPresenter().getShareHelper().share();
     }

    @Override
    protected void getIntentData(Intent intent) {
        String tempCode = "";
        if (StringUtils.isNotEmpty (intent.getStringExtra ("artcode"))) {
            tempCode = intent.getStringExtra ("artcode");
            // 同一篇文章在1秒内重复打开时直接关闭
            if (tempCode.equals (lastArtCode) && Math.abs (lastLoadTime - System
                    .currentTimeMillis ()) < 1000) {
                finish ();
                return;
            }
            // Recorded only when the article goes ahead, so a closed duplicate does not reset the
            // timer.
            lastArtCode = tempCode;
            lastLoadTime = System.currentTimeMillis ();
            loadArticle (tempCode);
        }
        // A non-empty "url" extra overrides the address loadArticle built when both extras are
        // present.
        if (!TextUtils.isEmpty (intent.getStringExtra ("url"))) {
            url = intent.getStringExtra ("url");
        }
    }

    private void loadArticle(String tempCode) {
        final FallGroundModuleInfo n = FallGroundManager
                .getModuleInfo(FallGroundManager.MODULE_CFH_ARTICLE);
        // Without module config the screen shows a toast and closes, and url is not set.
        if (n == null) {
            Toast.makeText(this,
                    ResourceUtil.getString(R.string.fall_ground_config_read_exception),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!n.isFallGroundReady()) { // 未下载
                // Article abc at font level 2 with the white theme gives
                // base?artcode=abc&fontsize=2&theme=w.
                url = n.getOnlineUrl() + "?artcode=" + tempCode + "&" + buildQueryParams();
            } else { // 本地
                url = n.getFallGroundPath() + "?artcode=" + tempCode + "&" + buildQueryParams();
            }
            // The open-news integral is recorded with the article code only when config was found.
            ModuleRouter.getModule(H5Module.class).getIntegralManager().addIntegral(IH5IntegralManager.TYPE.OPEN_NEWS, tempCode);
        }
    }

    private String buildQueryParams() {
        String size = "fontsize=" + NewsDisplayUtil.getFontSizeLevel();
        String theme = "theme=";
        // Any theme outside these three cases leaves an empty value after "theme=".
        switch (SkinManager.getSkinTheme()) {
            case DEFAULT:
                theme += "default";
                break;
            case WHITE:
                theme += "w";
                break;
            case BLACK:
                theme += "b";
                break;
        }
        return size + "&" + theme;
    }

}
