/*
 * Shows a state title and, when known, the time of the last finished refresh. That time is stored
 * in milliseconds under a key in a private SharedPreferences file shared by every header.
 * PtrFrameLayout drives it: prepare reads and shows the stored time, position changes switch the
 * title while the finger is down, and complete writes the current time under the key. Without a
 * key from setLastUpdateTimeKey or setLastUpdateTimeRelateObject, nothing is read or written, and
 * each prepare hides the time line.
 */
package com.elveza.android.ui.ptrlayout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.ui.ptrlayout.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default pull-to-refresh header: what to do now, and when the content was last refreshed.
 */
public class PtrHeaderView extends LinearLayout implements com.elveza.android.ui.ptrlayout.base.PtrHeaderView {

    private static final String PREFS = "ptr_last_update";
    private final TextView titleView;
    private final TextView timeView;
    /**
     * Preference key for this header's last refresh time. Null or empty turns time tracking off.
     */
    private String lastUpdateTimeKey;

    public PtrHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(titleView);
        addView(timeView);
        titleView.setText("下拉刷新");
    }

    public void setLastUpdateTimeKey(String key) {
        lastUpdateTimeKey = key;
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        // Keyed by class name, so all instances of one class share one stored time. The object
        // must not be null.
        setLastUpdateTimeKey(object.getClass().getName());
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void showLastUpdateTime() {
        // A missing key and no stored value both give 0, which hides the time line.
        long time = TextUtils.isEmpty(lastUpdateTimeKey) ? 0 : prefs().getLong(lastUpdateTimeKey, 0);
        if (time > 0) {
            timeView.setVisibility(VISIBLE);
            // Formatted as month-day hour:minute in the default locale; the year is not shown.
            timeView.setText("上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
        } else {
            timeView.setVisibility(GONE);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        titleView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        titleView.setText("下拉刷新");
        showLastUpdateTime();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        titleView.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean isUnderTouch) {
        titleView.setText("刷新完成");
        if (!TextUtils.isEmpty(lastUpdateTimeKey)) {
            // Written when the refresh completes, so the next pull shows the end time of this
            // refresh.
            prefs().edit().putLong(lastUpdateTimeKey, System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The title changes only while the finger is down in the prepare state: one text once the
        // indicator is past the refresh offset, the other below it. The refreshing and completed
        // titles therefore survive the header scrolling back.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            titleView.setText(ptrIndicator.isOverOffsetToRefresh() ? "松开刷新" : "下拉刷新");
        }
    }
}
