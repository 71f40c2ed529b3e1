package com.elveza.emlive.live.presenter;

/**
 * Votes of a live room's operation banner.
 */
public interface VotePresenter {

    void vote(int opId, int channelId);
}
