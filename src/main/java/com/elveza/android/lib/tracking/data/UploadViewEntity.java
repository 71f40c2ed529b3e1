package com.elveza.android.lib.tracking.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The view tree of the current page, with its screenshot, as sent over the config socket.
 */
public class UploadViewEntity {
    public String pageTag;
    public String sourceTag;
    public String screenShotCode;
    public String appKey;
    public String validateCode;
    public List<TrackViewEntity> viewTreeList = new ArrayList<>();
}
