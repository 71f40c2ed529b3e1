/*
 * Loads a news list for a code and, on refresh, mixes ad entries into it, so the list holds both
 * NewsItem and HomePageData objects. Refresh and load-more requests both pass the minId stored
 * from the last response. handleResponse updates minId and allCount, replaces or appends items and
 * decides whether more pages exist. The ads are filtered by AdManager, sorted by position and
 * inserted one slot before that position. A listener is told the index of one specific entry. The
 * cache stores and returns only news items, under code.
 */
package com.elveza.android.news.list;

import com.elveza.android.ad.manager.AdManager;
import com.elveza.android.display.model.DisplayModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.bean.HomePageData;
import com.elveza.home.config.AdConfigManager;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.NewsListResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsListAdLoader extends DisplayModel<NewsListResp, Object> {

    /**
     * The cursor from the last response. Unlike NewsListLoader, it is sent on refresh as well as
     * on load-more.
     */
    private String minId;
    private final int pageSize = 20;// 此处暂时没用
    /**
     * A page counts as full at this many items, and only a full page can report more.
     */
    private int pageSizeThreshold = 20;
    private int allCount;

    private String code;

    private AdPositionListener adListener;

    public NewsListAdLoader(boolean clearOnRefresh, DataCallback cb) {
        super(clearOnRefresh, cb);
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        return NewsApiImpl.getInstance().getNewsByFlagAndCode(true, code, minId);
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        return NewsApiImpl.getInstance().getNewsByFlagAndCode(false, code, minId);
    }

    public void setCode(String code) {
        this.code = code;
    }


    @Override
    protected boolean handleResponse(NewsListResp resp, boolean refresh) {
        boolean hasMore = false;
        minId = resp.getMinID();
        allCount = resp.getAllCount();
        if (refresh) {
            dataList.clear();
        }

        ArrayList<NewsItem> list = resp.getNews();
        if (list != null) {
            dataList.addAll(list);

            // Ads are inserted only on refresh, after the news items are in place, so their
            // positions count from the top of a fresh list; load-more pages get no ads.
            if (refresh) {
                // 插入广告
                insertAdvertisements();
            }

            // Ads count toward dataList.size. With allCount 45 and a first page of 20 news items
            // plus 2 ads, 22 < 45 and 20 ≥ 20, so more pages are reported.
            if (dataList.size() < allCount && list.size() >= pageSizeThreshold) {
                hasMore = true;
            }
        }

        return hasMore;
    }

    @Override
    protected void saveResponse(NewsListResp data) {
        NewsApiImpl.getInstance().saveNewsList(code, data.getNews());
    }

    @Override
    protected List<Object> loadCache() {
        // Only news items are cached, so a list loaded from cache has no ads. A null or empty
        // cache yields an empty list.
        ArrayList<NewsItem> cached = NewsApiImpl.getInstance().getCachedNews(code);
        ArrayList<Object> list = new ArrayList<>();
        if (!NewsListUtil.isEmpty(cached)) {
            list.addAll(cached);
        }

        return list;
    }

    /**
     * 插入广告
     */
    private void insertAdvertisements() {
        List<HomePageData> adList = AdManager.getInstance().getProvider()
                .filter(AdConfigManager.getInstance().getInsertAds());

        if (adList == null) {
            return;
        }

        int length = adList.size();
        if (length <= 0) {
            return;
        }

        // Sorting ascending by position places lower positions first, so each later position also
        // counts the ads already inserted before it.
        Collections.sort(adList, new Comparator<HomePageData>() {
            @Override
            public int compare(HomePageData o1, HomePageData o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });

        for (int i = 0; i < length; i++) {
            HomePageData homePageData = adList.get(i);
            // 转换广告位置, index = 0 代表第一条数据
            int index = homePageData.getPosition() - 1;
            LogUtil.e("News", "insert advertise at position " + index);
            // Indexes from 0 up to the current size are accepted, and an index equal to the size
            // appends. For example, with 20 items, ads at positions 3 and 5 land at index 2, and
            // then at index 4 of the now 21-item list.
            if (index > -1 && index <= getDataList().size()) {
                // 资讯直播入口的位置通知给监听者
                if ("dfcft://newsinfolive".equals(homePageData.getJumpAppUrl()) && adListener != null) {
                    adListener.onAdInserted(index);
                }
                getDataList().add(index, homePageData);
            }
        }
    }

    /**
     * 广告插入位置回调
     */
    public interface AdPositionListener {
        void onAdInserted(int position);
    }

    public void setAdListener(AdPositionListener adListener) {
        this.adListener = adListener;
    }
}
