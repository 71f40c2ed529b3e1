package com.elveza.android.ui.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A quote table: the header row of its TableAdapter above a list of rows, each drawn from the
 * TableRow the adapter builds. Columns wider than the view scroll sideways together when the
 * table is dragged sideways; with setFirstColumnPositionFixed the first column stays in place.
 */
public class TableView extends LinearLayout {

    public interface OnTableItemClickListener {
        void onClick(int position);
    }

    private final RowView header;
    private final ListView list;
    private final int rowHeight;
    private final int touchSlop;
    private TableAdapter adapter;
    private TableRow headerRow;
    private TableListener tableListener;
    private OnTableItemClickListener itemClickListener;
    private boolean firstColumnFixed;
    private int scrollX;
    private float downX;
    private float downY;
    private boolean dragging;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new RowView(context, -1);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics())));
        list = new ListView(context);
        list.setDividerHeight(1);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && tableListener != null) {
                    tableListener.onScrollEnd(TableView.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (tableListener != null && visibleItemCount > 0) {
                    tableListener.onScroll(TableView.this, firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
                }
            }
        });
    }

    public void setTableAdapter(TableAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        refresh();
    }

    public void setTableListener(TableListener listener) {
        this.tableListener = listener;
    }

    public void setOnTableItemClickListener(OnTableItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFirstColumnPositionFixed() {
        firstColumnFixed = true;
    }

    /** The number of whole rows the list shows at its height. */
    public int getRowCountInDisplay() {
        int height = list.getHeight() > 0 ? list.getHeight() : getResources().getDisplayMetrics().heightPixels;
        return Math.max(1, height / rowHeight);
    }

    void refresh() {
        headerRow = adapter == null ? null : adapter.buildHeader();
        header.invalidate();
        rows.notifyDataSetChanged();
    }

    private int tableWidth() {
        if (headerRow == null) {
            return 0;
        }
        int width = 0;
        for (int col = 0; col < headerRow.size(); col++) {
            width += headerRow.getColumnWidth(col);
        }
        return width;
    }

    private void scrollColumns(int dx) {
        int max = Math.max(0, tableWidth() - getWidth());
        scrollX = Math.max(0, Math.min(max, scrollX + dx));
        header.invalidate();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollColumns((int) (downX - ev.getX()));
            downX = ev.getX();
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return dragging || super.onTouchEvent(ev);
    }

    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getData().getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getData().getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(getContext(), position);
            row.position = position;
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
            row.invalidate();
            return row;
        }
    };

    /** One row: the header (position -1) or the row of the list at its position. */
    private class RowView extends View {
        int position;
        private final TableRow row = new TableRow();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        RowView(Context context, int position) {
            super(context);
            this.position = position;
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
            if (position < 0) {
                setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
                            clickHeader(event.getX());
                        }
                        return true;
                    }
                });
            }
        }

        private TableRow current() {
            if (position < 0) {
                return headerRow;
            }
            if (adapter == null || adapter.getData().getItem(position) == null) {
                return null;
            }
            row.clear();
            return adapter.buildRow(position, row);
        }

        /** The column at x, with the scroll of the columns after the first one. */
        private int columnAt(float x) {
            if (headerRow == null) {
                return -1;
            }
            float left = 0;
            for (int col = 0; col < headerRow.size(); col++) {
                int width = headerRow.getColumnWidth(col);
                float shown = col == 0 && firstColumnFixed ? left : left - scrollX;
                if (x >= shown && x < shown + width) {
                    return col;
                }
                left += width;
            }
            return -1;
        }

        private void clickHeader(float x) {
            int col = columnAt(x);
            if (col >= 0) {
                Cell.OnCellClickListener listener = headerRow.getClickListener(col);
                if (listener != null) {
                    listener.onClick(headerRow.getCell(col), -1, col);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            TableRow shownRow = current();
            if (shownRow == null || headerRow == null) {
                return;
            }
            if (shownRow.getBackground() != 0) {
                canvas.drawColor(shownRow.getBackground());
            }
            float padding = headerRow.getCellPadding();
            float first = headerRow.getColumnWidth(0);
            float left = first;
            for (int col = 1; col < shownRow.size(); col++) {
                int width = headerRow.getColumnWidth(col);
                drawCell(canvas, shownRow, col, left - scrollX, width, padding);
                left += width;
            }
            drawCell(canvas, shownRow, 0, firstColumnFixed ? 0 : -scrollX, first, padding);
        }

        private void drawCell(Canvas canvas, TableRow shownRow, int col, float left, float width, float padding) {
            Cell cell = shownRow.getCell(col);
            rect.set(left, 0, left + width, getHeight());
            int background = shownRow.getColumnBackground(col);
            if (background != 0 || (col == 0 && firstColumnFixed)) {
                paint.setColor(background != 0 ? background : Color.WHITE);
                canvas.drawRect(rect, paint);
            }
            if (cell != null) {
                cell.draw(canvas, rect, padding, paint);
            }
        }
    }
}
