/*
 * Turns a JSON response text into a list of news items and reads the total count from the same
 * kind of response. parse takes the "records" array and hands each element to parseInfo. Each item
 * has six string fields that start as empty strings.
 */
package com.elveza.android.news.thirdmarket.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsThirdMarketBean implements Serializable{
	
	private String datetime = "";
	private String id = "";
	private String infoCode = "";
	private String newsid = "";
	private String summary = "";
	private String title = "";
	static final String TAG ="NewsThirdMarketBean";


	public static ArrayList<NewsThirdMarketBean> parse(String response){
		Log.e(TAG, "response.content:" + response);
		ArrayList<NewsThirdMarketBean> infos = new ArrayList<NewsThirdMarketBean>();
		try {
			JSONObject obj = new JSONObject(response);
			// Throws unless "records" holds a JSON array; any exception ends the loop and returns
			// the items parsed up to that point, so a bad response gives an empty or partial list.
			JSONArray jsonList = (JSONArray) obj.get("records");
			
			for (int i = 0; i < jsonList.length(); i++) {
				infos.add(parseInfo(jsonList.get(i).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	public static NewsThirdMarketBean parseInfo(String str) {
		NewsThirdMarketBean info = new NewsThirdMarketBean();
		try {
			JSONObject obj = new JSONObject(str);
			// A missing field keeps its empty-string default; a malformed element yields a bean
			// holding whatever was set before the failure.
			if (obj.has("datetime")) {
				info.setDatetime(obj.getString("datetime"));
			}
			if (obj.has("id")) {
				info.setId(obj.getString("id"));
			}
			if (obj.has("infoCode")) {
				info.setInfoCode(obj.getString("infoCode"));
			}
			if (obj.has("newsid")) {
				info.setNewsid(obj.getString("newsid"));
			}
			if (obj.has("summary")) {
				info.setSummary(obj.getString("summary"));
			}
			if (obj.has("title")) {
				info.setTitle(obj.getString("title"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public static int getAllCount(String response){
		int allCount = 0;
		try {
			JSONObject obj = new JSONObject(response);
			// optInt gives 0 when "total" is missing or not numeric, and a response that fails to
			// parse also leaves 0.
			allCount = obj.optInt("total");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allCount;
	}



	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoCode() {
		return infoCode;
	}

	public void setInfoCode(String infoCode) {
		this.infoCode = infoCode;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
