package com.elveza.home.bean;

import com.elveza.home.model.FunctionItem;

/** The content items of the home modules, one type per module key. */
public class HomeModuleContent {

    /** The type of a module's content items, by its key; plain text items where none is special. */
    public static Class<?> contentType(String key) {
        if ("hotjiepan".equals(key)) {
            return HomeAnalyticData.class;
        } else if ("help".equals(key)) {
            return HomeHelpData.class;
        } else if ("activityArea".equals(key)) {
            return ActivityAreaData.class;
        } else if ("datacentre".equals(key)) {
            return DataCenterData.class;
        } else if ("shipandasai".equals(key)) {
            return HomeStockGameData.class;
        }
        return FunctionItem.class;
    }

    /** One market analysis: its title, source, time and the article it opens. */
    public static class HomeAnalyticData {
        private String title;
        private String source;
        private String time;
        private String jumpurl;
        private String label;

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getTime() {
            return time;
        }

        public String getJumpurl() {
            return jumpurl;
        }

        public String getLabel() {
            return label;
        }
    }

    /** One beginner's help entry: icon, title and the page it opens. */
    public static class HomeHelpData {
        private String title;
        private String imgurl;
        private String jumpurl;
        private String label;

        public String getTitle() {
            return title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getJumpurl() {
            return jumpurl;
        }

        public String getLabel() {
            return label;
        }
    }

    /** One activity of the activity area: picture, title and the page it opens. */
    public static class ActivityAreaData {
        private String title;
        private String imgurl;
        private String jumpurl;
        private String label;

        public String getTitle() {
            return title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getJumpurl() {
            return jumpurl;
        }

        public String getLabel() {
            return label;
        }
    }

    /** One data center entry: the function icon it shows (showid), with that icon's details. */
    public static class DataCenterData {
        private String showid;
        private String subtitle;
        private String iconUrl;
        private String title;
        private String jumpUrl;
        private String label;

        public String getShowid() {
            return showid;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /** One stock game of the contest module: its tab title, the ranking's address and labels. */
    public static class HomeStockGameData {
        private String title;
        private String label;
        private String getdataurl;
        private String remind;
        private String jumpurl;
        private transient HomeModuleData parentData;

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public String getGetdataurl() {
            return getdataurl;
        }

        public String getRemind() {
            return remind;
        }

        public String getJumpurl() {
            return jumpurl;
        }

        public HomeModuleData getParentData() {
            return parentData;
        }

        public void setParentData(HomeModuleData parentData) {
            this.parentData = parentData;
        }
    }
}
