/*
 * Fills the shared hot list with stock bars. It asks for COUNT hot bars and reads the answer's
 * gubaListDataList. Each bar is drawn with its stock code where the picture would be, and a tap
 * opens the bar's stock home. HotTopicActivity reuses these rows, parse step and tap, with its own
 * title and request.
 */
package com.elveza.android.gubainfo.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.GubaListData;
import com.elveza.android.gubainfo.network.resp.RespGubaListData;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.List;

/** The most read stock bars (the discover page's hot bars, "more"); a tap opens the bar's stock. */
public class HotGuBaActivity extends HotListActivity<GubaListData> {

    protected int titleRes() {
        return R.string.guba_discover_hot_gubas;
    }

    protected HttpRequest request() {
        return GubaRequestManager.getInstance().requestHotGubas(COUNT);
    }

    protected BaseDTO parse(String json) {
        return RespGubaListData.getRespData(json);
    }

    /**
     * An empty list here is treated by HotListActivity as no result, so the hint stays up.
     */
    protected List<GubaListData> rowsOf(BaseDTO data) {
        return data.gubaListDataList;
    }

    protected View row(LayoutInflater inflater, GubaListData item) {
        // A fresh view is inflated on each call, because HotListActivity's adapter passes no
        // recycled view.
        View view = inflater.inflate(R.layout.item_gubainfo_hots, null);
        // The picture slot is hidden and the code text shown in its place, so each row shows the
        // stock code rather than an image.
        view.findViewById(R.id.list_item_hots_pic).setVisibility(View.GONE);
        TextView code = (TextView) view.findViewById(R.id.txt_guba_pic);
        code.setVisibility(View.VISIBLE);
        code.setText(item.stockCode);
        ((TextView) view.findViewById(R.id.list_item_hots_title)).setText(item.stockName);
        ((TextView) view.findViewById(R.id.list_item_hots_content)).setText(item.soDescription);
        return view;
    }

    protected void open(GubaListData item) {
        // The stock home is opened from the row's own fields alone; nothing else is fetched first.
        StartActivityUtils.startStockHome(this, new Guba(item.stockType, item.stockCode, item.stockName,
                item.stockMarket, item.stockbarQuote, item.stockbarExchange));
    }
}
