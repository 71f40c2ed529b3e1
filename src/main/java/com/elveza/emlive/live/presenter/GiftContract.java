package com.elveza.emlive.live.presenter;

/**
 * The live room's presenter contract, as the gift presenter implements it.
 */
public interface GiftContract extends LivePresenter {
}
