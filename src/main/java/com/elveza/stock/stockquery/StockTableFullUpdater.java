package com.elveza.stock.stockquery;

import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.sdk.net.socket.protocol.p5506.P5506;

/**
 * Fetches every change of the stock table after the local increment id (P5506) and hands them
 * to StockDataBaseHelper.updateStockData, which writes them and goes on with the update chain.
 */
class StockTableFullUpdater {

    void start() {
        final StockDataBaseHelper helper = StockDataBaseHelper.getInstance();
        helper.isUpdating = true;
        helper.getDataCompleted = false;
        StockTableUpdater.request(new P5506(), helper.getStockIncrementId(), Integer.MAX_VALUE, null, new JobCallback() {
            @Override
            public void run(Job job) {
                helper.getDataCompleted = true;
                long maxId = StockTableUpdater.maxId(job);
                if (maxId < 1) {
                    helper.isUpdating = false;
                    return;
                }
                helper.updateStockData(P5506.toDtos(job.getResponse()), maxId);
            }
        }, new JobCallback() {
            @Override
            public void run(Job job) {
                helper.isUpdating = false;
            }
        });
    }
}
