/*
 * Static helpers that open news-related screens, each building an Intent from its arguments and
 * starting it on the given Context. Most entry points first pass the tapped view to
 * ViewUtils.disableViewTemporarily with 500 before navigating. openNewsDetail forwards to
 * openNewsDetailWithAd with showAd set to false. openHomePageJump chooses between a CustomURL app
 * link and openWebPage, which builds a web-view Intent through the H5Module router. The class
 * holds no state, so its methods can be called in any order.
 */
package com.elveza.android.news.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.activity.NewsCFHDetailActivity;
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.activity.NewsTopicActivity;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.home.bean.HomePageData;

public class NewsNavigator {

	/**
	 * 跳转到CFH文章详情页
	 * @param artCode
	 */
	public static void openNewsCfhDetail(Context context, View view, String artCode) {
		ViewUtils.disableViewTemporarily(view, 500);
    	if (context != null) {
            // Both "artcode" and "newsCode" carry the same code, so the detail screen gets it
            // under either extra key. FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the
            // context is not an Activity, such as an application context.
            Intent intent = new Intent(context, NewsCFHDetailActivity.class);
            intent.putExtra("artcode", artCode);
            intent.putExtra("newsCode", artCode);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    	}
	}
	
	/**
	 * 跳转到话题详情页
	 * @param topicName
	 */
	public static void openNewsTopic(Context context, View view, String topicName) {
		ViewUtils.disableViewTemporarily(view, 500);
		if (context != null) {
            Intent intent = new Intent(context, NewsTopicActivity.class);
            intent.putExtra("topicName", topicName);
            context.startActivity(intent);
		}
	}
	
	/**
	 * 跳转到新闻正文页
	 * @param newsId
	 * @param newsType
	 * @param isOfflineRead 是否离线阅读
	 */
	public static void openNewsDetail(Context context, View view, String newsId, String newsType, boolean isOfflineRead) {
        openNewsDetailWithAd(context, view, newsId, newsType, isOfflineRead, false);
	}
	
	/**
	 * 跳转到新闻正文页
	 * @param newsId
	 * @param newsType
	 * @param isOfflineRead 是否离线阅读
	 * @param showAd 是否直接展示广告
	 */
	public static void openNewsDetailWithAd(Context context, View view, String newsId, String newsType, boolean isOfflineRead, boolean showAd) {
		ViewUtils.disableViewTemporarily(view, 500);
        if (context != null) {
            Intent intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra("news_id", newsId);
            intent.putExtra("news_type", newsType);
            intent.putExtra("isOfflineRead", isOfflineRead);
            intent.putExtra("show_ad", showAd);
            context.startActivity(intent);
        }
	}

	public static void openHomePageJump(final Context context, View view, HomePageData data) {
        if (data != null) {	
            // The log event is written before any jump, so it is recorded even when neither URL
            // leads anywhere.
            EMLogEvent.w(view, data.getLogeventStr());

            String jumpAppUrl = data.getJumpAppUrl();
            // The app URL is used only when it is non-empty and CustomURL reports it can handle
            // it; otherwise the web URL is tried, and if that is empty too the tap does nothing.
            if (StringUtils.isNotEmpty(jumpAppUrl)
                    && CustomURL.canHandle(jumpAppUrl)) {
                CustomURL.handle(jumpAppUrl,
                        new CustomURL.UrlInterceptor() {
                            @Override
                            public boolean onHandle(CustomURL url, String str, CustomURL.UrlParams params) {
                                // The interceptor adds the caller's context to the URL params and
                                // returns false, so it supplies data rather than taking over the
                                // handling.
                                params.put("CONTEXT_KEY_ACTIVITY_INSTANCE",
                                        context);
                                return false;
                            }
                        });
            } else {
                String jumpWebUrl = data.getJumpWebUrl();
                if (StringUtils.isNotEmpty(jumpWebUrl)) {
                	openWebPage(context, jumpWebUrl);
                }
            }
        }
	}

	public static void openGubaPost(View view, String mainPostId,
			String postType) {
		ViewUtils.disableViewTemporarily(view, 500);
		Intent intent = new Intent();
		// The target screen is named by a class-name string, and the view's own context is used
		// both to resolve it and to start it.
		intent.setClassName(view.getContext(),
				"com.elveza.android.gubainfo.activity.GubaContentActivity");
		intent.putExtra("mainpostid", mainPostId);
		intent.putExtra("posttype", postType);
		view.getContext().startActivity(intent);

        // The post is marked read by its main post id right after the screen is started.
        NewsReadCache.markRead(mainPostId);
    }

	/**
	 * H5webview打开指定网页
	 */
	public static void openWebPage(Context context, String urlString) {
        if (StringUtils.isNotEmpty(urlString)){
            // The URL passes through NumberFormatUtil.processUrl before it goes into the bundle,
            // and zoom is enabled through the "supportzoom" extra.
            String url = NumberFormatUtil.processUrl(urlString);
            Intent intent = ModuleRouter.get(H5Module.class).createIntent(context);
        	Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("supportzoom", true);
        	intent.putExtras(bundle);
            context.startActivity(intent);
        }
	}
}
