package com.elveza.android.lib.tracking.core;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.lib.tracking.accessibility.AccessibilityEventListener;
import com.elveza.android.lib.tracking.accessibility.TrackingAccessibilityDelegate;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts a TrackingAccessibilityDelegate on each clickable view of a page, so that a click (which a
 * view reports as an accessibility event) reaches the listener; takes them off again.
 */
public class AccessibilityHooker {
    private static final AccessibilityHooker INSTANCE = new AccessibilityHooker();

    /** the delegate each hooked view had before */
    private final Map<View, View.AccessibilityDelegate> hooked = new WeakHashMap<>();

    public static AccessibilityHooker getInstance() {
        return INSTANCE;
    }

    /**
     * @param field the views' delegate field (View.mAccessibilityDelegate), made accessible
     */
    public void hook(View root, AccessibilityEventListener listener, Handler handler, Field field) throws IllegalAccessException {
        if (root.isClickable() || root.hasOnClickListeners()) {
            View.AccessibilityDelegate old = (View.AccessibilityDelegate) field.get(root);
            if (!(old instanceof TrackingAccessibilityDelegate)) {
                hooked.put(root, old);
                root.setAccessibilityDelegate(new TrackingAccessibilityDelegate(old, listener));
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                hook(group.getChildAt(i), listener, handler, field);
            }
        }
    }

    /** gives each hooked view of the page its own delegate back */
    public void unhook(View root) {
        if (hooked.containsKey(root)) {
            root.setAccessibilityDelegate(hooked.remove(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                unhook(group.getChildAt(i));
            }
        }
    }
}
