package com.elveza.emlive.sdk.redpacket.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer whether a red packet still holds money, and to sending or grabbing one
 * (with the user's diamonds after it).
 */
public class IsRedPacketHasMoneyResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean hasMoney;
        private long money;
        private long coin;

        public boolean isHasMoney() {
            return hasMoney;
        }

        public long getMoney() {
            return money;
        }

        public long getCoin() {
            return coin;
        }
    }
}
