package com.elveza.android.gubainfo.activity.base;

import android.os.Bundle;

import com.elveza.android.base.BaseActivity;
import com.elveza.service.guba.event.GubaEvent;

import de.greenrobot.event.EventBus;

/** A forum screen that gets the answers of the forum's requests ({@link GubaEvent}s) while it lives. */
public class HttpListenerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** An answer of a forum request; each screen picks its own by the request's id. */
    public void onEvent(GubaEvent event) {
    }
}
