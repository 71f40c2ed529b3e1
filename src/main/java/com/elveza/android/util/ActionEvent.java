package com.elveza.android.util;

import com.elveza.android.logevent.EMLogEvent;

/** The user-action log's event names, and the logging of links the app's router opens. */
public final class ActionEvent {

    /** The home screen's five tabs. */
    public static final String[] TAB_EVENTS = {"tab.shouye", "tab.zixun", "tab.zixuan", "tab.hangqing", "tab.wode"};

    /** The stock page's bottom tabs: stock bar, news, quote, F10, relatives, group. */
    public static final String[] ACTIONS = {"fx.btn.guba", "fx.btn.news", "fx.btn.hq", "fx.btn.f10", "fx.btn.xiangguan", "fx.btn.zuhe"};

    /** The self-stock page's tabs. */
    public static final String[] SELF_STOCK_TAB_EVENTS = {"zixuan.tab.gupiao", "zixuan.tab.zixun", "zixuan.tab.guyou"};

    /** The third board's index cells, by row and column. */
    public static final String[][] SB_INDEX_CLICK = {
            {"sb.zs.sbzs", "sb.zs.sbcz", "sb.zs.cyb"},
            {"sb.zs.szzs", "sb.zs.szcz", "sb.zs.zxb"}};

    /** The third board quote's index cells, by row and column. */
    public static final String[][] INDEX_CLICK_EVENTS = {
            {"sb.hq.zs1", "sb.hq.zs2", "sb.hq.zs3"},
            {"sb.hq.zs4", "sb.hq.zs5", "sb.hq.zs6"}};

    private ActionEvent() {
    }

    /** Logs that an ad opened the link through the router. */
    public static void report(CustomURL customURL, String url) {
        EMLogEvent.w(null, "ad.url." + customURL.name(), url);
    }

    /** Logs that a web page opened the link through the router. */
    public static void dispatch(CustomURL customURL, String url) {
        EMLogEvent.w(null, "h5.url." + customURL.name(), url);
    }
}
