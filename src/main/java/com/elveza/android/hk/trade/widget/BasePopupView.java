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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of choices that drops down under a view, as wide as given: each row shows a label, and
 * the value of the row picked is told to the listener.
 */
public class BasePopupView extends PopupWindow {

    /** Told the value of the row picked. */
    public interface OnItemSelectedListener {
        void onItemSelected(String text);
    }

    protected final ListView list;
    private final List<String> values = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;
    private OnItemSelectedListener listener;

    public BasePopupView(Context context, int width) {
        super(new ListView(context), width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list = (ListView) getContentView();
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(values.get(position));
                }
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** The rows: their values and the labels shown (the values themselves when labels is null). */
    protected void setRows(List<String> rowValues, List<String> labels) {
        values.clear();
        values.addAll(rowValues);
        adapter.clear();
        adapter.addAll(labels == null ? rowValues : labels);
    }

    /** Marks the row of a value as chosen. */
    protected void setChecked(String value) {
        list.setItemChecked(values.indexOf(value), true);
    }

    public void setBackgroundRes(int resId) {
        list.setBackgroundResource(resId);
    }

    /** Shows the list under the view. */
    public void show(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }

    static List<String> listOf(String[] array) {
        return array == null ? new ArrayList<String>() : Arrays.asList(array);
    }
}
