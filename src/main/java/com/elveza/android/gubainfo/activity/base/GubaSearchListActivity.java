package com.elveza.android.gubainfo.activity.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;

/**
 * A forum screen that picks one row of a list filtered by what is typed in its search box: the
 * title, the box's hint, the rows' texts ({@link #adapter}) and a note when there are none.
 */
public abstract class GubaSearchListActivity extends HttpListenerActivity {

    protected ArrayAdapter<String> adapter;
    protected TextView txtEmpty;
    protected EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guba_activity_at_follow);
        GTitleBar titleBar = (GTitleBar) findViewById(R.id.gtitle_bar);
        titleBar.setActivity(this);
        titleBar.setTitleName(getString(titleRes()));
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        edtSearch.setHint(hintRes());
        ListView list = (ListView) findViewById(R.id.list_follow);
        adapter = new ArrayAdapter<>(this, R.layout.item_gubainfo_at_follow, R.id.txt_at_name);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(position);
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onKeyword(s.toString().trim());
            }
        });
    }

    /** The note under the box: the text given, shown when the list is empty. */
    protected void showEmpty(int textRes) {
        txtEmpty.setText(textRes);
        txtEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    protected abstract int titleRes();

    protected abstract int hintRes();

    /** The text typed changed (trimmed). */
    protected abstract void onKeyword(String keyword);

    /** The row at the position was tapped. */
    protected abstract void onPick(int position);
}
