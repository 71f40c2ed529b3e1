package com.elveza.favor;

/** A candidate domain of a self-stock address, with its priority; one that failed is not used. */
public class DomainCandidate {

    private String key;
    private String domain;
    private double priority;
    private boolean localNotUse;

    public DomainCandidate(String key, String domain) {
        this.key = key;
        this.domain = domain;
    }

    public String getKey() {
        return key;
    }

    public String getDomain() {
        return domain;
    }

    public double getPriority() {
        return priority;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public boolean isLocalNotUse() {
        return localNotUse;
    }

    public void setLocalNotUse(boolean localNotUse) {
        this.localNotUse = localNotUse;
    }

    /** Whether the address (a domain or URL) is this candidate's domain. */
    public boolean matches(String address) {
        return address != null && domain != null && !domain.isEmpty() && address.contains(domain);
    }
}
