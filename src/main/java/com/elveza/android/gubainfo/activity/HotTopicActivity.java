package com.elveza.android.gubainfo.activity;

import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.manager.GubaRequestManager;

/** The most read topics (the discover page's hot topics, "more"), in the rows of the hot bars; a tap opens the topic. */
public class HotTopicActivity extends HotGuBaActivity {

    @Override
    protected int titleRes() {
        return R.string.guba_discover_hot_topics;
    }

    @Override
    protected HttpRequest request() {
        return GubaRequestManager.getInstance().requestHotTopics(COUNT);
    }
}
