/*
 * Passes security environment queries to the EmSEManager singleton. getSecurityEnvContent returns
 * the same as getContent, and getGToken returns the manager's token.
 */
package com.elveza.android.berlin.impl;

import com.elveza.android.berlin.emse.EmSEManager;
import com.elveza.plugin.factory.SecurityEnvService;

/**
 * The security environment service, from the app's environment check.
 */
public class SecurityEnvServiceImpl implements SecurityEnvService {

    @Override
    public String getContent() {
        return EmSEManager.getInstance().getContent();
    }

    @Override
    public String getSecurityEnvContent() {
        return getContent();
    }

    @Override
    public String getGToken() {
        return EmSEManager.getInstance().getToken();
    }
}
