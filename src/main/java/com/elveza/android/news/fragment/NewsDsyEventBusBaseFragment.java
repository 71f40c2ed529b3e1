package com.elveza.android.news.fragment;

import com.elveza.android.display.model.PageContext;

/**
 * A news fragment that holds list models: the models registered with {@link #getModelManager()}
 * stop receiving their answers when the fragment goes. A subclass with {@code onEvent} methods
 * registers itself with the event bus.
 */
public class NewsDsyEventBusBaseFragment extends NewsBaseFragment {

    private final PageContext modelManager = new PageContext();

    @Override
    public void onDestroy() {
        modelManager.release();
        super.onDestroy();
    }

    public PageContext getModelManager() {
        return modelManager;
    }
}
