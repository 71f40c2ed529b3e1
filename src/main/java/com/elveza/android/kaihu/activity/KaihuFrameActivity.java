package com.elveza.android.kaihu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elveza.android.common.fragment.KaihuBaseFragment;
import com.elveza.android.kaihu.fragment.FindAccountGetValCodeFragment;
import com.elveza.kaihu.R;

/**
 * The account-opening screens (extra "ENTRY_KEY": 1 finds the fund accounts of a phone number,
 * 2 binds a phone number to the trade account); each step is a page, back goes to the step before.
 */
public class KaihuFrameActivity extends FragmentActivity {

    public static final int ENTRY_FIND_ACCOUNT = 1;
    public static final int ENTRY_BIND_MOBILE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaihu_frame);
        if (savedInstanceState == null) {
            Bundle parameters = new Bundle();
            parameters.putBoolean("tradebind", getIntent().getIntExtra("ENTRY_KEY", ENTRY_FIND_ACCOUNT) == ENTRY_BIND_MOBILE);
            showPage(FindAccountGetValCodeFragment.class, parameters, false);
        }
    }

    /** Shows the page, with the parameters as "kaihu_para_key"; back returns to this one when kept. */
    public void showPage(Class<? extends KaihuBaseFragment> page, Bundle parameters, boolean keepCurrent) {
        Fragment fragment = Fragment.instantiate(this, page.getName());
        Bundle arguments = new Bundle();
        arguments.putBundle("kaihu_para_key", parameters);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.kaihu_frame, fragment, page.getSimpleName());
        if (keepCurrent) {
            transaction.addToBackStack(page.getSimpleName());
        }
        transaction.commit();
    }

    public KaihuBaseFragment getCurrentPage() {
        return (KaihuBaseFragment) getSupportFragmentManager().findFragmentById(R.id.kaihu_frame);
    }

    @Override
    public void onBackPressed() {
        KaihuBaseFragment page = getCurrentPage();
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
