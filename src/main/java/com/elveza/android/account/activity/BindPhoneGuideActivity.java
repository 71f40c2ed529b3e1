/*
 * Asks the user to bind a phone and reports the outcome to the caller as a boolean
 * BIND_PHONE_STATE extra with RESULT_OK. An already bound user gets true at once. The back button,
 * the skip text and the back key each return false. The bind action opens an H5 page under request
 * code 116, and when that page ends with result 4096 the current bind state of the user is
 * returned.
 */
package com.elveza.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.account.R;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.ViewUtils;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.passport.PassportConfigManager;

import skin.lib.SkinManager;

/**
 * 绑定手机提示
 */
public class BindPhoneGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An already bound user needs no prompt, so true is reported and the screen finishes.
        if (AccountManager.currentUser.bindPhoneState()) {
            setResult(RESULT_OK, new Intent().putExtra("BIND_PHONE_STATE",
                    true));
            finish();
        }


        setContentView(R.layout.account_activity_bind_phone_guide);
        boolean displaySkipFlag = getIntent().getBooleanExtra("displaySkipFlag",
                false);
        setupViews(displaySkipFlag);
    }

    @Override
    protected void onSetStatusBar(Activity activity) {
        // When translucent bars are supported and the skin theme suffix ends with _blackmode, the
        // status bar uses em_skin_color_6; every other case uses the base behaviour.
        if (isTranslucentSupport()) {
            String themeSuffix = SkinManager.getInstance().getThemeSuffix();
            if (themeSuffix.endsWith("_blackmode")) {
                StatusBarUtil.setColor(activity, ColorUtil.getColor(R.color.em_skin_color_6));
            } else {
                super.onSetStatusBar(activity);
            }
        } else {
            super.onSetStatusBar(activity);
        }
    }

    private void setupViews(boolean displaySkipFlag) {
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.bind_tv).setOnClickListener(this);
        findViewById(R.id.skip_tv).setOnClickListener(this);
        // The skip text appears only when the caller passes displaySkipFlag as true; otherwise it
        // is gone.
        findViewById(R.id.skip_tv).setVisibility(displaySkipFlag ?
                View.VISIBLE : View.GONE);
        // The reason text comes from remote config and is prefixed with an asterisk.
        String reason = "*" + RemoteConfigManager.getInstance().getReportPhoneText();
        final TextView reasonTv = (TextView) findViewById(R.id.bind_reason_tv);
        reasonTv.setText(reason);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            setResult(RESULT_OK, new Intent().putExtra("BIND_PHONE_STATE",
                    false));
            finish();
        } else if (id == R.id.skip_tv) {
            setResult(RESULT_OK, new Intent().putExtra("BIND_PHONE_STATE",
                    false));
            finish();
        } else if (id == R.id.bind_tv) {
            Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(this);
            Bundle bundle = new Bundle();
            bundle.putString("url",
                    PassportConfigManager.getInstance().getUrlForKey("BindMobile", null));
            // Extras sent to the H5 page: the BindMobile url and the flag bind_phone_no_activity
            // set to true.
            bundle.putBoolean("bind_phone_no_activity", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 116);
            // Disabling the button for 500 ms keeps a quick double tap from opening the page
            // twice.
            ViewUtils.disableViewTemporarily(v, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isFinishing()) {
            // Only the first back press, with repeat count 0, returns false and finishes; while
            // the activity is finishing, every key is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                setResult(RESULT_OK, new Intent().putExtra("BIND_PHONE_STATE",
                        false));
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps this screen open, so the user can try again or skip.
        if (requestCode == 116 && resultCode == 4096){  // 手机绑定页面返回
            boolean bindPhoneState = AccountManager.currentUser.bindPhoneState();
            setResult(RESULT_OK, new Intent().putExtra("BIND_PHONE_STATE",
                    bindPhoneState));
            finish();
        }
    }
}
