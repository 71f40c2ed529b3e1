/*
 * Builds the common envelope for an advertising service call: the payload object plus fixed and
 * per-device metadata, all captured once at construction. Each instance gets a fresh random code
 * and timestamp. It reads the client type, version name and device id from app-wide helpers, so
 * the application context must already be set up. Callers create it through the make factories and
 * may change the method afterwards. The cache key travels alongside but is left out of
 * serialization.
 */
package com.elveza.android.advertisement.bean.net;

import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;

import java.io.Serializable;
import java.util.UUID;

public class ADRequest implements Serializable {

    private static final String PACK_CJTT = "com.elveza.android.tokyo";
    private static final String PACK_DFCFT = "com.elveza.android.berlin";
    private static final String PACK_GUBA = "com.elveza.android.gubaproj";
    private static final String PACK_DFCFW_HK = "com.elveza.android.hongkong";
    /**
     * The only non-final field; it starts as "qgqm" and can be replaced through setMethod.
     */
    public String method;//接口方法
    public final Object args;//参数
    public final String appKey;//应用标识
    public final String randomCode;//随机码
    public final long timestamp;//时间戳
    public final String client;//客户端系统标识
    public final String clientType;//应用类型
    public final String clientVersion;//应用的版本号
    public final String deviceId;//设备唯一标识
    public final String reserve;//保留字段
    /**
     * Being transient, it is not written when the request is serialized; it is only read back
     * through getCacheKey.
     */
    private final transient String cacheKey;


    private ADRequest(Object args, String cacheKey) {
        this.args = args;
        this.method = "qgqm";
        this.appKey = "cfw";
        this.randomCode = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
        this.client = "android";
        this.clientType = getAppType();
        this.clientVersion = DeviceInfo.getVersionName();
        this.deviceId = PhoneInfoHelper.getDeviceId(AppContext.getInstance());
        this.reserve = "";
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public static ADRequest make(Object data, String cacheKey) {
        return new ADRequest(data, cacheKey);
    }

    public static ADRequest make(CacheKeyProvider cacheKeyProvider) {
        // The provider doubles as the payload, and its own key becomes the cache key.
        return new ADRequest(cacheKeyProvider, cacheKeyProvider.getCacheKey());
    }


    // app标识，由包名决定
    private static String getAppType() {
        // Any package name not matched below falls back to "cfw", the same value given for
        // PACK_DFCFT.
        String packName = AppContext.getInstance().getPackageName();
        if (packName.equals(PACK_DFCFT))
            return "cfw";
        else if (packName.equals(PACK_GUBA))
            return "gb";
        else if (packName.equals(PACK_CJTT))
            return "cjtt";
        else if (packName.equals("dfcfw"))
            return "dfcfw";
        return "cfw";
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
