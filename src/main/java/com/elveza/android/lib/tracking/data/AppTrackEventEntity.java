package com.elveza.android.lib.tracking.data;

import java.util.HashMap;
import java.util.List;

/**
 * A batch of tracked events as cached on disk and uploaded, with the device's basic info.
 */
public class AppTrackEventEntity {
    public String gToken;
    public BasicInfoEntity basicInfo;
    public List<Event> eventList;

    /** one tracked event: a page view, a click, the app's start or end, a sample */
    public static class Event {
        public String eventInfoId;
        public String eventType;
        public String eventName;
        /** the page's name */
        public String pageName;
        public String pageUrl;
        /** the session the event belongs to */
        public String sourceTag;
        public String classTag;
        public String viewId;
        public String path;
        public int index;
        public String time;
        public long timestamp;
        /** milliseconds since the session started */
        public long dwellTime;
        public HashMap<String, Object> params;
        public String extra;
    }
}
