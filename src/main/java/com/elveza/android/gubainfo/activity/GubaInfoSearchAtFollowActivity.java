package com.elveza.android.gubainfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.network.bean.GubaRecommendFriendList;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a user to mention among the ones the user follows (filtered by the name typed): the result
 * ("AT_USER") is the mention's token.
 */
public class GubaInfoSearchAtFollowActivity extends HttpListenerActivity {

    private final List<UserInfo> following = new ArrayList<>();
    private final List<UserInfo> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView txtEmpty;
    private EditText edtSearch;
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guba_activity_at_follow);
        GTitleBar titleBar = (GTitleBar) findViewById(R.id.gtitle_bar);
        titleBar.setActivity(this);
        titleBar.setTitleName(getString(R.string.guba_at_follow_title));
        txtEmpty = (TextView) findViewById(R.id.txt_empty);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        ListView list = (ListView) findViewById(R.id.list_follow);
        adapter = new ArrayAdapter<>(this, R.layout.item_gubainfo_at_follow, R.id.txt_at_name);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo user = shown.get(position);
                setResult(RESULT_OK, new Intent().putExtra("AT_USER",
                        AtUserTextHandler.encode(user.getUser_nickname(), user.getUser_id())));
                finish();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show();
            }
        });
        requestId = GubaRequestManager.getInstance().getFollowing(100, 1, AccountManager.AccountInfo.getUID()).requestId;
    }

    @Override
    public void onEvent(GubaEvent event) {
        if (event.requestId != requestId) {
            return;
        }
        following.clear();
        if (event.success) {
            GubaRecommendFriendList list = GubaRecommendFriendList.parseData((String) event.data);
            if (list != null && list.getDatalist() != null) {
                following.addAll(list.getDatalist());
            }
        }
        txtEmpty.setText(event.success ? R.string.guba_at_follow_none : R.string.guba_net_error);
        show();
    }

    /** The followed users whose nickname holds the text typed. */
    private void show() {
        String filter = edtSearch.getText().toString().trim();
        shown.clear();
        adapter.clear();
        for (UserInfo user : following) {
            String name = user.getUser_nickname() == null ? "" : user.getUser_nickname();
            if (name.contains(filter)) {
                shown.add(user);
                adapter.add(name);
            }
        }
        txtEmpty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
