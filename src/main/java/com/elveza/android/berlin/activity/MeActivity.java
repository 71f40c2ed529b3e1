package com.elveza.android.berlin.activity;

import android.os.Bundle;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.fragment.MeFragment;

/** The "me" page on its own screen: the user's entries ({@link MeFragment}). */
public class MeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.me_container, new MeFragment()).commit();
        }
    }
}
