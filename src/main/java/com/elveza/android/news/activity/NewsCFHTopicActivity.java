/*
 * Shows a web page from the intent's url in its own screen with a back button, a share button and
 * a loading layout. onCreate reads the url and type, marks newsCode read, and calls bindViews to
 * wire the buttons, loading layout and web view before loading the url. A page error sets the
 * loading layout to failed, and tapping it in that state loads the url again. Through
 * setTitleBarBtn the page can show or hide the share button.
 */
package com.elveza.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebCallBack;
import com.elveza.android.h5.view.CFTH5View;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.StatusBarUtil;

public class NewsCFHTopicActivity extends BaseActivity {

    private NewsLoadingLayout loadingLayout;
    private CFTH5View h5View; // 使用网页加载

    private ImageView leftButton;
    private ImageView rightButton;
    private String url;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_cfh_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing or empty extras become "" instead of null.
            url = !TextUtils.isEmpty(intent.getStringExtra("url")) ? intent.getStringExtra("url") : "";
            type = !TextUtils.isEmpty(intent.getStringExtra("type")) ? intent.getStringExtra("type") : "";
            // 将当前文章标为已读
            String newsCode = intent.getStringExtra("newsCode");
            NewsReadCache.markRead(newsCode);
        }
        bindViews();
        // Must come after bindViews, because h5View is only assigned there.
        h5View.loadUrl(url);
    }

    @Override
    protected void onSetStatusBar(Activity activity) {
        // The status bar is changed only where translucent status bars are supported.
        if (isTranslucentSupport()) {
            StatusBarUtil.setStatusBar(this, 0, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onDestroy() {
        super.onDestroy();
        if(h5View!=null) {
            h5View.onDestroy();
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

    private void bindViews() {
        leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                h5View.goBack();

            }
        });

        rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                h5View.getWebH5JSPresenter().getShareHelper().share();
                // The share event is logged after the share helper is called.
                EMLogEvent.w(v, "cfh.user.share");
            }
        });
        // The page can still show the button again later through setTitleBarBtn.
        if(!TextUtils.isEmpty(type) && type.equals("topic")) {
            //如果是主题隐藏分享按钮
            rightButton.setVisibility(View.GONE);
        }

        loadingLayout = (NewsLoadingLayout) findViewById(R.id.news_loading_layout);
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a tap in the failed state reloads; taps while loading or done do nothing.
                if (loadingLayout.getStatus() == NewsLoadingLayout.STATUS_FAILED) {
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);
                    h5View.loadUrl(url);
                }
            }
        });
        // In the code shown, the status leaves loading only through the error callback below or a
        // reload tap.
        loadingLayout.setStatus(NewsLoadingLayout.STATUS_LOADING);

        h5View = (CFTH5View)findViewById(R.id.h5view);

        Bundle extras = new Bundle();
        extras.putBoolean("isCFH",true);
        h5View.setWebCallBack(new H5WebCallBack() {

            @Override
            public boolean isHandleShowErrorLayout(int errorCode) {
                boolean res = true;
                if (errorCode == 0 ) {
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_FAILED);
                } else {
                    loadingLayout.setStatus(NewsLoadingLayout.STATUS_DONE);
                    res = false;
                }
                return res;
            }
        });

        h5View.init(new H5RootActivityProvider() {

            @Override
            public Activity getRootActivity() {
                return NewsCFHTopicActivity.this;
            }

            @Override
            public void setTitleBarBtn(int type, String action, String title, int icon, int visible, View.OnClickListener listener) {
                // Only type 1 with the share action changes the share button's visibility; every
                // other title-bar request is ignored.
                if(type==1&&action.equals("分享")){
                    rightButton.setVisibility(visible);
                }
            }
        },extras);
    }
}
