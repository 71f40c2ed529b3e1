package com.elveza.home.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home page's function icons: all icons, the ids shown on the home page by default (index),
 * the groups of the function list, and where the icon grid stands on the page.
 */
public class FunctionConfigure {

    private String show;
    private int position;
    private List<String> index;
    private List<FunctionGroup> group;
    private List<HomePageData> allicon;
    private transient Map<String, HomePageData> allIconMap;

    public boolean isShow() {
        return "1".equals(show);
    }

    public int getPosition() {
        return position;
    }

    public List<String> getIndex() {
        return index;
    }

    public List<FunctionGroup> getGroup() {
        return group;
    }

    public List<HomePageData> getAllicon() {
        return allicon;
    }

    /** All icons by their id; null when there are none. */
    public synchronized Map<String, HomePageData> getAllIconMap() {
        if (allIconMap == null && allicon != null) {
            allIconMap = new LinkedHashMap<>();
            for (HomePageData icon : allicon) {
                if (icon != null && icon.getId() != null) {
                    allIconMap.put(icon.getId(), icon);
                }
            }
        }
        return allIconMap;
    }
}
