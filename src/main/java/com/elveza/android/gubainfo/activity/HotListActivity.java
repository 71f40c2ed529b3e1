/*
 * Base of the discover page's "more" lists; subclasses give the title, the request, the parse
 * step, how rows are taken from the answer, how a row is drawn and how it opens. onCreate puts a
 * title bar, a ListView and a loading hint in the host layout, then sends the request once.
 * onEvent matches the answer by request id. It then either fills rows and hides the hint, or sets
 * the hint to the answer's resultHint or the network error text. rows is the one store that the
 * adapter and the tap handler both read.
 */
package com.elveza.android.gubainfo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.event.GubaEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A "more" page of the discover page: the forum's list of the kind, asked for on opening; a tap on
 * a row opens it. A failed request shows the forum's hint, or the network error text.
 */
public abstract class HotListActivity<T> extends HttpListenerActivity {

    /**
     * How many rows each subclass asks for.
     */
    static final int COUNT = 20;

    private final List<T> rows = new ArrayList<>();
    /**
     * Kept to match answers, since this listener also receives events for other requests.
     */
    private HttpRequest request;
    private TextView hint;
    private BaseAdapter adapter;

    protected abstract int titleRes();

    protected abstract HttpRequest request();

    /** The answer read, null when it can't be. */
    protected abstract BaseDTO parse(String json);

    protected abstract List<T> rowsOf(BaseDTO data);

    protected abstract View row(LayoutInflater inflater, T item);

    protected abstract void open(T item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guba_fragment_host);
        GTitleBar titleBar = (GTitleBar) findViewById(R.id.gtitle_bar_host);
        titleBar.setActivity(this);
        titleBar.setTitleName(getString(titleRes()));
        titleBar.setRightButtonVisibility(View.GONE);
        ViewGroup container = (ViewGroup) findViewById(R.id.guba_fragment_container);
        ListView list = new ListView(this);
        adapter = new BaseAdapter() {
            public int getCount() {
                return rows.size();
            }

            public T getItem(int position) {
                return rows.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            // convertView is ignored; row() builds a new view each time.
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(LayoutInflater.from(HotListActivity.this), rows.get(position));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(rows.get(position));
            }
        });
        container.addView(list);
        hint = new TextView(this);
        hint.setPadding(0, 60, 0, 0);
        hint.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        hint.setText(R.string.guba_discover_loading);
        container.addView(hint);
        // Sent last, once the adapter and hint exist, so the answer always has somewhere to go.
        request = request();
    }

    @Override
    public void onEvent(GubaEvent event) {
        // An answer that comes while no request is stored, for instance when request() gave null,
        // is ignored.
        if (request == null || request.requestId != event.requestId) {
            return;
        }
        BaseDTO data = event.success ? parse((String) event.data) : null;
        // Only code "1" with at least one row counts as a result. Otherwise earlier rows stay and
        // the hint text changes: code "1" with an empty list shows resultHint, or the network
        // error text when resultHint is null or empty.
        if (data != null && "1".equals(data.code) && !rowsOf(data).isEmpty()) {
            rows.clear();
            rows.addAll(rowsOf(data));
            adapter.notifyDataSetChanged();
            hint.setVisibility(View.GONE);
        } else {
            hint.setText(data == null || data.resultHint == null || data.resultHint.isEmpty()
                    ? getString(R.string.guba_info_internet_error) : data.resultHint);
        }
    }
}
