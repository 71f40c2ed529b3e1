package com.elveza.emlive.live;

import com.elveza.emlive.sdk.channel.model.RecordEntity;

import java.util.ArrayList;

/**
 * The recordings that a room pages through: the one opened, since the room holds no list of the
 * anchor's other recordings.
 */
public final class LiveRecordUtil {

    private LiveRecordUtil() {
    }

    public static ArrayList<RecordEntity> buildRecords(RecordEntity current, boolean noScroll, int page, int total) {
        ArrayList<RecordEntity> records = new ArrayList<>();
        records.add(current);
        return records;
    }
}
