package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the trade pages: a back button and an icon button on the left, the title (or
 * tabs, one selected) in the middle, a search button on the right.
 */
public class TradeTitleBar extends LinearLayout {

    /** Told when the left button is tapped. */
    public interface OnLeftClickListener {
        default void onLeftClicked() {
            onLeftClick();
        }

        /** The name some pages take it by. */
        default void onLeftClick() {
        }
    }

    /** Told when the refresh button is tapped. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView leftButton;
    private final ImageView leftSpecialButton;
    private final TextView titleView;
    private final LinearLayout tabsView;
    private final TextView queryButton;
    private final TextView refreshButton;
    private final ImageView imageArrow;

    public TradeTitleBar(Context context) {
        this(context, null);
    }

    public TradeTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        leftButton = text("<", pad);
        leftButton.setVisibility(GONE);
        leftSpecialButton = new ImageView(context);
        leftSpecialButton.setVisibility(GONE);
        addView(leftButton);
        addView(leftSpecialButton, new LayoutParams(dp(28), dp(28)));
        titleView = text("", pad);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabsView = new LinearLayout(context);
        tabsView.setGravity(Gravity.CENTER);
        tabsView.setVisibility(GONE);
        addView(tabsView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        queryButton = text("搜索", pad);
        queryButton.setVisibility(GONE);
        addView(queryButton);
        imageArrow = new ImageView(context);
        imageArrow.setVisibility(GONE);
        addView(imageArrow);
        refreshButton = text("刷新", pad);
        refreshButton.setVisibility(GONE);
        addView(refreshButton);
        setMinimumHeight(dp(48));
        applyDefaultStyle();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView text(String text, int pad) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(15);
        return view;
    }

    /** The bar's own colours. */
    public void applyDefaultStyle() {
        setBackgroundColor(0xFFE64545);
    }

    /** Draws the bar again in its colours (as the trade frames ask after a change of skin). */
    public void refresh() {
        applyDefaultStyle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        tabsView.setVisibility(GONE);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setOnLeftClickedListener(final OnLeftClickListener listener) {
        showLeftButton();
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClicked();
                }
            }
        });
    }

    /** Shows the refresh button; a tap shows it refreshing and tells the listener. */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        refreshButton.setVisibility(VISIBLE);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButton.setEnabled(false);
                refreshButton.setText("刷新中");
                listener.onRefresh();
            }
        });
    }

    public void completeRefresh() {
        stopRefreshing();
    }

    public void stopRefresh() {
        stopRefreshing();
    }

    public void stopRefreshAnimation() {
        stopRefreshing();
    }

    /** The arrow beside the title (an account list opens under it). */
    public ImageView getmImageArrow() {
        return imageArrow;
    }

    /** Adds a view on the right of the bar, before the refresh button. */
    public void addRightView(View view, android.view.ViewGroup.LayoutParams params, int id) {
        if (id != 0) {
            view.setId(id);
        }
        addView(view, indexOfChild(refreshButton), params != null ? params
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void stopRefreshing() {
        refreshButton.setEnabled(true);
        refreshButton.setText("刷新");
    }

    public void showLeftSpecialBtn() {
        leftSpecialButton.setVisibility(VISIBLE);
    }

    public void setLeftSpecialBtn(int resId, OnClickListener listener) {
        setLeftSpecialBtnRes(resId);
        leftSpecialButton.setOnClickListener(listener);
    }

    public void setLeftSpecialBtnRes(int resId) {
        leftSpecialButton.setImageResource(resId);
    }

    public View getLeftSpecialBtn() {
        return leftSpecialButton;
    }

    public void showQueryBtn() {
        queryButton.setVisibility(VISIBLE);
    }

    public void setQueryBtnListener(OnClickListener listener) {
        queryButton.setOnClickListener(listener);
    }

    /** Tabs instead of the title: each tab is tagged with its text. */
    public void setTabs(String[] tabs, OnClickListener listener) {
        tabsView.removeAllViews();
        for (String tab : tabs) {
            TextView view = text(tab, dp(8));
            view.setTag(tab);
            view.setOnClickListener(listener);
            tabsView.addView(view);
        }
        titleView.setVisibility(GONE);
        tabsView.setVisibility(VISIBLE);
    }

    public void selectTab(String tag) {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            View tab = tabsView.getChildAt(i);
            tab.setSelected(tag != null && tag.equals(tab.getTag()));
            tab.setAlpha(tab.isSelected() ? 1f : 0.6f);
        }
    }
}
