package com.elveza.android.trade.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elveza.android.common.presenter.PasswordLoginPresenter;
import com.elveza.android.common.view.PasswordLoginView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.trade.TradeConfigStore;

import java.util.Random;

/**
 * The password login of a trade account: {@link #performLogin} logs {@link #loginAccount} in with
 * {@link #loginPassword} through the {@link PasswordLoginPresenter}, a progress dialog showing
 * meanwhile. A login that went through calls {@link #finishWithResult}; one refused shows why
 * ({@link #onErrorTip}). After five wrong passwords the page also asks for a picture code
 * (the layout's login_authcode_layout, checked here by {@link VerifyCodeHelper}) before it sends a
 * password again.
 */
public abstract class TradeLoginBaseFragment extends TradeBaseFragment implements PasswordLoginView {

    /** Wrong passwords after which a picture code is asked for too. */
    protected static final int MAX_PASSWORD_ERRORS = 5;

    protected String loginAccount;
    protected String loginPassword;
    /** Which of the online times (array trade_online_times) the login keeps the session for. */
    protected int onlineTimePosition;
    protected View imageVerifyLayout;
    protected EditTextWithDel verifyCodeEdit;
    protected VerifyCodeHelper verifyCodeHelper;
    protected UserListHelper userListHelper = new UserListHelper();
    protected PasswordLoginPresenter loginPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPresenter = new PasswordLoginPresenter();
        loginPresenter.setView(this);
    }

    /** Finds the picture code's views (login_authcode_layout, authcode_et, authcode_image). */
    protected void initVerifyCodeViews(View root) {
        imageVerifyLayout = root.findViewById(R.id.login_authcode_layout);
        verifyCodeEdit = (EditTextWithDel) root.findViewById(R.id.authcode_et);
        verifyCodeHelper = new VerifyCodeHelper((ImageView) root.findViewById(R.id.authcode_image));
        boolean ask = TradeLocalManager.getTradePasswordErrorTime(getContext()) >= MAX_PASSWORD_ERRORS;
        imageVerifyLayout.setVisibility(ask ? View.VISIBLE : View.GONE);
        if (ask) {
            verifyCodeHelper.refresh();
        }
    }

    /** Logs the account in with the password given. */
    protected void performLogin() {
        if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(loginPassword)) {
            return;
        }
        TradeLocalManager.saveTradeOnlineTimePosition(getContext(), loginAccount, onlineTimePosition);
        loginPresenter.login(loginAccount, loginPassword);
    }

    /** The account login mode became the one shown. */
    public void onAccountModeStart() {
        initKeyboardFields();
    }

    /** Sets up the number keyboards of the inputs. */
    protected void initKeyboardFields() {
    }

    /** Shows a message in a dialog (a toast here). */
    public void showToastDialog(String message) {
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** The login was refused: why is shown. */
    public void onErrorTip(String errorMsg) {
        hideProgressDialog();
        showToastDialog(TextUtils.isEmpty(errorMsg) ? getString(R.string.network_connect_error) : errorMsg);
    }

    /** The login went through: the page is done. */
    public void finishWithResult() {
        hideProgressDialog();
        TradeLocalManager.clearTradePasswordErrorTime(getContext());
        TradeConfigStore.saveLoginInfo(getContext(), loginAccount);
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.trade_login_progress);
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
    }

    @Override
    public String getInputPassword() {
        return loginPassword;
    }

    @Override
    public String getVerCodeText() {
        return verifyCodeEdit == null ? "" : verifyCodeEdit.getText().toString().trim();
    }

    @Override
    public void onLoginCompleted() {
        if (isAdded()) {
            finishWithResult();
        }
    }

    @Override
    public void onLoginFailed(String content) {
        if (isAdded()) {
            onErrorTip(content);
        }
    }

    /** A wrong password: counted, and past the limit the picture code is asked for. */
    @Override
    public void onPasswordError() {
        TradeLocalManager.saveTradePasswordErrorTime(getContext());
        if (imageVerifyLayout != null && TradeLocalManager.getTradePasswordErrorTime(getContext()) >= MAX_PASSWORD_ERRORS) {
            imageVerifyLayout.setVisibility(View.VISIBLE);
            verifyCodeHelper.refresh();
        }
    }

    @Override
    public void onDestroy() {
        if (loginPresenter != null) {
            loginPresenter.unregister();
        }
        super.onDestroy();
    }

    /** A picture code drawn on the device: four digits to type back. */
    public static class VerifyCodeHelper {
        private final ImageView image;
        private final Random random = new Random();
        private String code = "";

        public VerifyCodeHelper(ImageView image) {
            this.image = image;
        }

        /** Draws a new code. */
        public void refresh() {
            code = String.format("%04d", random.nextInt(10000));
            if (image == null) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.parseColor("#F2F2F2"));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(40);
            for (int i = 0; i < code.length(); i++) {
                paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                canvas.drawText(String.valueOf(code.charAt(i)), 16 + i * 36, 44 + random.nextInt(8) - 4, paint);
            }
            image.setImageBitmap(bitmap);
        }

        /** Whether the code typed is the one drawn. */
        public boolean check(String typed) {
            return !TextUtils.isEmpty(typed) && typed.equals(code);
        }

        public String getCode() {
            return code;
        }
    }

    /** The accounts kept on the device, as the account list offers them. */
    public class UserListHelper {
        /** Forgets an account: its saved number, and its session when logged in. */
        public void removeUser(User user) {
            if (user == null || TextUtils.isEmpty(user.getUserId())) {
                return;
            }
            TradeLocalManager.deleteTradeFuncNumber(getContext(), user.getUserId());
            UserInfo.getInstance().removeFunc(user.getUserId());
        }
    }
}
