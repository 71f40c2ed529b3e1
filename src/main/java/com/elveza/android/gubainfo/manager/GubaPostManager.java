package com.elveza.android.gubainfo.manager;

import android.os.Bundle;
import android.os.Handler;

import com.elveza.android.gubainfo.model.GubaInfoResult;
import com.elveza.service.guba.manager.GubaRequestManager;

/**
 * Writes a post in a stock's bar: its text, its uploaded pictures (addresses joined by commas)
 * and its topic. The handler's bundle holds the answer ("GubaInfoResult", null when none came).
 */
public class GubaPostManager {

    private final String code;
    private final String text;
    private final String pictures;
    private final String topicId;
    private final boolean topic;
    /** The post this one forwards (null: a post of its own). */
    private String sourceId;

    private GubaPostManager(String code, String text, String pictures, String topicId, boolean topic) {
        this.code = code;
        this.text = text;
        this.pictures = pictures;
        this.topicId = topicId;
        this.topic = topic;
    }

    public static GubaPostManager getInatance(String code, String text, String pictures, String topicId, boolean topic) {
        return new GubaPostManager(code, text, pictures, topicId, topic);
    }

    /** A post that forwards the post sourceId, with the writer's words (may be empty). */
    public static GubaPostManager forward(String code, String sourceId, String text) {
        GubaPostManager manager = new GubaPostManager(code, text, null, null, false);
        manager.sourceId = sourceId;
        return manager;
    }

    public void send(final Handler handler) {
        GubaRequestManager.getInstance().write("/article/post",
                GubaRequestManager.writeParams("code", code, "text", text, "pic", pictures, "topicid", topic ? topicId : null,
                        "sourceid", sourceId),
                new GubaRequestManager.ResultListener() {
                    @Override
                    public void onResult(String body) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("GubaInfoResult", GubaInfoResult.parse(body));
                        handler.sendMessage(handler.obtainMessage(0, bundle));
                    }
                });
    }
}
