package com.elveza.android.message.layerednotic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.entry.TradeNoticeCallback;
import com.elveza.android.util.AppContext;
import com.elveza.service.trade.bean.NoticEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The notices of the trade pages ("notices" of the trade configuration's menus, each with its
 * position and market): a page shows the notice of its position once per run of the app; a
 * notice seen is remembered as read.
 */
public class NoticeUtils {

    /** The market a notice belongs to. */
    public enum MarketType {
        A, HK, CREDIT
    }

    private static final NoticeUtils INSTANCE = new NoticeUtils();
    private final Set<Integer> shown = new HashSet<Integer>();
    private final Set<Object> hosts = new HashSet<Object>();

    public static NoticeUtils getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("trade_notices", Context.MODE_PRIVATE);
    }

    /** The notice of a position and market, or null. */
    private static NoticEntity notice(int position, MarketType market) {
        try {
            JSONObject menu = new JSONObject(AppContext.getContext()
                    .getSharedPreferences("trade_menu_config", Context.MODE_PRIVATE).getString("menu", "{}"));
            JSONArray notices = menu.optJSONArray("notices");
            for (int i = 0; notices != null && i < notices.length(); i++) {
                JSONObject o = notices.optJSONObject(i);
                if (o != null && o.optInt("position") == position && market.name().equals(o.optString("market", "A"))) {
                    NoticEntity entity = new NoticEntity();
                    entity.setTitle(o.optString("title"));
                    entity.setContent(o.optString("content"));
                    entity.setBtnText(o.optString("button", null));
                    return entity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showNotice(Object host, int position, boolean once, MarketType market) {
        showNotice(host, position, once, market, null);
    }

    /** Shows the notice of a position (once per run when asked), telling the callback. */
    public void showNotice(Object host, final int position, boolean once, MarketType market,
                           final TradeNoticeCallback callback) {
        Context context = host instanceof Fragment ? ((Fragment) host).getActivity()
                : host instanceof Context ? (Context) host : null;
        NoticEntity entity = notice(position, market);
        if (context == null || entity == null || (once && shown.contains(position))) {
            return;
        }
        shown.add(position);
        NoticePopup popup = new NoticePopup(context, entity);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                prefs().edit().putBoolean("read_" + position, true).apply();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            popup.show();
            if (callback != null) {
                callback.onShow();
            }
        }
    }

    public boolean isNoticeShown(int position) {
        return shown.contains(position);
    }

    /** Whether the notice of a position was read; a position without a notice has none to read. */
    public boolean isNoticeRead(int position) {
        if (prefs().getBoolean("read_" + position, false)) {
            return true;
        }
        for (MarketType market : MarketType.values()) {
            if (notice(position, market) != null) {
                return false;
            }
        }
        return true;
    }

    /** A page that shows the notice of a position when it asks. */
    public void register(Object host, int position, boolean once, MarketType market) {
        hosts.add(host);
    }

    public void unregister(Object host) {
        hosts.remove(host);
    }

    public void release(Object host) {
        unregister(host);
    }

    public void clear(Object host) {
        unregister(host);
    }

    public void closeNotice(Object host) {
        unregister(host);
    }

    /** Forgets which notices were shown in this run, so that they show again. */
    public void checkNotice(Context context) {
        shown.clear();
    }
}
