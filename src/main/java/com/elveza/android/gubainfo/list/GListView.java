/*
 * Hands a PostListAdapter's GListAdapter to the list, passing on the list and style types and the
 * tap listeners stored here. Set these before setDataAdapter: they are copied only at that call,
 * so later setters do not reach the adapter already set.
 */
package com.elveza.android.gubainfo.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elveza.android.gubainfo.adapter.PostListAdapter;

/**
 * The list of a forum list fragment: takes a {@link PostListAdapter}, hands the taps on the parts
 * of its rows to the fragment, and tells it when the rows are set.
 */
public class GListView extends ListView {

    public interface DataSetCompleted {
        void preSetAdapter();

        /** @param resultCode 0 when the rows were set */
        void onCompleted(int resultCode);
    }

    private int listType;
    private int styleType;
    private GListAdapter.OnItemContentClickListener contentClickListener;
    private OnClickListener imageProfileClickListener;
    /**
     * Optional; with none set, setDataAdapter just sets the adapter.
     */
    private DataSetCompleted dataSetCompleted;

    public GListView(Context context) {
        super(context);
    }

    public GListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public void setOnItemContentClickListener(GListAdapter.OnItemContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public void setOnImageProfileClickListener(OnClickListener listener) {
        this.imageProfileClickListener = listener;
    }

    public void setOnDataSetCompletedListener(DataSetCompleted listener) {
        this.dataSetCompleted = listener;
    }

    /**
     * Only forwards to setOnItemClickListener, which takes whole-row taps; taps on parts go to the
     * content listener.
     */
    public void setOnItemClickListener2(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    /**
     * Runs preSetAdapter, copies the settings into the inner adapter, sets it, then reports
     * onCompleted; a null adapter argument fails after preSetAdapter ran but before the list
     * changes.
     */
    public void setDataAdapter(PostListAdapter adapter) {
        if (dataSetCompleted != null) {
            dataSetCompleted.preSetAdapter();
        }
        GListAdapter listAdapter = adapter.getListAdapter();
        listAdapter.setListType(listType);
        listAdapter.setStyleType(styleType);
        listAdapter.setOnItemContentClickListener(contentClickListener);
        listAdapter.setOnImageProfileClickListener(imageProfileClickListener);
        setAdapter(listAdapter);
        if (dataSetCompleted != null) {
            // This path only ever reports 0.
            dataSetCompleted.onCompleted(0);
        }
    }
}
