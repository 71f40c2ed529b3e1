package com.elveza.android.stockdetail.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.widget.ArrayAdapter;

import com.elveza.android.stockdetail.util.StockTypeHelper;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The indexes that the dock's index quote can show for the current stock, to pick one from. The
 * host activity hears the pick and the closing of the list.
 */
public class IndexPopupDialogFragment extends DialogFragment {

    /** Told which index was picked, and that the list closed. */
    public interface OnIndexListener {
        void onIndexSelected(Stock stock);

        void onCollapse();
    }

    private Stock current;
    private int stockType;
    private final List<Stock> indexes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The index shown now and the type of the stock whose indexes are offered. */
    public void setIndex(Stock current, int stockType) {
        this.current = current;
        this.stockType = stockType;
        loadIndexes();
    }

    private void loadIndexes() {
        indexes.clear();
        indexes.addAll(StockTypeHelper.getIndexMap(stockType).values());
    }

    /** Reads the indexes again, for one that the quote server named since. */
    public void refresh() {
        loadIndexes();
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(names());
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Stock index : indexes) {
            names.add(index.getStockName());
        }
        return names;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, names());
        int checked = -1;
        for (int i = 0; i < indexes.size(); i++) {
            if (current != null && indexes.get(i).getStockNum().equals(current.getStockNum())) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择指数")
                .setSingleChoiceItems(adapter, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        current = indexes.get(which);
                        if (getActivity() instanceof OnIndexListener) {
                            ((OnIndexListener) getActivity()).onIndexSelected(current);
                        }
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof OnIndexListener) {
            ((OnIndexListener) getActivity()).onCollapse();
        }
    }
}
