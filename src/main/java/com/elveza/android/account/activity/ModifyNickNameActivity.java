/*
 * The text is checked and sent through AccountApi, and the answer comes back later as an
 * AccountEvent on the EventBus. Only the event that carries the id of the latest save is handled.
 * On success the current user's nickname or intro is updated and the trimmed text is returned.
 * Network errors, replies that can't be parsed and failing return codes each show a toast and
 * leave the page open. Registering on the bus in onCreate is paired with unregistering in
 * onDestroy.
 */
package com.elveza.android.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.account.api.AccountApi;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.response.ResponseHelper;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.titlebar.EMTitleBar;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Edits the account's nickname (modifyType 1) or introduction (2): the text is saved with the
 * passport, and the page returns it as "nickname" or "intro".
 */
public class ModifyNickNameActivity extends BaseActivity {

    private int modifyType;
    private EditText input;
    /**
     * Id of the latest update request; events carrying any other id belong to other requests and
     * are ignored.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_nick_name);
        // Defaults to 1, so a missing extra means the nickname is edited.
        modifyType = getIntent().getIntExtra("modifyType", 1);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText(getIntent().getStringExtra("titleName"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.sure));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        input = (EditText) findViewById(R.id.modify_input);
        input.setText(getIntent().getStringExtra("modifyContent"));
        EventBus.getDefault().register(this);
    }

    private void save() {
        String text = input.getText().toString().trim();
        // Only the nickname must be non-empty; an empty intro is sent as it is.
        if (modifyType == 1 && TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.modify_empty_nickname_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the request id is kept here; the outcome arrives through onEventMainThread.
        requestId = (modifyType == 1 ? AccountApi.getInstance().updateAlias(text) : AccountApi.getInstance().updateIntro(text)).requestId;
    }

    public void onEventMainThread(AccountEvent event) {
        if (event.getRequestId() != requestId) {
            return;
        }
        if (event.isNetworkError()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The response is read as a JSON string; a failed cast or parse falls into the catch
            // below and is shown as a network error.
            JSONObject json = new JSONObject((String) event.getResponse());
            if (!ResponseHelper.isSuccessCode(ResponseHelper.getReturnCode(json))) {
                Toast.makeText(this, ResponseHelper.getMsg(json), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // The text is read again from the field rather than kept from the request, so the value
        // stored is what the field holds when the answer arrives.
        String text = input.getText().toString().trim();
        if (modifyType == 1) {
            AccountManager.currentUser.setNickName(text);
        } else {
            AccountManager.currentUser.setIntro(text);
        }
        setResult(RESULT_OK, new Intent().putExtra(modifyType == 1 ? "nickname" : "intro", text));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the page goes stops the bus from delivering events to a finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
