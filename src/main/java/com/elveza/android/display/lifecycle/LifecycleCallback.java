/*
 * Receives the six lifecycle events as plain no-argument callbacks.
 */
package com.elveza.android.display.lifecycle;

public interface LifecycleCallback {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
