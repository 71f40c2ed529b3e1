package com.elveza.android.display.model;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The models of one page: {@link #release()}, when the page goes, stops each one from receiving
 * the answers of its requests.
 */
public class PageContext {

    private final List<Object> models = new ArrayList<>();

    public void register(Object model) {
        if (!models.contains(model)) {
            models.add(model);
        }
    }

    public void release() {
        for (Object model : models) {
            if (EventBus.getDefault().isRegistered(model)) {
                EventBus.getDefault().unregister(model);
            }
        }
        models.clear();
    }
}
