package com.elveza.android.porfolio.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.app.base.PfBaseFragment;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.CustomURL;

/**
 * A portfolio screen: the page (a fragment class, the "pf_fragment" extra) under the title bar.
 * A portfolio page sets up the bar itself; another page gets the "pf_title" extra as its title.
 * The page gets the intent's extras as its arguments. A portfolio's link (dfcft://zuhedetailnew,
 * as IntentFactory's intents view it) goes to the app's router, which opens its page.
 */
public class PfFrameActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "pf_fragment";
    public static final String EXTRA_TITLE = "pf_title";

    public static void start(Context context, Class<? extends Fragment> page, String title, Bundle extras) {
        Intent intent = new Intent(context, PfFrameActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FRAGMENT, page.getName());
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            CustomURL.handle(getIntent().getDataString());
            finish();
            return;
        }
        setContentView(R.layout.pf_activity_frame);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.pf_title_bar);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        Fragment page = savedInstanceState == null ? Fragment.instantiate(this, name, getIntent().getExtras())
                : getSupportFragmentManager().findFragmentByTag(name);
        if (page instanceof PfBaseFragment) {
            ((PfBaseFragment) page).initTitleBar(titleBar);
        } else {
            titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.pf_container, page, name).commit();
        }
    }
}
