/*
 * Builds a row of equal-width text tabs from parallel title and URL lists, read from intent extras
 * or from the JSON config. It shows one web fragment per tab in a shared container. select() hides
 * the shown fragment, then shows the chosen one or adds it on first use under the tag "tab" plus
 * its index. Switching therefore keeps each page alive. current holds the shown index and starts
 * at -1.
 */
package com.elveza.android.berlin.h5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.config.H5Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Web pages in tabs: the extras "titles" and "urls" (string arrays) name them, else the config's
 * tab pages ({@link H5Config#tabPages}). Each tab keeps its page while another one shows.
 */
public class H5TabActivity extends FragmentActivity {

    /**
     * Same length as urls; an index into both is the tab index and the fragment tag's suffix.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private LinearLayout tabBar;
    /**
     * -1 means no tab has been shown yet; select() uses that to hide fragments the system
     * restored.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_tab);
        tabBar = (LinearLayout) findViewById(R.id.h5_tab_bar);
        readTabs();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Zero width with weight 1 splits the bar evenly among the tabs.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // With no tabs nothing is selected and current stays -1.
        if (!titles.isEmpty()) {
            select(0);
        }
    }

    private void readTabs() {
        String[] t = getIntent().getStringArrayExtra("titles");
        String[] u = getIntent().getStringArrayExtra("urls");
        if (t != null && u != null) {
            // Arrays of different lengths are cut to the shorter one, so 3 titles and 2 URLs make
            // 2 tabs.
            for (int i = 0; i < Math.min(t.length, u.length); i++) {
                titles.add(t[i]);
                urls.add(u[i]);
            }
            return;
        }
        try {
            // A JSON array of objects with "title" and "url". A missing key gives an empty string.
            // A bad item keeps the tabs read before it, while an unparseable array gives none.
            JSONArray pages = new JSONArray(H5Config.tabPages.get());
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                titles.add(page.optString("title"));
                urls.add(page.optString("url"));
            }
        } catch (JSONException e) {
            // no tabs
        }
    }

    public int getCurrentTab() {
        return current;
    }

    public int getTabCount() {
        return titles.size();
    }

    /** Shows the tab's page, made the first time. */
    public void select(int index) {
        // Reselecting the shown tab, or an index out of range, does nothing.
        if (index == current || index < 0 || index >= titles.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment shown = current < 0 ? null : getSupportFragmentManager().findFragmentByTag("tab" + current);
        if (shown != null) {
            transaction.hide(shown);
        }
        // Runs only on the first select after creation; it hides fragments restored for other
        // tabs, which would otherwise show over the chosen one.
        for (int i = 0; current < 0 && i < titles.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null && i != index) {
                transaction.hide(restored);
            }
        }
        Fragment page = getSupportFragmentManager().findFragmentByTag("tab" + index);
        if (page == null) {
            Bundle args = new Bundle();
            args.putString("url", urls.get(index));
            args.putString("title", titles.get(index));
            transaction.add(R.id.h5_tab_content, WebH5Fragment.newInstance(args), "tab" + index);
        } else {
            transaction.show(page);
        }
        // Committed synchronously so the fragments are settled before the bar and current change.
        transaction.commitNow();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.home_tab_text_selected : R.color.home_tab_text_normal));
        }
        // Set last, so during the transaction current still names the previously shown tab.
        current = index;
    }
}
