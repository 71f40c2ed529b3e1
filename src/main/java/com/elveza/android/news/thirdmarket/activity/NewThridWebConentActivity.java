/*
 * Shows a third-board news article inside the inherited news detail screen. getIntentData reads
 * the code and type from the Intent. Every onResume runs reloadFragment and then initCollect,
 * which picks a tab from the type, completes shareUrl and asks NewsApiImpl for the article. The
 * reply arrives through onEvent, which unwraps the text, parses it as JSON and hands it to
 * parseNewsDetail. That method fills a News object, turns it into HTML with NewsArticleHtml and
 * shows it in detailFragment. initCollect must run before parseNewsDetail for the share link to
 * contain the code.
 */
package com.elveza.android.news.thirdmarket.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.thirdmarket.html.NewsArticleHtml;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.News;
import com.elveza.service.news.event.NewsEventSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三板新闻正文页
 */
public class NewThridWebConentActivity extends NewsDetailActivity {
	private static final String TAG6 = NewThridWebConentActivity.class.getSimpleName();
	String infoCode;
	int newsType;
	JSONObject resultJson;
	protected String sourceType;
	protected String newsId;
	
	JSONArray attachs;
	/**
	 * Base share address; initCollect appends the code and tab to it.
	 */
	private String shareUrl = "http://news.example:8080/MobileStock/ThirdBoard/NewsDetail?Code=";
	
	
	
	/**
	 * 获取传递过来的信息，决定是否加载数据
	 * @param intent
	 */
	@Override
	protected void getIntentData(Intent intent) {
		if (intent != null) {
			infoCode = intent.getStringExtra("infoCode");
			newsType = intent.getIntExtra("news_type", 0);
			
			//sourceType 来源类型
			sourceType="1";
			newsId  =intent.getStringExtra("news_id");
			newsFrom=intent.getIntExtra("newsFrom", -1);
		}
		// A missing code, or a type of 0 (the default when the extra is absent), shows a toast and
		// closes the screen.
		if (infoCode == null || newsType == 0) {
			Toast.makeText(this, "要访问的新闻不存在", Toast.LENGTH_SHORT).show();
			finish();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		reloadFragment(false);
	}

	@Override
	public void reloadFragment(boolean useCacheFirst) {

			initCollect();
	}
	/**
	 * 请求服务端数据
	 */
	public void initCollect() {
		String tab;
		// Types 1 and 7 both map to tab H1, 2 and 8 to H2, 3 to H3 and 9 to H4. Any other type
		// requests an empty tab and leaves shareUrl unchanged. The endsWith checks stop repeated
		// onResume calls from appending again: code X with type 2 adds "X&Tab=H2" only once.
		switch (newsType) {
		case 1:
			tab = "H1";
			if (!shareUrl.endsWith(infoCode + "&Tab=H1")) {
				shareUrl += infoCode + "&Tab=H1";
			}
			break;
		case 2:
			tab = "H2";
			if (!shareUrl.endsWith(infoCode + "&Tab=H2")) {
				shareUrl += infoCode + "&Tab=H2";
			}
			break;
		case 3:
			tab = "H3";
			if (!shareUrl.endsWith(infoCode + "&Tab=H3")) {
				shareUrl += infoCode + "&Tab=H3";
			}
			break;
		case 7:
			tab = "H1";
			if (!shareUrl.endsWith(infoCode + "&Tab=H1")) {
				shareUrl += infoCode + "&Tab=H1";
			}
			break;
		case 8:
			tab = "H2";
			if (!shareUrl.endsWith(infoCode + "&Tab=H2")) {
				shareUrl += infoCode + "&Tab=H2";
			}
			break;
		case 9:
			tab = "H4";
			if (!shareUrl.endsWith(infoCode + "&Tab=H4")) {
				shareUrl += infoCode + "&Tab=H4";
			}
			break;
		default:
			tab = "";
			break;
		}

		NewsApiImpl.getInstance().getNewsByTag(tab, infoCode);
	}

	/**
	 * 解析json数据，交给fragment处理界面
	 * @param json 包含新闻正文信息
	 */
	private void parseNewsDetail(JSONObject json) {
		News news=new News();

		String from = json.optString("From");
		// optString returns "" for an absent key, so each field falls back from the capitalised
		// key to the lower-case one.
		if(from.equals("")){
			from = json.optString("from");
		}
		String title = json.optString("Title");
		if(title.equals("")){
			title = json.optString("title");
		}
		String showtime = json.optString("Date");
		if(showtime.equals("")){
			showtime = json.optString("date");
		}
		// A 19-character time shaped like "YYYY-MM-DD hh:mm:ss" is cut to characters 5 through 15,
		// giving "MM-DD hh:mm". A time of any other length is shown as it came.
		if(showtime.length()==19){
			showtime=showtime.substring(5, 16);
		}
		String body = json.optString("text");
		String url = json.optString("url");
		String pdfUrl= null;

		// If "attach" is missing or empty, the JSONException is caught and pdfUrl stays null.
		try {
			pdfUrl = json.getJSONArray("attach")
					.getJSONObject(0).optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		news.setUrl_w(url);
		news.setBody(body);
		news.setSource(from);
		news.setTitle(title);
		news.setShowtime(showtime);
		news.setPdfUrl(pdfUrl);

		NewsArticleHtml articleHtml = new NewsArticleHtml(news);
		detailFragment.article = articleHtml;
		articleHtml.sourceType=sourceType;
		articleHtml.infoCode=infoCode;
		articleHtml.fromThirdMarket=true;
		Log.i(TAG6, "shareURL------------>" + shareUrl);
		articleHtml.shareUrl = shareUrl;
		//用了标题做摘要
		articleHtml.shareTitle=title;
		articleHtml.shareSummary=title;

		detailFragment.showNewsContent(articleHtml.buildHtml());
	}

	public void onEvent(NewsEventSender e) {
		String _text = (String) e.data;
		// Removes the "jQueryContent" name, the first "(" and the last ")" so the rest can be parsed as
		// JSON.
		String text = _text.replaceFirst("jQueryContent", "").replaceFirst(
				"\\(", "").replaceFirst("\\)(?=[^)]*$)", "");

		// Only category 202 carries the article; other categories are ignored. A parse failure is
		// printed, and the screen keeps what it already shows.
		switch (e.category) {
			case 202:

				try {
					resultJson = new JSONObject(text);
					this.attachs=this.resultJson.optJSONArray("attach");
					Log.e("REQUEST_FOR_ARTICLE", "jsonAttachs="+attachs);
					Log.i(this.getClass().getSimpleName(),
							"result json:" + resultJson.toString());

					parseNewsDetail(resultJson);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
}
