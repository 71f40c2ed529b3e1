/*
 * Collects a fund account and password, checks that both are filled, and hands them to the base
 * class's login. The base class reports back through the progress, success, failure and
 * verification-code callbacks here. The account field starts with the "login_funcid" argument, or
 * with the stored fund account number when that argument is missing or empty. A login sets
 * RESULT_OK on the host activity with its own intent and finishes it. Refusals and input errors
 * show in the message view.
 */
package com.elveza.android.hk.trade.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.common.fragment.HkTradeLoginBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;

/**
 * The HK/US login screen: the fund account (the one asked for, else the last used) and its
 * password; a refusal is shown under the inputs; after a login the screen ends with RESULT_OK.
 */
public class HkTradeLoginFragment extends HkTradeLoginBaseFragment {

    private EditText accountInput;
    private EditText passwordInput;
    private TextView messageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_trade_login;
    }

    @Override
    protected String getMarketCode() {
        return HkTradeDict.scdm_hk.getValue();
    }

    @Override
    protected void initViews() {
        accountInput = rootView.findViewById(R.id.hk_login_account);
        passwordInput = rootView.findViewById(R.id.hk_login_password);
        messageView = rootView.findViewById(R.id.hk_login_message);
        // A missing or empty "login_funcid" falls back to the stored number, so a caller can ask
        // for a specific account.
        String funcId = getArguments() == null ? null : getArguments().getString("login_funcid");
        accountInput.setText(TextUtils.isEmpty(funcId) ? HkTradeLocalManager.getTradeFuncNumber(appContext) : funcId);
        initVerCodeViews(rootView);
        rootView.findViewById(R.id.hk_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed, but the password is taken as typed, so spaces in it
                // count.
                account = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString();
                // The account is checked before the password, so when both are empty only the
                // account message shows.
                if (TextUtils.isEmpty(account)) {
                    showMessage(getString(R.string.hk_login_account_empty));
                } else if (TextUtils.isEmpty(password)) {
                    showMessage(getString(R.string.hk_login_password_empty));
                } else {
                    // Clears any earlier refusal before the new attempt.
                    messageView.setText("");
                    login();
                }
            }
        });
    }

    @Override
    protected void showMessage(String msg) {
        messageView.setText(msg);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        // The host's own intent is passed back as the result data, so its extras reach the caller
        // that reads the result.
        hostActivity.setResult(Activity.RESULT_OK, hostActivity.getIntent());
        hostActivity.finish();
    }

    @Override
    public void onLoginComplete() {
        onLoginSuccess();
    }

    @Override
    public void onLoginFailed(String content) {
        showErrorMessage(content);
    }

    @Override
    public void goToLogin() {
    }

    /**
     * Puts the given fund account in the field and empties the password, so the password must be
     * typed again.
     */
    @Override
    public void goToPasswordLogin(String funcId) {
        accountInput.setText(funcId);
        passwordInput.setText("");
    }

    @Override
    public void resetVerCode() {
        refreshVerCode();
    }

    public static HkTradeLoginFragment newInstance(Bundle args) {
        HkTradeLoginFragment fragment = new HkTradeLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
