package com.elveza.home.bean;

/**
 * A start-screen ad: its image, the link it opens and how long it shows (seconds).
 */
public class StartUpAd {

    private String imageurl;
    private String jumpurl;
    private int duration;

    public String getImageUrl() {
        return imageurl;
    }

    public String getJumpUrl() {
        return jumpurl;
    }

    public int getDuration() {
        return duration;
    }
}
