/*
 * Sends collect, uncollect and report requests for one article. Their answers arrive as GubaEvent
 * on the default EventBus and are matched by request id to the request that caused them. init must
 * come before any request, so the callback is set and the object is registered. newsId and
 * gubaType must be set before each request. destroy unregisters and clears the callback, and no
 * result reaches the callback after that.
 */
package com.elveza.android.gubainfo.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.AppContext;
import com.elveza.modules.guba.GubaArticleCollect;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import de.greenrobot.event.EventBus;

/**
 * Collects an article (a news article is a forum post: its id and type), takes it out of the
 * collection, or reports it, through the forum's server; the answers go to the callback.
 */
public class GubaArticleCollector implements GubaArticleCollect {

    private CollectCallback callback;
    private String newsId;
    private String gubaType;
    /**
     * Each field holds the latest request of its kind. A newer call replaces it, so the answer to
     * an earlier request no longer matches and is dropped.
     */
    private HttpRequest collectRequest;
    private HttpRequest cancelRequest;
    private HttpRequest reportRequest;

    @Override
    public void init(CollectCallback callback) {
        this.callback = callback;
        // The check lets init run more than once without registering twice, which EventBus does
        // not allow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    @Override
    public void setGubaType(String gubaType) {
        this.gubaType = gubaType;
    }

    @Override
    public void doCollect() {
        collectRequest = GubaRequestManager.getInstance().collectArticle(newsId, gubaType);
    }

    @Override
    public void cancelCollect() {
        cancelRequest = GubaRequestManager.getInstance().cancelCollectArticle(newsId, gubaType);
    }

    /** Reports the article for the first of the forum's reasons. */
    @Override
    public void doReport() {
        // Only the article id and reason 1 are given; the other fields are null.
        reportRequest = GubaRequestManager.getInstance().reportPost(newsId, null, 1, null, null, null, null);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        callback = null;
    }

    public void onEvent(GubaEvent event) {
        if (callback == null) {
            return;
        }
        // Requests are checked in the order collect, cancel, report, and an event that matches
        // none of them is ignored.
        if (is(collectRequest, event)) {
            if (event.success) {
                callback.onCollectResult(true, event.message);
            } else {
                callback.onCollectFailed();
            }
        } else if (is(cancelRequest, event)) {
            if (event.success) {
                callback.onCancelCollectResult(true, event.message);
            } else {
                callback.onCancelCollectFailed();
            }
        } else if (is(reportRequest, event) && !TextUtils.isEmpty(event.message)) {
            Toast.makeText(AppContext.getContext(), event.message, Toast.LENGTH_LONG).show();
        }
    }

    private static boolean is(HttpRequest request, GubaEvent event) {
        // A request not yet made is null and never matches.
        return request != null && request.requestId == event.requestId;
    }
}
