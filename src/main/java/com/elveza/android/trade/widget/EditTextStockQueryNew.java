package com.elveza.android.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.ui.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock code input of the order screens. While the user types, the stocks the {@link SearchSource}
 * finds for the text drop down under the input; with nothing typed and the input focused, the
 * recommended stocks (recent ones) drop down instead. Picking a row fills the input with the code
 * and tells the {@link OnStockSelectedListener}.
 * <p>
 * Searching runs off the main thread (sources read the stock database); only the answer to the
 * latest text is shown.
 */
public class EditTextStockQueryNew extends EditTextWithDel {

    /** A stock found for the typed text. */
    public static class StockSearchResult {
        public String code;
        public String name;
        public String pinyin;
        /** Trade market flag ("HA", "SA"...) or quote market the row belongs to. */
        public String marketFlag;
        /** Board label shown after the name ("沪A", "深A"...). */
        public String marketTypeName;
        public String marketName;
        /** Currency type, for sources that know it. */
        public String mHblx;
        /** Latest price, for sources that know it. */
        public String mZxcj;

        public String getmHblx() {
            return mHblx;
        }

        public String getmZxcj() {
            return mZxcj;
        }

        @Override
        public String toString() {
            return code + " " + name;
        }
    }

    /** A recommended row: a found stock with the market code, a label and an icon. */
    public static class StockItem extends StockSearchResult {
        public String marketCode;
        public String mText;
        public String mIconUrl;

        public String getmText() {
            return mText != null ? mText : name;
        }

        public String getmIconUrl() {
            return mIconUrl;
        }
    }

    /** Finds stocks for a typed text; called off the main thread. */
    public interface SearchSource {
        List<? extends StockSearchResult> search(String key);
    }

    public interface OnStockSelectedListener {
        void onStockSelected(StockSearchResult stock);
    }

    /** Texts shorter than this are not searched. */
    private static final int MIN_SEARCH_LENGTH = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StockSearchResult> rows = new ArrayList<>();
    private final ResultAdapter adapter = new ResultAdapter();
    private final List<StockSearchResult> recommend = new ArrayList<>();

    private SearchSource searchSource;
    private OnStockSelectedListener selectedListener;
    private PopupWindow popup;
    private ListView listView;
    private TextView emptyView;
    private View mListHeadCustom;
    private View mListFootCustom;
    private String emptyText;
    private boolean showEmptyText = true;
    private boolean recentHead;
    private boolean recentFoot;
    private View.OnClickListener clearRecentListener;
    private int searchSerial;
    private boolean settingText;

    private String mCurrentCode;
    private String mCurrentName;
    private String mCurrentMarket;
    private String creditMarket;

    public EditTextStockQueryNew(Context context) {
        super(context);
        init();
    }

