package com.elveza.sdk.home.bean.old;

import com.elveza.adstate.AdDisplayState;

import java.util.List;

/**
 * The ad service's reply for one page: its ad positions, each with its ads, and how long the
 * reply may be kept (cacheExpire, seconds; cacheUntil is set when it is stored).
 */
public class MarketAdResponse {

    private int rc;
    private String me;
    private Data data;

    public boolean isSuccess() {
        return rc == 1;
    }

    public String getMe() {
        return me;
    }

    public Data getData() {
        return data;
    }

    /** Whether the reply is still fresh enough to show from the cache. */
    public boolean isCacheValid() {
        return data != null && data.cacheUntil > System.currentTimeMillis();
    }

    /** The ad position of the name, or null. */
    public AdPosition getAdPosition(String name) {
        if (data != null && data.positions != null && name != null) {
            for (AdPosition position : data.positions) {
                if (name.equals(position.position)) {
                    return position;
                }
            }
        }
        return null;
    }

    public static class Data {
        private long cacheExpire;
        private long cacheUntil;
        private List<AdPosition> positions;

        public long getCacheExpire() {
            return cacheExpire;
        }

        public long getCacheUntil() {
            return cacheUntil;
        }

        public void setCacheUntil(long cacheUntil) {
            this.cacheUntil = cacheUntil;
        }
    }

    /** A place in the app that shows ads; the user may close it where it allows. */
    public static class AdPosition {
        private String position;
        private boolean canClose;
        private List<AdItem> adlist;

        public String getPosition() {
            return position;
        }

        public List<AdItem> getAdlist() {
            return adlist;
        }

        public boolean canClose() {
            return canClose;
        }

        /** Whether the user closed this position. */
        public boolean isClose() {
            return Boolean.FALSE.equals(AdDisplayState.snapshot().get(position));
        }

        public void close() {
            AdDisplayState.set(position, false);
        }
    }

    /** One ad: its picture, title, the link a tap opens and the address that counts the tap. */
    public static class AdItem {
        private String id;
        private String title;
        private String imgurl;
        private String jumpurl;
        private String clickurl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getJumpurl() {
            return jumpurl;
        }

        public String getClickurl() {
            return clickurl;
        }
    }
}
