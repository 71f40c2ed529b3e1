package com.elveza.android.speedmeasure.model;

/**
 * The answer to an uploaded batch of speed samples: how many it took.
 */
public class UploadResponse {

    private int received;

    public int getReceived() {
        return received;
    }
}
