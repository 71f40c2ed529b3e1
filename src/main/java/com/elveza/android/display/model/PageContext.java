package com.elveza.android.display.model;

import de.greenrobot.event.EventBus;

/**
 * The models of one page ({@link com.elveza.android.display.page.PageContext}); letting go of
 * them also stops each one from receiving the answers of its requests.
 */
public class PageContext extends com.elveza.android.display.page.PageContext {

    @Override
    public void release() {
        for (Object model : getModels()) {
            if (EventBus.getDefault().isRegistered(model)) {
                EventBus.getDefault().unregister(model);
            }
        }
        super.release();
    }
}
