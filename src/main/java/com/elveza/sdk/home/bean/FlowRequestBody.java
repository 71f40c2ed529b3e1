/*
 * Callers set the request's fields one by one and put one of the nested argument objects into
 * args. The class has setters and no getters, so nothing in it reads the values back; they only
 * leave through whatever serializes the body. Each nested argument keeps its fields private with
 * no getters as well.
 */
package com.elveza.sdk.home.bean;

import java.util.List;

/** The JSON body of a flow request: the method, its arguments and the client's details. */
public class FlowRequestBody {

    private String method;
    private Object args;
    private String clientVersion;
    /**
     * timestamp stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private String randomCode;
    private String reserve;

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * args accepts any object; FetchRecommendArg, DeleteRecommendArg, ConceptIndustryArg and
     * ReportPortraitArg are the shapes defined here for it.
     */
    public void setArgs(Object args) {
        this.args = args;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * Unlike the other arguments, this one is built through its constructor rather than a make
     * method; page and pageParam are stored exactly as passed.
     */
    public static class FetchRecommendArg {
        private String deviceId;
        private int page;
        private String pageParam;

        public FetchRecommendArg(String deviceId, int page, String pageParam) {
            this.deviceId = deviceId;
            this.page = page;
            this.pageParam = pageParam;
        }
    }

    public static class DeleteRecommendArg {
        private String deviceId;
        private String id;
        private String type;

        /**
         * A null item still yields an argument with deviceId set, and with id and type left null.
         */
        public static DeleteRecommendArg make(String deviceId, BaseFlowItem item) {
            DeleteRecommendArg arg = new DeleteRecommendArg();
            arg.deviceId = deviceId;
            if (item != null) {
                arg.id = item.getId();
                arg.type = item.getType();
            }
            return arg;
        }
    }

    public static class ConceptIndustryArg {
        private String code;

        public static ConceptIndustryArg make(String code) {
            ConceptIndustryArg arg = new ConceptIndustryArg();
            arg.code = code;
            return arg;
        }
    }

    public static class ReportPortraitArg {
        private String deviceId;
        private List<String> labels;

        /**
         * Keeps the caller's list itself, not a copy, so later changes to that list show up in the
         * argument.
         */
        public static ReportPortraitArg make(String deviceId, List<String> labels) {
            ReportPortraitArg arg = new ReportPortraitArg();
            arg.deviceId = deviceId;
            arg.labels = labels;
            return arg;
        }
    }
}
