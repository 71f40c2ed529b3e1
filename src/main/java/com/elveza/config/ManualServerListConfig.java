/*
 * Holds the hand-set quote servers as four array-valued ConfigurableItem fields, one for each
 * server group. ManualServerInfo is the element type shared by all four. Each item's define()
 * gives it a name and a zero-length default array.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

import java.io.Serializable;

/**
 * 手动配置的行情服务器: servers the tester sets by hand for each server group on the test page,
 * used instead of the list's; none by default.
 */
@ConfigDomain("手动服务器配置")
public class ManualServerListConfig {

    /** A server set by hand: its name, host and port. */
    public static class ManualServerInfo implements Serializable {
        /**
         * All three fields are final and public, so an instance cannot change after construction.
         */
        public final String name;
        public final String host;
        public final int port;

        /**
         * Nothing is checked here: a null host, an empty name or an out-of-range port is stored as
         * given.
         */
        public ManualServerInfo(String name, String host, int port) {
            this.name = name;
            this.host = host;
            this.port = port;
        }
    }

    /**
     * The default is an empty array rather than null, so code that loops over it sees no servers
     * and needs no null check.
     */
    public static ConfigurableItem<ManualServerInfo[]> manualLinuxServerList = new ConfigurableItem<ManualServerInfo[]>() {
        @Override
        protected void define() {
            name = "手动沪深服务器";
            defaultConfig = new ManualServerInfo[0];
        }
    };

    /**
     * Each group has its own item and its own fresh empty array, so setting one group leaves the
     * others empty.
     */
    public static ConfigurableItem<ManualServerInfo[]> manualLinuxSuperL2ServerList = new ConfigurableItem<ManualServerInfo[]>() {
        @Override
        protected void define() {
            name = "手动沪深超级L2服务器";
            defaultConfig = new ManualServerInfo[0];
        }
    };

    public static ConfigurableItem<ManualServerInfo[]> manualWindowsServerList = new ConfigurableItem<ManualServerInfo[]>() {
        @Override
        protected void define() {
            name = "手动外盘服务器";
            defaultConfig = new ManualServerInfo[0];
        }
    };

    public static ConfigurableItem<ManualServerInfo[]> manualHistoryServerList = new ConfigurableItem<ManualServerInfo[]>() {
        @Override
        protected void define() {
            name = "手动历史服务器";
            defaultConfig = new ManualServerInfo[0];
        }
    };
}
