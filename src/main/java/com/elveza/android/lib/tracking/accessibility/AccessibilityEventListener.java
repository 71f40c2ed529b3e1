package com.elveza.android.lib.tracking.accessibility;

import android.view.View;

/**
 * Told each accessibility event that a hooked view sends, such as TYPE_VIEW_CLICKED.
 */
public interface AccessibilityEventListener {
    void onAccessibilityEvent(View view, int eventType);
}
