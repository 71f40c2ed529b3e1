/*
 * When the module is created, it registers one navigator under the ACCOUNT name. The router calls
 * the navigator's onStart with a view name, which is mapped to one of three activities and started
 * with the caller's extras. Any other name returns false, which tells the router that this view
 * was not handled.
 */
package com.elveza.android.account.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.account.LoginActivity;
import com.elveza.android.account.activity.AccountManagerActivity;
import com.elveza.android.account.activity.BindPhoneGuideActivity;
import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.urlbuild.AppModuleConstants;

/** The account's screens, opened through the router: sign-in, account manager, phone binding. */
public class AccountModule extends Module {

    @Override
    protected void onCreate(Application application) {
        registerNavigator(AppModuleConstants.ACCOUNT, new Navigator() {
            @Override
            public boolean onStart(Context context, String viewName, Bundle extras) {
                Class<?> screen;
                if ("login".equals(viewName)) {
                    screen = LoginActivity.class;
                } else if ("account-manager".equals(viewName)) {
                    screen = AccountManagerActivity.class;
                } else if ("bindPhoneGuide".equals(viewName)) {
                    screen = BindPhoneGuideActivity.class;
                } else {
                    return false;
                }
                Intent intent = new Intent(context, screen);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // A context that is not an Activity, such as the application, has no task to join,
                // so Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }
        });
    }
}
