/*
 * Feeds the SH order-queue chart from two sources. One is a looping protocol 5063 socket job
 * started on activate; the other is ChartDataEvent and EntrustVolumeEvent posts on the default
 * EventBus. Once any ChartDataEvent arrives, the received flag makes later socket replies be
 * ignored, so bus data takes over from then on. updateEntrustList takes the entry list matching
 * the chart's buy or sell side, turns its items into display rows, works out dealt volumes from
 * the previous rows, resizes the scroll content and redraws. The bus registration lasts from
 * onCreate to onDestroy.
 */
package com.elveza.android.stockdetail.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BuySellFlag;
import com.elveza.android.sdk.net.socket.protocol.p5063.Protocol5063Request;
import com.elveza.android.sdk.net.socket.protocol.p5063.dto.DealDirect;
import com.elveza.android.sdk.net.socket.protocol.p5063.dto.EntrustStatus;
import com.elveza.android.stockdetail.bean.EntrustData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SHEntrustChartFragment extends AbsEntrustChartFragment {

    /**
     * Set by the first ChartDataEvent and never reset. It is volatile because the socket callback
     * reads it, and that callback may run on a different thread from event delivery.
     */
    private volatile boolean received = false;

    public static class ChartDataEvent {

        private DataBundle data;

        public DataBundle getData() {
            return data;
        }

        public void setData(DataBundle data) {
            this.data = data;
        }
    }

    /**
     * Carries the volumes for both sides; the handler keeps only the one that matches the chart's
     * side.
     */
    public static class EntrustVolumeEvent {
        private long buyVolume;
        private long sellVolume;

        public long getBuyVolume() {
            return buyVolume;
        }

        public void setBuyVolume(long tBuyVolume) {
            buyVolume = tBuyVolume;
        }

        public long getSellVolume() {
            return sellVolume;
        }

        public void setSellVolume(long tSellVolume) {
            sellVolume = tSellVolume;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus of this generation finds handlers by the method name onEvent and the parameter
     * type, so renaming these methods stops delivery.
     */
    public void onEvent(ChartDataEvent tEvent) {
        if (tEvent != null) {
            received = true;
            updateEntrustList(tEvent.getData());
        }
    }

    /**
     * Only the current volume changes here; the rows stay as they are before notifyParentDialog
     * runs.
     */
    public void onEvent(EntrustVolumeEvent tEvent) {
        if (tEvent != null) {
            if (chartData.direction == BuySellFlag.BUY) {
                chartData.currentVolume = tEvent.getBuyVolume();
            } else {
                chartData.currentVolume = tEvent.getSellVolume();
            }
            notifyParentDialog();
        }
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // Passing false puts PushType.REQUEST into the request bundle.
        requestEntrustData(false, SHEntrustChartFragment.class.getSimpleName() + "-P5063").start();
    }

    /**
     * With tPush true, no push type is put. Only VOLUME and STATUS are requested for each item.
     * The job loops with LoopJob.DEFAULT_LOOP, and a reply is used only if its code equals the
     * bound stock's code and no bus data has arrived yet.
     */
    private Job requestEntrustData(boolean tPush, String tName) {
        DataBundle bundle = new DataBundle();
        bundle.put(Protocol5063Request.STOCK_CODE, stock.getStockNum());
        bundle.put(Protocol5063Request.FIELDS, new SocketField[]{
                Protocol5063Request.VOLUME,
                Protocol5063Request.STATUS
        });

        if(!tPush) {
            bundle.put(Protocol5063Request.PUSH_TYPE, PushType.REQUEST);
        }

        return SocketJobBuilder.create(new Protocol5063Request(), tName)
                .withData(bundle)
                .withDefaults()
                .attachTo(this)
                .withOption(JobOptions.SH_SZ)
                .loop(LoopJob.DEFAULT_LOOP)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job pJob) {
                        DataBundle data = pJob.getResult();
                        String stockCode = data.get(Protocol5063Request.STOCK_CODE);
                        if (stock.getStockNum().equals(stockCode) && !received) {
                            updateEntrustList(data);
                        }
                    }
                })
                .build();
    }

    /**
     * Synchronized so that rows from socket replies and from bus events are never rebuilt at the
     * same time.
     */
    private synchronized void updateEntrustList(DataBundle data) {
        // A running scroll animation is left alone and refreshPending is set instead; the scroll
        // state is then reset to IDLE either way.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            refreshPending = true;
        }

        scrollState = ScrollChartFragment.State.IDLE;

        // A null bundle or missing list returns before notifying or redrawing, so the old rows
        // stay on screen.
        if (data == null || data.get(Protocol5063Request.ENTRUST_LIST) == null) {
            return;
        }

        for (DataBundle bundle : data.get(Protocol5063Request.ENTRUST_LIST)) {
            DealDirect direct = bundle.get(Protocol5063Request.DEAL_DIRECT);
            // Only the first entry whose deal direction matches the chart side is used, and the
            // break skips the rest. If no entry matches, the rows stay unchanged, but the notify,
            // scroll and redraw steps still run.
            if (chartData.direction == BuySellFlag.BUY && direct == DealDirect.BUY
                    || chartData.direction == BuySellFlag.SELL && direct == DealDirect.SELL) {

                chartData.entrustId = bundle.get(Protocol5063Request.ENTRUST_ID);

                List<DataBundle> items = bundle.get(Protocol5063Request.ITEMS);

                ArrayList<EntrustData.EntrustItem> displayEntrustList = new ArrayList<>();

                for (int index = 0; index < items.size(); index++) {
                    EntrustStatus status = items.get(index).get(Protocol5063Request.STATUS);
                    if (status != null) {
                        // Fully dealt items are dropped from the display. Each kept row still
                        // records its position in the server list as index, so the next update can
                        // match it.
                        if (status == EntrustStatus.DEAL_ALL) {
                            continue;
                        }
                        EntrustData.EntrustItem oneEntrust = new EntrustData.EntrustItem();
                        oneEntrust.index = index;
                        oneEntrust.volume = items.get(index).get(Protocol5063Request.VOLUME);//当前委托的量
                        // findPreviousItem searches chartData.items, which still holds the
                        // previous update's rows because the new list is assigned only after this
                        // loop. The dealt volume is the drop since then: a previous volume of 500
                        // and a current one of 300 give 200. With no earlier row at that index,
                        // the dealt volume keeps its default.
                        if (status == EntrustStatus.DEAL_PART) {//计算委托成交量
                            EntrustData.EntrustItem previous = findPreviousItem(index);
                            if (previous != null) {
                                oneEntrust.dealVolume = previous.volume - oneEntrust.volume;
                            }
                        }
                        if (status == EntrustStatus.DEAL_CANCEL) {//成交撤单
                            oneEntrust.cancelled = true;
                        }
                        displayEntrustList.add(oneEntrust);
                    } else {
                        //该项没有状态，则直接添加
                        EntrustData.EntrustItem oneEntrust = new EntrustData.EntrustItem();
                        oneEntrust.index = index;
                        oneEntrust.volume = items.get(index).get(Protocol5063Request.VOLUME);//当前委托的量
                        displayEntrustList.add(oneEntrust);
                    }
                }

                chartData.items = displayEntrustList;
                chartData.itemCount = chartData.items.size();
                break;
            }
        }
        notifyParentDialog();
        adjustScrollOffset();
        refresh();
    }

    /**
     * Linear search over the current rows by index; returns null when no row has that index.
     */
    private EntrustData.EntrustItem findPreviousItem(int index) {
        for (EntrustData.EntrustItem item : chartData.items) {
            if (item.index == index) {
                return item;
            }
        }
        return null;
    }

    private void adjustScrollOffset() {
        int rowCount = chartData.items.size();
        // A first row with a dealt volume takes one extra slot. For example, 13 rows with the
        // first partly dealt make 14 slots, and ceil(14 / 6) = 3 rows of rowHeight.
        if (rowCount > 0 && chartData.items.get(0).dealVolume > 0) {
            rowCount++;
        }
        // six entries per row
        contentHeight = (int) Math.ceil(rowCount * 1.0f / 6.0f) * rowHeight;
        // Keeps the content bottom from rising above the chart bottom, and the offset never goes
        // above 0. For example, with a view of 300 and content of 400, any offset below -100
        // becomes -100; if the content is shorter than the view, the offset becomes 0.
        if (scrollOffset < chartView.getHeight() - contentHeight) {
            scrollOffset = Math.min(chartView.getHeight() - contentHeight, 0);
        }
    }
}
