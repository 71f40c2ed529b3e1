package com.elveza.android.gubainfo.activity;

import android.os.Bundle;

import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.fragment.GubaContentFragment;
import com.elveza.android.gubalib.R;

/**
 * A post with its replies: shows {@link GubaContentFragment} with the intent's extras ("mainpostid",
 * "type" or "posttype", "isComment", "isFakePost") as its arguments.
 */
public class GubaContentActivity extends HttpListenerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guba_activity_fragment_host);
        if (savedInstanceState == null) {
            GubaContentFragment fragment = new GubaContentFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
