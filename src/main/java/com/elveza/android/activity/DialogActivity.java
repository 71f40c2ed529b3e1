package com.elveza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elveza.android.berlin.R;
import com.elveza.android.util.DialogUtils;

/**
 * A dialog shown as its own screen, so that it can be opened without an activity at hand: shows
 * the layout "KEY_CONTENT_LAYOUT_ID" (as a dialog, or as a normal screen when
 * "KEY_IS_NORMAL_ACTIVITY_THEME") and lets the caller's {@link #viewBinder} fill it.
 */
public class DialogActivity extends AppCompatActivity {

    public static DialogUtils.ViewBinder<Activity> viewBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().getBooleanExtra("KEY_IS_NORMAL_ACTIVITY_THEME", false)) {
            setTheme(R.style.EMDialogActivityTheme);
        }
        super.onCreate(savedInstanceState);
        int layout = getIntent().getIntExtra("KEY_CONTENT_LAYOUT_ID", 0);
        if (layout == 0) {
            finish();
            return;
        }
        View root = getLayoutInflater().inflate(layout, null);
        setContentView(root);
        DialogUtils.ViewBinder<Activity> binder = viewBinder;
        viewBinder = null;
        if (binder != null) {
            binder.bind(root, this);
        }
    }
}
