/*
 * Lists every category in IndexCodes.ALL as a multiple-choice row, checked when IndexHelper's
 * current list contains it. Row position i always stands for IndexCodes.ALL[i], and that is how
 * both the first checks and the saved list are matched. The done button builds a new list from the
 * checked positions and hands it to IndexHelper.setConcernedIndexList before finishing with
 * RESULT_OK.
 */
package com.elveza.android.stocktable.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.bean.IndexCategory;
import com.elveza.android.stocktable.helper.IndexCodes;
import com.elveza.android.stocktable.helper.IndexHelper;
import com.elveza.android.ui.titlebar.EMTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制指数：勾选行情首页指数栏关注的指数，"完成"保存并以 RESULT_OK 返回，返回键不保存。
 */
public class EditConcernedIndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_concerned_index);
        // Final so the done listener can read its checked positions later.
        final ListView listView = (ListView) findViewById(R.id.concerned_index_list);
        List<String> names = new ArrayList<>();
        for (IndexCategory category : IndexCodes.ALL) {
            names.add(category.getName());
        }
        // The choice mode is set before setItemChecked; with no choice mode the list would not
        // keep checks.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        List<IndexCategory> concerned = IndexHelper.getConcernedIndexList();
        for (int i = 0; i < IndexCodes.ALL.length; i++) {
            // Matching relies on IndexCategory's equals. A saved category not in IndexCodes.ALL
            // gets no row, and it is absent from the list the done button saves.
            listView.setItemChecked(i, concerned.contains(IndexCodes.ALL[i]));
        }
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.concerned_index_titlebar);
        titleBar.setTitleText(getString(R.string.concerned_index_title));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving and without setting a result, so the caller gets
                // RESULT_CANCELED.
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.concerned_index_done));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                List<IndexCategory> list = new ArrayList<>();
                for (int i = 0; i < IndexCodes.ALL.length; i++) {
                    // SparseBooleanArray.get returns false for positions never checked, so
                    // untouched and unchecked rows are both skipped.
                    if (checked.get(i)) {
                        list.add(IndexCodes.ALL[i]);
                    }
                }
                // The saved order follows IndexCodes.ALL, not the order in which the user checked
                // the rows.
                IndexHelper.setConcernedIndexList(list);
                // Set before finish so the result reaches the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
