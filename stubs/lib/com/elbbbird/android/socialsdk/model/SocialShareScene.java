/*
 * Stand-in for the social share SDK's share content (the SDK is not served): who shares (an id,
 * the sharing screen's hash), the text and the picture.
 */
package com.elbbbird.android.socialsdk.model;

import android.graphics.Bitmap;

public class SocialShareScene {

    private final int id;
    private final String content;
    private final Bitmap bitmap;

    public SocialShareScene(int id, String content, Bitmap bitmap) {
        this.id = id;
        this.content = content;
        this.bitmap = bitmap;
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
