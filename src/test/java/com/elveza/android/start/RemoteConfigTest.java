/*
 * Checks that the config fetched from the stub server, which StartTestSupport starts and points
 * the app at before each test, reaches the managers that read it. It also checks that
 * GlobalConfigManager.apply sets server defaults without overriding a value the user kept. A third
 * test shows that a key-value config with only texts still updates the rights text.
 */
package com.elveza.android.start;

import com.elveza.config.AllAppConfig;
import com.elveza.config.LocalPermissionTestModeConfig;
import com.elveza.config.QAConfig;
import com.elveza.home.config.ConfigCenter;
import com.elveza.home.config.GlobalConfigManager;
import com.elveza.home.config.MeConfigManager;
import com.elveza.home.config.RemoteConfigManager;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RemoteConfigTest extends StartTestSupport {

    @Test
    public void theFetchedConfigReachesTheManagersThatReadIt() throws Exception {
        // Slot 0 records that onConfigLoaded ran and slot 1 its result; an array because the
        // anonymous listener can only write through a captured final reference.
        final boolean[] loaded = new boolean[2];
        ConfigCenter center = ConfigCenter.getInstance();
        // Starting from false means the true read at the end can only come from this load.
        QAConfig.isContainReward.update(false);
        // loading first: the listener then hears this load, not the last one's result
        center.load();
        center.addConfigListener(new ConfigCenter.ConfigListener() {
            public void onRequestStart() {
            }

            public void onLocalConfigLoaded(boolean result) {
            }

            public void onCacheConfigLoaded(boolean result) {
            }

            public void onConfigChanged(boolean result) {
            }

            public void onImageConfigUpdated(boolean result) {
            }

            public void onConfigApplied() {
                // RemoteConfigManager is refreshed when the config is applied, so its getters read
                // the new values rather than earlier ones.
                RemoteConfigManager.getInstance().refresh();
            }

            public void onConfigLoaded(boolean result) {
                loaded[0] = true;
                loaded[1] = result;
            }
        });
        // await idles the main looper in 20 ms steps with 10 ms sleeps, for up to 250 rounds,
        // returning false if the load never finishes.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded[0];
            }
        }));
        assertTrue(loaded[1]);
        // The fetched text is stored as commonConfig, and it holds the em_all_rights_reserved key
        // that the rights text is read from.
        assertTrue(AllAppConfig.commonConfig.get().contains("em_all_rights_reserved"));
        RemoteConfigManager remote = RemoteConfigManager.getInstance();
        assertEquals("Copyright © 示例财经 行情数据来自本机模拟服务", remote.getRightsReserved());
        assertEquals(3, remote.getStartupShowMaxTimes());
        assertEquals(2000, remote.getQaConfigData().getAnswerWordsMax());
        assertTrue(QAConfig.isContainReward.get());
        assertEquals(2, MeConfigManager.getInstance().getSystemSettings().size());
    }

    @Test
    public void aServerDefaultChangesAnItemUnlessTheUserSetIt() {
        GlobalConfigManager global = GlobalConfigManager.getInstance();
        assertFalse(LocalPermissionTestModeConfig.isLocalTestModeOn.get());

        // apply returns 1 for two keys: only the known item is applied, while "no such item" is
        // skipped.
        assertEquals(1, global.apply("{\"本地权限测试模式\": true, \"no such item\": 1}"));
        assertTrue(LocalPermissionTestModeConfig.isLocalTestModeOn.get());

        // set on the config page and kept: a later server default no longer reaches it
        LocalPermissionTestModeConfig.isLocalTestModeOn.updateCurrentConfig(false, true);
        global.apply("{\"本地权限测试模式\": true}");
        // The value the user kept stays false even though the server default was set again.
        assertFalse(LocalPermissionTestModeConfig.isLocalTestModeOn.get());
        // The server default is still stored as true, separately from the user value.
        assertTrue(LocalPermissionTestModeConfig.isLocalTestModeOn.getDefaultConfig());

        // Removes the user value set above, so the item is left without it.
        LocalPermissionTestModeConfig.isLocalTestModeOn.clearCurrentConfig();
    }

    @Test
    public void aKeyValueConfigWithoutUrlsStillAppliesItsTexts() {
        // The served text is saved so the finally block can put it back whether or not the
        // assertion passes.
        String served = AllAppConfig.commonConfig.get();
        // The replacement holds only keyValueConfig.CommonText, with no URL entries.
        AllAppConfig.commonConfig.update("{\"keyValueConfig\": {\"CommonText\": "
                + "[{\"Key\": \"em_all_rights_reserved\", \"Value\": \"版权所有 示例财经\"}]}}");
        try {
            // No refresh is called here, so getRightsReserved reflects commonConfig as it is when
            // the call is made.
            assertEquals("版权所有 示例财经", RemoteConfigManager.getInstance().getRightsReserved());
        } finally {
            AllAppConfig.commonConfig.update(served);
        }
    }
}
