package com.elveza.android.ui.ptrlayout.base;

import android.view.View;

/**
 * A load-more footer, told by {@link FooterManager} what to show.
 */
public interface PtrFooterCallback {

    void onFooterLoading();

    /** A message that loads more when the footer is tapped. */
    void onFooterMessage(String msg);

    /** A hint shown while the footer is dragged up. */
    void onFooterHint(String msg);

    /** Nothing more to load. */
    void onFooterEnd(String msg);

    void setOnRetryClickListener(View.OnClickListener listener);
}
