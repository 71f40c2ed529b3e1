package com.elveza.emlive.live.view;

/**
 * Taps on a user's card in a live room: make or unmake a manager, open their home page.
 */
public interface ManagerCallback {

    void onAddManager(String userId);

    void onCancelManager(String userId);

    void onHomePageClick(String userId, int userType);
}
