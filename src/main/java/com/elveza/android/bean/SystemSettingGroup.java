package com.elveza.android.bean;

import java.util.List;

/**
 * A group of the settings page from the remote config: its title and its entries.
 */
public class SystemSettingGroup {

    private String title;
    private List<Item> items;

    /** A settings entry: its title and the page (in-app or web) it opens. */
    public static class Item {
        private String title;
        private String jumpappurl;
        private String jumpweburl;

        public String getTitle() {
            return title;
        }

        public String getJumpappurl() {
            return jumpappurl;
        }

        public String getJumpweburl() {
            return jumpweburl;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<Item> getItems() {
        return items;
    }
}
