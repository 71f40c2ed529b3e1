/*
 * Declares the forum-module configuration items: API and service base addresses, H5 page addresses
 * for topics, reports and post appeals, a promotional share text, and feature switches and integer
 * mode codes. Each item sets a display name and a default value in define(), and most also set a
 * test value. createShareUrl is the only helper: it reads the current shareUrl value and joins an
 * article path onto it.
 */
package com.elveza.config;

import android.text.TextUtils;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 股吧基础配置
 */
@ConfigDomain("股吧配置")
public class GubaConfig {

    private static final String TOPIC_H5_BASE_URL = "https://mgubatopic.quotes.example";

    /**
     * Returns the share base with path appended, adding a slash only when the base lacks a
     * trailing one. For example, base "a/article" with path "42" gives "a/article/42", and base
     * "a/article/" gives the same result. A null or empty base is returned unchanged and path is
     * dropped.
     */
    public static String createShareUrl(String path) {
        String t = shareUrl.get();
        if (!TextUtils.isEmpty(t)) {
            if (t.length() > 0 && t.charAt(t.length() - 1) != '/') {
                t = t + "/";
            }
            t = t + path;
        }
        return t;
    }

    public static ConfigurableItem<String> baseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "股吧配置基地址";
            // Both values are stored as host plus version path with no scheme, unlike most
            // addresses in this class.
            defaultConfig = "gubaapi.quotes.example/v3";
            testConfig = "gubatestapi.quotes.example/v3";
        }
    };

    public static ConfigurableItem<String> dynamicUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "问答首页动态页面接口地址";
            defaultConfig = "https://emdcnewsapp.quotes.example/infoService";
            // The test value is a bare IP address and port rather than a host name.
            testConfig = "http://203.0.113.10:8029/infoService";
        }
    };

    public static ConfigurableItem<String> shareUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "股吧正文分享地址";
            defaultConfig = "http://m.guba.quotes.example/article/";
            testConfig = "http://mcs.guba.quotes.example/article/";
        }
    };

    public static ConfigurableItem<String> gubaInfoShareText = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "股吧app宣传链接";
            // The full share message with its link embedded; no test value is set.
            defaultConfig = "我加入了股吧，中国人气最旺的股票主题社区，一起交流炒股技巧，成为投资高手，立即加入我们~请戳 http://acttg.quotes.example/pub/app_app_wbfxy_gbfx_01_01_01_1";
        }
    };

    public static ConfigurableItem<String> ocrUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "ocr上传图片地址";
            defaultConfig = "https://emocr.quotes.example/api/Stock/StockPick/";
            testConfig = "http://10.10.81.176:8000/api/Stock/StockPick/";
        }
    };

    public static ConfigurableItem<Boolean> isOcrOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "ocr识别是否启用";
            defaultConfig = false;
            // Off by default but on in test, the reverse of isStockPostBlogOn and isStockPostOn
            // below.
            testConfig = true;
        }
    };

    public static ConfigurableItem<String> topicDetailsUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "话题详情页H5地址";
            defaultConfig = "https://mgubatopic.quotes.example/#/topic/";
            testConfig = "http://gubawebcs.quotes.example/topic/dist/#/topic/";
        }
    };

    public static ConfigurableItem<String> relativeTopicListsUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "相关话题列表页H5地址";
            defaultConfig = "https://mgubatopic.quotes.example/#/topic_related/";
            testConfig = "http://gubawebcs.quotes.example/topic/dist/#/topic_related/";
        }
    };

    public static ConfigurableItem<String> reportH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "举报页H5地址";
            defaultConfig = "http://help.quotes.example/report/report_h5/page/report.html";
            testConfig = "http://test.yscmgr.quotes.example/reportCenter/h5/report_h5/page/report.html";
        }
    };

    public static ConfigurableItem<String> postGoneUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "申诉(帖子不见了URL地址)";
            defaultConfig = "http://help.quotes.example/report/find_mypost_h5/findpost.html";
            testConfig = "http://igubacs.quotes.example/page/app_h5/find_mypost_h5/findpost.html";
        }
    };

    public static ConfigurableItem<String> askDMH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "问董秘列表H5地址";
            defaultConfig = "https://emwap.quotes.example/Secretary";
            testConfig = "http://203.0.113.11:9013/Secretary/home/index";
        }
    };

    public static ConfigurableItem<Integer> isBindPhoneTipType = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "发帖绑定手机提示(0为关, 1为跳过版本, 2为取消版本, 3为后置版本)";
            // An integer mode code whose meanings the name lists: 0 off, 1 skip version, 2 cancel
            // version, 3 postpone version. The default is 1 and no test value is set.
            defaultConfig = 1;
        }
    };

    public static ConfigurableItem<Integer> QARealNameOptType = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "非实名用户问答开关，0为关，1为跳过版本，2为取消版本，3为后置版本";
            // Uses the same 0 to 3 code set as isBindPhoneTipType, but defaults to 0, which the
            // name marks as off.
            defaultConfig = 0;
        }
    };

    public static ConfigurableItem<Boolean> isStockPostBlogOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "是否启用个股下发博客功能";
            defaultConfig = true;
            testConfig = false;
        }
    };

    public static ConfigurableItem<Boolean> isStockPostOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "是否启用个股下发帖总开关，true为新，false为老";
            // Per its name, true selects the new stock posting flow and false the old one; it
            // defaults to true and is false in test.
            defaultConfig = true;
            testConfig = false;
        }
    };
}
