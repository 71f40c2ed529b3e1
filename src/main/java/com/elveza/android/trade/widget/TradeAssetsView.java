/*
 * Stacks a currency label, a total and five labelled values vertically, and fills them from a
 * TotalFundInfo. A tap on the currency label lists every HkTradeRule.BZ label in a ListDialog and
 * passes the chosen label to the listener set through setmBottomPopupWindowListener. The label
 * shown here changes only through setAssetType, and the values only through setAssetsData.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.elveza.android.trade.ui.BottomPopupWindow;
import com.elveza.android.trade.ui.ListDialog;
import com.elveza.service.hk.trade.bean.TotalFundInfo;
import com.elveza.service.hk.trade.common.HkTradeRule;

/**
 * The HK/US account's assets in one currency: the total, with the currency to pick (a tap on it
 * offers the currencies), then market value, cash, buying power and the profits.
 */
public class TradeAssetsView extends LinearLayout {

    /**
     * Labels of the five values, in the order setAssetsData fills them; valueViews holds one view
     * per name.
     */
    private static final String[] NAMES = {"持仓市值", "可取资金", "购买力", "持仓盈亏", "当日盈亏"};

    private final TextView assetTypeView;
    private final TextView totalView;
    private final TextView[] valueViews = new TextView[NAMES.length];
    private BottomPopupWindow.OnItemSelectedListener bottomPopupWindowListener;

    public TradeAssetsView(Context context) {
        this(context, null);
    }

    public TradeAssetsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        assetTypeView = new TextView(context);
        assetTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> labels = new ArrayList<String>();
                // The choices are rebuilt on every tap from the BZ values, in their declared
                // order.
                for (HkTradeRule.BZ bz : HkTradeRule.BZ.values()) {
                    labels.add(bz.getLabel());
                }
                ListDialog choice = new ListDialog.Builder(labels).build(getContext());
                choice.create();
                choice.setOnItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String selected) {
                        // With no listener set, a selection does nothing.
                        if (bottomPopupWindowListener != null) {
                            bottomPopupWindowListener.onItemSelected(selected);
                        }
                    }
                });
                choice.show();
            }
        });
        addView(assetTypeView);
        totalView = new TextView(context);
        addView(totalView);
        for (int i = 0; i < NAMES.length; i++) {
            valueViews[i] = new TextView(context);
            addView(valueViews[i]);
        }
        // The view starts in HKD, with every value shown as --.
        setAssetType(HkTradeRule.BZ.HKD.getLabel());
        setAssetsData(null);
    }

    public void setmBottomPopupWindowListener(BottomPopupWindow.OnItemSelectedListener listener) {
        bottomPopupWindowListener = listener;
    }

    /** The currency label the assets are shown in. */
    public void setAssetType(String assetType) {
        assetTypeView.setText("总资产(" + assetType + ") ▼");
    }

    /** The assets to show; without any, each value shows "--". */
    public void setAssetsData(TotalFundInfo info) {
        totalView.setText(value(info == null ? null : info.getZzc()));
        // Null info gives an array of nulls, which value turns into --; otherwise the getters must
        // follow the order of NAMES, since both are indexed by i.
        String[] values = info == null ? new String[NAMES.length]
                : new String[]{info.getZxsz(), info.getKqzj(), info.getKygml(), info.getCcyk(), info.getDrckyk()};
        for (int i = 0; i < NAMES.length; i++) {
            valueViews[i].setText(NAMES[i] + " " + value(values[i]));
        }
    }

    private static String value(String v) {
        // Null and empty strings both show as --.
        return v == null || v.isEmpty() ? "--" : v;
    }
}
