package com.elveza.android.trade.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elveza.service.hk.trade.common.HkTradeDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks an order type (HK connect: enhanced limit or auction limit order) from a list, the current
 * one checked; the listener hears the one picked or that the choice was dropped.
 */
public class DictPickerDialog {

    /** Told of the order type picked, or that none was. */
    public interface DictSelectListener {
        void onSelected(HkTradeDict dict);

        void onCancel();
    }

    /** The order types of an HK connect buy and sell. */
    public static final List<HkTradeDict> buyDicts = Arrays.asList(HkTradeDict.wtsx_ggt_zqxjp, HkTradeDict.wtsx_ggt_jjxjp);
    public static final List<HkTradeDict> sellDicts = Arrays.asList(HkTradeDict.wtsx_ggt_zqxjp, HkTradeDict.wtsx_ggt_jjxjp);
    /** The HK connect sell page's name of {@link #sellDicts}. */
    public static final List<HkTradeDict> SELL_DICTS = sellDicts;

    private final Context context;
    private int mode;
    private HkTradeDict current;
    private List<HkTradeDict> dicts = new ArrayList<HkTradeDict>();
    private DictSelectListener listener;

    public DictPickerDialog(Context context) {
        this.context = context;
    }

    /** The kind of list shown (the panels pass theirs); the list itself is set by {@link #setData}. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setData(HkTradeDict current, List<HkTradeDict> dicts) {
        this.current = current;
        this.dicts = dicts == null ? new ArrayList<HkTradeDict>() : dicts;
    }

    public void setSelectListener(DictSelectListener listener) {
        this.listener = listener;
    }

    /** The HK connect buy and sell pages' name of {@link #setMode}. */
    public void setType(int type) {
        setMode(type);
    }

    /** The HK connect buy and sell pages' name of {@link #setSelectListener}. */
    public void setOnDictSelectListener(DictSelectListener listener) {
        setSelectListener(listener);
    }

    public void show() {
        String[] labels = new String[dicts.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = dicts.get(i).getLabel();
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, dicts.indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSelected(dicts.get(which));
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
