/*
 * Stand-in for the live player SDK (a video decoder and renderer, not rebuilt): what a player
 * tells its owner, its events (2003 first frame, 2004 playing, 2006 ended, -2301 disconnected)
 * and the size of the video.
 */
package com.elveza.emlivesdkandroid;

import android.os.Bundle;

public interface PlayerCallback {

    void onPlayerEvent(int event, Bundle bundle);

    void onVideoSizeChanged(Bundle bundle);
}
