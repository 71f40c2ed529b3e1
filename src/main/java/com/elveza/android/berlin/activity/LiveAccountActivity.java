package com.elveza.android.berlin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.manager.LiveManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.RealNameAuthHelper;

/**
 * Answers the live room's requests to the app (LiveActivity's "去登录" and "去实名"): the app's
 * sign-in screen, or its real-name flow, then hands the room the signed-in user as it reads it.
 */
public class LiveAccountActivity extends Activity implements RealNameAuthHelper.SelfEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getAction().endsWith("realname.certification")) {
            ModuleRouter.open(this, AppModuleConstants.ACCOUNT, "login", null, 1001);
        } else if (!RealNameAuthHelper.beginAuthFlow(this, 1, null, this)) { // scene 1: its 跳过 answers the room too
            dealSelfEvent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            dealSelfEvent();
        } else {
            RealNameAuthHelper.handleAuthResult(requestCode, this);
        }
    }

    /** Signed in, the room gets the user; otherwise it is answered as cancelled. */
    @Override
    public void dealSelfEvent() {
        if (AccountManager.isLoggedIn()) {
            setResult(RESULT_OK, LiveManager.putAccount(new Intent()));
        }
        finish();
    }
}
