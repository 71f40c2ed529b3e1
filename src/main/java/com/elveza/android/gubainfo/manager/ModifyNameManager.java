/*
 * Posts a nickname change through BaseWriteManager and, through its putResult hook, updates the
 * signed-in account once the server reports success.
 */
package com.elveza.android.gubainfo.manager;

import android.os.Bundle;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Map;

/** Sets the user's forum nickname; on success the account takes the new name. */
public class ModifyNameManager extends BaseWriteManager {

    private final String nickName;

    private ModifyNameManager(String nickName) {
        this.nickName = nickName;
    }

    public static ModifyNameManager getInstance(String nickName) {
        return new ModifyNameManager(nickName);
    }

    @Override
    protected String path() {
        return "/user/nickname";
    }

    @Override
    protected Map<String, Object> params() {
        return GubaRequestManager.writeParams("nickname", nickName);
    }

    @Override
    protected void putResult(Bundle bundle, WriteRespData resp) {
        // putResult runs before the handler gets its message, so the handler already sees the new
        // name; on a failure or no answer the account keeps its old name.
        if (resp != null && resp.isSuccess()) {
            AccountManager.currentUser.setNickName(nickName);
        }
    }
}
