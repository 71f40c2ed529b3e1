/*
 * Four equal-width buttons in a row, built in code: the HK tab, the US tab and two upgrade links.
 * Tapping a tab recolors both tabs and tells the listener, while the upgrade links only forward
 * their taps. Whether the links show depends on whether a user is available, checked at
 * construction and at each refreshState call.
 */
package com.elveza.android.hk.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

/**
 * The switch between the HK and the US trade of the HK/US entry, with the account's upgrade
 * links (margin account, buying power) while an account is logged in.
 */
public class HkUsaSwitchView extends LinearLayout {

    /**
     * Each button tap maps to one method; the call is skipped while no listener is set.
     */
    public interface OnBtnClickListener {
        void onHkClick();

        void onUsaClick();

        void onMarginUpgradeClick();

        void onGmlUpgradeClick();
    }

    private final TextView hkTab;
    private final TextView usaTab;
    private final TextView marginUpgrade;
    private final TextView gmlUpgrade;
    private OnBtnClickListener listener;

    public HkUsaSwitchView(Context context) {
        this(context, null);
    }

    public HkUsaSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        hkTab = button("港股", new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHkTab();
            }
        });
        usaTab = button("美股", new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUsaTab();
            }
        });
        marginUpgrade = button("升级杠杆账户", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMarginUpgradeClick();
                }
            }
        });
        gmlUpgrade = button("提升购买力", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGmlUpgradeClick();
                }
            }
        });
        // Sets the links' visibility once at construction; a later login change needs another
        // refreshState call.
        refreshState();
    }

    /**
     * Padding values are raw pixels. Zero width with weight 1 splits the row evenly, so with the
     * links gone the two tabs each take half.
     */
    private TextView button(String text, OnClickListener onClick) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 16, 24, 16);
        button.setOnClickListener(onClick);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /** Shows the HK side as chosen and tells the listener. */
    public void selectHkTab() {
        // When called from code, this still notifies the listener. No tab is marked until one of
        // the two select methods runs.
        mark(hkTab, usaTab);
        if (listener != null) {
            listener.onHkClick();
        }
    }

    /** Shows the US side as chosen and tells the listener. */
    public void selectUsaTab() {
        mark(usaTab, hkTab);
        if (listener != null) {
            listener.onUsaClick();
        }
    }

    /**
     * The chosen tab gets the highlight color and the other gets gray; nothing else records which
     * tab is chosen.
     */
    private static void mark(TextView chosen, TextView other) {
        chosen.setTextColor(Color.parseColor("#E94545"));
        other.setTextColor(Color.GRAY);
    }

    /** The upgrade links show while an account is logged in. */
    public void refreshState() {
        // GONE rather than INVISIBLE, so the hidden links free their row space.
        int upgrades = HkTradeAccountManager.getInstance().isUserAvailable() ? VISIBLE : GONE;
        marginUpgrade.setVisibility(upgrades);
        gmlUpgrade.setVisibility(upgrades);
    }
}
