package com.elveza.home.config;

/**
 * Fetches the function icons of the home page (part of the home page config).
 */
public final class FunctionConfigManager {

    private static final FunctionConfigManager INSTANCE = new FunctionConfigManager();

    private FunctionConfigManager() {
    }

    public static FunctionConfigManager getInstance() {
        return INSTANCE;
    }

    public void sendRequest() {
        HomeConfigManager.getInstance().requestConfig();
    }
}
