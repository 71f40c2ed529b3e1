/*
 * Builds the news home fragment once and routes matched custom URLs to it. The first getFragment
 * call fixes the fragment's arguments, so useSecondTab only takes effect if it is set before that
 * call. canHandleUrl first asks the host to show this plugin's tab, then selects a sub-tab or a
 * news column on the cached fragment. Because every case except News calls the cached fragment,
 * getFragment must have run before a URL that needs a sub-tab arrives.
 */
package com.elveza.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elveza.android.news.fragment.NewsHomeFragment;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.util.CustomURL;
import com.elveza.plugin.BasePlugin;

public class NewsRouter extends BasePlugin {
    private NewsHomeFragment homeFragment;
    /**
     * Read only when the fragment is first built. It is public, so it can be set directly as well
     * as through setUseSecondTab.
     */
    public boolean useSecondTab = false;

    public void setUseSecondTab (boolean second) {
        useSecondTab = second;
    }

    @Override
    public Fragment getFragment() {
        // The fragment is created once and the same instance is returned afterwards. Later changes
        // to useSecondTab do not reach its arguments.
        if (homeFragment == null) {
            homeFragment = new NewsHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("titlebar_flag", 1);
            // mCurrent is 1 when useSecondTab is set and 0 otherwise. For example, calling
            // setUseSecondTab(true) before the first getFragment gives mCurrent = 1.
            if (useSecondTab) {
                bundle.putInt("mCurrent", 1);
            } else {
                bundle.putInt("mCurrent", 0);
            }
            homeFragment.setArguments(bundle);
        }
        return homeFragment;
    }

    @Override
    public boolean canHandleUrl(String url) {
        boolean isSelected = false;
        // A null or empty URL, or a missing host, returns false without trying to match.
        if (TextUtils.isEmpty(url) || getHost() == null) {
            return isSelected;
        }
        String columnCode;
        int columnIndex;
        // A null result means the URL matched no known CustomURL, and the method returns false.
        CustomURL curl = CustomURL.getMatchedCustomURL(url);
        if (curl != null) {
            switch (curl) {
                // Each case first asks the host to bring this plugin's tab forward. News stops
                // there, while the later cases also choose a sub-tab or column on homeFragment.
                case News:
                    getHost().onTabRequested(this);
                    isSelected = true;
                    break;
                case NewsLangke:
                    getHost().onTabRequested(this);
                    homeFragment.selectLiveTab();
                    isSelected = true;
                    break;
                case NewsSBData:
                    getHost().onTabRequested(this);
                    homeFragment.selectDataTab();
                    isSelected = true;
                    break;
                case NewsQA:
                    getHost().onTabRequested(this);
                    homeFragment.selectQaTab();
                    isSelected = true;
                    break;
                case NewsInfoGgdj:
                    getHost().onTabRequested(this);
                    // Column cases resolve a column code to an index through NewsColumnManager and
                    // pass that index to selectNewsTab with -1 as the second argument.
                    columnCode = "ggdj";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, -1);
                    isSelected = true;
                    break;
                case NewsInfoDpfx:
                    getHost().onTabRequested(this);
                    columnCode = "dpfx";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, -1);
                    isSelected = true;
                    break;
                case NewsInfoMajor:
                    getHost().onTabRequested(this);
                    columnCode = "ywjh";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, -1);
                    isSelected = true;
                    break;
                case NewsInfoLive:
                    getHost().onTabRequested(this);
                    columnCode = "zhibo";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, -1);
                    isSelected = true;
                    break;
                case NewsGXH:
                    getHost().onTabRequested(this);
                    columnCode = "gxh";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, -1);
                    isSelected = true;
                    break;
                case NewsCFH:
                    getHost().onTabRequested(this);
                    columnCode = "cfh";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, -1);
                    isSelected = true;
                    break;
                // NewsSelfAll and NewsSelfNotice resolve the same "999" column and differ only in
                // the second argument, 0 versus 2.
                case NewsSelfAll:
                    getHost().onTabRequested(this);
                    columnCode = "999";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, 0);
                    isSelected = true;
                    break;
                case NewsSelfNotice:
                    getHost().onTabRequested(this);
                    columnCode = "999";
                    columnIndex = NewsColumnManager.getColumnIndex(columnCode);
                    homeFragment.selectNewsTab(columnIndex, 2);
                    isSelected = true;
                    break;
            }
        }
        // This is true only for the constants listed above. Any other matched CustomURL leaves the
        // switch and returns false.
        return isSelected;
    }

    /**
     * Activity results are ignored by this plugin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
