package com.elveza.android.berlin.emse;

import android.os.Build;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.Md5Util;
import com.elveza.android.util.device.DeviceIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The security environment check (switched on by the remote config): a report of the device
 * (model, system, emulator, root) and a token made from it.
 */
public final class EmSEManager {

    private static final EmSEManager INSTANCE = new EmSEManager();
    private volatile boolean enabled;

    private EmSEManager() {
    }

    public static EmSEManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The report, or "" while the check is off. */
    public String getContent() {
        if (!enabled) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL).put("brand", Build.BRAND).put("os", Build.VERSION.RELEASE)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("emulator", DeviceInfoUtil.isSimulator(AppContext.getContext()))
                    .put("rooted", isRooted());
        } catch (JSONException e) {
            // values are plain
        }
        return json.toString();
    }

    public String getToken() {
        return Md5Util.getMd5(DeviceIdProvider.getId() + "|" + Build.FINGERPRINT);
    }

    static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
