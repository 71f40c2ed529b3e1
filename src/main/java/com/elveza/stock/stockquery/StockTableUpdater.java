package com.elveza.stock.stockquery;

import android.app.Activity;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5506.P5506;
import com.elveza.android.sdk.net.socket.protocol.p5533.P5533;

/**
 * Asks the quote server for the newest increment ids of the stock table (P5506) and of the
 * former-name table (P5533), keeps them as the targets of the update chain and then starts it
 * with StockDataBaseHelper.updateData. Without both answers the chain is not started.
 */
class StockTableUpdater {
    static volatile long targetStockIncrementId;
    static volatile long targetUsedNameIncrementId;

    void updateTable(final Activity activity) {
        final StockDataBaseHelper helper = StockDataBaseHelper.getInstance();
        newestId(new P5506(), helper.getStockIncrementId(), activity, new JobCallback() {
            @Override
            public void run(Job job) {
                targetStockIncrementId = maxId(job);
                newestId(new P5533(), helper.queryUsedNameIncrementId(), activity, new JobCallback() {
                    @Override
                    public void run(Job job) {
                        targetUsedNameIncrementId = maxId(job);
                        StockDataBaseHelper.updateData();
                    }
                });
            }
        });
    }

    static long maxId(Job job) {
        DataBundle response = job.getResponse();
        Long id = response == null ? null : response.get(P5506.MAX_INCREMENT_ID);
        return id == null ? 0 : id;
    }

    /**
     * Sends the protocol asking for the changes after incrementId, count of them at most.
     */
    static void request(Nature protocol, long incrementId, int count, Object owner, JobCallback onSuccess, JobCallback onFail) {
        DataBundle request = new DataBundle();
        request.put(P5506.INCREMENT_ID, incrementId);
        request.put(P5506.COUNT, count);
        SocketJobBuilder builder = SocketJobBuilder.create(protocol, "StockTableUpdater_" + protocol)
                .withRequest(request).onSuccess(onSuccess);
        if (onFail != null) {
            builder.onFail(onFail);
        }
        if (owner != null) {
            builder.withOwner(owner);
        }
        builder.build().start();
    }

    private static void newestId(Nature protocol, long incrementId, Object owner, JobCallback onSuccess) {
        request(protocol, incrementId, 0, owner, onSuccess, null);
    }
}
