/*
 * Lays out a left button, three tabs and a right button in one row, with the two buttons sharing
 * the spare width equally. A tab click goes through setWhichButtonClicked, which colours the
 * chosen tab, sets both button labels from the LEFT and RIGHT tables for that tab, and then calls
 * onTabClick. The button clicks call their listener methods directly. Until a tab is selected the
 * buttons have no text and getWhichButtonClicked returns -1.
 */
package com.elveza.android.stocktable.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.stock.R;

/**
 * 自选主页的标题栏：左按钮（管理）、三个 tab（自选股、组合、股友）、右按钮（搜索，股友 tab 上为"+"）。
 * setWhichButtonClicked 选中一个 tab 并通知 OnButtonClickListener。
 */
public class SelfStockTitleBar extends LinearLayout {

    public interface OnButtonClickListener {
        void onTabClick(int which);

        void onLeftButtonClick();

        void onRightButtonClick();
    }

    /**
     * TABS, LEFT and RIGHT are indexed by tab: entry i of LEFT and RIGHT holds the button labels
     * shown while tab i is selected.
     */
    private static final int[] TABS = {R.string.quote_self_stock_tab_stocks, R.string.quote_self_stock_tab_portfolio,
            R.string.quote_self_stock_tab_friends};
    private static final int[] LEFT = {R.string.quote_self_stock_manage, R.string.quote_self_stock_manage,
            R.string.quote_self_stock_find_friends};
    private static final int[] RIGHT = {R.string.quote_title_search, R.string.quote_title_search,
            R.string.quote_self_stock_plus};

    private final TextView leftButton;
    private final TextView rightButton;
    private final TextView[] tabs = new TextView[TABS.length];
    private OnButtonClickListener listener;
    /**
     * The index of the selected tab, or -1 until the first valid setWhichButtonClicked.
     */
    private int selected = -1;

    public SelfStockTitleBar(Context context) {
        this(context, null);
    }

    public SelfStockTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.quote_title_bar_bg));
        leftButton = button(context, 15);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        // Both side buttons have zero width and weight 1, so they split the room the tabs leave
        // equally and the tabs stay centred.
        addView(leftButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        for (int i = 0; i < TABS.length; i++) {
            final int which = i;
            tabs[i] = button(context, 17);
            tabs[i].setText(TABS[i]);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setWhichButtonClicked(which);
                }
            });
            addView(tabs[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        rightButton = button(context, 15);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        addView(rightButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Builds a centred TextView with 10dp side padding, in the selected text colour, at the given
     * sp size; tabs use 17sp and buttons 15sp.
     */
    private TextView button(Context context, float sp) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        text.setPadding(padding, 0, padding, 0);
        text.setTextColor(getResources().getColor(R.color.quote_title_text));
        return text;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab, shows its buttons and tells the listener; an index outside the tabs is
     * ignored.
     */
    public void setWhichButtonClicked(int which) {
        if (which < 0 || which >= tabs.length) {
            return;
        }
        selected = which;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == which ? R.color.quote_title_text
                    : R.color.quote_title_text_unselected));
        }
        leftButton.setText(LEFT[which]);
        rightButton.setText(RIGHT[which]);
        // The listener hears every valid call, including a repeat of the current tab and calls
        // made from code rather than by a click.
        if (listener != null) {
            listener.onTabClick(which);
        }
    }

    public int getWhichButtonClicked() {
        return selected;
    }

    public View getTabView(int which) {
        // which must be 0 to 2; any other index throws from the array access.
        return tabs[which];
    }

    public View getRightButton() {
        return rightButton;
    }
}
