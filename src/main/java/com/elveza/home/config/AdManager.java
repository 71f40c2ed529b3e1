package com.elveza.home.config;

/**
 * The start-screen ad's showing record under the name the splash screen uses; see
 * {@link AdConfigManager}.
 */
public final class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void saveLastShowTime(long time) {
        AdConfigManager.getInstance().saveLastShowTime(time);
    }
}
