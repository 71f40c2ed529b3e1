/*
 * Static helpers that save and read news data in DbCache under the group "news". Each helper
 * builds its key from a fixed prefix plus the caller's argument, and a save only pairs with a read
 * that builds the same key at version 1. Generic lists and nested beans are read back through Gson
 * TypeToken subclasses, which keep the element type at runtime. Read-news ids are spread over
 * seven day buckets: markNewsRead adds to today's bucket and getReadNewsIds merges all the
 * buckets.
 */
package com.elveza.service.news.cache;

import com.elveza.library.cache.db.CacheObject;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.news.bean.NewsCFHDataBean;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.StockItemListItem;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;
import com.elveza.service.news.bean.StockItemReportHKHeaderResp;
import com.elveza.service.news.bean.StockItemReportHeaderResp;
import com.elveza.service.news.thirdmarket.bean.SBGGYBItem;
import com.elveza.service.news.thirdmarket.bean.SBNewItem;
import com.elveza.service.news.thirdmarket.bean.SBZhiBoNews;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewsCache {

    public static void saveNewsContent(String url, NewsContentResp result) {
        // 604800000 ms is 7 × 86400000, i.e. seven days. The key is the bare url with no prefix,
        // the same key space that saveSBZhiBoNews writes to.
        DbCache.group("news").key(url).version(1).expireTime(604800000L).save(result);
    }

    public static NewsContentResp getNewsContent(String url) {
        return DbCache.group("news").key(url).version(1).readAs(NewsContentResp.class);
    }

    /**
     * The four list readers and four list savers all use the key "list" + url. A reader only gets
     * sensible data back if it asks for the element type that the matching saver wrote for that
     * url.
     */
    public static ArrayList<NewsItem> getNewsList(String url) {
        // The anonymous subclass captures ArrayList<NewsItem> so the generic element type survives
        // to the read.
        return DbCache.group("news").key("list" + url).version(1).readType(new TypeToken<ArrayList<NewsItem>>() {
        });
    }

    public static ArrayList<NewsCFHDataBean> getNewsCFHList(String url) {
        return DbCache.group("news").key("list" + url).version(1).readType(new TypeToken<ArrayList<NewsCFHDataBean>>() {
        });
    }

    /**
     * No expireTime is set here, unlike saveNewsContent.
     */
    public static void saveNewsList(String url, ArrayList<NewsItem> newsList) {
        DbCache.group("news").key("list" + url).version(1).save(newsList);
    }

    public static void saveNewsCFHList(String url, ArrayList<NewsCFHDataBean> newsCFHList) {
        DbCache.group("news").key("list" + url).version(1).save(newsCFHList);
    }

    /**
     * Each page is its own entry. For url "abc" and pageNo 2 the key is "stock_listabc_2", which
     * saveStockList must build in the same way.
     */
    public static ArrayList<StockItemListItem> getStockList(String url, int pageNo) {
        ArrayList<StockItemListItem> list = DbCache.group("news").key("stock_list" + url + "_" + pageNo).version(1).readType(new TypeToken<ArrayList<StockItemListItem>>() {
        });
        return list;
    }

    public static ArrayList<StockItemNoticeEventReminderResp.ListItem> getStockNoticeEventReminderList(String type) {
        ArrayList<StockItemNoticeEventReminderResp.ListItem> list = DbCache.group("news").key("stock_list_notice_event_reminder" + type).version(1).readType(new TypeToken<ArrayList<StockItemNoticeEventReminderResp.ListItem>>() {
        });
        return list;
    }

    public static void saveStockNoticeEventReminderList(String type, List<StockItemNoticeEventReminderResp.ListItem> list) {
        DbCache.group("news").key("stock_list_notice_event_reminder" + type).version(1).save(list);
    }

    public static void saveStockList(String url, int pageNo, List<StockItemListItem> list) {
        DbCache.group("news").key("stock_list" + url + "_" + pageNo).version(1).save(list);
    }

    /**
     * The mainland and HK header entries use different prefixes ("..._header_data" and
     * "..._header_hk_data"), so the same stockCode can hold one of each.
     */
    public static StockItemReportHeaderResp.DataBean getStockReportHeader(String stockCode) {
        StockItemReportHeaderResp.DataBean dataBean = DbCache.group("news").key("stock_list_report_header_data" + stockCode).version(1).readType(new TypeToken<StockItemReportHeaderResp.DataBean>() {
        });
        return dataBean;
    }

    public static void saveStockReportHeader(String stockCode, StockItemReportHeaderResp.DataBean data) {
        DbCache.group("news").key("stock_list_report_header_data" + stockCode).version(1).save(data);
    }

    public static StockItemReportHKHeaderResp.DataBean getStockReportHKHeader(String stockCode) {
        StockItemReportHKHeaderResp.DataBean dataBean = DbCache.group("news").key("stock_list_report_header_hk_data" + stockCode).version(1).readType(new TypeToken<StockItemReportHKHeaderResp.DataBean>() {
        });
        return dataBean;
    }

    public static void saveStockReportHKHeader(String stockCode, StockItemReportHKHeaderResp.DataBean data) {
        DbCache.group("news").key("stock_list_report_header_hk_data" + stockCode).version(1).save(data);
    }

    public static void markNewsRead(String code) {
        // read ids are kept in one bucket per day of the week, each living seven days
        long now = System.currentTimeMillis();
        // Whole UTC days since the epoch, taken mod 7. At 5 hours into day 10, now / 86400000 is
        // 10 and 10 % 7 is 3, so the bucket subKey is "3".
        long date = (now / 86400000L) % 7;
        HashSet<String> readIds = DbCache.group("news").key("read_news_ids").subKey(date + "").readType(new TypeToken<HashSet<String>>() {
        });
        // A missing or expired bucket reads as null, so the first read id of the day starts a new
        // set.
        if (readIds == null) {
            readIds = new HashSet<>();
        }
        // The HashSet makes a repeated id a no-op. In the day-10 example, the following save's
        // expiry is 17 × 86400000 − now, which comes to 6 days 19 hours, ending at the start of
        // day 17, the next day that maps to bucket 3.
        readIds.add(code);
        // The whole set is written back; the bucket expires when its day slot comes round again.
        DbCache.group("news").key("read_news_ids").subKey(date + "").expireTime((now / 86400000L + 7) * 86400000L - now).save(readIds);
    }

    public static HashSet<String> getReadNewsIds() {
        // The 7 passed to list matches the seven day buckets that markNewsRead writes.
        List<CacheObject> cacheObjects = DbCache.group("news").key("read_news_ids").includeSubKeys(true).list(7);
        HashSet<String> result = new HashSet<>();
        // A null listing leaves the result empty, so callers get an empty set rather than null.
        if (cacheObjects != null) {
            int len = cacheObjects.size();
            for (int i = 0; i < len; i++) {
                // Each bucket holds its own HashSet, and merging them into one set drops ids that
                // were marked on more than one day.
                HashSet<String> ids = cacheObjects.get(i).parseTo(new TypeToken<HashSet<String>>() {
                });
                result.addAll(ids);
            }
        }
        return result;
    }

    public static ArrayList<SBNewItem> getSBNewList(String url) {
        return DbCache.group("news").key("list" + url).version(1).readType(new TypeToken<ArrayList<SBNewItem>>() {
        });
    }

    public static ArrayList<SBGGYBItem> getSBGGYBList(String url) {
        return DbCache.group("news").key("list" + url).version(1).readType(new TypeToken<ArrayList<SBGGYBItem>>() {
        });
    }

    public static void saveSBNewList(String url, ArrayList<SBNewItem> newsList) {
        DbCache.group("news").key("list" + url).version(1).save(newsList);
    }

    public static void saveSBGGYBList(String url, ArrayList<SBGGYBItem> newsList) {
        DbCache.group("news").key("list" + url).version(1).save(newsList);
    }

    /**
     * Uses the same bare-url key, version and seven-day expiry as saveNewsContent, so the two
     * writers share entries for equal urls.
     */
    public static void saveSBZhiBoNews(String url, SBZhiBoNews news) {
        DbCache.group("news").key(url).version(1).expireTime(604800000L).save(news);
    }
}
