/*
 * Wraps the base H5 fragment's web view in its own layout and then puts its own clients on that
 * web view. Each decision the page hands over (link loading, downloads, JS prompts) walks the
 * handler list H5Manager holds for this fragment. The first handler that claims it wins. One
 * H5Presenter is made per view and given to every handler; it reaches back to this fragment as
 * view, attach view and error view. The handlers are released in onDestroyView.
 */
package com.elveza.android.berlin.h5;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.h5.view.H5AttachView;
import com.elveza.android.lib.h5.H5Manager;
import com.elveza.android.lib.h5.H5Presenter;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.view.AttachView;
import com.elveza.android.lib.h5.view.H5View;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.JumpUtil;

import java.util.List;

/**
 * The app's web page (argument "url", and "title" for a fixed title): a title bar the page can
 * put buttons on, a remind bar, the web view and an error view. The page's H5 handlers decide on
 * its links and downloads, and answer its prompts (message: a method's name; default value: the
 * argument).
 */
public class WebH5Fragment extends EastmoenyBaseH5Fragment implements H5View, H5AttachView, H5Presenter.ErrorView {

    private EMTitleBar titleBar;
    private TextView remindBar;
    private FrameLayout content;
    private TextView errorView;
    /**
     * Made anew with each view; null before onCreateView.
     */
    private H5Presenter presenter;

    public static WebH5Fragment newInstance(Bundle arguments) {
        WebH5Fragment fragment = new WebH5Fragment();
        // Null arguments become an empty bundle, so the fragment always has arguments.
        fragment.setArguments(arguments == null ? new Bundle() : arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_h5, container, false);
        titleBar = (EMTitleBar) root.findViewById(R.id.web_h5_title_bar);
        remindBar = (TextView) root.findViewById(R.id.web_h5_remind);
        content = (FrameLayout) root.findViewById(R.id.web_h5_content);
        errorView = (TextView) root.findViewById(R.id.web_h5_error);
        // The left button walks back through the page history via goBack rather than closing at
        // once.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        Bundle args = getArguments();
        // A non-empty "title" argument fixes the title, and onReceivedTitle then leaves it alone.
        if (args != null && !TextUtils.isEmpty(args.getString("title"))) {
            titleBar.setTitleText(args.getString("title"));
        }
        // Made before the base builds the web view, so it is ready to hand to the handlers right
        // after.
        presenter = new H5Presenter(this);
        presenter.setErrorView(this);
        // the base makes the web view, installs the JS bridges (the H5 handlers among them) and loads the page
        View web = super.onCreateView(inflater, content, savedInstanceState);
        // Index 0 puts the web view first in the frame, below the frame's other children.
        content.addView(web, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The handlers are keyed to this fragment in H5Manager; each gets the presenter so it can
        // reach back to this view.
        for (H5Handler handler : handlers()) {
            handler.setWebH5JSPresenter(presenter);
        }
        // Set after the base call, so these clients replace any the base installed on the web
        // view.
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new PageChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The first handler returning true owns the download; when none does, nothing else
                // happens.
                for (H5Handler handler : handlers()) {
                    if (handler.isHandledownloadFile(url, userAgent, contentDisposition, mimetype, contentLength)) {
                        return;
                    }
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is hidden before reloading; a new failure shows it again through
                // showError.
                errorView.setVisibility(View.GONE);
                reload();
            }
        });
        return root;
    }

    /** The page's H5 handlers. */
    public List<H5Handler> handlers() {
        return H5Manager.getInstance().getHandlers(this);
    }

    public H5Presenter getPresenter() {
        return presenter;
    }

    /** Runs a prompt's call into the app; false when no handler offers the method. */
    public boolean onJsCall(String method, String argument) {
        for (H5Handler handler : handlers()) {
            // Only the first handler offering the method runs it. Its result is returned even when
            // false, and later handlers are not tried.
            if (handler.offers(method)) {
                return handler.invoke(method, argument);
            }
        }
        return false;
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            for (H5Handler handler : handlers()) {
                if (handler.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            presenter.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures reach the presenter, so a failed sub-resource such as an
            // image does not show the error view.
            if (request.isForMainFrame()) {
                presenter.onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }
        }
    }

    private class PageChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt's message is the method name and its default value the argument.
            // Confirming and returning true suppresses the prompt dialog; false leaves the web
            // view's usual prompt.
            if (onJsCall(message, defaultValue)) {
                result.confirm();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Bundle args = getArguments();
            // The page's title is used only when no fixed title was given; titleBar is null before
            // the view exists.
            if (titleBar != null && (args == null || TextUtils.isEmpty(args.getString("title")))) {
                titleBar.setTitleText(title);
            }
        }
    }

    // ----- H5View -----

    @Override
    public void callJs(String js) {
        evaluateJavascript(js);
    }

    @Override
    public void finish() {
        // Delegates to the base's close().
        close();
    }

    @Override
    public void setTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitleText(title);
        }
    }

    @Override
    public AttachView getAttachView() {
        return this;
    }

    // ----- H5AttachView -----

    @Override
    public void setTitleBarBtn(int position, String tag, String text, int iconRes, int visibility, View.OnClickListener listener) {
        // Ignored before the view exists.
        if (titleBar == null) {
            return;
        }
        // Position 0 targets the left button; any other value targets the right one.
        TextView button = position == 0 ? titleBar.getLeftCtv() : titleBar.getRightCtv();
        button.setTag(tag);
        // A positive resource id gives an icon, which replaces the text. Otherwise the text shows,
        // falling back to the tag when empty: iconRes 0, text "" and tag "share" show "share".
        Drawable icon = iconRes > 0 ? getResources().getDrawable(iconRes) : null;
        if (icon != null) {
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            button.setText("");
        } else {
            button.setText(TextUtils.isEmpty(text) ? tag : text);
        }
        // A null icon also clears one left from an earlier call.
        button.setCompoundDrawables(icon, null, null, null);
        button.setOnClickListener(listener);
        button.setVisibility(visibility);
    }

    @Override
    public View getContentView() {
        return content;
    }

    @Override
    public void showRemindBar(boolean show, String text, final String url) {
        if (remindBar == null) {
            return;
        }
        remindBar.setVisibility(show ? View.VISIBLE : View.GONE);
        remindBar.setText(text);
        // With no URL the listener is removed, so the bar is not tappable.
        remindBar.setOnClickListener(TextUtils.isEmpty(url) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openUrl(v.getContext(), url);
            }
        });
    }

    // ----- H5Presenter.ErrorView -----

    @Override
    public void showError(int errorCode, String description) {
        // The code and description are not displayed; the error view just appears, and a tap on it
        // reloads.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases this fragment's handlers before the base tears down the view.
        H5Manager.getInstance().removeHandlers(this);
        super.onDestroyView();
    }
}
