package com.elveza.android.gubainfo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elveza.android.gubainfo.network.bean.PostList;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of a stock's bar (argument "code"), newest reply first (argument "sorttype" 1) or
 * newest post first (0), paged; tells how many posts the bar has.
 */
public class GubaPostListViewFragment extends PostBaseListFragment {

    /** Told the bar's post count after a refresh. */
    public interface OnGetCountListener {
        void onGetCount(int count);
    }

    private OnGetCountListener onGetCountListener;

    public void setOnGetCountListener(OnGetCountListener listener) {
        this.onGetCountListener = listener;
    }

    protected String code() {
        Bundle args = getArguments();
        return args == null ? "" : args.getString("code", "");
    }

    protected int sortType() {
        Bundle args = getArguments();
        return args == null ? 1 : args.getInt("sorttype", 1);
    }

    /** The list's address without its paging. */
    protected String listUrl() {
        return GubaRequestManager.baseUrl() + "/article/list?code=" + Uri.encode(code()) + "&sorttype=" + sortType();
    }

    @Override
    public String getOnRefreshUrl(int countPerPage, int pageId) {
        return listUrl() + "&ps=" + countPerPage + "&p=" + pageId;
    }

    /** The next page is paged through the refresh address. */
    @Override
    public String getOnGetDownUrl(int countPerPage, int pageId, String lastId) {
        return "";
    }

    /** The posts of one bar. */
    @Override
    public int getListType() {
        return 1;
    }

    @Override
    protected void insertData(WrapData wrapData, final PostList postList) {
        if (onGetCountListener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onGetCountListener != null) {
                        onGetCountListener.onGetCount(postList.getCount());
                    }
                }
            });
        }
    }

    /** The rows on the screen, top down, as far as the height given reaches. */
    public View[] getListItemForScreenshot(int height) {
        List<View> views = new ArrayList<>();
        int used = 0;
        for (int i = 0; mListView != null && i < mListView.getChildCount() && used < height; i++) {
            View row = mListView.getChildAt(i);
            views.add(row);
            used += row.getHeight();
        }
        return views.toArray(new View[0]);
    }
}
