/*
 * Fills the shared hot list with posts. It asks for COUNT hot posts and reads the answer's
 * topPostTitleDataList. Each row shows the post's title, its click count and the bar it came from,
 * and a tap opens the post's content by its id.
 */
package com.elveza.android.gubainfo.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.TopPostTitleData;
import com.elveza.android.gubainfo.network.resp.RespTopPostTitleData;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.List;

/** The most read posts (the discover page's hot posts, "more"); a tap opens the post. */
public class HotPostActivity extends HotListActivity<TopPostTitleData> {

    protected int titleRes() {
        return R.string.guba_discover_hot_posts;
    }

    protected HttpRequest request() {
        return GubaRequestManager.getInstance().requestHotPosts(COUNT);
    }

    protected BaseDTO parse(String json) {
        return RespTopPostTitleData.getRespData(json);
    }

    protected List<TopPostTitleData> rowsOf(BaseDTO data) {
        // An empty list leaves HotListActivity's hint showing instead of rows.
        return data.topPostTitleDataList;
    }

    protected View row(LayoutInflater inflater, TopPostTitleData item) {
        // A fresh view is inflated on each call, because HotListActivity's adapter passes no
        // recycled view.
        View view = inflater.inflate(R.layout.item_gubainfo_rmtz_layout, null);
        ((TextView) view.findViewById(R.id.list_item_tv)).setText(item.postTitle);
        ((TextView) view.findViewById(R.id.list_item_clik_num)).setText(getString(R.string.gubainfo_listview_tv_click)
                + " " + item.postClickCount);
        ((TextView) view.findViewById(R.id.list_item_from)).setText(getString(R.string.ac_hot_post_come_from) + " "
                + item.stockBarName);
        return view;
    }

    protected void open(TopPostTitleData item) {
        StartActivityUtils.startGubaContent(this, item.postId, "0");
    }
}
