/*
 * Shows and changes whether quick login is open for one account. The switch mirrors
 * isQuickLoginOpen(). Turning it on asks for the numeric trade password in a dialog and hands it
 * to the presenter; the presenter's callbacks close the progress dialog and set the switch from
 * the stored state again. Turning it off closes quick login at once. The updating flag keeps
 * programmatic setChecked calls from firing the listener's actions. Subclasses swap which account
 * is current and how opening, closing and the state check work.
 */
package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.common.presenter.QuickLoginOpenPresenter2;
import com.elveza.android.common.view.QuickLoginOpenView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

/**
 * The quick login setting of an account (the argument "funcid", else the current one): a switch
 * that opens quick login with the trade password (the trade server gives the device a key to log
 * in without it) or closes it (the key is forgotten).
 */
public class TradeAloginSettingFragment extends TradeBaseFragment implements QuickLoginOpenView {

    private QuickLoginOpenPresenter2 presenter;
    private Switch quickLoginSwitch;
    private String funcId;
    /**
     * True while showState sets the switch, so the listener ignores that change.
     */
    private boolean updating;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_trade_alogin_setting, container, false);
        // With no arguments or an empty "funcid", the page falls back to the signed-in account.
        funcId = getArguments() == null ? null : getArguments().getString("funcid");
        if (TextUtils.isEmpty(funcId)) {
            funcId = getCurrentAccount();
        }
        ((TextView) mRootView.findViewById(R.id.alogin_account)).setText(funcId);
        quickLoginSwitch = (Switch) mRootView.findViewById(R.id.alogin_switch);
        // Runs before the listener is attached, so the initial state triggers nothing.
        showState();
        quickLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                // Programmatic changes from showState land here too and must not start a login or
                // close it.
                if (updating) {
                    return;
                }
                if (on) {
                    // The switch stays on while the dialog is up. Cancel or the login result
                    // resets it through showState.
                    askPassword();
                } else {
                    closeQuickLogin(funcId);
                    // The state is read back so the switch matches what is stored after the close.
                    showState();
                }
            }
        });
        // Created after showState, which needs no presenter. It must exist before the user can
        // confirm a password.
        presenter = new QuickLoginOpenPresenter2();
        presenter.setView(this);
        return mRootView;
    }

    /** The account signed in (of the trade the page sets). */
    protected String getCurrentAccount() {
        return UserInfo.getInstance().getUser().getUserId();
    }

    /** Asks the trade server to open quick login for the account with its password. */
    protected void openQuickLogin(String funcId, String password) {
        // The third value is TradeLocalManager.getTradeOnlineTimePosition for this account, passed
        // as a string.
        presenter.quickLogin(funcId, password, String.valueOf(TradeLocalManager.getTradeOnlineTimePosition(getContext(), funcId)));
    }

    protected void closeQuickLogin(String funcId) {
        TradeLocalManager.closeQuickLogin(getContext(), funcId);
    }

    /** Whether quick login is open for the account. */
    public boolean isQuickLoginOpen() {
        // An empty funcId counts as closed without asking UserInfo.
        return !TextUtils.isEmpty(funcId) && UserInfo.getInstance().isQuickLoginOpen(funcId);
    }

    private void showState() {
        updating = true;
        quickLoginSwitch.setChecked(isQuickLoginOpen());
        updating = false;
    }

    private void askPassword() {
        final EditText password = new EditText(getContext());
        // Digits only, masked as a password.
        password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        password.setHint(R.string.trade_login_password_hint);
        DialogUtils.createViewDialogTwoButtons(getActivity(), getString(R.string.trade_quick_login_title), password,
                getString(R.string.trade_confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The password is trimmed before it is sent. The presenter's callbacks
                        // then update the switch.
                        openQuickLogin(funcId, password.getText().toString().trim());
                    }
                }, getString(R.string.app_cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Puts the switch back to the stored state, undoing the "on" that opened
                        // the dialog.
                        showState();
                    }
                }).show();
    }

    @Override
    public void showProgress() {
        showProgressDialog(R.string.dlg_progress_loading);
    }

    @Override
    public void onLoginSuccess() {
        hideProgressDialog();
        showState();
        // The reply can arrive after the page is detached, when there is no context for a toast.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.trade_quick_login_opened, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginError() {
        hideProgressDialog();
        // After a network error or a refusal the stored state is read again, which turns the
        // switch back off if opening failed.
        showState();
        showToastDialog(getString(R.string.network_connect_error));
    }

    @Override
    public void showLoginFailed(String message) {
        hideProgressDialog();
        showState();
        showToastDialog(message);
    }

    @Override
    public void onDestroy() {
        // Null when onCreateView never ran.
        if (presenter != null) {
            presenter.unregister();
        }
        super.onDestroy();
    }
}
