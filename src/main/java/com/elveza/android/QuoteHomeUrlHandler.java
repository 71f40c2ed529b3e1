/*
 * A tab plugin that hosts the quote home fragment and routes matching URLs and result intents to
 * it. The view code, taken from the last URL path segment, and the inherited sEnabled flag are
 * stored first. They reach the fragment as arguments when getFragment first creates it; after
 * that, openView pushes the code straight to the fragment. canHandleUrl opens a view, opens a
 * category code through the same openView path, or shows the permission kickoff dialog. Back
 * presses pop the fragment's own back stack.
 */
package com.elveza.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteHomeFragment;
import com.elveza.android.util.CustomURL;
import com.elveza.plugin.BasePlugin;

/**
 * Desc：首页行情视图
 */
public class QuoteHomeUrlHandler extends BasePlugin {

    private QuoteHomeFragment quoteHomeFragment;
    /**
     * Starts at 101, the same default getViewCodeFromPath returns.
     */
    private int viewCode = 101;

    private Context context;

    public QuoteHomeUrlHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();

        // On pause the server fee flag is cleared, and a pending permission failure is shown as
        // the kickoff dialog.
        PermissionManager2.setServerIsFee(false);
        if (PermissionManager2.isPermissionFailedPending()) {
            PermissionManager2.showKickoffDialog();
        }
    }

    @Override
    public Uri parseResultUri(Intent data) {
        Uri uri = getUriFromIntent(data);
        if (uri != null) {
            // sEnabled is cleared, so a fragment created after a result URI is not marked
            // is_from_home.
            viewCode = getViewCodeFromPath(uri.getPath());
            sEnabled = false;
        }
        return uri;
    }

    @Override
    public Uri parseShareUri(Intent data) {
        return getUriFromIntent(data);
    }

    private Uri getUriFromIntent(Intent data) {
        Uri uri = null;
        // Returns the data URI as is when its path matches the first literal. If the path matches
        // the second, the URI is returned only when CustomURL maps it to an alias handler, and
        // then the alias target is parsed instead. Every other case gives null.
        if (data != null && data.getData() != null) {
            uri = data.getData();
            if (uri.getPath().equalsIgnoreCase("")) {
                return uri;
            } else if (uri.getPath().startsWith("")) {
                CustomURL url = CustomURL.getMatchedCustomURL(uri.toString());
                if (url != null && url.getHandler() instanceof CustomURL.AliasHandler) {
                    uri = Uri.parse(((CustomURL.AliasHandler) url.getHandler()).getTargetUrl());
                    return uri;
                }
            }
        }
        return null;
    }

    @Override
    public Fragment getFragment() {
        // The fragment is created once, and its arguments capture viewCode and sEnabled at that
        // moment. Later changes reach it only through openView.
        if (quoteHomeFragment == null) {
            quoteHomeFragment = new QuoteHomeFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("titlebar_flag", 1);
            arguments.putBoolean("is_from_home", sEnabled);
            arguments.putInt("view_code", viewCode);
            quoteHomeFragment.setArguments(arguments);
            // Clearing sEnabled after creation stops a flag set by openView from carrying over.
            sEnabled = false;
        }
        return quoteHomeFragment;
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        // Returns false when the fragment is absent, detached or hidden, so the host handles back
        // instead.
        if (quoteHomeFragment == null || !quoteHomeFragment.isAdded() || quoteHomeFragment.isHidden())
            return consumed;

        // Back is consumed only while the fragment has child entries to pop.
        if (quoteHomeFragment.getBackStackCount() > 0) {
            quoteHomeFragment.popBackStack2();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        if (quoteHomeFragment != null && quoteHomeFragment.isAdded()) {
            // Visibility is forwarded only once the fragment is attached.
            quoteHomeFragment.setActive(isVisibleToUser);
        }
    }

    @Override
    public boolean canHandleUrl(String url) {
        boolean handled = false;
        // Without a host nothing is handled, since openView needs getHost to switch tabs.
        if (TextUtils.isEmpty(url) || getHost() == null) {
            return handled;
        }
        CustomURL checkResult = CustomURL.getMatchedCustomURL(url);
        if (checkResult != null) {
            switch (checkResult) {
                case HomePageQuote:
                    Uri uri = Uri.parse(url);
                    // The local viewCode hides the field; openView stores it.
                    int viewCode = getViewCodeFromPath(uri.getPath());
                    openView(viewCode);
                    handled = true;
                    break;
                case QuoteDecision:
                    uri = Uri.parse(url);
                    // Category codes 201 and 202 go through openView as the view code.
                    openView(getCategoryCodeFromPath(uri.getPath()));

                    handled = true;
                    break;
                case Level2PermissionFailed: {
                    PermissionManager2.showKickoffDialog();
                    handled = true;
                }
                break;
            }
        }
        return handled;
    }

    public void openView(int viewCode) {
        // The field is stored and sEnabled is set before the tab request, so a fragment created
        // during onTabRequested gets this code and is marked as from home.
        this.viewCode = viewCode;
        sEnabled = true;
        getHost().onTabRequested(this);
        if (quoteHomeFragment != null) {
            // An existing fragment ignores new arguments, so the code is pushed to it directly.
            quoteHomeFragment.setViewCode(viewCode);
        }
    }

    /**
     * Uses the last path segment. For example "/a/global" splits to ["", "a", "global"] and gives
     * 103, and "/x/category" gives 107. "/" splits to an empty array and, like an unknown segment,
     * gives 101.
     */
    private int getViewCodeFromPath(String path) {
        int view = 101;
        if (path == null || path.length() == 0) {
            return view;
        }
        String[] s = path.split("/");
        if (s.length == 0) {
            return view;
        }
        String viewStr = s[s.length - 1];
        if (viewStr.equals("")) {
            view = 101;
        } else if (viewStr.equals("")) {
            view = 102;
        } else if (viewStr.equals("global")) {
            view = 103;
        } else if (viewStr.equals("")) {
            view = 104;
        } else if (viewStr.equals("")) {
            view = 105;
        } else if (viewStr.equals("")) {
            view = 106;
        } else if (viewStr.equals("category")) {
            view = 107;
        }
        return view;
    }

    /**
     * 根据路径的最后一段获取要展示的分类码
     */
    private int getCategoryCodeFromPath(String path) {
        // Works like getViewCodeFromPath, with 201 as the default for an empty path, an empty
        // split or an unknown segment.
        int categoryCode = 201;
        if (!TextUtils.isEmpty(path)) {
            String[] s = path.split("/");
            if (s.length == 0) {
                return categoryCode;
            }
            String categoryStr = s[s.length - 1];
            if (categoryStr.equals("")) {
                categoryCode = 201;
            } else if (categoryStr.equals("")) {
                categoryCode = 202;
            }
        }
        return categoryCode;
    }

}
