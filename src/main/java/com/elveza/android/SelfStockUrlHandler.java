/*
 * A tab plugin that hosts the self-stock fragment and sends matching URLs to it. selfCode is taken
 * from a "selfcode" query parameter (or "index" in canHandleUrl), and a blank value sets 10100. It
 * reaches the fragment as fragment_index when getFragment first creates it, and later through
 * selectTab in showSelfStock. canHandleUrl switches to this tab for friend, virtual trade,
 * portfolio and self-stock URLs. The code 10200, or 1, opens a separate activity instead of a tab.
 * Back presses go back through the fragment's child fragments.
 */
package com.elveza.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elveza.android.stocktable.ui.fragment.selfstock.SelfStockMainFragment;
import com.elveza.android.util.CustomURL;
import com.elveza.plugin.BasePlugin;

/**
 * Description：自选股视图
 */
public class SelfStockUrlHandler extends BasePlugin {

    private SelfStockMainFragment selfStockFragment;
    /**
     * 10100 is the default whenever no usable code is given.
     */
    private int selfCode = 10100;

    private Context context;

    public SelfStockUrlHandler(Context context) {
        this.context = context;
    }

    @Override
    public Uri parseResultUri(Intent data) {
        Uri uri = getUriFromIntent(data);
        if (uri != null) {
            // A missing, blank or non-numeric selfcode resets the code to 10100; for example
            // "?selfcode=abc" gives 10100.
            String selfCodeString = uri.getQueryParameter("selfcode");
            if (selfCodeString == null || selfCodeString.trim().equals("")) {
                selfCode = 10100;
            } else {
                try {
                    selfCode = Integer.parseInt(selfCodeString);
                } catch (NumberFormatException e) {
                    selfCode = 10100;
                }
            }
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
        if (data != null && data.getData() != null) {
            uri = data.getData();
            String path = uri.getPath();
            // A path starting with "/selfstock" is returned as is. A path matching the second
            // literal is returned only as a CustomURL alias target, and anything else gives null.
            if (path.startsWith("/selfstock")) {
                return uri;
            } else if (path.startsWith("")) {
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
        // Arguments are captured once, at creation; later codes reach the fragment only through
        // selectTab.
        if (selfStockFragment == null) {
            selfStockFragment = SelfStockMainFragment.newInstance2();
            Bundle arguments = new Bundle();
            arguments.putInt("titlebar_flag", 1);
            arguments.putBoolean("fromHome", sEnabled);
            arguments.putInt("fragment_index", selfCode);
            selfStockFragment.setArguments(arguments);
        }

        return selfStockFragment;
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        if (selfStockFragment == null || !selfStockFragment.isAdded() || selfStockFragment.isHidden())
            return consumed;

        // Back is consumed only while the fragment reports child fragments to go back to.
        int count = selfStockFragment.gobackFragmentCount();
        if (count > 0) {
            selfStockFragment.gobackChildFragment();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        if (selfStockFragment != null && selfStockFragment.isAdded()) {
            // Visibility is forwarded only once the fragment is attached.
            selfStockFragment.setGroupActive(isVisibleToUser);
        }
    }

    @Override
    public boolean canHandleUrl(String url) {
        boolean handled = false;
        // Without a host nothing is handled, since every case switches tabs through getHost.
        if (TextUtils.isEmpty(url) || getHost() == null) {
            return handled;
        }
        CustomURL checkResult = CustomURL.getMatchedCustomURL(url);
        if (checkResult != null) {
            switch (checkResult) {
                case MyGuFriend:
                    getHost().onTabRequested(this);
                    // These cases call the fragment right after the tab request and use the
                    // existing fragment field.
                    selfStockFragment.selectFriendButton();
                    handled = true;
                    break;
                case VirtualTrade:
                    getHost().onTabRequested(this);
                    selfStockFragment.jumpToCombinationIndex(1);
                    handled = true;
                    break;
                case SelfPortfolio:
                    getHost().onTabRequested(this);
                    // A missing or non-numeric index falls back to combination 0; for example
                    // "index=2" selects 2.
                    String index = Uri.parse(url).getQueryParameter("index");
                    try {
                        int i = Integer.parseInt(index);
                        selfStockFragment.jumpToCombinationIndex(i);
                    } catch (Exception e) {
                        selfStockFragment.jumpToCombinationIndex(0);
                    }
                    handled = true;
                    break;
                case SelfStock:
                    // "selfcode" is checked first, then "index", and with neither the code is
                    // 10100. A value that does not parse returns true at once, keeps the earlier
                    // selfCode and opens nothing.
                    String selfCodeString = Uri.parse(url).getQueryParameter("selfcode");
                    if (!TextUtils.isEmpty(selfCodeString)) {
                        try {
                            selfCode = Integer.parseInt(selfCodeString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handled = true;
                            return handled;
                        }
                    } else {
                        selfCodeString = Uri.parse(url).getQueryParameter("index");
                        if (!TextUtils.isEmpty(selfCodeString)) {
                            try {
                                selfCode = Integer.parseInt(selfCodeString);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handled = true;
                                return handled;
                            }
                        } else {
                            selfCode = 10100;
                        }
                    }
                    // 1 is treated as the same code as 10200.
                    if (selfCode == 1) {
                        selfCode = 10200;
                    }

                    // 10200 starts the self-stock info activity with OPEN_INFO_FLAG 2 instead of
                    // switching to this tab.
                    if (selfCode == 10200) {
                        Intent subGroupIntent = new Intent();
                        subGroupIntent.setClassName(context, "com.elveza.android.stocktable.activity.SelfStockInfoActivity");
                        subGroupIntent.putExtra("OPEN_INFO_FLAG", 2);
                        context.startActivity(subGroupIntent);
                    } else {
                        showSelfStock();
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    public void showSelfStock() {
        // sEnabled is set before the tab request, so a fragment created during onTabRequested is
        // marked fromHome; an existing fragment is moved to selfCode through selectTab.
        sEnabled = true;
        getHost().onTabRequested(this);
        if (selfStockFragment != null) {
            selfStockFragment.selectTab(selfCode);
        }
    }

}
