package com.elveza.emlive.live.view;

public interface PlayerStateListener {

    /**
     * <p>播放状态变化</p>
     * @param isPlaying {@code true}-播放中，{@code false}-暂停播放
     * @param seekPos 跳转的位置
     */
    void onPlayStateChanged(boolean isPlaying, int seekPos);

    /**
     * Signals a player reset; unlike state changes, it carries no position.
     */
    void onPlayerReset();
}
