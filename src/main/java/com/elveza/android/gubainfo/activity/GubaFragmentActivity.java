package com.elveza.android.gubainfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;

/**
 * A forum page that is a fragment: the fragment class named by the "fragment" extra, under a
 * title bar showing "title" (no bar when there is no title). The fragment gets the intent's
 * extras as its arguments, and can read them from the activity's intent too.
 */
public class GubaFragmentActivity extends HttpListenerActivity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_TITLE = "title";

    /** The intent showing the fragment class under the title, with the extras. */
    public static Intent intent(Context context, Class<? extends Fragment> fragment, String title, Bundle extras) {
        Intent intent = new Intent(context, GubaFragmentActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guba_fragment_host);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        GTitleBar titleBar = (GTitleBar) findViewById(R.id.gtitle_bar_host);
        if (TextUtils.isEmpty(title)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setActivity(this);
            titleBar.setTitleName(title);
            titleBar.setRightButtonVisibility(View.GONE);
        }
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
            Fragment fragment = Fragment.instantiate(this, name, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.guba_fragment_container, fragment, name).commit();
        }
    }
}
