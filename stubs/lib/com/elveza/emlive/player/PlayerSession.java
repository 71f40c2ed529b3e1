/*
 * Stand-in for the live player's sessions (part of the player, not rebuilt): a player playing an
 * address, handed on to the screen that attaches to it.
 */
package com.elveza.emlive.player;

import com.elveza.emlive.player.core.VideoPlayer;
import com.elveza.emlivesdkandroid.PlayerCallback;

public class PlayerSession {

    private final VideoPlayer player;

    public PlayerSession(VideoPlayer player) {
        this.player = player;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void attach(PlayerCallback callback) {
        player.setCallback(callback);
    }
}
