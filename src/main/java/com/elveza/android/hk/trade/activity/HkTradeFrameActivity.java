/*
 * Chooses the fragment for the HK trade screen from the intent's bundle, detouring through
 * HkTradeLoginActivity when no HK account is usable. During login the bundle waits in
 * pendingBundle and is replayed through loadFragment when login returns RESULT_OK. Any other
 * result leaves the container as it was.
 */
package com.elveza.android.hk.trade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elveza.android.common.activity.HkUsaTradeBaseFrameActivity;
import com.elveza.android.hk.trade.fragment.HkTradeFrameFragment;
import com.elveza.android.trade.R;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

/**
 * The HK trade screen: the HK frame, or the page the "tradeflag" names (webh5, queryHandle,
 * quickloginsetting). Without an HK account signed in, the HK login comes first.
 */
public class HkTradeFrameActivity extends HkUsaTradeBaseFrameActivity {

    /**
     * Set only while login is open; it is cleared before the replay so that a later result cannot
     * reuse it.
     */
    private Bundle pendingBundle;

    @Override
    protected void initFragment() {
        loadFragment(parseIntentBundle());
    }

    @Override
    protected void loadFragment(Bundle bundle) {
        if (!HkTradeAccountManager.getInstance().isUserAvailable()) {
            pendingBundle = bundle;
            Intent login = new Intent(this, HkTradeLoginActivity.class);
            if (bundle != null) {
                login.putExtras(bundle);
            }
            // Request code 100 is matched in onActivityResult; the login activity receives the
            // same extras.
            startActivityForResult(login, 100);
            return;
        }
        // With no bundle, or a tradeflag not found in pageClassNames, the HK frame fragment is
        // used.
        String page = bundle == null ? null : pageClassNames.get(bundle.getString("tradeflag"));
        currentFragment = Fragment.instantiate(this, page != null ? page : getFrameClass().getName(), bundle);
        // commitAllowingStateLoss lets the replay after login commit even if the activity's state
        // was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.trade_container, currentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = pendingBundle;
            pendingBundle = null;
            loadFragment(bundle);
        }
    }

    protected Class<? extends Fragment> getFrameClass() {
        return HkTradeFrameFragment.class;
    }

    @Override
    protected String getUrlPrefix() {
        return "dfcft://hktrade?";
    }
}
