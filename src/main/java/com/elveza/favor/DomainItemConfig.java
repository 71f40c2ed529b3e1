/*
 * Pairs an address key, fixed at construction, with a standard domain, a useDefault flag and a
 * list of DomainCandidate entries, each of which may be changed afterwards through its setter.
 */
package com.elveza.favor;

import java.util.List;

/** A self-stock address: its key, standard domain and candidate domains. */
public class DomainItemConfig {

    private String key;
    private String domain;
    /**
     * False until setUseDefault is called.
     */
    private boolean useDefault;
    /**
     * Null until setCandidates is called, so callers of getCandidates must allow for null; the
     * list is stored as given.
     */
    private List<DomainCandidate> candidates;

    public DomainItemConfig(String key, String domain) {
        this.key = key;
        this.domain = domain;
    }

    public String getKey() {
        return key;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    public List<DomainCandidate> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<DomainCandidate> candidates) {
        this.candidates = candidates;
    }
}
