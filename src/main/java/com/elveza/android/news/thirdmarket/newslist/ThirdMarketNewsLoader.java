/*
 * Loads one category's news list page by page through NewsApiImpl.getNewsPageByFlag, always
 * passing 1 as the last argument, and plugs the results into DisplayModel. A refresh resets to
 * page 1 and a load-more asks for the next page. handleResponse replaces or appends records and
 * decides whether more remain. Caching goes through the save and load methods of NewsApiImpl.
 */
package com.elveza.android.news.thirdmarket.newslist;

import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.thirdmarket.bean.SBNewItem;
import com.elveza.service.news.thirdmarket.bean.SBNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 新三板 新闻列表数据模型
 */
public class ThirdMarketNewsLoader  extends DisplayModel<SBNews, Object> {

	private String category;
	
	private final int defaultPageSize = 20;
	private int pageSize = defaultPageSize;
	
	/**
	 * Starts at 1; advanced before each load-more request is built.
	 */
	private int pageIndex = 1;
	private int total;

	public ThirdMarketNewsLoader(boolean refreshable, DataCallback callback) {
		super(refreshable, callback);
	}

	@Override
	protected HttpRequest buildRefreshRequest() {
		pageIndex = 1;
		return NewsApiImpl.getInstance().getNewsPageByFlag(true, category, pageIndex, 1);
	}

	@Override
	protected HttpRequest buildLoadMoreRequest() {
		pageIndex++;
		return NewsApiImpl.getInstance().getNewsPageByFlag(false, category, pageIndex, 1);
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	protected boolean handleResponse(SBNews news, boolean self) {
		boolean hasMore = false;
		total = news.getTotal();
		// A refresh (self true) clears earlier pages before adding the new records.
		if (self)
			dataList.clear();
		ArrayList<SBNewItem> records = news.getRecords();
		if(records != null) {
			dataList.addAll(records);
			// Stops once the list reaches total or a page comes back shorter than pageSize. For
			// example, 20 records with total 20 gives no more pages.
			if (dataList.size() < total && records.size()>= pageSize)
				hasMore = true;
		}

		return hasMore;
	}

	@Override
	protected void saveResponse(SBNews n) {
		NewsApiImpl.getInstance().saveSBNewItems(category, n.getRecords());
	}

	@Override
	protected List<Object> loadCache() {
		ArrayList<SBNewItem> list = NewsApiImpl.getInstance().getCachedSBNewItems(category);
		ArrayList<Object> results = new ArrayList<Object>();
		// A null or empty cache yields an empty list, never null.
		if(!NewsListUtil.isEmpty(list)) {
			results.addAll(list);
		}
		return results;
	}

}
