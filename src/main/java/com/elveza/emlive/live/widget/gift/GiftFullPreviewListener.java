package com.elveza.emlive.live.widget.gift;

import com.elveza.emlive.sdk.gift.model.GiftItem;

/**
 * A gift of the panel is to be shown large.
 */
public interface GiftFullPreviewListener {
    void onShowGiftFullPreview(GiftItem gift);
}
