/*
 * Opens the account adjustment page of a portfolio that the signed-in user built, through
 * PfFrameActivity. The uid is taken from AccountManager at call time, and the title is built from
 * the portfolio name.
 */
package com.elveza.android.porfolio.util;

import android.content.Context;
import android.os.Bundle;

import com.elveza.account.AccountManager;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.RPfAdjustDetailFragment;
import com.elveza.service.portfolio.bean.RPfDetailInfo;

/** Opens a portfolio that the signed-in user built: its adjustments, by its account. */
public final class SelfPfNavigator {

    private SelfPfNavigator() {
    }

    public static void open(Context context, RPfDetailInfo info) {
        open(context, info.getZjzh(), info.getZhuheName());
    }

    public static void open(Context context, String zjzh, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.AccountInfo.getUID());
        bundle.putString("zjzh", zjzh);
        // The title is the name plus " 调仓记录", the same form that PfNavigator.openDetail uses.
        PfFrameActivity.start(context, RPfAdjustDetailFragment.class, name + " 调仓记录", bundle);
    }
}
