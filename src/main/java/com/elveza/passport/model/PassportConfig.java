/*
 * Holds one passport config: its version string, its time to live in milliseconds and its list of
 * address items, all set by the constructor and each replaceable through a setter.
 */
package com.elveza.passport.model;

import java.util.ArrayList;
import java.util.List;

/** The passport addresses in force, the config's version and how long it lives (ms). */
public class PassportConfig {

    private String version;
    private long ttl;
    private ArrayList<UrlItemConfig> urlItems;

    public PassportConfig(String version, long ttl, ArrayList<UrlItemConfig> urlItems) {
        this.version = version;
        this.ttl = ttl;
        this.urlItems = urlItems;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this config; it is null
     * when the constructor or setUrlItems was given null.
     */
    public List<UrlItemConfig> getUrlItems() {
        return urlItems;
    }

    public void setUrlItems(ArrayList<UrlItemConfig> urlItems) {
        this.urlItems = urlItems;
    }
}
