/*
 * Bundles a config version, a lifetime and the list of DomainItemConfig entries into one mutable
 * holder; the constructor sets each part, and each has a setter to replace it.
 */
package com.elveza.favor;

import java.util.ArrayList;
import java.util.List;

/** The self-stock addresses in force, the config's version and how long it lives (ms). */
public class DomainConfigData {

    private String version;
    private long ttl;
    private ArrayList<DomainItemConfig> items;

    public DomainConfigData(String version, long ttl, ArrayList<DomainItemConfig> items) {
        this.version = version;
        this.ttl = ttl;
        this.items = items;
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
     * Returns the stored list itself, so changes through it alter this config; setItems accepts
     * only an ArrayList.
     */
    public List<DomainItemConfig> getItems() {
        return items;
    }

    public void setItems(ArrayList<DomainItemConfig> items) {
        this.items = items;
    }
}
