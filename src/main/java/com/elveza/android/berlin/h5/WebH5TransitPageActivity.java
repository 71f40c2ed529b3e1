package com.elveza.android.berlin.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.UrlUtils;
import com.elveza.home.config.RemoteConfigManager;

import java.net.URLDecoder;

public class WebH5TransitPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = null;
        //错误码，0代表成功，其他失败
        int errorCode = 0;
        // The data string must start with the exact prefix, question mark included, so a link
        // without a query is rejected here.
        if (intent == null || intent.getDataString() == null || !intent.getDataString().startsWith(
            "dfcft://transith5?")) {
            errorCode = 0;
            Toast.makeText(this, "参数解析错误［" + errorCode + "］", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final Uri uri = Uri.parse(intent.getDataString());
        if (uri != null) {
            String rawUrl = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(rawUrl)) {
                try {
                    // The single-argument URLDecoder.decode uses the platform default charset; an
                    // exception leaves url null, which is reported as code 3.
                    url = URLDecoder.decode(rawUrl);
                } catch (Exception e) {
                    //解码失败时url保持为空
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (UrlUtils.isUrlAllowed(url, RemoteConfigManager.getInstance().getTopMenu())) {
                    openUrl(url);
                } else {
                    //没有经过白名单过滤的链接会被拦截掉
                    errorCode = 1;
                }
            } else {
                //网址不合法
                errorCode = 2;
            }
        } else {
            // Code 3 covers a missing or empty url parameter and a failed decode.
            errorCode = 3;
        }
        if (errorCode != 0) {
            Toast.makeText(this, "参数解析错误［" + errorCode + "］", Toast.LENGTH_SHORT).show();
        }
        // Called after a successful openUrl as well, so this activity never stays on the back
        // stack.
        finish();
    }

    private final void openUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The url is passed under the bundle key "url"; the application context is used, so the
        // navigation does not depend on this activity, which finishes right after.
        ModuleRouter.navigate(AppContext.getContext(), AppModuleConstants.H5_MODULE, bundle);
    }

}
