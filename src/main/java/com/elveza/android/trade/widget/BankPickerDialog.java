/*
 * Builds a new single-choice list of banks on every show and checks each entry equal to the one
 * passed in. A tap goes only to the given listener; nothing here dismisses the dialog on a pick. A
 * tap outside cancels it.
 */
package com.elveza.android.trade.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The banks to choose from, the one chosen before marked.
 */
public class BankPickerDialog extends Dialog {

    public BankPickerDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public void show(String selected, String[] banks, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, banks));
        for (int i = 0; i < banks.length; i++) {
            // A null selected never matches, so nothing is checked then.
            if (banks[i].equals(selected)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(listener);
        setContentView(list);
        show();
    }

    /**
     * Opens the dialog at once, the same as show.
     */
    public void setData(String selected, String[] banks, AdapterView.OnItemClickListener listener) {
        show(selected, banks, listener);
    }
}
