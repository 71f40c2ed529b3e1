/*
 * When the module is created, it registers a fragment factory as the news page provider and a
 * navigator under the news module key. The navigator turns a view name into a screen class through
 * screenOf and starts it with the caller's extras.
 */
package com.elveza.android.news;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.news.activity.NewsCFHDetailActivity;
import com.elveza.android.news.activity.NewsCFHTopicActivity;
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.activity.NewsLiveTopicActivity;
import com.elveza.android.news.activity.NewsTopicActivity;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.android.news.provider.NewsFragmentFactory;
import com.elveza.android.urlbuild.AppModuleConstants;

/**
 * The news module: its pages (the news tab and the message lists, {@link NewsPageProvider}), and
 * its screens by view name, "detail", "topic", "cfhTopic", "cfhDetail" and "liveTopic", as the
 * app's URLs open them.
 */
public class NewsModule extends Module {

    @Override
    protected void onCreate(Application application) {
        registerService(NewsPageProvider.class, new NewsFragmentFactory());
        registerNavigator(AppModuleConstants.NEWS, new Navigator() {
            @Override
            public boolean onStart(Context context, String viewName, Bundle extras) {
                Class<?> screen = screenOf(viewName);
                // An unknown or null view name starts nothing and returns false.
                if (screen == null) {
                    return false;
                }
                Intent intent = new Intent(context, screen);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // Starting an activity from a context that is not an activity requires a new task,
                // and the navigator may be handed any context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Matching is exact and case-sensitive. The literal goes first in equals, so a null name falls
     * through to null instead of throwing.
     */
    static Class<?> screenOf(String viewName) {
        if ("detail".equals(viewName)) {
            return NewsDetailActivity.class;
        } else if ("topic".equals(viewName)) {
            return NewsTopicActivity.class;
        } else if ("cfhTopic".equals(viewName)) {
            return NewsCFHTopicActivity.class;
        } else if ("cfhDetail".equals(viewName)) {
            return NewsCFHDetailActivity.class;
        } else if ("liveTopic".equals(viewName)) {
            return NewsLiveTopicActivity.class;
        }
        return null;
    }
}
