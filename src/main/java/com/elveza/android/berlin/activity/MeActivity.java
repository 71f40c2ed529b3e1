package com.elveza.android.berlin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.fragment.MeFragment;

/**
 * The "me" page on its own screen: the user's entries ({@link MeFragment}). The screens the page
 * opens for a result answer this activity, which hands the answer on to the page (as the home
 * screen's tabs do).
 */
public class MeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.me_container, new MeFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.me_container);
        // a result the page asked for itself (fragment request codes) has reached it already
        if (page != null && (requestCode & 0xffff0000) == 0) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
