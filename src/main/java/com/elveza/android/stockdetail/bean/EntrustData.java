package com.elveza.android.stockdetail.bean;

import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BigFlag;
import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BuySellFlag;

import java.util.ArrayList;

/**
 * The orders waiting at one price of a stock's level-2 queue, in queue order: the side they are
 * on, the price (entrustId, as the queue names a price level), and the volume now waiting there.
 */
public class EntrustData {

    /** One order: its place in the queue, its volume, what of it has dealt, and its marks. */
    public static class EntrustItem {
        public int index;
        public long volume;
        public long dealVolume;
        /** Orders counted in the first cell, when the queue gives a count there. */
        public int count;
        public BigFlag bigFlag;
        public boolean cancelled;
        public boolean highlighted;
    }

    public BuySellFlag direction;
    public long entrustId;
    public long currentVolume;
    public int itemCount;
    public ArrayList<EntrustItem> items = new ArrayList<>();
}
