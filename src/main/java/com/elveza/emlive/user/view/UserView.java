package com.elveza.emlive.user.view;

import com.elveza.emlive.sdk.user.model.User;

/**
 * A screen that shows the signed-in live user and the room's notices.
 */
public interface UserView {

    void onUserUpdated(User user);

    void onRoomNotice(String newNotice);

    void onEnterBackground2();

    void onLeaveBackground();

    void showMessage(String message);

    void showWarning(String message);

    void showGenericError();
}
