package com.elveza.android.gubainfo.photo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pictures of the post being written, shared by the writing screen and the picture picker:
 * their paths (drr), the index from which the list last changed, whether the change came from the
 * picture editor, whether a blog post is written, and how many pictures the blog holds.
 */
public final class PhotoManager {

    public static final List<String> drr = new ArrayList<>();
    public static int startChanged = -1;
    public static boolean isFromPhotoEdit;
    public static boolean isBlog;
    public static final AtomicInteger sBlogImgTotal = new AtomicInteger();

    private PhotoManager() {
    }
}
