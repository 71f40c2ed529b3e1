package com.elveza.android.berlin.ui.home;

import de.greenrobot.event.EventBus;

/** Posts events between the home page's modules (a {@link HomePageEvent}). */
public final class HomeEvent {

    private HomeEvent() {
    }

    public static void post(int type, Object data) {
        EventBus.getDefault().post(new HomePageEvent(type, data));
    }
}
