package com.elveza.plugin.factory;

/**
 * The device's security environment as the web pages ask for it.
 */
public interface SecurityEnvService {

    /** The environment report (JSON), "" while the check is off. */
    String getContent();

    String getSecurityEnvContent();

    /** A token naming this device's environment. */
    String getGToken();
}
