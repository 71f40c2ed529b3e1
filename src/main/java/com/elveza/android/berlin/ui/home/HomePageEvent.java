package com.elveza.android.berlin.ui.home;

/** An event between the home page's modules: its type and data. */
public class HomePageEvent {

    public final int type;
    public final Object data;

    public HomePageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
