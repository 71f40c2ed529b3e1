/*
 * Holds one row of a sectioned function list: either a header with a name, or an item wrapping a
 * HomePageData entry. Which constructor is used decides the fields, since the data constructor
 * never makes a header. The header image URL and the first-section flag are set after
 * construction.
 */
package com.elveza.android.berlin.ui.home.bean;

import com.elveza.home.bean.HomePageData;

/** One row of the function list: a group's header (name, picture) or one function icon. */
public class FunctionSection {

    private final boolean header;
    private final String name;
    private final HomePageData data;
    private String headerImageUrl;
    private boolean firstSection;

    /**
     * The header flag is taken as given, so a non-header row with no data can also be built here.
     */
    public FunctionSection(boolean header, String name) {
        this.header = header;
        this.name = name;
        this.data = null;
    }

    public FunctionSection(HomePageData data) {
        // Item rows never have a name, and data may still be null if null is passed.
        this.header = false;
        this.name = null;
        this.data = data;
    }

    public boolean isHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public HomePageData getData() {
        return data;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    /**
     * False until setFirstSection is called.
     */
    public boolean isFirstSection() {
        return firstSection;
    }

    public void setFirstSection(boolean firstSection) {
        this.firstSection = firstSection;
    }
}
