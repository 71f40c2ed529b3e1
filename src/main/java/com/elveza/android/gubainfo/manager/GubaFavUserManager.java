/*
 * Asks /discover/favusers for a random set of COUNT users and passes them to a handler in a
 * Bundle, as the message obj. Each send makes one request, and the answer is parsed, checked and
 * copied before the message goes out.
 */
package com.elveza.android.gubainfo.manager;

import android.os.Bundle;
import android.os.Handler;

import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.resp.RespUserDataList;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.ArrayList;

/**
 * Another set of users that the user may like to follow ("换一换"): the handler's bundle holds
 * "isSuccess" and the users ("UserData").
 */
public class GubaFavUserManager {

    /**
     * The number of users asked for in each request, sent as ps.
     */
    private static final int COUNT = 3;

    public static GubaFavUserManager getInatance() {
        return new GubaFavUserManager();
    }

    public void send(final Handler handler) {
        GubaRequestManager.getInstance().write("/discover/favusers", GubaRequestManager.writeParams("ps", COUNT, "random", 1),
                new GubaRequestManager.ResultListener() {
                    @Override
                    public void onResult(String body) {
                        // A null body skips parsing, leaving data null and isSuccess false.
                        BaseDTO data = body == null ? null : RespUserDataList.getRespData(body);
                        Bundle bundle = new Bundle();
                        // Success needs code "1" and a non-null list. Otherwise the bundle holds
                        // only isSuccess false and has no UserData key.
                        boolean ok = data != null && "1".equals(data.code) && data.gubaUserDataList != null;
                        bundle.putBoolean("isSuccess", ok);
                        if (ok) {
                            // The users are copied into an ArrayList, which is Serializable, so
                            // putSerializable can take them.
                            bundle.putSerializable("UserData", new ArrayList<>(data.gubaUserDataList));
                        }
                        handler.sendMessage(handler.obtainMessage(0, bundle));
                    }
                });
    }
}
