package com.elveza.android.hk.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elveza.service.hk.trade.common.HkTradeDict;

/** The HK order types (enhanced limit, limit, auction limit, auction, special limit) to pick from, the chosen one marked. */
public class OrderTypePopupWindow extends PopupWindow {

    /** Told which order type was picked. */
    public interface OnSelectListener {
        void onSelected(HkTradeDict option);
    }

    static final HkTradeDict[] HK_ORDER_TYPES = {HkTradeDict.wtsx_hk_zqxjp, HkTradeDict.wtsx_hk_xjp,
            HkTradeDict.wtsx_hk_jjxjp, HkTradeDict.wtsx_hk_jjp, HkTradeDict.wtsx_hk_tbxjp};
    private final ListView list;
    private OnSelectListener listener;

    public OrderTypePopupWindow(Context context, int width) {
        super(new ListView(context), width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list = (ListView) getContentView();
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<HkTradeDict>(context, android.R.layout.simple_list_item_single_choice, HK_ORDER_TYPES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelected(HK_ORDER_TYPES[position]);
                }
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setSelected(HkTradeDict selected) {
        for (int i = 0; i < HK_ORDER_TYPES.length; i++) {
            list.setItemChecked(i, HK_ORDER_TYPES[i] == selected);
        }
    }

    /** Shows the list under the view. */
    public void showAt(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }
}
