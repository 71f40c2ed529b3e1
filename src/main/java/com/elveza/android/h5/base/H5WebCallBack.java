package com.elveza.android.h5.base;

import android.view.View;
import android.webkit.WebView;

/**
 * What a web view tells its page: a page loaded, a link to be followed (true when the page handled
 * it), a load error (true when the page shows its own error view), and a title bar button the
 * page's script asks for, and the load progress. Each does nothing until the page overrides it.
 */
public class H5WebCallBack {

    public void onPageFinished(WebView webView, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    /** The page's load progress; true when the page shows it itself. */
    public boolean onProgressChanged(int newProgress) {
        return false;
    }

    public boolean isHandleShowErrorLayout(int errorCode) {
        return false;
    }

    public void setTitleBarBtn(int type, String action, String title, int icon, int visible, View.OnClickListener listener) {
    }
}