    public EditTextStockQueryNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextStockQueryNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** Makes the input follow what is typed (once; the HK/US pages ask for it again as init/setup). */
    public void init() {
        if (watching) {
            return;
        }
        watching = true;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingText) {
                    return;
                }
                mCurrentCode = null;
                mCurrentName = null;
                mCurrentMarket = null;
                onQueryChanged(s.toString().trim());
            }
        });
    }

    private boolean watching;

    public void setup() {
        init();
    }

    /** Sets where the typed text is looked up, and the listener told of the picked stock. */
    public void init(SearchSource source, OnStockSelectedListener listener) {
        this.searchSource = source;
        this.selectedListener = listener;
    }

    public void setSearchSource(SearchSource source) {
        this.searchSource = source;
    }

    public void setOnStockSelectedListener(OnStockSelectedListener listener) {
        this.selectedListener = listener;
    }

    /** Rows shown while the input is focused and empty. */
    public void setRecommendData(List<? extends StockSearchResult> data) {
        recommend.clear();
        if (data != null) {
            recommend.addAll(data);
        }
    }

    /** Text shown in the drop-down when nothing is found. */
    public void setEmptyText(String text) {
        this.emptyText = text;
        if (emptyView != null) {
            emptyView.setText(text);
        }
    }

    /** Text shown in the drop-down when nothing is found, and whether it is shown at all. */
    public void setEmptyText(boolean show, String text) {
        this.showEmptyText = show;
        setEmptyText(show ? text : null);
    }

    /** Whether the recent stocks get their title row above them. */
    public void setmListHeadCustom(boolean show) {
        recentHead = show;
        popup = null;
    }

    /** Whether the recent stocks get their clear row below them. */
    public void setmListFootCustom(boolean show) {
        recentFoot = show;
        popup = null;
    }

    /** Told when the clear row below the recent stocks is tapped. */
    public void setOnClearRecentListener(View.OnClickListener listener) {
        this.clearRecentListener = listener;
    }

    /** Drops the recent stocks down (with nothing typed). */
    public void showRecommend() {
        if (length() == 0) {
            showRows(recommend);
        }
    }

    /** The market flag of the stock picked ("SH", "SZ"). */
    public String getmMarket() {
        return mCurrentMarket;
    }

    public void setmListHeadCustom(View head) {
        this.mListHeadCustom = head;
        popup = null;
    }

    public void setmListFootCustom(View foot) {
        this.mListFootCustom = foot;
        popup = null;
    }

    public String getmCurrentCode() {
        return mCurrentCode;
    }

    public String getmCurrentName() {
        return mCurrentName;
    }

    public String getmCurrentMarket() {
        return mCurrentMarket;
    }

    /** The market a credit order of the stock goes to: the server's word for it, else the stock's. */
    public String getCreditMarket() {
        return TextUtils.isEmpty(creditMarket) ? mCurrentMarket : creditMarket;
    }

    public void setCreditMarket(String market) {
        this.creditMarket = market;
    }

    /** As {@link #setEmptyText(boolean, String)}, under the credit pages' name. */
    public void setEmptyMessage(boolean show, String text) {
        setEmptyText(show, text);
    }

    /** Fills the input with a stock as if it had been picked, without searching or telling. */
    public void setCurrentStock(String code, String name, String market) {
        creditMarket = null;
        mCurrentCode = code;
        mCurrentName = name;
        mCurrentMarket = market;
        settingText = true;
        try {
            setText(code);
            if (code != null) {
                setSelection(code.length());
            }
        } finally {
            settingText = false;
        }
        dismissDropDown();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            dismissDropDown();
        } else if (length() == 0 && !recommend.isEmpty()) {
            showRows(recommend);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissDropDown();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void onQueryChanged(final String key) {
        final int serial = ++searchSerial;
        if (key.length() < MIN_SEARCH_LENGTH) {
            if (!recommend.isEmpty() && hasFocus()) {
                showRows(recommend);
            } else {
                dismissDropDown();
            }
            return;
        }
        final SearchSource source = searchSource;
        if (source == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<? extends StockSearchResult> found;
                try {
                    found = source.search(key);
                } catch (RuntimeException e) {
                    found = null;
                }
                final List<StockSearchResult> result = new ArrayList<>();
                if (found != null) {
                    result.addAll(found);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial == searchSerial && getWindowToken() != null) {
                            showRows(result);
                        }
                    }
                });
            }
        }, "stock-query").start();
    }

    private void showRows(List<StockSearchResult> data) {
        rows.clear();
        rows.addAll(data);
        ensurePopup();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() && showEmptyText && !TextUtils.isEmpty(emptyText) ? VISIBLE : GONE);
        if (rows.isEmpty() && TextUtils.isEmpty(emptyText) && mListHeadCustom == null && mListFootCustom == null) {
            dismissDropDown();
            return;
        }
        if (!popup.isShowing() && getWindowToken() != null) {
            popup.setWidth(getWidth());
            popup.showAsDropDown(this);
        }
    }

    public void dismissDropDown() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void ensurePopup() {
        if (popup != null) {
            return;
        }
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        listView = new ListView(getContext());
        if (mListHeadCustom == null && recentHead) {
            mListHeadCustom = recentRow(getContext().getString(R.string.trade_recent_stocks_head), null);
        }
        if (mListFootCustom == null && recentFoot) {
            mListFootCustom = recentRow(getContext().getString(R.string.trade_recent_stocks_clear), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDropDown();
                    if (clearRecentListener != null) {
                        clearRecentListener.onClick(v);
                    }
                }
            });
        }
        if (mListHeadCustom != null) {
            detach(mListHeadCustom);
            listView.addHeaderView(mListHeadCustom, null, false);
        }
        if (mListFootCustom != null) {
            detach(mListFootCustom);
            listView.addFooterView(mListFootCustom, null, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof StockSearchResult) {
                    pick((StockSearchResult) item);
                }
            }
        });
        emptyView = new TextView(getContext());
        emptyView.setText(emptyText);
        emptyView.setPadding(24, 24, 24, 24);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setVisibility(GONE);
        content.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    private TextView recentRow(String text, OnClickListener click) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setPadding(24, 16, 24, 16);
        row.setTextColor(Color.GRAY);
        if (click != null) {
            row.setGravity(android.view.Gravity.CENTER);
            row.setOnClickListener(click);
        }
        return row;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    private void pick(StockSearchResult stock) {
        setCurrentStock(stock.code, stock.name, stock.marketFlag);
        if (selectedListener != null) {
            selectedListener.onStockSelected(stock);
        }
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public StockSearchResult getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_stock_query, parent, false);
            }
            StockSearchResult r = rows.get(position);
            ((TextView) v.findViewById(R.id.stock_query_code)).setText(r.code);
            ((TextView) v.findViewById(R.id.stock_query_name)).setText(
                    r instanceof StockItem ? ((StockItem) r).getmText() : r.name);
            String market = r.marketTypeName != null ? r.marketTypeName : r.marketName;
            ((TextView) v.findViewById(R.id.stock_query_market)).setText(market != null ? market : "");
            return v;
        }
    }
}
