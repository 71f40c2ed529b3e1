package com.elveza.account;

import com.elveza.account.api.AccountApi;
import com.elveza.android.network.connect.HttpRequest;

/** Signs the user in from a web page's tokens or api context, and signs out. */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Signs in with the tokens a web page got (answered as a token refresh, type 1007). */
    public HttpRequest login(String uid, String cToken, String uToken) {
        return AccountApi.getInstance().refreshToken(uid, cToken, uToken);
    }

    public HttpRequest loginWithApiContext(String apiContext) {
        return AccountApi.getInstance().loginWithApiContext(apiContext);
    }

    /** Signs out: the account is no longer signed in (the session then clears its data). */
    public void logout() {
        AccountManager.setLoginFlag(false);
    }
}
