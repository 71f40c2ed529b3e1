/*
 * Entries are copied into the menu's own list, but their views are built only on the first show.
 * The built window is then kept and reused until setItems drops it. The title is read while
 * building, so a title set after the first show appears only once the items are set again. The
 * style is read at each show, and the listener, page name and click event at each tap, so changes
 * to them take effect at once. setDirection, setMenuConfig, setEventName and setLogEventKey pass
 * straight to setStyle, setItems and setClickEvent.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.home.bean.PlusPopWindowConfigItem;
import com.elveza.plugin.factory.ActionMenuItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The "+" menu: a pop-up list of entries under (style "top") or above its anchor. A tap on an
 * entry goes to the listener, or opens the entry's link; it is logged under the click event.
 */
public class ActionMenu {

    private final Activity activity;
    /**
     * Holds references copied from the caller's list, so later adds or removals there don't reach
     * the menu.
     */
    private final List<PlusPopWindowConfigItem> items = new ArrayList<>();
    private ActionMenuItemListener listener;
    /**
     * Any other value shows the menu at the bottom-right of the anchor's window, raised by the
     * anchor's height, instead of under the anchor.
     */
    private String style = "top";
    private String title;
    private String pageName;
    private String clickEvent;
    /**
     * Null until the first show, and again after each setItems.
     */
    private PopupWindow popup;

    public ActionMenu(Activity activity) {
        this.activity = activity;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setDirection(String direction) {
        setStyle(direction);
    }

    public void setItems(List<? extends PlusPopWindowConfigItem> entries) {
        items.clear();
        if (entries != null) {
            items.addAll(entries);
        }
        // Dropping the window makes the next show build views for the new entries.
        popup = null;
    }

    /**
     * A null listener makes taps open each entry's link again.
     */
    public void setItems(List<? extends PlusPopWindowConfigItem> entries, ActionMenuItemListener listener) {
        setItems(entries);
        this.listener = listener;
    }

    public void setMenuConfig(List<? extends PlusPopWindowConfigItem> entries) {
        setItems(entries);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setClickEvent(String clickEvent) {
        this.clickEvent = clickEvent;
    }

    public void setEventName(String eventName) {
        setClickEvent(eventName);
    }

    public void setLogEventKey(String key) {
        setClickEvent(key);
    }

    public void show(View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Built once and reused, so repeated shows don't rebuild the views.
        if (popup == null) {
            popup = build();
        }
        if ("top".equals(style)) {
            popup.showAsDropDown(anchor);
        } else {
            popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, anchor.getHeight());
        }
    }

    private PopupWindow build() {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.action_menu_bg);
        // 12dp in pixels for the screen's density, used around the title and every entry.
        int padding = DensityUtil.dp2px(activity, 12);
        if (!TextUtils.isEmpty(title)) {
            TextView header = new TextView(activity);
            header.setText(title);
            header.setTextColor(activity.getResources().getColor(R.color.action_menu_title));
            header.setPadding(padding, padding, padding, padding / 2);
            list.addView(header);
        }
        // 150dp wide and as tall as its content; focusable, so it takes key input such as back.
        final PopupWindow window = new PopupWindow(list, DensityUtil.dp2px(activity, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < items.size(); i++) {
            final PlusPopWindowConfigItem item = items.get(i);
            // Copied to a final so each click listener keeps its own index.
            final int position = i;
            TextView entry = new TextView(activity);
            entry.setText(item.getTitle());
            entry.setGravity(item.getTextViewGrivaty());
            entry.setTextColor(activity.getResources().getColor(R.color.action_menu_text));
            entry.setBackgroundResource(R.drawable.home_item_bg);
            entry.setPadding(padding, padding, padding, padding);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed first, so the menu is gone even when the tap opens another screen.
                    window.dismiss();
                    if (!TextUtils.isEmpty(clickEvent)) {
                        // Entries are numbered from 1: with click event "home.plus", the third
                        // entry logs "home.plus.3" with the page name as its value.
                        EMLogEvent.w(v, clickEvent + "." + (position + 1), pageName);
                    }
                    // A listener takes every tap; only without one does the entry's link open.
                    if (listener != null) {
                        listener.onItemClick(v, item, position);
                    } else {
                        JumpUtil.openUrl(activity, item.getJumpAppUrl());
                    }
                }
            });
            list.addView(entry);
        }
        // With a background set and outside touches allowed, a tap outside the menu closes it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        return window;
    }
}
