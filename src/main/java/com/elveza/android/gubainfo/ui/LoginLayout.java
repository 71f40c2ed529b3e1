/*
 * Inflates its layout centered in a vertical column and opens the login module when the button is
 * tapped. The activity must be set for that, since a tap does nothing while it is null.
 */
package com.elveza.android.gubainfo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;

/** What a list that needs a login shows to a guest: a hint and a button that opens the login. */
public class LoginLayout extends LinearLayout {

    private Activity activity;

    public LoginLayout(Context context) {
        this(context, null);
    }

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.gubainfo_login_layout, this, true);
        // The activity is read at tap time, so setActivity may be called after construction.
        findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Bundle bundle = new Bundle();
                    // The bundle carries this flag, set to 2, to the login module opened through
                    // ModuleRouter.
                    bundle.putInt("BACK_TO_FLAG", 2);
                    ModuleRouter.open(activity, AppModuleConstants.LOGIN, "login", bundle);
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
