package com.elveza.android.news.fragment;

import android.os.Bundle;

import com.elveza.android.display.model.PageContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * A news fragment that holds list models and receives events: the models registered with
 * {@link #getModelManager()} are released when the fragment goes, and a subclass with
 * {@code onEvent} methods gets the event bus's events while it exists.
 */
public class NewsDsyEventBusBaseFragment extends NewsBaseFragment {

    private final PageContext modelManager = new PageContext();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noEventMethods) {
            // a fragment without onEvent methods takes no events
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        modelManager.release();
        super.onDestroy();
    }

    public PageContext getModelManager() {
        return modelManager;
    }
}
