/*
 * Base for login screens: it creates an HkLoginPresenter in onCreate, destroys it in onDestroy,
 * and makes login() forward the account, password and loginType fields that subclasses fill in. As
 * the LoginView, it posts the loading, hide-loading and error callbacks to the UI thread, and
 * leaves the result callbacks and showMessage empty for subclasses to override. A
 * verification-code image is loaded once initVerCodeViews has bound its views, and again on each
 * tap of the refresh area, but only while AppConfig enables it.
 */
package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.elveza.android.common.presenter.HkLoginPresenter;
import com.elveza.android.common.presenter.LoginPresenter;
import com.elveza.android.common.view.LoginView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DeviceUtils.DeviceIdProvider;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.home.config.AppConfig;
import com.elveza.service.trade.codec.TextEncoder;

public abstract class HkTradeLoginBaseFragment extends HkTradeBaseFragment implements LoginView {
    // 输入信息区
    protected int loginType;
    /**
     * Subclasses must set these three fields before calling login(), which passes them as they are
     * to the presenter.
     */
    protected String account;
    protected String password;

    // 操作器
    protected LoginPresenter presenter;

    // 验证码
    protected View verCodeLayout;
    protected ImageView verCodeImage;
    protected EditTextWithDel verCodeEditText;
    /**
     * Cached by getVerCodeKey; stays empty until the first image request.
     */
    private String verCodeKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建controller
        presenter = new HkLoginPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    protected void login() {
        // 调用登陆方法
        presenter.login(account, password, loginType);
    }

    /**
     * 用设备号编码后作为验证码的key，只生成一次
     *
     * @return 该设备上的验证码key
     */
    private String getVerCodeKey() {
        // The key is built lazily and kept, so every refresh in this fragment sends the same
        // vcode_key value.
        if (TextUtils.isEmpty(verCodeKey)) {
            byte[] content = DeviceIdProvider.getDeviceId(appContext).getBytes();
            verCodeKey = TextEncoder.ByteEncoder.encode(content);
        }
        return verCodeKey;
    }

    protected void initVerCodeViews(View view) {
        verCodeLayout = view.findViewById(R.id.varcodell);
        verCodeEditText = (EditTextWithDel) view.findViewById(R.id.validate_code_tv);
        verCodeImage = (ImageView) view.findViewById(R.id.validate_code_iamge);
        final View refreshIcon = view.findViewById(R.id.refresh_icon);
        // A tap on the refresh area loads a new image and turns the icon with clockwise false,
        // that is from 0 to 180 degrees.
        view.findViewById(R.id.image_vercode_refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerCode();
                // 刷新图标动画
                rotateRefreshIcon(refreshIcon, false);
            }
        });
        // Loads the first image as soon as the views are bound, without waiting for a tap.
        refreshVerCode();
    }

    protected void rotateRefreshIcon(final View target, final boolean clockwise) {
        if (target != null) {
            // Posted to the UI thread; the pivot is the view's centre at run time, for example
            // (24, 24) for a 48×48 view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float centerX = target.getWidth() / 2.0f;
                    float centerY = target.getHeight() / 2.0f;

                    RotateAnimation rotateAnimation;
                    // clockwise runs 180→360 and the other branch 0→180, so one call of each
                    // completes a full turn; setFillAfter keeps the end angle, and clearAnimation
                    // stops any running turn first.
                    if (clockwise) {
                        rotateAnimation = new RotateAnimation(180, 360, centerX,
                                centerY);
                    } else {
                        rotateAnimation = new RotateAnimation(0, 180, centerX,
                                centerY);
                    }
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    target.clearAnimation();
                    target.startAnimation(rotateAnimation);
                }
            });

        }
    }

    /**
     * Hook for showing text to the user; showErrorMessage calls it on the UI thread, and here it
     * does nothing.
     */
    protected void showMessage(String msg) {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailed(String content) {

    }

    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.loading_progress_text);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void showErrorMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is closed before the message is shown, so an error never
                // leaves the loading dialog up.
                hideProgressDialog();
                showMessage(msg);
            }
        });
    }

    @Override
    public void onNetworkError() {
        // Goes through showErrorMessage, so a network error also closes the loading dialog.
        showErrorMessage(hostActivity.getResources().getString(com.elveza.android.trade.R.string.network_connect_error));
    }

    @Override
    public String getVerCodeText() {
        // Returns "" when the field is not bound or not visible, so the presenter then gets an
        // empty code.
        if (verCodeEditText != null && verCodeEditText.getVisibility() == View.VISIBLE) {
            return verCodeEditText.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public void refreshVerCode() {
        Logger.info(logTag, "is need show verCode View : " + AppConfig.isVerCodeEnabled() + ">>>>");
        // When disabled, nothing is loaded and the layout's visibility is left as it is.
        if (AppConfig.isVerCodeEnabled()) {
            int w = (int) hostActivity.getResources().getDimension(R.dimen.dimen_vacode_w);
            int h = (int) hostActivity.getResources().getDimension(R.dimen.dimen_vacode_h);
            // Dimensions are truncated to int pixels; for example 120.6 × 40.0 gives
            // "&width=120&height=40" after the HK server URL, path and key.
            String url = AppConfig.getInstance().getHkServerUrl() + "/api/HKCustomer/GetVCode?vcode_key=" + getVerCodeKey() + "&width=" + w + "&height=" + h;
            Logger.info(logTag, url);
            if (!TextUtils.isEmpty(url)) {
                verCodeLayout.setVisibility(View.VISIBLE);
                BitmapUtils.displayImage(url, verCodeImage, 0, 0);
                // Called right after displayImage is asked to load the URL, not when the image
                // arrives.
                onVerCodeRefreshed();
            }
        }
    }

    protected void onVerCodeRefreshed() {

    }
}
