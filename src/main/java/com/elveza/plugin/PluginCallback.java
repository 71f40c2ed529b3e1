/*
 * Callbacks a plugin exposes to its host: it supplies its Fragment, receives lifecycle,
 * activity-result, visibility and back-press events, answers URL and Intent queries, and gets its
 * host through setHost.
 */
package com.elveza.plugin;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public interface PluginCallback {
    Fragment getFragment();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onVisibilityChanged(boolean visible);

    boolean onBackPressed();

    boolean canHandleUrl(String url);

    Uri parseResultUri(Intent data);

    Uri parseShareUri(Intent data);

    void setHost(PluginHost host);
}
