/*
 * Stand-in for the account module's sign-in screen (the product's sign-in service is not
 * rebuilt): an account name and a password, signed in with the passport through the app's own
 * AccountApi. After a sign-in the screen returns RESULT_OK, with the page asked for
 * ("EXTRA_URI") handed back as "extra_scheme".
 */
package com.elveza.android.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.api.AccountApi;
import com.elveza.account.callback.AccountCallback;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.account.response.ResponseHelper;

import de.greenrobot.event.EventBus;

public class LoginActivity extends Activity {

    private EditText name;
    private EditText password;
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("账号登录");
        title.setTextSize(20);
        name = new EditText(this);
        name.setHint("手机号/用户名");
        name.setId(View.generateViewId());
        password = new EditText(this);
        password.setHint("密码");
        password.setId(View.generateViewId());
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        form.addView(title);
        form.addView(name);
        form.addView(password);
        form.addView(login);
        setContentView(form);
        EventBus.getDefault().register(this);
    }

    private void login() {
        String account = name.getText().toString().trim();
        String pwd = password.getText().toString();
        if (account.isEmpty() || pwd.isEmpty()) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        requestId = AccountApi.getInstance().loginWithPassword(account, PhoneBindChecker.getLoginPassword(pwd, false), "", "").requestId;
    }

    public void onEventMainThread(AccountEvent event) {
        if (event.getRequestId() != requestId) {
            return;
        }
        ResponseHelper.handleLoginResult(event, new AccountCallback() {
            @Override
            public void success() {
                setResult(RESULT_OK, new Intent().putExtra("extra_scheme", getIntent().getStringExtra("EXTRA_URI")));
                finish();
            }

            @Override
            public void fail(String message, String apiContext) {
                Toast.makeText(LoginActivity.this, message == null ? "登录失败" : message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void dealNetworkError() {
                Toast.makeText(LoginActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
