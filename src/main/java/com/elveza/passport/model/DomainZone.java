package com.elveza.passport.model;

/**
 * One server zone of a passport domain: its host, protocol (1 https, else http), priority and
 * status (1 available). A zone the app failed with is marked locally used and skipped.
 */
public class DomainZone {

    private String key;
    private String domainName;
    private int protocol;
    private double priority;
    private int status;
    private String name;
    private String vCodeName;
    private boolean localUsed;

    public DomainZone(String key, String domainName, int protocol, double priority, int status) {
        this.key = key;
        this.domainName = domainName;
        this.protocol = protocol;
        this.priority = priority;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getBaseUrl() {
        return (protocol == 1 ? "https://" : "http://") + domainName;
    }

    public double getPriority() {
        return priority;
    }

    public boolean isAvailable() {
        return status == 1;
    }

    /** Whether the URL is served by this zone's host. */
    public boolean matchesUrl(String url) {
        return url != null && domainName != null && !domainName.isEmpty() && url.contains(domainName);
    }

    public boolean isLocalUsed() {
        return localUsed;
    }

    public void setLocalUsed(boolean localUsed) {
        this.localUsed = localUsed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVCodeName() {
        return vCodeName;
    }

    public void setVCodeName(String vCodeName) {
        this.vCodeName = vCodeName;
    }
}
