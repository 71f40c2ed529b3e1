package com.elveza.android.lib.tracking.data;

import java.util.List;

/**
 * The tracking config from the server: the views to track on each page and the pages' names.
 */
public class TrackDataEntity {
    public List<ConfigData> trackedEvent;
    public List<PageEntity> pageNameList;

    /** the tracked views of one page */
    public static class ConfigData {
        public String sourceTag;
        public List<TrackViewEntity> trackedViewTreeList;
    }

    /** the name that events give a page (by its class name) */
    public static class PageEntity {
        public String className;
        public String pageName;
    }
}
