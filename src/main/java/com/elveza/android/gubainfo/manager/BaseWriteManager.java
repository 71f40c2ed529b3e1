package com.elveza.android.gubainfo.manager;

import android.os.Bundle;
import android.os.Handler;

import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/**
 * A write to the forum (reply, vote, report, black list, nickname, follow): {@link #send} posts it
 * and hands the handler a message whose obj is a Bundle with "isSuccess" (rc 1) and the answer
 * ("WriteRespData", null when none came), plus what the write adds ({@link #putResult}).
 */
public abstract class BaseWriteManager {

    /** The forum's path of the write. */
    protected abstract String path();

    /** The write's fields. */
    protected abstract Map<String, Object> params();

    /** Adds what the answer made to the bundle. */
    protected void putResult(Bundle bundle, WriteRespData resp) {
    }

    public void send(final Handler handler) {
        GubaRequestManager.getInstance().write(path(), params(), new GubaRequestManager.ResultListener() {
            @Override
            public void onResult(String body) {
                WriteRespData resp = body == null ? null : WriteRespData.parseData(body);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", resp != null && resp.isSuccess());
                bundle.putSerializable("WriteRespData", resp);
                putResult(bundle, resp);
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, bundle));
                }
            }
        });
    }
}
