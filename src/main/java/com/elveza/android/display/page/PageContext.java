package com.elveza.android.display.page;

import com.elveza.android.display.model.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The data models of one page: each part of the page registers its model here, and the page
 * refreshes or lets go of them together.
 */
public class PageContext {

    private final List<Object> models = new ArrayList<>();

    public void register(Object model) {
        if (model != null && !models.contains(model)) {
            models.add(model);
        }
    }

    public void add(Object model) {
        register(model);
    }

    public void addModel(Object model) {
        register(model);
    }

    public void registerModel(Object model) {
        register(model);
    }

    public void unregister(Object model) {
        models.remove(model);
    }

    public List<Object> getModels() {
        return models;
    }

    /** Asks every list model of the page for its first page again. */
    public void refresh() {
        for (Object model : new ArrayList<>(models)) {
            if (model instanceof DataModel) {
                ((DataModel) model).request();
            }
        }
    }

    /** Forgets the models (the page is gone). */
    public void release() {
        models.clear();
    }
}
