package com.elveza.emlive.live;

import com.elveza.emlive.sdk.channel.model.Anchor;

import de.greenrobot.event.EventBus;

/**
 * Tells the app that an anchor's broadcast is live (the anchor is posted on the event bus).
 */
public final class AnchorNotifier {

    private AnchorNotifier() {
    }

    public static void notifyAnchor(Anchor anchor) {
        if (anchor != null) {
            EventBus.getDefault().post(anchor);
        }
    }
}
