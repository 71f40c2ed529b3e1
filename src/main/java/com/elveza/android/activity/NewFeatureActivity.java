package com.elveza.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.constants.ActivityNames;
import com.elveza.android.util.DeviceInfo;

/**
 * What is new in this version, shown on the first start after an install or update; its button
 * goes on to the home screen.
 */
public class NewFeatureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feature);
        ((TextView) findViewById(R.id.new_feature_title)).setText(
                getString(R.string.new_feature_title, getString(R.string.app_name) + " " + DeviceInfo.getVersionName()));
        findViewById(R.id.btn_new_feature_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(NewFeatureActivity.this, ActivityNames.HOME));
                finish();
            }
        });
    }
}
