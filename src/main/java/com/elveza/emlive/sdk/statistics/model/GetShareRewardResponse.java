package com.elveza.emlive.sdk.statistics.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer to a share: whether it earned a reward, and the diamonds then held.
 */
public class GetShareRewardResponse extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean reward;
        private long coin;

        public boolean isReward() {
            return reward;
        }

        public long getCoin() {
            return coin;
        }
    }
}
