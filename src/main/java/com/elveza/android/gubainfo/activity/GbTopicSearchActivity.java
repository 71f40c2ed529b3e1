/*
 * Lets the user pick a forum topic by searching, and only the answer to the latest search is
 * shown. onCreate sends a search with an empty keyword, and every later change of the typed text
 * sends a new one through onKeyword. onEvent rebuilds the topics list and the adapter's rows
 * together from the answer's "re" array. onPick returns the tapped row's id and name, so both
 * lists must stay in the same order.
 */
package com.elveza.android.gubainfo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.gubainfo.activity.base.GubaSearchListActivity;
import com.elveza.android.gubalib.R;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a topic for the post being written: all topics at first, then those whose name holds the
 * text typed. The result holds "SelectedTopicName" and "SelectedTopicId".
 */
public class GbTopicSearchActivity extends GubaSearchListActivity {

    /**
     * Each entry is {topic_id, topic_name}, kept index-for-index with the adapter's rows so a
     * tapped position finds its topic.
     */
    private final List<String[]> topics = new ArrayList<>();
    /**
     * The id of the latest search; answers to earlier searches are dropped in onEvent, so a slow
     * answer to an old keyword can't replace the newer list.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty keyword fills the list before anything is typed.
        onKeyword("");
    }

    @Override
    protected int titleRes() {
        return R.string.guba_topic_search_title;
    }

    @Override
    protected int hintRes() {
        return R.string.guba_topic_search_hint;
    }

    @Override
    protected void onKeyword(String keyword) {
        requestId = GubaRequestManager.getInstance().requestTopicSearch(keyword).requestId;
    }

    @Override
    protected void onPick(int position) {
        String[] topic = topics.get(position);
        setResult(RESULT_OK, new Intent().putExtra("SelectedTopicId", topic[0]).putExtra("SelectedTopicName", topic[1]));
        finish();
    }

    @Override
    public void onEvent(GubaEvent event) {
        if (event.requestId != requestId) {
            return;
        }
        // Both lists are cleared on every matching answer, failed ones too, so a failure leaves an
        // empty list rather than stale rows.
        topics.clear();
        adapter.clear();
        // Stays false on a failed request or unreadable JSON, which picks the network error note;
        // a readable answer with no rows picks the "none" note instead.
        boolean read = false;
        if (event.success) {
            try {
                JSONArray re = new JSONObject((String) event.data).optJSONArray("re");
                // A missing "re" array reads as zero topics, not as an error.
                for (int i = 0; re != null && i < re.length(); i++) {
                    JSONObject topic = re.getJSONObject(i);
                    topics.add(new String[]{topic.optString("topic_id"), topic.optString("topic_name")});
                    adapter.add(getString(R.string.guba_topic_search_row, topic.optString("topic_name"),
                            topic.optInt("topic_post_count")));
                }
                read = true;
            } catch (JSONException e) {
                read = false;
            }
        }
        showEmpty(read ? R.string.guba_topic_search_none : R.string.guba_net_error);
    }
}
