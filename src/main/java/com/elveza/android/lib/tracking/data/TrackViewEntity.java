package com.elveza.android.lib.tracking.data;

/**
 * A view as tracking sees it: the page it is on, its place in the view tree and, once configured,
 * the event it stands for. Also a node of the view tree sent in visual config mode.
 */
public class TrackViewEntity {
    /** the page (activity class name) */
    public String sourceTag;
    /** the view's class name */
    public String classTag;
    /** the id given with TrackBuilder.setViewId, else the name of the view's resource id */
    public String viewId;
    /** class names from the page's root down to the view, each with its index in its parent */
    public String path;
    /** index in the parent, or the position of a list item */
    public int index;
    public String eventName;
    public String eventType;
    public String eventInfoId;
    /** set by the visual config popup */
    public boolean _isConfiguration;
    /** a precise event matches the item's index as well as its path */
    public boolean _isPrecise;
    /** bounds on screen, for the view tree */
    public int left;
    public int top;
    public int width;
    public int height;
    public boolean visible;
}
