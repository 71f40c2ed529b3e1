/*
 * Reads its parameter bundle, shows the phone number after a label, and adds one tappable row per
 * account bundle to a vertical list. Every exit goes through handBack, which finishes the activity
 * with RESULT_OK and a "fundCode" extra. A tapped row sends that row's fundCode; the bottom button
 * sends null.
 */
package com.elveza.android.kaihu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.common.fragment.KaihuBaseFragment;
import com.elveza.kaihu.R;

import java.util.ArrayList;

/**
 * The fund accounts found for a phone number ("BUNDLE_KEY_MOBILE", "BUNDLE_KEY_FUND_CODE": bundles
 * of fundCode, name and, when known, branch). Tapping one hands it back ("fundCode") to the screen that asked.
 */
public class FindAccountSucFragment extends KaihuBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_account_suc;
    }

    @Override
    protected void initView() {
        setTitleBarText("找回资金账号");
        setLeftAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // An empty bundle stands in for a missing one, so the page then shows the label with an
        // empty number and no rows.
        Bundle parameters = (Bundle) getParameter("kaihu_para_key");
        if (parameters == null) {
            parameters = new Bundle();
        }
        ((TextView) mParentView.findViewById(R.id.find_account_mobile)).setText(
                getString(R.string.find_account_found) + " " + parameters.getCharSequence("BUNDLE_KEY_MOBILE", ""));
        LinearLayout list = (LinearLayout) mParentView.findViewById(R.id.find_account_list);
        // A null list adds no rows, leaving only the label and the bottom button.
        ArrayList<Bundle> accounts = parameters.getParcelableArrayList("BUNDLE_KEY_FUND_CODE");
        if (accounts != null) {
            for (final Bundle account : accounts) {
                TextView row = new TextView(mContext);
                row.setPadding(0, 24, 0, 24);
                row.setTextSize(16);
                // The branch part is left out when it is null or empty: fundCode "A1", name "B"
                // and branch "" give "A1  B".
                String branch = account.getString("branch");
                row.setText(account.getString("fundCode") + "  " + account.getString("name")
                        + (branch == null || branch.isEmpty() ? "" : "  " + branch));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handBack(account.getString("fundCode"));
                    }
                });
                list.addView(row);
            }
        }
        mNextButton.setText("返回登录");
        mNextButton.setEnabled(true);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets the same RESULT_OK as from a tapped row, so it can tell the two
                // apart only by the null "fundCode" extra.
                handBack(null);
            }
        });
    }

    private void handBack(String fundCode) {
        Activity activity = getActivity();
        // A detached fragment has no activity, and then the tap does nothing.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("fundCode", fundCode));
            activity.finish();
        }
    }
}
