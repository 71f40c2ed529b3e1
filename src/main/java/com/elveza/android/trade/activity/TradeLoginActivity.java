package com.elveza.android.trade.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TBaseFragment;
import com.elveza.android.trade.fragment.TradeLoginFragment;

/**
 * The trade login screen: the {@link TradeLoginFragment} with the intent's extras as its
 * arguments (login_funcid, istimeout, isForced...), its number keyboards at the bottom. The login
 * page ends the screen with its result.
 */
public class TradeLoginActivity extends BaseActivity {

    private TradeLoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_login);
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.trade_login_container);
        if (existing instanceof TradeLoginFragment) {
            loginFragment = (TradeLoginFragment) existing;
        } else {
            loginFragment = new TradeLoginFragment();
            loginFragment.setArguments(argumentsOf(getIntent()));
            getSupportFragmentManager().beginTransaction().add(R.id.trade_login_container, loginFragment).commitNow();
        }
        loginFragment.setKeyboardContainer((LinearLayout) findViewById(R.id.trade_login_keyboard));
    }

    /**
     * The login page's arguments: the extras, with the account of a login link
     * ("dfcft://tradelogin?funcid=...&istimeout=1") as login_funcid and istimeout.
     */
    static Bundle argumentsOf(Intent intent) {
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String link = intent.getDataString() != null ? intent.getDataString() : args.getString("uri");
        if (link != null && link.startsWith("dfcft://tradelogin?")) {
            Uri uri = Uri.parse(link);
            if (uri.getQueryParameter("funcid") != null) {
                args.putString("login_funcid", uri.getQueryParameter("funcid"));
            }
            args.putBoolean("istimeout", "1".equals(uri.getQueryParameter("istimeout")));
        }
        return args;
    }

    @Override
    public void onBackPressed() {
        if (loginFragment instanceof TBaseFragment && loginFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
