/*
 * Builds request URLs for news detail and list pages from the base addresses in NewsConfig. Every
 * URL ends with commonParams. When minId is given it is added as min_id; when it is null the URL
 * is for the first page. All values are joined into the URL as-is, without URL encoding.
 */
package com.elveza.android.news.navigation;

import com.elveza.android.util.DeviceInfo;
import com.elveza.config.NewsConfig;

public class NewsUrls {

    /**
     * Worked out once when the class loads, so every URL carries the same version code.
     */
    public final static String commonParams = "&source=app&sys=android&version=" + DeviceInfo.getVersionCode();

	/**
	 * 新闻详情url
	 *
	 * @param newsId 新闻id
	 */
	public static String buildNewsContentUrl(String newsId, String newstype) {
		String newsContentUrl = NewsConfig.newsContentURL.get();
		String reqUrl = newsContentUrl + "?newsid=" + newsId + "&newstype=" + newstype + commonParams;
		return reqUrl;
	}

	/**
	 * 新闻资讯列表url
	 */
	public static String buildNewsEncodeListUrl(String encode, int limit, String minId) {
		String reqUrl;
		// Both list builders use the same paging rule: minId null gives the first page, otherwise
		// min_id is added.
		if (minId == null) {
			reqUrl = NewsConfig.baseNewsURL.get() + "/api/yw?encode=" + encode + "&limit=" + limit + commonParams;
		} else {
			reqUrl = NewsConfig.baseNewsURL.get() + "/api/yw?encode=" + encode + "&limit=" + limit + "&min_id=" + minId + commonParams;
		}
		return reqUrl;
	}

	public static String buildNewsColumnListUrl(String column, int limit, String minId) {
		String reqUrl;
		if (minId == null) {
			reqUrl = NewsConfig.baseNewsURL.get() + "/api/list?column=" + column + "&limit=" + limit + commonParams;
		} else {
			reqUrl = NewsConfig.baseNewsURL.get() + "/api/list?column=" + column + "&limit=" + limit + "&min_id=" + minId + commonParams;
		}
		return reqUrl;
	}

}
