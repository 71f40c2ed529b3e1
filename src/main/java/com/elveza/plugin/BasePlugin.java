/*
 * Adapter for PluginCallback: every method except getFragment gets an empty, false or null
 * default, so subclasses override only what they need. The host passed to setHost is kept in the
 * public host field and returned by getHost. sEnabled is a static flag shared by every plugin
 * instance.
 */
package com.elveza.plugin;

import android.content.Intent;
import android.net.Uri;

public abstract class BasePlugin implements PluginCallback {
    public PluginHost host;
    public static boolean sEnabled = false;

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean canHandleUrl(String url) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    public PluginHost getHost() {
        return host;
    }

    @Override
    public void setHost(PluginHost host) {
        this.host = host;
    }

    @Override
    public Uri parseResultUri(Intent intent) {
        return null;
    }

    @Override
    public Uri parseShareUri(Intent intent) {
        return null;
    }
}
