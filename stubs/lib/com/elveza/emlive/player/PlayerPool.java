/*
 * Stand-in for the live player's pool (part of the player, not rebuilt): the real one keeps a
 * playing session for the next screen with the same address; this stand-in keeps none, so each
 * room makes its own player.
 */
package com.elveza.emlive.player;

public final class PlayerPool {

    private PlayerPool() {
    }

    public static PlayerSession find(String url) {
        return null;
    }
}
