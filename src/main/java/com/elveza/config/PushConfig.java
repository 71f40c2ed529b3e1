/*
 * Holds the push settings. HostPort is the value type for the server item; it compares and hashes
 * by content, so two equal host and port pairs match. The remaining ConfigurableItem fields hold
 * the channel switch and two endpoint addresses. The PORTFOLIO_PUSH_COUNT field is a plain mutable
 * static int, not a ConfigurableItem.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

import java.io.Serializable;

/**
 * 推送配置：推送服务器地址、推送通道与推送相关接口。
 */
@ConfigDomain("推送配置")
public class PushConfig {

    /** How many portfolio rows get pushed quotes (set from the server list's [config]). */
    public static int PORTFOLIO_PUSH_COUNT = 30;

    /** A push server: host and port. */
    public static class HostPort implements Serializable {
        /**
         * Both fields are final, so the equals and hashCode results never change over an
         * instance's lifetime.
         */
        public final String host;
        public final int port;

        /**
         * Neither value is checked: a null host is allowed, and equals and hashCode handle that
         * case explicitly.
         */
        public HostPort(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so equals(null) returns false without a cast.
            if (!(o instanceof HostPort)) {
                return false;
            }
            HostPort other = (HostPort) o;
            // Ports are compared first; hosts match when both are null or when they are equal
            // strings. HostPort(null, 80) equals another HostPort(null, 80) but not HostPort("a",
            // 80).
            return port == other.port && (host == null ? other.host == null : host.equals(other.host));
        }

        @Override
        public int hashCode() {
            // Equal instances give the same hash, as equals requires. For example, a null host
            // with port 1880 hashes to 0 * 31 + 1880 = 1880.
            return (host == null ? 0 : host.hashCode()) * 31 + port;
        }
    }

    /**
     * The default is a single HostPort built when define() runs; a replacement value must be a
     * HostPort, not a string.
     */
    public static ConfigurableItem<HostPort> hostAndPort = new ConfigurableItem<HostPort>() {
        @Override
        protected void define() {
            name = "推送服务器";
            defaultConfig = new HostPort("push.quotes.example", 1880);
        }
    };

    /**
     * Defaults to false, so this push channel stays off unless the value is overridden.
     */
    public static ConfigurableItem<Boolean> isMiPush = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "小米推送开关";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<String> serviceMessagePoint = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "服务消息接口";
            defaultConfig = "https://msgapi.quotes.example/api/servicemessage";
        }
    };

    /**
     * The default ends in a slash, unlike the service message endpoint above.
     */
    public static ConfigurableItem<String> pushSettingsServer = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "推送设置接口";
            defaultConfig = "https://mscstorage.quotes.example/";
        }
    };
}
