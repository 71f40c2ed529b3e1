/*
 * Builds the JSON body for the market ad request that HomeRequests.postMarketAd sends. Client and
 * device fields are filled when the object is constructed, and page and account details come from
 * a fluent Args builder. cacheKey derives a '|'-joined key from those Args and keeps it after the
 * first computation, so a response can be stored per user, fund login state and line.
 */
package com.elveza.sdk.home.bean.old;

import android.text.TextUtils;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.ADConfig;

import java.util.UUID;

public class MarketAdRequest {

    public static final String PAGE_HOME_AD = "app_homepage";

    public static final String PAGE_SPLASH_AD = "app_startup";

    public static final String PAGE_NEWS_DETAIL_AD = "app_news";

    public static final String PAGE_QA_HOME_AD = "app_qa";

    public static final int CATEGORY_CACHE_ONLY = 1;

    public static final int CATEGORY_USE_CACHE = 0;

    public static final int CATEGORY_NO_CACHE = 2;

    public static final String DES_KEY = "xxxxxxxx";

    /**
     * Read once when the class is initialized, so later config changes are not seen here.
     */
    public static final String AD_CACHE_KEY = ADConfig.adCacheKey.get();

    String reserve;
    String method = "marketad";
    /**
     * Field initializers run per instance, so each request gets a fresh random code and timestamp,
     * and reusing an instance resends the same ones.
     */
    String randomCode = UUID.randomUUID().toString(); // UUID
    long timestamp = System.currentTimeMillis();
    String client = "android";
    String clientType = DeviceInfo.getBrandCode();
    String clientVersion = DeviceInfo.getVersionName();
    String deviceId = DeviceIds.getDeviceId(AppContext.getContext());

    Args args;
    /**
     * Marked transient, so serializers that honor the modifier leave it out of the request body.
     */
    transient String cacheKey = "";

    public MarketAdRequest args(Args args) {
        this.args = args;
        return this;
    }

    public String cacheKey() {
        // Computed only once: args(...) does not clear it, so replacing Args after the first call
        // keeps the old key, and with no Args the initial value is returned.
        if (args != null && TextUtils.isEmpty(cacheKey)) {
            cacheKey = generalCacheKey(args.getUid(),
                    args.getFundId(),
                    String.valueOf(args.isFundLogin()),
                    args.getHkFundId(),
                    String.valueOf(args.isHkFundLogin()),
                    String.valueOf(args.getLine()));
        }
        return cacheKey;
    }

    // Joins the parts with '|', null parts count as empty
    public static final String generalCacheKey(String... keys) {
        String key = "";
        // For example, ("u1", null, "false") gives "u1||false". While the key is still empty no
        // '|' is added, so leading empty parts vanish and (null, "a") gives "a".
        for (String key1 : keys) {
            key1 = (key1 == null) ? "" : key1;
            key = TextUtils.isEmpty(key) ? key1 : key + "|" + key1;
        }
        return key;
    }

    public static class Args {
        String pageId;
        /**
         * Taken from config when Args is built.
         */
        int line = ADConfig.line.get();
        String uid;
        String fundId;
        boolean fundLogin;
        String hkFundId;
        boolean hkFundLogin;
        boolean isLogin;

        public Args hsFundId(String fundid) {
            this.fundId = fundid;
            return this;
        }

        public Args hsLogin(boolean isLogin) {
            this.fundLogin = isLogin;
            return this;
        }

        public Args hkLogin(boolean isLogin) {
            this.hkFundLogin = isLogin;
            return this;
        }

        public Args hkFundId(String fundId) {
            this.hkFundId = fundId;
            return this;
        }

        public Args uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Args pageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Args login(boolean isLogin) {
            this.isLogin = isLogin;
            return this;
        }

        public boolean isFundLogin() {
            return fundLogin;
        }

        public boolean isHkFundLogin() {
            return hkFundLogin;
        }

        public String getFundId() {
            return fundId;
        }

        public String getHkFundId() {
            return hkFundId;
        }

        public String getUid() {
            return uid;
        }

        public int getLine() {
            return line;
        }

    }

}
