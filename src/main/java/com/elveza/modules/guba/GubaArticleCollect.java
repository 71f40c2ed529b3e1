package com.elveza.modules.guba;

/**
 * The forum's collecting of an article: {@link #doCollect()} and {@link #cancelCollect()} of the
 * article set by {@link #setNewsId} and {@link #setGubaType}, and its report; the outcome goes to
 * the {@link CollectCallback}.
 */
public interface GubaArticleCollect {

    interface CollectCallback {
        void onCollectFailed();

        void onCollectResult(boolean collected, String message);

        void onCancelCollectFailed();

        void onCancelCollectResult(boolean collected, String message);
    }

    void init(CollectCallback callback);

    void setNewsId(String newsId);

    void setGubaType(String gubaType);

    void doCollect();

    void cancelCollect();

    void doReport();

    void destroy();
}
