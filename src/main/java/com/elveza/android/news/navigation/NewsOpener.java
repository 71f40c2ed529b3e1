package com.elveza.android.news.navigation;

import android.view.View;

import java.util.Map;

/**
 * Opens a news linked from an article: logs the click with its parameters, then shows the news.
 */
public class NewsOpener {

    public static void open(View view, String newsType, String newsId, Map<String, String> params) {
        NewsClickLogger.logClick(view, newsType, newsId, params);
        NewsNavigator.openNewsDetail(view.getContext(), view, newsId, newsType, false);
    }
}
