package com.elveza.passport.model;

/**
 * One passport address: its key, the configured base and path, and the path and server zones
 * that the passport config service gives for it.
 */
public class UrlItemConfig {

    private String key;
    private String baseUrl;
    private String defaultPath;
    private String path;
    private String domainKey;
    private boolean realTime;
    private DomainZone[] availableZones;

    public UrlItemConfig(String key, String baseUrl, String defaultPath) {
        this.key = key;
        this.baseUrl = baseUrl;
        this.defaultPath = defaultPath;
        this.path = defaultPath;
    }

    public String getKey() {
        return key;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Sets the base address (the domain with its scheme). */
    public void setDomain(String domain) {
        this.baseUrl = domain;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public DomainZone[] getAvailableZones() {
        return availableZones;
    }

    public void setAvailableZones(DomainZone[] availableZones) {
        this.availableZones = availableZones;
    }
}
