package com.elveza.android.display.model;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Keeps the request models of a screen, so that they are let go together when the screen goes:
 * a model that was let go no longer receives the answers of its pending requests.
 */
public class ModelManager {

    private final List<Object> models = new ArrayList<>();

    public void register(Object model) {
        if (!models.contains(model)) {
            models.add(model);
        }
    }

    public void add(Object model) {
        register(model);
    }

    public void addModel(Object model) {
        register(model);
    }

    /** Lets every model go: each stops listening for answers. */
    public void release() {
        for (Object model : models) {
            if (EventBus.getDefault().isRegistered(model)) {
                EventBus.getDefault().unregister(model);
            }
        }
        models.clear();
    }

    public void unregisterAll() {
        release();
    }

    public void clear() {
        release();
    }
}
