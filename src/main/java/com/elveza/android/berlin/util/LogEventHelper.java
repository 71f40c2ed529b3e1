/*
 * Supplies the signed-in user's identity to the usage-event log, and empty values when nobody is
 * signed in.
 */
package com.elveza.android.berlin.util;

import com.elveza.account.AccountManager;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.android.logevent.LogEventManager;
import com.elveza.android.logevent.bean.EMLogeventUserInfo;

/**
 * Tells the usage-event log who the app's user is: the passport user when signed in.
 */
public class LogEventHelper implements LogEventManager.UserInfoProvider {

    @Override
    public String getUserId() {
        // Signed out, the id is an empty string rather than null.
        return AccountManager.isLoggedIn() ? AccountManager.currentUser.getUID() : "";
    }

    @Override
    public EMLogeventUserInfo getUserInfo() {
        EMLogeventUserInfo info = new EMLogeventUserInfo();
        if (AccountManager.isLoggedIn()) {
            // This info carries the CID, while getUserId returns the UID.
            info.setUserid(AccountManager.currentUser.getCID());
            // Normal login is reported only for the one login type named here; every other type
            // counts as visitor.
            info.setLogintype("eastmoney".equals(PhoneBindChecker.getLoginType())
                    ? EMLogeventUserInfo.LOGIN_LOGIN_NORMAL : EMLogeventUserInfo.LOGIN_VISITOR);
        }
        return info;
    }
}
