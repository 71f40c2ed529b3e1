package com.elveza.stock.stockquery;

import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.sdk.net.socket.protocol.p5533.P5533;
import com.elveza.android.sdk.net.socket.protocol.p5533.dto.StockUsedNameDto;

import java.util.List;

/**
 * Fetches every change of the former-name table after the local increment id (P5533) and hands
 * them to StockDataBaseHelper.updateUsedNameData. With nothing to write the chain ends here.
 */
class UsedNameUpdater {

    void start() {
        final StockDataBaseHelper helper = StockDataBaseHelper.getInstance();
        helper.isUsedNameUpdating = true;
        StockTableUpdater.request(new P5533(), helper.queryUsedNameIncrementId(), Integer.MAX_VALUE, null, new JobCallback() {
            @Override
            public void run(Job job) {
                long maxId = StockTableUpdater.maxId(job);
                List<StockUsedNameDto> list = P5533.toDtos(job.getResponse());
                if (maxId < 1 || list.isEmpty()) {
                    helper.isUsedNameUpdating = false;
                    return;
                }
                helper.updateUsedNameData(list, maxId);
            }
        }, new JobCallback() {
            @Override
            public void run(Job job) {
                helper.isUsedNameUpdating = false;
            }
        });
    }
}
