package com.elveza.android.berlin.impl;

import com.elveza.account.AccountManager;
import com.elveza.account.profile.ProfileKey;
import com.elveza.android.util.Md5Util;
import com.elveza.android.util.device.DeviceIdProvider;

/**
 * The key that profile requests are signed with: made from the signed-in user and the device.
 */
public class ProfileKeyImpl implements ProfileKey {

    @Override
    public String getValue() {
        return Md5Util.getMd5(AccountManager.currentUser.getUID() + "|" + DeviceIdProvider.getId());
    }
}
