/*
 * Wraps a view's existing accessibility delegate so that an AccessibilityEventListener can observe
 * outgoing accessibility events while the view keeps its usual accessibility behaviour. Each
 * override forwards to the wrapped delegate when one was given, and to the platform default in
 * super otherwise. Each override also catches any Exception and logs it under the "TrackBuilder"
 * tag, so the exception does not propagate to the view. Only sendAccessibilityEvent reports to the
 * listener; the other overrides just forward.
 */
package com.elveza.android.lib.tracking.accessibility;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class TrackingAccessibilityDelegate extends View.AccessibilityDelegate {

    /**
     * The delegate the view had before wrapping. It may be null, and then the base-class behaviour
     * is used.
     */
    private View.AccessibilityDelegate delegate;
    /**
     * Receives the host view and event type of every sendAccessibilityEvent call. It is not
     * null-checked here.
     */
    private AccessibilityEventListener listener;

    public TrackingAccessibilityDelegate(View.AccessibilityDelegate delegate, AccessibilityEventListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * The listener is called before forwarding. If it throws, including when it is null, the catch
     * logs the exception and the event is passed to neither the delegate nor super.
     */
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        try {
            listener.onAccessibilityEvent(host, eventType);
            if (delegate != null) {
                delegate.sendAccessibilityEvent(host, eventType);
            } else {
                super.sendAccessibilityEvent(host, eventType);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }

    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        // Stays false if forwarding throws, so the caller reads a failure as "not populated".
        boolean flag = false;
        try {
            if (delegate != null) {
                flag = delegate.dispatchPopulateAccessibilityEvent(host, event);
            } else {
                flag = super.dispatchPopulateAccessibilityEvent(host, event);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
        return flag;
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        try {
            if (delegate != null) {
                delegate.sendAccessibilityEventUnchecked(host, event);
            } else {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        try {
            if (delegate != null) {
                delegate.onPopulateAccessibilityEvent(host, event);
            } else {
                super.onPopulateAccessibilityEvent(host, event);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        try {
            if (delegate != null) {
                delegate.onInitializeAccessibilityEvent(host, event);
            } else {
                super.onInitializeAccessibilityEvent(host, event);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        try {
            if (delegate != null) {
                delegate.onInitializeAccessibilityNodeInfo(host, info);
            } else {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Stays false when forwarding throws, which tells the parent not to send the child's
        // event.
        boolean flag = false;
        try {
            if (delegate != null) {
                flag = delegate.onRequestSendAccessibilityEvent(host, child, event);
            } else {
                flag = super.onRequestSendAccessibilityEvent(host, child, event);
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
        return flag;
    }
}
