/*
 * The reply holds an rc status, a message and a Data page. The page's Item entries carry each
 * message's id, title, content, link, click action and send time.
 */
package com.elveza.sdk.home.bean.old;

import java.util.List;

/** A page of service messages: the messages, the total count and the token of the next page. */
public class ServiceMessageReply {

    private int rc;
    private String me;
    private Data data;

    /**
     * rc must be exactly 1; a reply without rc leaves it at 0, so isOk is false.
     */
    public boolean isOk() {
        return rc == 1;
    }

    public String getMe() {
        return me;
    }

    /**
     * Null when the reply has no data, so check it before reading msgList, totalNumber or
     * nextToken.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Item> msgList;
        private int totalNumber;
        private String nextToken;

        /**
         * May be null when the page carries no list, even if isOk is true.
         */
        public List<Item> getMsgList() {
            return msgList;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public String getNextToken() {
            return nextToken;
        }
    }

    public static class Item {
        private String thirdMsgID;
        private String title;
        private String content;
        private String link;
        private String clickAction;
        private long sendTime;

        public String getThirdMsgID() {
            return thirdMsgID;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getClickAction() {
            return clickAction;
        }

        public long getSendTime() {
            return sendTime;
        }
    }
}
