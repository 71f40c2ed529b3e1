/*
 * Stand-in for the social share SDK's share content (the SDK is not served): who shares (an id,
 * the sharing screen's hash), the text and the picture; or a page to share (its app name, title,
 * description, picture address and link), whose text is its title.
 */
package com.elbbbird.android.socialsdk.model;

import android.graphics.Bitmap;

public class SocialShareScene {

    private final int id;
    private String content;
    private final Bitmap bitmap;
    private String title;
    private String desc;

    public SocialShareScene(int id, String content, Bitmap bitmap) {
        this.id = id;
        this.content = content;
        this.bitmap = bitmap;
    }

    public SocialShareScene(int id, String appName, String title, String desc, String thumbnail, String url) {
        this(id, title, null);
        this.title = title;
        this.desc = desc;
    }

    /** Whether the title and the description are shared as one text (the content). */
    public void setMergeTitleDesc(boolean merge) {
        content = merge && desc != null ? title + " " + desc : title;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
