package com.elveza.service.bean;

/**
 * The request envelope of the theme news service: the method, the client's name, version and
 * flavour, a random code, the time (ms) and the method's arguments.
 */
public class InvestNewsReq {

    private String method;
    private String client;
    private String clientVersion;
    private String clientType;
    private String randomCode;
    private long timestamp;
    private Args args;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setArgs(Args args) {
        this.args = args;
    }

    /** The arguments of a news request: the theme's code and the page asked for. */
    public static class Args {
        private String categoryCode;
        private int pageIndex;
        private int pageSize;

        public Args(String categoryCode, int pageIndex, int pageSize) {
            this.categoryCode = categoryCode;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }
    }
}
