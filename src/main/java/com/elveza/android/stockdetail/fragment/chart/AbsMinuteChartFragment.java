/*
 * Intraday (minute) chart base fragment: it builds socket jobs for quote, minute, tick, interval,
 * flow, mark and session protocols, and merges each response into one shared OneDayData that the
 * ChartView draws. Every per-stock success callback first compares the response's stock code with
 * the bound stock. It then merges push or polled rows into the matching table in dayData, stores
 * the newest time in lastSeq, lastIntervalSeq or lastTradeSeq, and usually calls refresh. The
 * RequestUpdater of each repeating job reads those counters back. onReset must run before
 * onActivate, because dayData is only created there. A server clear flag tears the chart down and
 * rebuilds it through restartChart.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.minute.MinuteConfigData;
import com.elveza.android.minute.QuotaConfigData;
import com.elveza.android.sdk.net.socket.job.SocketJob;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;
import com.elveza.android.sdk.net.socket.protocol.markettime.MarketTimeProtocol;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5066.P5066;
import com.elveza.android.sdk.net.socket.protocol.p5066.dto.CleanStatus;
import com.elveza.android.sdk.net.socket.protocol.p5069.P5069;
import com.elveza.android.sdk.net.socket.protocol.p5069.dto.RequestCycle;
import com.elveza.android.sdk.net.socket.protocol.p5081.P5081;
import com.elveza.android.sdk.net.socket.protocol.p5081.dto.RequestInterval;
import com.elveza.android.sdk.net.socket.protocol.p5086.P5086;
import com.elveza.android.sdk.net.socket.protocol.p5086.dto.IntervalType;
import com.elveza.android.sdk.net.socket.protocol.p5087.P5087;
import com.elveza.android.sdk.net.socket.protocol.p5087.P5087Fourth;
import com.elveza.android.sdk.net.socket.protocol.p5087.P5087Second;
import com.elveza.android.sdk.net.socket.protocol.p5087.P5087Third;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ClearFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.DataType;
import com.elveza.android.sdk.net.socket.protocol.p5512.P5512;
import com.elveza.android.sdk.net.socket.protocol.p5513.P5513;
import com.elveza.android.sdk.net.socket.protocol.p5521.P5521;
import com.elveza.android.sdk.net.socket.protocol.p5521.dto.MinuteCycleType;
import com.elveza.android.sdk.net.socket.protocol.p5523.P5523;
import com.elveza.android.sdk.net.socket.protocol.p5523.dto.ClearLocal;
import com.elveza.android.sdk.net.socket.protocol.p5529.P5529;
import com.elveza.android.sdk.net.socket.protocol.p5529.dto.NeedClean;
import com.elveza.android.sdk.net.socket.protocol.p5529.dto.TimeFlag;
import com.elveza.android.sdk.net.socket.protocol.p5504.TradeTimeProtocol;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stockdetail.fragment.chart.layer.TextLayer;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.LogHelper;
import com.elveza.stock.bean.Stock;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

/**
 * 股票分时ChartFragment基类
 */
public abstract class AbsMinuteChartFragment extends ChartFragment {
    /**
     * 分时图视图
     */
    protected ChartView chartView;
    /**
     * 行情配置数据
     */
    protected QuotaConfigData quotaConfig;
    /**
     * 股票 {@link Stock}
     */
    protected Stock stock;
    /**
     * 行情数据 {@link OneDayData}
     */
    protected OneDayData dayData;
    /**
     * 分时配置数据
     */
    protected MinuteConfigData minuteConfig;

    /**
     * 分时数据最新序号
     */
    protected long lastSeq = 0;

    /**
     * 指标名称列表
     */
    List<String> quotaNames;
    /**
     * 区间数据最新序号
     */
    protected long lastIntervalSeq = 0;

    /**
     * 盘前盘后数据最新序号
     */
    protected long lastTradeSeq = 0;

    /**
     * The view is created once, here, from the application context rather than an activity, so
     * every onCreateView call hands back this same instance.
     */
    public AbsMinuteChartFragment() {
        chartView = new ChartView(AppContext.get());
    }

    /**
     * Names the view after the concrete subclass, turns off its debug flag and makes it fill its
     * parent. It does not inflate a layout, so inflater and container are unused.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        chartView.setName(getClass().getName());
        chartView.setDebugable(false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        chartView.setLayoutParams(layoutParams);
        return chartView;
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    protected void onReset() {
        // Puts the loading layer up and starts a fresh OneDayData with all three sequence counters
        // at 0. The request builders send these counters as LAST_SEQ, so after a reset the next
        // request starts from the beginning. Every other method reads dayData and stock, so this
        // must run before them.
        chartView.clear();
        showLoadingChart();

        stock = getStock();
        dayData = new OneDayData();
        lastSeq = 0;
        lastIntervalSeq = 0;
        lastTradeSeq = 0;
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    protected void onActivate() {
        // 获取行情指标配置
        minuteConfig = StockTypes.getMinuteConfig(getChartMode() == ChartMode.SUPER_L2_MAIN_CHART);
        // Loads the minute config, picking the super level-2 variant only in SUPER_L2_MAIN_CHART
        // mode, and then the quota config for the current stock. It dereferences dayData, so it
        // relies on onReset having already created it.
        quotaConfig = minuteConfig.getQuotaConfigDataByStock(stock);
        quotaNames = StockTypes.getQuotaNames(quotaConfig);
        // 自选个股横屏及对比图模式下，仅在指标为空时从配置中取
        if (getChartMode() == ChartMode.SELF_STOCK_LAND_CHART || getChartMode() == ChartMode.COMPARE_CHART_NO2) {
            // In these two modes an existing quota selection is kept across activations. Only an
            // empty array is seeded from the config, and its slot 0 is overwritten with the
            // stock's volume label.
            if (dayData.quotaArray.size() == 0) {
                dayData.quotaArray = quotaConfig.getQuotaArray().clone();
                dayData.quotaArray.put(0, getVolumeLabel(stock));
            }
        } else {
            // In every other mode the config's array replaces whatever selection the chart held,
            // on each activation.
            dayData.quotaArray = quotaConfig.getQuotaArray().clone();
        }
    }

    /**
     * 将当前指标写回配置
     */
    protected void applyQuotaChanges() {
        // Copies the chart's current quota names back into the shared config and persists it. Only
        // indices 0 to quotaCount-1 are visited, and empty or null names are skipped, so a blank
        // slot never erases a configured one. Only MAIN_CHART, COMPARE_CHART_NO1 and
        // SUPER_L2_MAIN_CHART write anything. The last of these saves through the two-argument
        // overload with true.
        if (quotaConfig == null || dayData == null) {
            return;
        }
        if (getChartMode() == ChartMode.MAIN_CHART || getChartMode() == ChartMode.COMPARE_CHART_NO1) {
            for (int i = 0; i < dayData.quotaCount; i++) {
                String quota = dayData.quotaArray.get(i);
                if (!TextUtils.isEmpty(quota)) {
                    quotaConfig.getQuotaArray().put(i, quota);
                }
            }
            // 保存配置
            StockTypes.saveMinuteConfig(minuteConfig);
        } else if (getChartMode() == ChartMode.SUPER_L2_MAIN_CHART) {
            for (int i = 0; i < dayData.quotaCount; i++) {
                String quota = dayData.quotaArray.get(i);
                if (!TextUtils.isEmpty(quota)) {
                    quotaConfig.getQuotaArray().put(i, quota);
                }
            }
            // 保存配置
            StockTypes.saveMinuteConfig(minuteConfig, true);
        }

    }

    /**
     * Picks the label shown for the volume slot. The amount-as-volume check is tested before
     * isWaiHui, so a stock matching both gets the amount label. A null stock gets the default
     * volume label.
     */
    public String getVolumeLabel(Stock stock) {
        String volumeLabel = "成交量";
        if (stock != null) {
            if (StockTypes.isAmountAsVolume(stock)) {
                volumeLabel = "成交额";
            } else if (stock.isWaiHui()) {
                volumeLabel = "跳动量";
            }
        }
        return volumeLabel;
    }

    /**
     * 显示正在加载
     */
    private void showLoadingChart() {
        // Replaces every layer of the view with a single text layer, so any previously drawn
        // series disappears until a subclass sets real layers again.
        TextLayer loadingLayer = new TextLayer();
        loadingLayer.setText("正在加载...");

        ChartView.ChartRenderer[] layers = {
                loadingLayer
        };
        chartView.setLayers(layers);
    }

    /**
     * 重启Chart
     */
    private void restartChart() {
        // Used by the success callbacks when the server sends a clear flag after data has already
        // been received. It rebinds the same stock rather than a new one, then resets and
        // reactivates, so the local tables are rebuilt from scratch.
        inactivate();
        bindStock(stock);
        reset();
        activate();
    }

    /**
     * 请求更新当前股票实时行情
     */
    protected final Job requestMinuteData(String configId) {
        // Builds a forever-repeating quote request for the previous close, previous settle, price
        // decimals, volume, amount and trade-time block. A success for another stock code is
        // ignored. A failure only triggers refresh, so the chart redraws with whatever data it
        // already has.
        DataBundle requestData = new DataBundle();
        requestData.put(StockQuoteFields.STOCK_CODE, stock.getStockNum());
        requestData.put(StockQuoteFields.PUSH_TYPE, PushType.REQUEST);
        SocketField[] responseFields = {
                StockQuoteFields.PRE_CLOSE,
                StockQuoteFields.PRE_SETTLE,
                StockQuoteFields.PRICE_DECIMALS,
                StockQuoteFields.VOLUME,
                StockQuoteFields.TRADE_TIME,
                StockQuoteFields.AMOUNT
        };
        requestData.put(StockQuoteFields.REQUEST_FIELDS, responseFields);

        // 请求行情数据
        return SocketJobBuilder.create(new StockQuoteFields(), configId)
                .request(requestData).prepare().repeat(LoopJob.REPEAT_FOREVER).owner(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(StockQuoteFields.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            applyQuoteData(responseData, dayData, stock);
                        }
                    }
                })
                .onFailure(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        refresh();
                    }
                })
                .build();
    }

    /**
     * Builds the P5066 minute request; only stocks with position data also ask for POSITION and
     * PRE_POSITION. Funds ask for NET_VALUE in place of REFERENCE_VALUE, matching how
     * applyDetailSeries fills column 7. When push is false the request is marked PushType.REQUEST;
     * otherwise no push type is sent. A clean flag restarts the chart only once lastSeq is above
     * 0. The updater rewrites LAST_SEQ with the newest stored time, because the bundle otherwise
     * still holds the value captured when the job was built.
     */
    protected final Job requestMinuteSnapshot(final boolean push, String configId) {
        // 行情实时快照请求
        DataBundle p5066RequestData = new DataBundle();
        p5066RequestData.put(P5066.STOCK_CODE, stock.getStockNum());
        SocketField[] p5066ResponseFields;
        if (StockTypes.hasPositionData(stock)) {
            p5066ResponseFields = new SocketField[] {
                    P5066.TIME,
                    P5066.PRICE,
                    P5066.AVG_PRICE,
                    P5066.VOLUME,
                    P5066.AMOUNT,
                    stock.isJiJin() ? P5066.NET_VALUE : P5066.REFERENCE_VALUE,
                    P5066.HIGH,
                    P5066.LOW,
                    P5066.POSITION,
                    P5066.PRE_POSITION
            };
        } else {
            p5066ResponseFields = new SocketField[] {
                    P5066.TIME,
                    P5066.PRICE,
                    P5066.AVG_PRICE,
                    P5066.VOLUME,
                    P5066.AMOUNT,
                    stock.isJiJin() ? P5066.NET_VALUE : P5066.REFERENCE_VALUE,
                    P5066.HIGH,
                    P5066.LOW
            };
        }
        p5066RequestData.put(P5066.REQUEST_FIELDS, p5066ResponseFields);
        if (!push) {
            p5066RequestData.put(P5066.PUSH_TYPE, PushType.REQUEST);
        }
        p5066RequestData.put(P5066.LAST_SEQ, lastSeq);
        return SocketJobBuilder.create(new P5066(), configId)
                .request(p5066RequestData).owner(this)
                .repeat(JobOptions.STANDARD).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5066.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            // 接收到需要清除标记
                            if (responseData.get(P5066.CLEAN_STATUS) == CleanStatus.YES
                                    && lastSeq > 0) {
                                restartChart();
                                LogHelper.info("AbsMinuteChartFragment", "P5066 handleCleanFlag:" + lastSeq);
                            } else {
                                long seq = applyMinuteSnapshot(responseData, dayData, stock);
                                if (stock.getStockNum().equals(responseStockCodeStr)) {
                                    lastSeq = seq;
                                    refresh();
                                }
                            }
                        }
                    }
                })
                .updater(new SocketJob.RequestUpdater() {
                    @Override
                    public void update(DataBundle data) {
                        data.put(P5066.LAST_SEQ, lastSeq);
                    }
                }).build();
    }

    /**
     * 请求交易时间段数据
     */
    protected final Job requestDetailData(String configId) {
        // Repeats forever and hands the trading sessions to applyPriceRange, which only sets the
        // trade and axis times. refresh runs on both success and failure, so a failed request
        // still redraws.
        DataBundle p5008DataBundle = new DataBundle();
        p5008DataBundle.put(TradeTimeProtocol.STOCK_CODE, stock.getStockNum());

        return SocketJobBuilder.create(new TradeTimeProtocol(), configId)
                .request(p5008DataBundle).prepare().repeat(LoopJob.REPEAT_FOREVER).owner(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        applyPriceRange(job.getResponse(), dayData);
                        refresh();
                    }
                })
                .onFailure(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        refresh();
                    }
                })
                .build();
    }

    /**
     * Requests market sessions by market string, with a fixed request type of 0. applyTradeRange
     * turns the first and last session into axis and trade times.
     */
    protected final Job requestClearMarketData(String configId) {
        DataBundle p5012DataBundle = new DataBundle();
        p5012DataBundle.put(MarketTimeProtocol.REQUEST_TYPE, 0);
        p5012DataBundle.put(MarketTimeProtocol.MARKET, stock.getClearStockMarketStr());

        return SocketJobBuilder.create(new MarketTimeProtocol(), configId)
                .request(p5012DataBundle).prepare().repeat(LoopJob.REPEAT_FOREVER).owner(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        applyTradeRange(job.getResponse(), dayData);
                        refresh();
                    }
                })
                .onFailure(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        refresh();
                    }
                })
                .build();
    }

    /**
     * 请求分时展示所需前收数据
     */
    protected final Job requestPreCloseData(String configId) {
        // Asks only for PRE_CLOSE and PRE_SETTLE. The success path sets dayData.closePrice but,
        // unlike most other requests here, calls no refresh and has no failure handler.
        DataBundle p5404DataBundle = new DataBundle();
        p5404DataBundle.put(P5512.STOCK_CODE, stock.getStockNum());
        SocketField[] p5404ResponseFields = {
                P5512.PRE_CLOSE,
                P5512.PRE_SETTLE
        };
        p5404DataBundle.put(P5512.REQUEST_FIELDS, p5404ResponseFields);
        p5404DataBundle.put(P5512.PUSH_TYPE, PushType.REQUEST);

        return SocketJobBuilder.create(new P5512(), configId)
                .request(p5404DataBundle).prepare().owner(this).repeat(LoopJob.REPEAT_FOREVER)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5512.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            applyPreClose(responseData, dayData);
                        }
                    }
                })
                .build();
    }

    /**
     * 请求分时数据（P5523）
     */
    protected final Job requestCleanedMinute(final boolean push, String configId) {
        // Builds the P5523 minute request with the same clear-flag and LAST_SEQ handling as
        // requestMinuteSnapshot. A clear also requires a non-zero closePrice, so it is only
        // honoured once a previous close has been applied.
        DataBundle p5074DataBundle = new DataBundle();
        if (!push) {
            p5074DataBundle.put(P5523.PUSH_TYPE, PushType.REQUEST);
        }
        p5074DataBundle.put(P5523.STOCK_CODE, stock.getStockNum());
        SocketField[] p5074ResponseFields = {
                P5523.TIME,
                P5523.PRICE,
                P5523.AVG_PRICE,
                P5523.REFERENCE_VALUE,
                P5523.AMOUNT,
                P5523.VOLUME,
                P5523.HIGH,
                P5523.LOW
        };
        p5074DataBundle.put(P5523.REQUEST_FIELDS, p5074ResponseFields);
        p5074DataBundle.put(P5523.LAST_SEQ, lastSeq);

        SocketJobBuilder socketJobBuilder = SocketJobBuilder.create(new P5523(), configId)
                .request(p5074DataBundle).owner(this).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5523.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            // 接收到需要清除标记
                            ClearLocal clearCmd = responseData.get(P5523.CLEAR_LOCAL);
                            if (clearCmd != null && clearCmd == ClearLocal.YES
                                    && dayData.closePrice != 0
                                    && lastSeq > 0) {
                                restartChart();
                                LogHelper.info("AbsMinuteChartFragment", "P5523 handleCleanFlag:" + lastSeq);
                            } else {
                                long seq = applyRealtimeSnapshot(responseData, dayData, stock);
                                if (stock.getStockNum().equals(responseStockCodeStr)) {
                                    lastSeq = seq;
                                    refresh();
                                }
                            }
                        }
                    }
                })
                .updater(new SocketJob.RequestUpdater() {
                    @Override
                    public void update(DataBundle data) {
                        data.put(P5523.LAST_SEQ, lastSeq);
                    }
                });

        // For GangGu stocks that do not use reduced requests, PUSH_TYPE is forced to REQUEST and
        // the job repeats forever, whatever push was passed. Other stocks take
        // StockTypes.getRepeatOption. When that returns null, no repeat option is set at all.
        if (stock.isGangGu()) {
            if (StockTypes.useReducedRequest(stock)) {
                socketJobBuilder.repeat(JobOptions.REDUCED);
            } else {
                p5074DataBundle.put(P5523.PUSH_TYPE, PushType.REQUEST);
                socketJobBuilder.repeat(LoopJob.REPEAT_FOREVER);
            }
        } else {
            if (StockTypes.getRepeatOption(stock) != null) {
                socketJobBuilder.repeat(StockTypes.getRepeatOption(stock));
            }
        }
        return socketJobBuilder.build();
    }

    /**
     * Asks for one-minute money-flow fields. LAST_SEQ is always 0 and there is no updater, so
     * every repeat sends the same request. refresh runs only for non-push responses; push updates
     * are merged silently and shown on the next redraw.
     */
    protected final Job requestMinute1Cycle(final boolean push,
            String configId) {
        DataBundle p5015DataBundle = new DataBundle();
        p5015DataBundle.put(P5069.STOCK_CODE, stock.getStockNum());
        p5015DataBundle.put(P5069.CYCLE, RequestCycle.Minute1);
        SocketField[] p5015ResponseFields = {
                P5069.TIME,
                P5069.BASE_VALUE,
                P5069.NET_RATIO,
                P5069.NET_TOTAL,
                P5069.SUPER_LARGE_NET,
                P5069.LARGE_NET,
                P5069.MEDIUM_NET,
                P5069.SMALL_NET
        };
        p5015DataBundle.put(P5069.REQUEST_FIELDS, p5015ResponseFields);
        if (!push) {
            p5015DataBundle.put(P5069.PUSH_TYPE, PushType.REQUEST);
        }
        p5015DataBundle.put(P5069.LAST_SEQ, 0L);
        return SocketJobBuilder.create(new P5069(), configId)
                .request(p5015DataBundle).owner(this).repeat(JobOptions.STANDARD).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5069.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            applyFlowSnapshot(responseData, dayData);
                            boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                    .isPush();
                            if (!isAllTraded) {
                                refresh();
                            }
                        }
                    }
                })
                .build();
    }

    /**
     * 请求更新分笔数据
     */
    public final Job requestTickData(final boolean push, String configId) {
        // Tick request for time, volume and amount. As in requestMinute1Cycle, LAST_SEQ stays 0
        // and only non-push responses trigger refresh.
        DataBundle p5520DataBundle = new DataBundle();
        p5520DataBundle.put(P5521.STOCK_CODE, stock.getStockNum());
        SocketField[] p5520ResponseFields = {
                P5521.TIME,
                P5521.VOLUME,
                P5521.AMOUNT
        };
        p5520DataBundle.put(P5521.REQUEST_FIELDS, p5520ResponseFields);
        p5520DataBundle.put(P5521.CYCLE_TYPE, MinuteCycleType.TICK);

        if (!push) {
            p5520DataBundle.put(P5521.PUSH_TYPE, PushType.REQUEST);
        }
        p5520DataBundle.put(P5521.LAST_SEQ, (long) 0);

        SocketJobBuilder builder = SocketJobBuilder.create(new P5521(), configId)
                .request(p5520DataBundle).owner(this).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5521.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            applyTickSnapshot(responseData, dayData);
                            boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                    .isPush();
                            if (!isAllTraded) {
                                refresh();
                            }
                        }
                    }
                });
        // Without reduced requests, PUSH_TYPE is overwritten to REQUEST even when push was true,
        // and the job repeats forever.
        if (StockTypes.useReducedRequest(stock)) {
            builder.repeat(JobOptions.REDUCED);
        } else {
            p5520DataBundle.put(P5521.PUSH_TYPE, PushType.REQUEST);
            builder.repeat(LoopJob.REPEAT_FOREVER);
        }

        return builder.build();
    }

    /**
     * 请求区间数据实时更新
     */
    public final Job requestMinuteInterval(final boolean push,
            String configId) {
        // One-minute interval request carrying eight value columns. LAST_SEQ starts at
        // lastIntervalSeq, and the updater refreshes it from the same field. The callback stores
        // the returned time before deciding whether to refresh, so push responses still advance
        // the counter.
        DataBundle p5081DataBundle = new DataBundle();
        p5081DataBundle.put(P5081.STOCK_CODE, stock.getStockNum());
        p5081DataBundle.put(P5081.INTERVAL, RequestInterval.MIN1);
        SocketField[] p5081ResponseFields = {
                P5081.TIME,
                P5081.FIRST_VALUE,
                P5081.SECOND_VALUE,
                P5081.THIRD_VALUE,
                P5081.FOURTH_VALUE,
                P5081.FIFTH_VALUE,
                P5081.SIXTH_VALUE,
                P5081.SEVENTH_VALUE,
                P5081.EIGHTH_VALUE
        };
        p5081DataBundle.put(P5081.REQUEST_FIELDS, p5081ResponseFields);
        p5081DataBundle.put(P5081.LAST_SEQ, lastIntervalSeq);
        if (!push) {
            p5081DataBundle.put(P5081.PUSH_TYPE, PushType.REQUEST);
        }
        return SocketJobBuilder.create(new P5081(), configId)
                .request(p5081DataBundle).owner(this).repeat(JobOptions.STANDARD).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5081.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            long seq = applyIntervalSnapshot(responseData, dayData);
                            if (stock.getStockNum().equals(responseStockCodeStr)) {
                                lastIntervalSeq = seq;
                            }
                            boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                    .isPush();
                            if (!isAllTraded) {
                                refresh();
                            }
                        }
                    }
                })
                .updater(new SocketJob.RequestUpdater() {
                    @Override
                    public void update(DataBundle data) {
                        data.put(P5081.LAST_SEQ, lastIntervalSeq);
                    }
                }).build();
    }

    /**
     * 请求盘前盘后数据
     */
    protected final Job requestPrePostMarket(final boolean push, final TimeFlag timeFlag, String configId) {
        // Pre- or post-market request. The field list uses P5513 keys because applyTradeSeries
        // reads rows with those keys. Unlike the minute requests, refresh runs after every applied
        // response, push or not.
        DataBundle p5210DataBundle = new DataBundle();
        p5210DataBundle.put(P5529.STOCK_CODE, stock.getStockNum());
        p5210DataBundle.put(P5529.TIME_FLAG, timeFlag);
        SocketField[] p5210ResponseFields = {
                P5513.TIME,
                P5513.PRICE,
                P5513.AVG_PRICE,
                P5513.VOLUME,
                P5513.AMOUNT,
                P5513.HIGH,
                P5513.LOW
        };
        p5210DataBundle.put(P5529.REQUEST_FIELDS, p5210ResponseFields);
        p5210DataBundle.put(P5529.LAST_SEQ, lastTradeSeq);

        if (!push) {
            p5210DataBundle.put(P5529.PUSH_TYPE, PushType.REQUEST);
        }
        SocketJobBuilder socketJobBuilder = SocketJobBuilder.create(new P5529(), configId)
                .request(p5210DataBundle).owner(this).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5529.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            // 接收到需要清除标记
                            NeedClean clearCmd = responseData.get(P5529.NEED_CLEAN);
                            if (clearCmd != null && clearCmd == NeedClean.YES
                                    && dayData.closePrice != 0
                                    && lastTradeSeq > 0) {
                                restartChart();
                                LogHelper.info("AbsMinuteChartFragment", "P5529 handleCleanFlag:" + lastTradeSeq);
                            } else {
                                long seq = applyQuoteSnapshot(responseData, dayData);
                                if (stock.getStockNum().equals(responseStockCodeStr)) {
                                    lastTradeSeq = seq;
                                }
                                refresh();
                            }
                        }
                    }
                })
                .updater(new SocketJob.RequestUpdater() {
                    @Override
                    public void update(DataBundle data) {
                        data.put(P5529.LAST_SEQ, lastTradeSeq);
                    }
                });
        // Only PRE and POST choose a repeat option; any other TimeFlag leaves the builder's
        // default.
        if (timeFlag == TimeFlag.PRE) {
            socketJobBuilder.repeat(JobOptions.PRE_MARKET);
        } else if (timeFlag == TimeFlag.POST) {
            socketJobBuilder.repeat(JobOptions.POST_MARKET);
        }
        return socketJobBuilder.build();
    }

    /**
     * 请求主力指标标记
     */
    public final Job requestIntervalMinute(final boolean push, String configId) {
        // Requests the main-indicator flag words per minute. LAST_SEQ is fixed at 0, and
        // applyMainQuotaList rebuilds the marks on each non-push response.
        DataBundle p5086DataBundle = new DataBundle();
        p5086DataBundle.put(P5086.STOCK_CODE, stock.getStockNum());
        p5086DataBundle.put(P5086.INTERVAL_TYPE, IntervalType.MIN);
        SocketField[] p5086ResponseFields = {
                P5086.TIME,
                P5086.FLAGS
        };
        p5086DataBundle.put(P5086.REQUEST_FIELDS, p5086ResponseFields);
        p5086DataBundle.put(P5086.LAST_SEQ, 0L);
        if (!push) {
            p5086DataBundle.put(P5086.PUSH_TYPE, PushType.REQUEST);
        }
        return SocketJobBuilder.create(new P5086(), configId)
                .request(p5086DataBundle).owner(this).repeat(JobOptions.STANDARD).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(P5086.STOCK_CODE);
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            applyMainQuotaFlags(responseData, dayData);
                            boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                    .isPush();
                            if (!isAllTraded) {
                                refresh();
                            }
                        }
                    }
                }).build();
    }

    /**
     * 请求资金流数据
     */
    public final Job requestMainFlow(final boolean push, String configId) {
        // First of four money-flow requests that differ only in protocol class, table and repeat
        // option. The request carries no stock code, and the callback merges every response
        // without a stock check. The result replaces dayData.mainFlowRows, because mergeFlowTable
        // may return a new array.
        DataBundle p5038DataBundle = new DataBundle();
        p5038DataBundle.put(P5087.LAST_SEQ, (long) 0);
        p5038DataBundle.put(P5087.REQUEST_FIELDS, new SocketField[] {
                P5087.TIME,
                P5087.NET_FLOW
        });
        if (!push) {
            p5038DataBundle.put(P5087.PUSH_TYPE, PushType.REQUEST);
        }
        return SocketJobBuilder.create(new P5087(), configId)
                .request(p5038DataBundle).owner(this).repeat(JobOptions.STANDARD).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        dayData.mainFlowRows = mergeFlowTable(responseData, dayData.mainFlowRows);
                        boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                .isPush();
                        if (!isAllTraded) {
                            refresh();
                        }
                    }
                })
                .build();
    }

    /**
     * 请求资金流数据（第二组）
     */
    public final Job requestSecondFlow(final boolean push, String configId) {
        // Same as requestMainFlow but via P5087Second into secondFlowRows, with the STANDARD
        // repeat option.
        DataBundle p5005DataBundle = new DataBundle();
        p5005DataBundle.put(P5087.LAST_SEQ, (long) 0);
        p5005DataBundle.put(P5087.REQUEST_FIELDS, new SocketField[] {
                P5087.TIME,
                P5087.NET_FLOW
        });
        if (!push) {
            p5005DataBundle.put(P5087.PUSH_TYPE, PushType.REQUEST);
        }
        return SocketJobBuilder
                .create(new P5087Second(), configId).request(p5005DataBundle)
                .owner(this)
                .repeat(JobOptions.STANDARD).prepare().onSuccess(new JobCallback() {
                    @Override
                    public void run(final Job job) {
                        DataBundle responseData = job.getResponse();
                        dayData.secondFlowRows = mergeFlowTable(responseData, dayData.secondFlowRows);
                        // 非推送应答才刷新界面
                        boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                .isPush();
                        if (!isAllTraded) {
                            refresh();
                        }
                    }
                })
                .build();
    }

    /**
     * 请求资金流数据（第三组）
     */
    public final Job requestThirdFlow(final boolean push, String configId) {
        // Third group, written to thirdFlowRows. It uses the REDUCED repeat option, unlike the
        // first two groups.
        DataBundle p5041DataBundle = new DataBundle();
        p5041DataBundle.put(P5087.LAST_SEQ, (long) 0);
        p5041DataBundle.put(P5087.REQUEST_FIELDS, new SocketField[] {
                P5087.TIME,
                P5087.NET_FLOW
        });
        if (!push) {
            p5041DataBundle.put(P5087.PUSH_TYPE, PushType.REQUEST);
        }
        return SocketJobBuilder
                .create(new P5087Third(), configId).request(p5041DataBundle)
                .owner(this)
                .repeat(JobOptions.REDUCED).prepare().onSuccess(new JobCallback() {
                    @Override
                    public void run(final Job job) {
                        DataBundle responseData = job.getResponse();
                        dayData.thirdFlowRows = mergeFlowTable(responseData, dayData.thirdFlowRows);
                        // 非推送应答才刷新界面
                        boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                .isPush();
                        if (!isAllTraded) {
                            refresh();
                        }
                    }
                })
                .build();
    }

    /**
     * 请求资金流数据（第四组）
     */
    public final Job requestFourthFlow(final boolean push, String configId) {
        // Fourth group, written to fourthFlowRows, also with the REDUCED repeat option.
        DataBundle p5039DataBundle = new DataBundle();
        p5039DataBundle.put(P5087.LAST_SEQ, (long) 0);
        p5039DataBundle.put(P5087.REQUEST_FIELDS, new SocketField[] {
                P5087.TIME,
                P5087.NET_FLOW
        });
        if (!push) {
            p5039DataBundle.put(P5087.PUSH_TYPE, PushType.REQUEST);
        }
        return SocketJobBuilder
                .create(new P5087Fourth(), configId).request(p5039DataBundle)
                .owner(this)
                .repeat(JobOptions.REDUCED).prepare().onSuccess(new JobCallback() {
                    @Override
                    public void run(final Job job) {
                        DataBundle responseData = job.getResponse();
                        dayData.fourthFlowRows = mergeFlowTable(responseData, dayData.fourthFlowRows);
                        // 非推送应答才刷新界面
                        boolean isAllTraded = responseData.get(ResponseFieldKeys.RESPONSE)
                                .isPush();
                        if (!isAllTraded) {
                            refresh();
                        }
                    }
                })
                .build();
    }

    /**
     * Merges a P5087 response into a table of [time, netFlow] rows. A null or empty list returns
     * the table unchanged. A polled response replaces the whole table with the polled rows. A push
     * carries one row. It either updates the last row in place or appends a copy of the last row
     * and then overwrites it, depending on whether the time matches.
     */
    private long[][] mergeFlowTable(DataBundle responseData, long[][] flowTable) {
        List<DataBundle> flowList = responseData.get(P5087.FLOW_LIST);
        if (flowList != null && flowList.size() > 0) {
            // push推送形式
            if (responseData.get(ResponseFieldKeys.RESPONSE).isPush()) {
                // increase[0] is set to point at the row that is then written below, so writing
                // through it updates either the existing last row or the newly appended one. For
                // example, with table [[930,50],[931,70]], a push (931, 80) changes the last row
                // to [931,80]. A push (932, 90) appends a copy of [931,70] that becomes [932,90].
                long[][] increase = new long[1][2];
                long latestKey = flowList.get(0)
                        .get(P5087.TIME).intValue();
                // 序号与末项相同则直接更新末项，否则拷贝末项作为新的一行追加
                if (flowTable.length > 0) {
                    int lastKey = flowTable.length - 1;
                    if (latestKey == flowTable[lastKey][0]) {
                        increase[0] = flowTable[lastKey];
                    } else {
                        increase[0] = flowTable[lastKey].clone();
                        flowTable = appendRows(flowTable, increase, 0);
                    }
                } else {
                    // With an empty table a zero row is appended, and the key and net flow fill it
                    // below.
                    flowTable = appendRows(flowTable, increase, 0);
                }

                long netFlow = flowList.get(0)
                        .get(P5087.NET_FLOW).longValue();
                increase[0][0] = latestKey;
                increase[0][1] = netFlow;
            } else {
                // 轮询方式
                long[][] changeFlowTable = new long[0][0];
                // The polled rows are appended onto a fresh empty array rather than the existing
                // table, so earlier rows are dropped in this branch.
                long[][] rowArray = new long[flowList.size()][2];
                for (int i = 0; i < flowList.size(); i++) {
                    rowArray[i][0] = flowList.get(i)
                            .get(P5087.TIME)
                            .intValue();
                    rowArray[i][1] = flowList.get(i)
                            .get(P5087.NET_FLOW)
                            .longValue();
                }
                flowTable = appendRows(changeFlowTable, rowArray, 0);
            }
        }
        return flowTable;
    }

    /**
     * Handles a P5529 response. Non-push responses also carry the day header: close price,
     * decimals and point count, followed by computeChangeFields. The rows go through
     * applyTradeSeries, whose newest time is returned for lastTradeSeq.
     */
    public long applyQuoteSnapshot(DataBundle requestData, OneDayData dayData) {
        ProtocolResponse response = requestData
                .get(ResponseFieldKeys.RESPONSE);
        if (!response.isPush()) {
            dayData.closePrice = requestData.get(P5529.CLOSE_PRICE)
                    .longValue();
            dayData.priceDecimals = requestData.get(P5529.PRICE_DECIMALS)
                    .shortValue();
            dayData.avgPriceDecimals = requestData.get(P5529.AVG_PRICE_DECIMALS)
                    .shortValue();
            dayData.pointCount = requestData.get(P5529.POINT_COUNT).intValue();

            computeChangeFields(dayData);

            // Trade start comes from the first session's start and trade end from the last
            // session's end. The axis spans the same range. With no sessions, the previous times
            // stay.
            DataBundle[] data5 = requestData.get(TradeTimeProtocol.SESSIONS);
            if (data5.length > 0) {
                dayData.tradeStartTime = DataDefaults
                        .toTime(data5[0]
                                .get(TradeTimeProtocol.START_TIME).intValue());
                dayData.tradeEndTime = DataDefaults
                        .toTime(data5[data5.length - 1]
                                .get(TradeTimeProtocol.END_TIME).intValue());
                dayData.axisStartTime = dayData.tradeStartTime;
                dayData.axisEndTime = dayData.tradeEndTime;
            }
        }
        long seq = applyTradeSeries(requestData, response.isPush(), dayData);
        return seq;
    }

    /**
     * 更新当前股票实时行情数据
     *
     * @param t 响应数据
     */
    public void applyQuoteData(final DataBundle t, final OneDayData dayData, Stock stock) {
        // Applies a StockQuoteFields response body, doing nothing when the response or its body is
        // null. Volume and amount are only overwritten when present, so a missing field keeps the
        // last value.
        if (t != null && t.get(StockQuoteFields.RESPONSE_BODY) != null) {

            dayData.priceDecimals = t.get(StockQuoteFields.RESPONSE_BODY)
                    .get(StockQuoteFields.PRICE_DECIMALS).shortValue();
            dayData.avgPriceDecimals = dayData.priceDecimals;

            Long volume = t.get(StockQuoteFields.RESPONSE_BODY)
                    .get(StockQuoteFields.VOLUME);
            if (volume != null) {
                dayData.volume = volume;
            }

            Long amount = t.get(StockQuoteFields.RESPONSE_BODY)
                    .get(StockQuoteFields.AMOUNT);
            if (amount != null) {
                // The received amount is multiplied by 10000 before storing. For example, 12
                // becomes 120000.
                dayData.amount = amount * 10000L;
            }

            long todayClose = t.get(StockQuoteFields.RESPONSE_BODY)
                    .get(StockQuoteFields.PRE_CLOSE).longValue();
            long yesterdayClose = t.get(StockQuoteFields.RESPONSE_BODY)
                    .get(StockQuoteFields.PRE_SETTLE).longValue();
            // PRE_SETTLE becomes the close price for stocks flagged to use yesterday's settle, for
            // market type 2 and for stock options. All other stocks use PRE_CLOSE.
            if (stock.isUseYesterdaySettle()
                    || stock.getMarketType() == 2
                    || stock.isStockOptions()) {
                dayData.closePrice = yesterdayClose;
            } else {
                dayData.closePrice = todayClose;
            }
            // The axis can start earlier than trading, taking AXIS_START_TIME while trading starts
            // at TRADE_START_TIME. Both ends are the trade end time. All values go through
            // DataDefaults.toTime.
            DataBundle currentPriceBundle = t.get(StockQuoteFields.RESPONSE_BODY)
                    .get(StockQuoteFields.TRADE_TIME);
            if (currentPriceBundle != null) {
                dayData.axisStartTime = DataDefaults
                        .toTime(currentPriceBundle
                                .get(StockQuoteFields.AXIS_START_TIME).intValue());
                dayData.tradeStartTime = DataDefaults
                        .toTime(currentPriceBundle
                                .get(StockQuoteFields.TRADE_START_TIME).intValue());
                dayData.tradeEndTime = DataDefaults
                        .toTime(currentPriceBundle
                                .get(StockQuoteFields.TRADE_END_TIME).intValue());
                dayData.axisEndTime = dayData.tradeEndTime;
            }
        }
    }

    /**
     * 更新P5066分时快照
     */
    public long applyMinuteSnapshot(DataBundle requestData, OneDayData dayData, Stock stock) {
        // Handles a P5066 response. Non-push responses set the pre-market and point counts, force
        // postMarketCount to 0 and recompute the display count before the rows are merged by
        // applyDetailSeries.
        ProtocolResponse response = requestData
                .get(ResponseFieldKeys.RESPONSE);
        if (!response.isPush()) {
            dayData.preMarketCount = requestData.get(P5066.PRE_MARKET_COUNT).intValue();
            dayData.postMarketCount = 0;
            dayData.pointCount = requestData.get(P5066.POINT_COUNT).intValue();
            computeChangeFields(dayData);
        }
        return applyDetailSeries(requestData, response.isPush(), dayData, stock);
    }

    /**
     * Makes the price range symmetric around the previous close, so the close sits on the chart's
     * middle line. For example, with close 1000, max 1030 and min 990, delta is max(30, 10) = 30,
     * giving 970 to 1030. A delta under 2 becomes 2, so a flat day with every price at 1000 still
     * gets 998 to 1002. A zero close price is only logged, and the range is then built around 0.
     */
    public static void finalizePriceBounds(final OneDayData dayData) {
        if (dayData.closePrice == 0) {
            LogHelper.error("AbsMinuteChartFragment", "calculateMaxMinPrice: closePrice = 0");
        }
        long delta = Math.max(Math.abs(dayData.maxPrice - dayData.closePrice),
                Math.abs(dayData.minPrice - dayData.closePrice));
        // 最小间隔为2
        if (delta < 2) {
            delta = 2;
        }
        dayData.maxPrice = dayData.closePrice + delta;
        dayData.minPrice = dayData.closePrice - delta;
    }

    /**
     * Despite its name this sets no prices, only trade and axis start and end times, from the
     * first and last TradeTimeProtocol session. An empty session array leaves them unchanged.
     */
    public void applyPriceRange(DataBundle requestData, OneDayData dayData) {
        DataBundle[] data5 = requestData.get(TradeTimeProtocol.SESSIONS);
        if (data5.length > 0) {
            dayData.tradeStartTime = DataDefaults
                    .toTime(data5[0]
                            .get(TradeTimeProtocol.START_TIME).intValue());
            dayData.tradeEndTime = DataDefaults
                    .toTime(data5[data5.length - 1]
                            .get(TradeTimeProtocol.END_TIME).intValue());
            dayData.axisStartTime = dayData.tradeStartTime;
            dayData.axisEndTime = dayData.tradeEndTime;
        }
    }

    /**
     * From MarketTimeProtocol sessions, the axis starts at the first session's begin time, and
     * trading starts at that session's end time.
     */
    public void applyTradeRange(DataBundle requestData, OneDayData dayData) {
        DataBundle[] data5 = requestData.get(MarketTimeProtocol.SESSIONS);
        if (data5.length > 0) {
            dayData.axisStartTime = DataDefaults
                    .toTime(data5[0]
                            .get(MarketTimeProtocol.BEGIN_TIME)
                            .intValue());
            dayData.tradeStartTime = DataDefaults
                    .toTime(data5[0]
                            .get(MarketTimeProtocol.END_TIME)
                            .intValue());
            dayData.tradeEndTime = DataDefaults
                    .toTime(data5[data5.length - 1]
                            .get(MarketTimeProtocol.BEGIN_TIME)
                            .intValue() - 1);
            dayData.axisEndTime = DataDefaults
                    .toTime(data5[data5.length - 1]
                            .get(MarketTimeProtocol.END_TIME)
                            .intValue());
            // This reassignment leaves tradeEndTime equal to axisEndTime, the last session's end
            // time, whatever the line above computed.
            dayData.tradeEndTime = dayData.axisEndTime;
        }
    }

    /**
     * Reads the response body and uses PRE_SETTLE for stocks flagged to use yesterday's settle,
     * otherwise PRE_CLOSE. It consults the fragment's stock field, not a parameter.
     */
    public void applyPreClose(DataBundle requestData, OneDayData dayData) {
        DataBundle messageBody = requestData.get(P5512.RESPONSE_BODY);
        long stockClose = messageBody.get(P5512.PRE_CLOSE).longValue();
        long yestodayClose = messageBody.get(P5512.PRE_SETTLE).longValue();
        if (stock.isUseYesterdaySettle()) {
            dayData.closePrice = yestodayClose;
        } else {
            dayData.closePrice = stockClose;
        }
    }

    /**
     * 更新P5523分时快照
     */
    public long applyRealtimeSnapshot(DataBundle requestData, OneDayData dayData,
            Stock stock) {
        // Handles a P5523 response. Non-push responses carry the header fields: point count, both
        // decimal counts and both extended-hours counts. These are stored before
        // computeChangeFields, which depends on them. The rows are then merged by
        // applyMinuteSeries.
        ProtocolResponse response = requestData
                .get(ResponseFieldKeys.RESPONSE);
        if (!response.isPush()) {
            dayData.pointCount = requestData
                    .get(P5523.POINT_COUNT).intValue();
            dayData.priceDecimals = requestData
                    .get(P5523.PRICE_DECIMALS).shortValue();
            dayData.avgPriceDecimals = requestData
                    .get(P5523.AVG_PRICE_DECIMALS).shortValue();
            dayData.preMarketCount = requestData
                    .get(P5523.PRE_MARKET_COUNT).intValue();
            dayData.postMarketCount = requestData
                    .get(P5523.POST_MARKET_COUNT).intValue();
            computeChangeFields(dayData);
        }
        long seq = applyMinuteSeries(requestData, response.isPush(), dayData, stock);
        return seq;
    }

    /**
     * 更新资金流数据
     */
    public void applyFlowSnapshot(DataBundle requestData, OneDayData dayData) {
        // Thin dispatcher that reads the push flag once and passes it to applyFlowSeries.
        ProtocolResponse response = requestData
                .get(ResponseFieldKeys.RESPONSE);
        applyFlowSeries(requestData, response.isPush(), dayData);
    }

    /**
     * 更新分笔数据
     */
    public void applyTickSnapshot(DataBundle requestData, OneDayData dayData) {
        // Thin dispatcher that reads the push flag and passes it to applyTickSeries.
        ProtocolResponse response = requestData
                .get(ResponseFieldKeys.RESPONSE);
        applyTickSeries(requestData, response.isPush(), dayData);
    }

    /**
     * 更新区间数据
     *
     * @return 序列号
     */
    public long applyIntervalSnapshot(DataBundle requestData, OneDayData dayData) {
        // Returns 0 when there is no response or no interval list, and otherwise the newest time
        // from applyIntervalSeries. The caller stores either value as lastIntervalSeq.
        long seq = 0;
        if (requestData != null && requestData
                .get(P5081.INTERVAL_LIST) != null) {
            ProtocolResponse response = requestData
                    .get(ResponseFieldKeys.RESPONSE);
            seq = applyIntervalSeries(requestData, response.isPush(), dayData);
        }
        return seq;
    }

    /**
     * 更新主力指标标记
     */
    public void applyMainQuotaFlags(DataBundle requestData, OneDayData dayData) {
        // Skips responses without a mark list, so a push with no marks does not clear existing
        // marks.
        if (requestData != null && requestData
                .get(P5086.MARK_LIST) != null) {
            applyMainQuotaList(requestData, dayData);
        }
    }

    /**
     * Synchronized on the fragment, like the other series updates, so two callbacks cannot change
     * dayData's tables at the same time. A non-push response rebuilds the marks from scratch,
     * while a push only adds or replaces entries.
     */
    private synchronized void applyMainQuotaList(DataBundle requestData, OneDayData dayData) {
        // 非push情况下，先清空列表
        if (!requestData.get(ResponseFieldKeys.RESPONSE).isPush()) {
            dayData.mainQuotaMarks.clear();
        }
        List<DataBundle> mainQuotaFlags = requestData
                .get(P5086.MARK_LIST);
        if (mainQuotaFlags != null && mainQuotaFlags.size() > 0) {
            for (int i = 0; i < mainQuotaFlags.size(); i++) {
                // Each mark is keyed by the entry's time. Which bits are read depends on the main
                // quota name configured in minuteConfig, so switching that setting changes the
                // marks built from the next response.
                long seq = mainQuotaFlags.get(i)
                        .get(P5086.TIME).intValue();
                short quotaFlags = mainQuotaFlags.get(i)
                        .get(P5086.FLAGS)
                        .shortValue();
                // 积突
                if ("积突".equals(minuteConfig.getMainQuota())) {
                    // Bits 0x0001 and 0x0002 give JI and TU. TU is put after JI, so with both bits
                    // set the TU put comes last for that time. Bits 0x0004 and 0x0008 below work
                    // the same way for PAO and XI.
                    if ((quotaFlags & 0x0001) != 0) {
                        dayData.mainQuotaMarks.put(seq, OneDayData.MainQuota.JI);
                    }
                    if ((quotaFlags & 0x0002) != 0) {
                        dayData.mainQuotaMarks.put(seq, OneDayData.MainQuota.TU);
                    }
                }
                // 高抛低吸
                if ("高抛低吸".equals(minuteConfig.getMainQuota())) {
                    if ((quotaFlags & 0x0004) != 0) {
                        dayData.mainQuotaMarks.put(seq, OneDayData.MainQuota.PAO);
                    }
                    if ((quotaFlags & 0x0008) != 0) {
                        dayData.mainQuotaMarks.put(seq, OneDayData.MainQuota.XI);
                    }
                }

            }
        }
    }

    /**
     * 更新区间数据
     *
     * @param requestData 响应数据
     * @param isPush 标示是否push数据
     */
    private synchronized long applyIntervalSeries(DataBundle requestData, boolean isPush, OneDayData dayData) {
        // Merges P5081 interval rows into dayData.intervalRows. Each row is [time, eight values].
        // Push and polled responses are merged differently, and the newest time in the list is
        // returned as the sequence.
        long seq = 0;

        List<DataBundle> intervalMinuteList = requestData
                .get(P5081.INTERVAL_LIST);
        if (intervalMinuteList != null && intervalMinuteList.size() > 0) {
            // push形式，每次一条数据
            if (isPush) {
                int[][] rowArray = new int[1][9];
                int seqNumber = 0;
                Integer seqNumberInt = intervalMinuteList.get(0)
                        .get(P5081.TIME);
                // A push row without a time reuses the last stored row and writes its time back
                // into the response entry. That keeps the sequence read at the end of the method
                // from failing on a null time.
                if (seqNumberInt == null) {
                    rowArray[0] = dayData.intervalRows[dayData.intervalRows.length - 1];
                    intervalMinuteList
                            .get(0)
                            .put(P5081.TIME, rowArray[0][0]);
                } else {
                    seqNumber = seqNumberInt.intValue();
                    // 序号与末项相同则直接更新末项，否则拷贝末项作为新的一行追加
                    if (dayData.intervalRows.length > 0) {
                        int lastIndex = dayData.intervalRows.length - 1;
                        // A matching time aliases the stored last row, so the writes below update
                        // it in place. A new time appends a copy of the last row, so any value
                        // missing from this push carries over from the previous minute.
                        if (dayData.intervalRows[lastIndex][0] == seqNumber) {
                            rowArray[0] = dayData.intervalRows[lastIndex];
                        } else {
                            rowArray[0] = dayData.intervalRows[lastIndex].clone();
                            dayData.intervalRows = appendRows(dayData.intervalRows, rowArray, 0);
                        }
                    } else {
                        // With no rows yet, a zero row is appended, so values missing from the
                        // push stay 0.
                        dayData.intervalRows = appendRows(dayData.intervalRows, rowArray, 0);
                    }
                    rowArray[0][0] = seqNumber;
                }

                Integer m3T = intervalMinuteList
                        .get(0)
                        .get(P5081.FIRST_VALUE);
                Integer m43W = intervalMinuteList
                        .get(0)
                        .get(P5081.SECOND_VALUE);
                Integer m165W = intervalMinuteList
                        .get(0)
                        .get(P5081.THIRD_VALUE);
                Integer m365W = intervalMinuteList
                        .get(0)
                        .get(P5081.FOURTH_VALUE);
                Integer m7YI = intervalMinuteList
                        .get(0)
                        .get(P5081.FIFTH_VALUE);
                Integer m90S = intervalMinuteList
                        .get(0)
                        .get(P5081.SIXTH_VALUE);
                Integer m130S = intervalMinuteList
                        .get(0)
                        .get(P5081.SEVENTH_VALUE);
                Integer m175S = intervalMinuteList
                        .get(0)
                        .get(P5081.EIGHTH_VALUE);

                // Each column is only overwritten when the push carries a value; null means
                // unchanged.
                rowArray[0][1] = (m3T != null ? m3T.intValue() : rowArray[0][1]);
                rowArray[0][2] = (m43W != null ? m43W.intValue() : rowArray[0][2]);
                rowArray[0][3] = (m165W != null ? m165W.intValue() : rowArray[0][3]);
                rowArray[0][4] = (m365W != null ? m365W.intValue() : rowArray[0][4]);
                rowArray[0][5] = (m7YI != null ? m7YI.intValue() : rowArray[0][5]);
                rowArray[0][6] = (m90S != null ? m90S.intValue() : rowArray[0][6]);
                rowArray[0][7] = (m130S != null ? m130S.intValue() : rowArray[0][7]);
                rowArray[0][8] = (m175S != null ? m175S.intValue() : rowArray[0][8]);

            }
            // 轮询形式
            else {
                // Polled entries are unboxed without null checks, so every polled row must carry
                // all nine fields.
                int[][] intervalMinuteArray = new int[intervalMinuteList.size()][9];
                for (int i = 0; i < intervalMinuteList.size(); i++) {
                    intervalMinuteArray[i][0] = intervalMinuteList
                            .get(i)
                            .get(P5081.TIME)
                            .intValue();
                    intervalMinuteArray[i][1] = intervalMinuteList
                            .get(i)
                            .get(P5081.FIRST_VALUE)
                            .intValue();
                    intervalMinuteArray[i][2] = intervalMinuteList
                            .get(i)
                            .get(P5081.SECOND_VALUE)
                            .intValue();
                    intervalMinuteArray[i][3] = intervalMinuteList
                            .get(i)
                            .get(P5081.THIRD_VALUE)
                            .intValue();
                    intervalMinuteArray[i][4] = intervalMinuteList
                            .get(i)
                            .get(P5081.FOURTH_VALUE)
                            .intValue();
                    intervalMinuteArray[i][5] = intervalMinuteList
                            .get(i)
                            .get(P5081.FIFTH_VALUE)
                            .intValue();
                    intervalMinuteArray[i][6] = intervalMinuteList
                            .get(i)
                            .get(P5081.SIXTH_VALUE)
                            .intValue();
                    intervalMinuteArray[i][7] = intervalMinuteList
                            .get(i)
                            .get(P5081.SEVENTH_VALUE)
                            .intValue();
                    intervalMinuteArray[i][8] = intervalMinuteList
                            .get(i)
                            .get(P5081.EIGHTH_VALUE)
                            .intValue();
                }
                // 首项序号与末项相同则覆盖末项，其余追加
                if (dayData.intervalRows.length > 0 &&
                        intervalMinuteArray[0][0] == dayData.intervalRows[dayData.intervalRows.length - 1][0]) {
                    dayData.intervalRows[dayData.intervalRows.length - 1][1] = intervalMinuteArray[0][1];
                    dayData.intervalRows[dayData.intervalRows.length - 1][2] = intervalMinuteArray[0][2];
                    dayData.intervalRows[dayData.intervalRows.length - 1][3] = intervalMinuteArray[0][3];
                    dayData.intervalRows[dayData.intervalRows.length - 1][4] = intervalMinuteArray[0][4];
                    dayData.intervalRows[dayData.intervalRows.length - 1][5] = intervalMinuteArray[0][5];
                    dayData.intervalRows[dayData.intervalRows.length - 1][6] = intervalMinuteArray[0][6];
                    dayData.intervalRows[dayData.intervalRows.length - 1][7] = intervalMinuteArray[0][7];
                    dayData.intervalRows[dayData.intervalRows.length - 1][8] = intervalMinuteArray[0][8];
                    // For example, with stored times [930, 931] and a poll returning [931, 932,
                    // 933], row 931 is overwritten and rows from index 1 on are appended. The
                    // table becomes 930 to 933, and 933 is returned.
                    dayData.intervalRows = appendRows(dayData.intervalRows, intervalMinuteArray, 1);
                } else {
                    dayData.intervalRows = appendRows(dayData.intervalRows, intervalMinuteArray, 0);
                }
            }
            // push形式/轮询形式，都使用当前最新一条数据作为seq
            seq = intervalMinuteList.get(intervalMinuteList.size() - 1)
                    .get(P5081.TIME)
                    .intValue();
        }
        return seq;
    }

    /**
     * Merges P5521 ticks into dayData.tickRows as [time, volume, amount] rows and widens the tick
     * range.
     */
    private synchronized void applyTickSeries(DataBundle requestData, boolean isPush, OneDayData dayData) {
        // A non-push response restarts the table with one zero row, which also gives the push path
        // below a last row to read.
        if (!isPush) {
            dayData.tickRows = new long[1][3];
        }
        List<DataBundle> ticMinuteList = requestData
                .get(P5521.TICK_LIST);
        if (ticMinuteList != null && ticMinuteList.size() > 0) {
            // push形式，每次一条数据
            if (isPush) {
                long[][] rowArray = new long[1][3];
                Long seqNumberInt = ticMinuteList.get(0)
                        .get(P5521.TIME);
                int lastIndex = dayData.tickRows.length - 1;
                // A push with no time, or with the last row's time, updates the last row in place.
                // A new time appends a copy of the last row stamped with that time, so missing
                // values carry over.
                if (seqNumberInt == null) {
                    rowArray[0] = dayData.tickRows[lastIndex];
                } else if (dayData.tickRows[lastIndex][0] == seqNumberInt.longValue()) {
                    rowArray[0] = dayData.tickRows[lastIndex];
                } else {
                    // 拷贝末项作为新的一行追加
                    rowArray[0] = dayData.tickRows[lastIndex].clone();
                    rowArray[0][0] = seqNumberInt;
                    dayData.tickRows = appendRows(dayData.tickRows, rowArray, 0);
                }

                Long grossVolume = ticMinuteList.get(0)
                        .get(P5521.VOLUME);
                Long grossAmount = ticMinuteList.get(0)
                        .get(P5521.AMOUNT);
                // Volume and amount replace the row's values only when present. The range is then
                // widened with this row.
                rowArray[0][1] = (grossVolume != null ? grossVolume : rowArray[0][1]);
                rowArray[0][2] = (grossAmount != null ? grossAmount : rowArray[0][2]);
                updateTickRange(rowArray[0], dayData);

            }
            // 轮询形式
            else {
                long[][] ticMinuteArray = new long[ticMinuteList.size()][3];
                for (int i = 0; i < ticMinuteList.size(); i++) {
                    ticMinuteArray[i][0] = ticMinuteList
                            .get(i)
                            .get(P5521.TIME)
                            .longValue();
                    ticMinuteArray[i][1] = ticMinuteList
                            .get(i)
                            .get(P5521.VOLUME)
                            .longValue();
                    ticMinuteArray[i][2] = ticMinuteList
                            .get(i)
                            .get(P5521.AMOUNT)
                            .longValue();
                    updateTickRange(ticMinuteArray[i], dayData);
                }

                // Polled rows are appended after whatever is present, which is the single zero row
                // placed above.
                dayData.tickRows = appendRows(dayData.tickRows, ticMinuteArray, 0);
            }
        }
    }

    /**
     * 更新分笔最大最小值
     */
    private void updateTickRange(long[] tick, OneDayData dayData) {
        // Keeps one combined range over volume and amount. Both columns feed the same maxTick and
        // minTick. Rows shorter than three values are ignored.
        if (tick.length >= 3) {
            dayData.maxTick = Math.max(tick[1], dayData.maxTick);
            dayData.minTick = Math.min(tick[1], dayData.minTick);
            dayData.maxTick = Math.max(tick[2], dayData.maxTick);
            dayData.minTick = Math.min(tick[2], dayData.minTick);
        }
    }

    /**
     * 更新盘前盘后数据
     */
    private synchronized long applyTradeSeries(DataBundle requestData, boolean isPush, OneDayData dayData) {
        // Merges P5529 rows, read with P5513 keys, into dayData.rawRows as seven-column rows:
        // time, price, average price, volume, amount, high, low. computeMinuteStats then rebuilds
        // the display rows. The newest time is returned as the trade sequence.
        long seq = 0;
        List<DataBundle> tradeTable = requestData
                .get(P5529.TRADE_LIST);
        if (tradeTable != null && tradeTable.size() > 0) {
            // push形式，每次一条数据
            if (isPush) {
                long[][] rowArray = new long[1][7];
                int seqNumber = 0;
                Integer seqNumberInt = tradeTable.get(0)
                        .get(P5513.TIME);
                // As in applyIntervalSeries, a push without a time updates the last row and writes
                // its time back into the response for the sequence read.
                if (seqNumberInt == null) {
                    rowArray[0] = dayData.rawRows[dayData.rawRows.length - 1];
                    tradeTable.get(0)
                            .put(P5513.TIME, (int) rowArray[0][0]);
                } else {
                    seqNumber = seqNumberInt.intValue();
                    // 序号与末项相同则直接更新末项，否则拷贝末项作为新的一行追加
                    if (dayData.rawRows.length > 0) {
                        int lastIndex = dayData.rawRows.length - 1;
                        if ((int) dayData.rawRows[lastIndex][0] == seqNumber) {
                            rowArray[0] = dayData.rawRows[lastIndex];
                        } else {
                            rowArray[0] = dayData.rawRows[lastIndex].clone();
                            dayData.rawRows = appendRows(dayData.rawRows, rowArray, 0);
                        }
                    } else {
                        dayData.rawRows = appendRows(dayData.rawRows, rowArray, 0);
                    }
                    rowArray[0][0] = seqNumber;
                }

                Long pre_grossVolume = tradeTable.get(0)
                        .get(P5513.PRICE);
                Long pre_grossAmount = tradeTable.get(0)
                        .get(P5513.AVG_PRICE);
                Long grossVolume = tradeTable.get(0)
                        .get(P5513.VOLUME);
                Long grossAmount = tradeTable.get(0)
                        .get(P5513.AMOUNT);
                Long pre_TradeCount = tradeTable.get(0)
                        .get(P5513.HIGH);
                Long post_TradeCount = tradeTable.get(0)
                        .get(P5513.LOW);

                // Fields missing from a push keep the value copied from the previous row.
                rowArray[0][1] = (pre_grossVolume != null ? pre_grossVolume.longValue() : rowArray[0][1]);
                rowArray[0][2] = (pre_grossAmount != null ? pre_grossAmount.longValue() : rowArray[0][2]);
                rowArray[0][3] = (grossVolume != null ? grossVolume.longValue() : rowArray[0][3]);
                rowArray[0][4] = (grossAmount != null ? grossAmount.longValue() : rowArray[0][4]);
                rowArray[0][5] = (pre_TradeCount != null ? pre_TradeCount.longValue() : rowArray[0][5]);
                rowArray[0][6] = (post_TradeCount != null ? post_TradeCount.longValue() : rowArray[0][6]);

            }
            // 轮询形式
            else {
                // Every polled field is unboxed directly, so a missing field in a polled row
                // cannot be tolerated the way it is for pushes.
                long[][] tradeArray = new long[tradeTable.size()][7];
                for (int i = 0; i < tradeTable.size(); i++) {
                    tradeArray[i][0] = tradeTable.get(i)
                            .get(P5513.TIME)
                            .intValue();
                    tradeArray[i][1] = tradeTable.get(i)
                            .get(P5513.PRICE)
                            .longValue();
                    tradeArray[i][2] = tradeTable.get(i)
                            .get(P5513.AVG_PRICE)
                            .longValue();
                    tradeArray[i][3] = tradeTable.get(i)
                            .get(P5513.VOLUME)
                            .longValue();
                    tradeArray[i][4] = tradeTable.get(i)
                            .get(P5513.AMOUNT)
                            .longValue();
                    tradeArray[i][5] = tradeTable.get(i)
                            .get(P5513.HIGH)
                            .longValue();
                    tradeArray[i][6] = tradeTable.get(i)
                            .get(P5513.LOW)
                            .longValue();
                }

                // 首项序号与末项相同则覆盖末项，其余追加
                if (dayData.rawRows.length > 0 && tradeArray[0][0] == dayData.rawRows[dayData.rawRows.length - 1][0]) {
                    dayData.rawRows[dayData.rawRows.length - 1][1] = tradeArray[0][1];
                    dayData.rawRows[dayData.rawRows.length - 1][2] = tradeArray[0][2];
                    dayData.rawRows[dayData.rawRows.length - 1][3] = tradeArray[0][3];
                    dayData.rawRows[dayData.rawRows.length - 1][4] = tradeArray[0][4];
                    dayData.rawRows[dayData.rawRows.length - 1][5] = tradeArray[0][5];
                    dayData.rawRows[dayData.rawRows.length - 1][6] = tradeArray[0][6];
                    // The first polled row overwrites the stored row with the same time, and only
                    // rows from index 1 on are appended, so that minute is not duplicated.
                    dayData.rawRows = appendRows(dayData.rawRows, tradeArray, 1);
                } else {
                    dayData.rawRows = appendRows(dayData.rawRows, tradeArray, 0);
                }
            }
            // 更新数据计算
            computeMinuteStats(dayData, stock);
            // push形式/轮询形式，都使用当前最新一条数据作为seq
            seq = tradeTable.get(tradeTable.size() - 1)
                    .get(P5513.TIME)
                    .intValue();
        }
        return seq;
    }

    /**
     * 更新分时数据
     */
    private synchronized long applyMinuteSeries(DataBundle requestData, boolean isPush,
            OneDayData dayData, Stock stock) {
        // Merges P5523 minute rows into ten-column dayData.rawRows. Columns 1 to 7 are price,
        // average price, volume, amount, high, low and reference value, and columns 8 and 9 stay 0
        // here. The display rows and ranges are then recomputed, and the newest time is returned
        // for lastSeq.
        long seq = 0;
        List<DataBundle> minuteList = requestData
                .get(P5523.MINUTE_LIST);
        if (minuteList != null && minuteList.size() > 0) {
            // push形式，每次一条数据
            if (isPush) {
                long[][] rowArray = new long[1][10];
                int seqNumber = 0;
                Integer seqNumberInt = minuteList.get(0)
                        .get(P5523.TIME);
                // A push with no time updates the last stored row and writes that row's time back
                // into the response entry.
                if (seqNumberInt == null) {
                    rowArray[0] = dayData.rawRows[dayData.rawRows.length - 1];
                    minuteList.get(0)
                            .put(P5523.TIME, (int) rowArray[0][0]);
                } else {
                    seqNumber = seqNumberInt.intValue();
                    // 序号与末项相同则直接更新末项，否则拷贝末项作为新的一行追加
                    if (dayData.rawRows.length > 0) {
                        int lastIndex = dayData.rawRows.length - 1;
                        if ((int) dayData.rawRows[lastIndex][0] == seqNumber) {
                            rowArray[0] = dayData.rawRows[lastIndex];
                        } else {
                            rowArray[0] = dayData.rawRows[lastIndex].clone();
                            dayData.rawRows = appendRows(dayData.rawRows, rowArray, 0);
                        }
                    } else {
                        dayData.rawRows = appendRows(dayData.rawRows, rowArray, 0);
                    }
                    rowArray[0][0] = seqNumber;
                }

                Long grossVolume = minuteList.get(0)
                        .get(P5523.PRICE);
                Long grossAmount = minuteList.get(0)
                        .get(P5523.AVG_PRICE);
                Long grossVolumeSec = minuteList.get(0)
                        .get(P5523.VOLUME);
                Long grossAmountSec = minuteList.get(0)
                        .get(P5523.AMOUNT);
                Long totalPrice = minuteList.get(0)
                        .get(P5523.REFERENCE_VALUE);
                Long sh5MinRiseVenue = minuteList.get(0)
                        .get(P5523.HIGH);
                Long sh5MinFallVenue = minuteList.get(0)
                        .get(P5523.LOW);

                // The local variable names do not match the columns: each column holds the field
                // fetched into it above (price, average price, volume, amount, high, low,
                // reference value). Null leaves the carried value.
                rowArray[0][1] = (grossVolume != null ? grossVolume : rowArray[0][1]);
                rowArray[0][2] = (grossAmount != null ? grossAmount : rowArray[0][2]);
                rowArray[0][3] = (grossVolumeSec != null ? grossVolumeSec : rowArray[0][3]);
                rowArray[0][4] = (grossAmountSec != null ? grossAmountSec : rowArray[0][4]);
                rowArray[0][5] = (sh5MinRiseVenue != null ? sh5MinRiseVenue : rowArray[0][5]);
                rowArray[0][6] = (sh5MinFallVenue != null ? sh5MinFallVenue : rowArray[0][6]);
                rowArray[0][7] = (totalPrice != null ? totalPrice : rowArray[0][7]);

            }
            // 轮询形式
            else {
                // Polled rows fill columns 0 to 7 in the same order as the push path, leaving
                // columns 8 and 9 at 0.
                long[][] minuteArray = new long[minuteList.size()][10];
                for (int i = 0; i < minuteList.size(); i++) {
                    minuteArray[i][0] = minuteList
                            .get(i)
                            .get(P5523.TIME)
                            .intValue();
                    minuteArray[i][1] = minuteList
                            .get(i)
                            .get(P5523.PRICE)
                            .longValue();
                    minuteArray[i][2] = minuteList
                            .get(i)
                            .get(P5523.AVG_PRICE)
                            .longValue();
                    minuteArray[i][3] = minuteList
                            .get(i)
                            .get(P5523.VOLUME)
                            .longValue();
                    minuteArray[i][4] = minuteList
                            .get(i)
                            .get(P5523.AMOUNT)
                            .longValue();
                    minuteArray[i][5] = minuteList
                            .get(i)
                            .get(P5523.HIGH)
                            .longValue();
                    minuteArray[i][6] = minuteList
                            .get(i)
                            .get(P5523.LOW)
                            .longValue();
                    minuteArray[i][7] = minuteList
                            .get(i)
                            .get(P5523.REFERENCE_VALUE)
                            .longValue();
                }

                // 首项序号与末项相同则覆盖末项，其余追加
                if (dayData.rawRows.length > 0) {
                    if (minuteArray[0][0] == dayData.rawRows[dayData.rawRows.length - 1][0]) {
                        dayData.rawRows[dayData.rawRows.length - 1][1] = minuteArray[0][1];
                        dayData.rawRows[dayData.rawRows.length - 1][2] = minuteArray[0][2];
                        dayData.rawRows[dayData.rawRows.length - 1][3] = minuteArray[0][3];
                        dayData.rawRows[dayData.rawRows.length - 1][4] = minuteArray[0][4];
                        dayData.rawRows[dayData.rawRows.length - 1][5] = minuteArray[0][5];
                        dayData.rawRows[dayData.rawRows.length - 1][6] = minuteArray[0][6];
                        dayData.rawRows[dayData.rawRows.length - 1][7] = minuteArray[0][7];

                        // The stored minute that matches the first polled row is updated, and only
                        // the remaining rows are appended.
                        dayData.rawRows = appendRows(dayData.rawRows, minuteArray, 1);
                    } else {
                        dayData.rawRows = appendRows(dayData.rawRows, minuteArray, 0);
                    }
                } else {
                    dayData.rawRows = appendRows(dayData.rawRows, minuteArray, 0);
                }
            }

            // 更新数据计算
            computeMinuteStats(dayData, stock);
            // push形式/轮询形式，都使用当前最新一条数据作为seq
            seq = minuteList.get(minuteList.size() - 1)
                    .get(P5523.TIME)
                    .intValue();
        }
        return seq;
    }

    /**
     * 更新分时数据
     *
     * @param dataBundle 响应数据
     * @param isPush true表示当前为push请求，false表示当前为轮询请求
     */
    private synchronized long applyDetailSeries(final DataBundle dataBundle, final boolean isPush,
            final OneDayData dayData, final Stock stock) {

        // Merges P5066 minute rows into ten-column dayData.rawRows, using one path for push and
        // poll. For funds, column 7 holds net value instead of reference value. Columns 8 and 9
        // are filled only for stocks with position data. The newest time in the list is returned.
        long seq = 0;

        List<DataBundle> dataList = dataBundle
                .get(P5066.MINUTE_LIST);
        if (dataList != null && dataList.size() > 0) {

            // Every field is unboxed without null checks, unlike the push paths of the other
            // merges.
            long[][] rowArray = new long[dataList.size()][10];
            for (int i = 0; i < dataList.size(); i++) {
                rowArray[i][0] = dataList
                        .get(i)
                        .get(P5066.TIME)
                        .intValue();

                rowArray[i][1] = dataList
                        .get(i)
                        .get(P5066.PRICE)
                        .longValue();
                rowArray[i][2] = dataList
                        .get(i)
                        .get(P5066.AVG_PRICE)
                        .longValue();
                rowArray[i][3] = dataList
                        .get(i)
                        .get(P5066.VOLUME)
                        .longValue();
                rowArray[i][4] = dataList
                        .get(i)
                        .get(P5066.AMOUNT)
                        .longValue();
                rowArray[i][5] = dataList
                        .get(i)
                        .get(P5066.HIGH)
                        .longValue();
                rowArray[i][6] = dataList
                        .get(i)
                        .get(P5066.LOW)
                        .longValue();
                if (stock.isJiJin()) {
                    rowArray[i][7] = dataList
                            .get(i)
                            .get(P5066.NET_VALUE)
                            .longValue();
                    // navChanged becomes true as soon as two neighbouring rows in one response
                    // carry different positive net values. It is never reset here, so once true it
                    // stays true for this dayData. updateMinuteStats only lets the net value widen
                    // the price range when this flag is set.
                    if (i > 0 && rowArray[i][7] > 0 && rowArray[i][7] != rowArray[i - 1][7]) {
                        dayData.navChanged = true;
                    }
                } else {
                    rowArray[i][7] = dataList
                            .get(i)
                            .get(P5066.REFERENCE_VALUE)
                            .longValue();
                }
                // Without position data, columns 8 and 9 stay 0, and computeRangeStats also skips
                // such stocks.
                if (StockTypes.hasPositionData(stock)) {
                    rowArray[i][8] = dataList
                            .get(i)
                            .get(P5066.POSITION)
                            .longValue();
                    rowArray[i][9] = dataList
                            .get(i)
                            .get(P5066.PRE_POSITION)
                            .longValue();
                }
            }

            // 首项序号与末项相同则覆盖末项，其余追加
            if (dayData.rawRows.length > 0) {
                if (rowArray[0][0] == dayData.rawRows[dayData.rawRows.length - 1][0]) {
                    dayData.rawRows[dayData.rawRows.length - 1][1] = rowArray[0][1];
                    dayData.rawRows[dayData.rawRows.length - 1][2] = rowArray[0][2];
                    dayData.rawRows[dayData.rawRows.length - 1][3] = rowArray[0][3];
                    dayData.rawRows[dayData.rawRows.length - 1][4] = rowArray[0][4];
                    dayData.rawRows[dayData.rawRows.length - 1][5] = rowArray[0][5];
                    dayData.rawRows[dayData.rawRows.length - 1][6] = rowArray[0][6];
                    dayData.rawRows[dayData.rawRows.length - 1][7] = rowArray[0][7];
                    dayData.rawRows[dayData.rawRows.length - 1][8] = rowArray[0][8];
                    dayData.rawRows[dayData.rawRows.length - 1][9] = rowArray[0][9];
                    // For a push whose first row matches the last stored time, only that first row
                    // is applied. Rows after it are appended only for polled responses.
                    if (!isPush) {
                        dayData.rawRows = appendRows(dayData.rawRows, rowArray, 1);
                    }
                } else {
                    dayData.rawRows = appendRows(dayData.rawRows, rowArray, 0);
                }
            } else {
                dayData.rawRows = appendRows(dayData.rawRows, rowArray, 0);
            }
            // Runs after every non-empty merge, so the display rows and ranges always reflect the
            // full rawRows.
            computeMinuteStats(dayData, stock);
            // push形式/轮询形式，都使用当前最新一条数据作为seq
            seq = dataList.get(dataList.size() - 1)
                    .get(P5066.TIME)
                    .intValue();
        }
        return seq;
    }

    /**
     * 计算显示的数据点数
     */
    private void computeChangeFields(OneDayData dayData) {
        // Extended-hours points are excluded from the display count only when they are shown and
        // at least one count is non-zero. For example, pointCount 300 with preMarketCount 60 gives
        // 240. With both counts 0 or extended hours hidden, all 300 are counted.
        if (!dayData.extendedHoursHidden && (dayData.preMarketCount != 0 || dayData.postMarketCount != 0)) {
            dayData.displayCount = dayData.pointCount - dayData.preMarketCount;
        } else {
            dayData.displayCount = dayData.pointCount;
        }
    }

    /**
     * 生成显示用的分时数据并计算各项最大最小值
     */
    protected void computeMinuteStats(OneDayData dayData, Stock stock) {
        // Rebuilds dayData.minuteRows from rawRows. When extended hours are shown, the leading
        // rows are folded into one row. The ranges are then reset and recalculated over every row,
        // and finally made symmetric around the close.
        if (!dayData.extendedHoursHidden && (dayData.preMarketCount != 0 || dayData.postMarketCount != 0)) {
            // The fold covers preMarketCount rows plus one more unless isToWindowsServer is true.
            // For example, preMarketCount 3 folds rows 0 to 3 into one row, and display rows start
            // at index 4.
            int lastTodayIndex = dayData.preMarketCount;
            if (!stock.isToWindowsServer()) {
                lastTodayIndex += 1;
            }
            // 前面的数据合并为一行：成交量、成交额累加，其余取最新值
            long[][] accuVolume = new long[1][10];
            long[][] accuPrice = new long[1][10];
            // The folded row takes time, prices, high, low and reference from the last folded row
            // and sums volume (column 3) and amount (column 4). Columns 8 and 9 stay 0.
            for (int m = 0; m < dayData.rawRows.length; m++) {
                if (m < lastTodayIndex) {
                    accuVolume[0][0] = dayData.rawRows[m][0];
                    accuVolume[0][1] = dayData.rawRows[m][1];
                    accuVolume[0][2] = dayData.rawRows[m][2];
                    accuVolume[0][3] += dayData.rawRows[m][3];
                    accuVolume[0][4] += dayData.rawRows[m][4];
                    accuVolume[0][5] = dayData.rawRows[m][5];
                    accuVolume[0][6] = dayData.rawRows[m][6];
                    accuVolume[0][7] = dayData.rawRows[m][7];
                }
            }
            int[] dims = {1, 10};
            dayData.minuteRows = (long[][]) Array.newInstance(long.class, dims);
            dayData.minuteRows[0] = accuVolume[0];
            // The rows from lastTodayIndex on are appended by reference, so minuteRows shares
            // those row arrays with rawRows. If rawRows has no more rows than lastTodayIndex, only
            // the folded row remains.
            dayData.minuteRows = appendRows(dayData.minuteRows, dayData.rawRows, lastTodayIndex);
        } else {
            int[] dims = {0, 0};
            dayData.minuteRows = (long[][]) Array.newInstance(long.class, dims);
            dayData.minuteRows = appendRows(dayData.minuteRows, dayData.rawRows, 0);
        }

        // Ranges are reset before the loop, so they are rebuilt from the current rows and never
        // keep values from dropped rows.
        dayData.resetRanges();

        for (int i = 0; i < dayData.minuteRows.length; i++) {
            updateMinuteStats(dayData.minuteRows[i], dayData, stock);
        }

        // Symmetry is applied last, after every row has widened maxPrice and minPrice.
        finalizePriceBounds(dayData);

    }

    /**
     * 根据一行分时数据更新各项最大最小值
     */
    private void updateMinuteStats(long[] truncArray, OneDayData dayData, Stock stock) {
        // Widens dayData's ranges with one display row. Volume and amount always count. Prices
        // below are only accepted as a new minimum when positive, so a zero price cannot pull the
        // range down to 0.
        if (truncArray[3] > dayData.maxVolume) {
            dayData.maxVolume = truncArray[3];
        }
        if (truncArray[3] < dayData.minVolume) {
            dayData.minVolume = truncArray[3];
        }
        if (truncArray[4] > dayData.maxAmount) {
            dayData.maxAmount = truncArray[4];
        }
        if (truncArray[4] < dayData.minAmount) {
            dayData.minAmount = truncArray[4];
        }

        // A fund's net value (column 7) widens the price range only after navChanged is set and
        // only for rows with at least eight columns.
        if (stock.isJiJin() && dayData.navChanged && truncArray.length >= 8) {
            // 基金净值计入价格范围
            if (truncArray[7] > dayData.maxPrice) {
                dayData.maxPrice = truncArray[7];
            }
            if (truncArray[7] < dayData.minPrice && truncArray[7] > 0) {
                dayData.minPrice = truncArray[7];
            }
        }
        if (StockTypes.isBond(stock) && truncArray.length >= 8) {
            // 首个非零值同时作为最大最小值的初值
            if (truncArray[7] != 0 && dayData.maxReference == 0 && dayData.minReference == 0) {
                // For example, with reference values 0, 105 and 103, the 0 is skipped, 105 seeds
                // both max and min, and 103 lowers the min.
                dayData.maxReference = dayData.minReference = truncArray[7];
            }
            if (truncArray[7] > dayData.maxReference) {
                dayData.maxReference = truncArray[7];
            }
            if (truncArray[7] < dayData.minReference) {
                dayData.minReference = truncArray[7];
            }
        }
        // When both the stock type and dayData.includeAvgPrice allow it, the average price passed
        // through DataDefaults.scalePrice also widens the price range.
        if (StockTypes.useAvgPriceRange(stock) && dayData.includeAvgPrice) {
            long maxVol5Level = DataDefaults.scalePrice(truncArray[2]);
            if (maxVol5Level > dayData.maxPrice) {
                dayData.maxPrice = maxVol5Level;
            }
            if (maxVol5Level < dayData.minPrice && maxVol5Level > 0) {
                dayData.minPrice = maxVol5Level;
            }
        }
        // If isToWindowsServer is false, the range uses high and low as well as price. Otherwise
        // only the price column counts.
        if (!stock.isToWindowsServer()) {
            if (Math.max(truncArray[1], truncArray[5]) > dayData.maxPrice) {
                dayData.maxPrice = Math.max(truncArray[1], truncArray[5]);
            }
            if (Math.min(truncArray[1], truncArray[6]) < dayData.minPrice
                    && Math.min(truncArray[1], truncArray[6]) > 0) {
                dayData.minPrice = Math.min(truncArray[1], truncArray[6]);
            }
        } else {
            if (truncArray[1] > dayData.maxPrice) {
                dayData.maxPrice = truncArray[1];
            }
            if (truncArray[1] < dayData.minPrice && truncArray[1] > 0) {
                dayData.minPrice = truncArray[1];
            }
        }
    }

    /**
     * 更新资金流数据
     *
     * @param dataBundle 响应数据
     * @param isPush true表示当前为push请求，false表示当前为轮询请求
     */
    private synchronized void applyFlowSeries(final DataBundle dataBundle, final boolean isPush, OneDayData dayData) {
        // Merges P5069 money flow into dayData.flowRows as seven-column double rows. Each value is
        // divided by a base taken from the last polled row. Push increments are added onto the
        // stored cumulative values.
        List<DataBundle> dataList = dataBundle
                .get(P5069.FLOW_LIST);
        if (dataList != null && dataList.size() > 0) {

            // A poll sets the divisor and restarts the table with one zero row, which polled rows
            // are appended after and push merging reads from.
            if (!isPush) {
                dayData.flowBase = dataList.get(dataList.size() - 1)
                        .get(P5069.BASE_VALUE)
                        .longValue();
                dayData.flowRows = new double[1][7];
            }
            double[][] rowArray = new double[dataList.size()][7];
            for (int i = 0; i < dataList.size(); i++) {
                rowArray[i][0] = dataList.get(i)
                        .get(P5069.TIME)
                        .longValue();
                // With flowBase 0 or negative, columns 1 to 6 stay 0 rather than dividing by a
                // non-positive base.
                if (dayData.flowBase > 0) {
                    rowArray[i][1] = (dataList.get(i)
                            .get(P5069.SUPER_LARGE_NET)
                            .longValue()
                            * 1.0
                            / dayData.flowBase);
                    rowArray[i][2] = (dataList.get(i)
                            .get(P5069.LARGE_NET)
                            .longValue()
                            * 1.0
                            / dayData.flowBase);

                    rowArray[i][3] = (dataList.get(i)
                            .get(P5069.MEDIUM_NET)
                            .longValue()
                            * 1.0
                            / dayData.flowBase);
                    rowArray[i][4] = (dataList.get(i)
                            .get(P5069.SMALL_NET)
                            .longValue()
                            * 1.0
                            / dayData.flowBase);

                    rowArray[i][5] = (dataList.get(i)
                            .get(P5069.NET_RATIO)
                            .longValue()
                            * 1.0
                            / dayData.flowBase);
                    rowArray[i][6] = (dataList.get(i)
                            .get(P5069.NET_TOTAL)
                            .longValue()
                            * 1.0
                            / dayData.flowBase);
                }

                // Only polled rows widen the flow range here; push rows do so in the merge below.
                if (!isPush) {
                    updateFlowRange(rowArray[i], dayData);
                }
            }

            // 合并推送增量
            int lastIndex = dayData.flowRows.length - 1;
            // Push merging needs at least two stored rows (the zero seed plus one). With fewer,
            // the push rows are appended as they are.
            if (isPush && lastIndex > 0) {
                // A new time is turned into a cumulative row by adding the last row's columns 1 to
                // 4 and 6. Column 5 keeps the pushed value unchanged. For example, last col1 0.25
                // plus a push of 0.03 appends 0.28.
                if (rowArray[0][0] != dayData.flowRows[lastIndex][0]) {
                    rowArray[0][1] = rowArray[0][1] + dayData.flowRows[lastIndex][1];
                    rowArray[0][2] = rowArray[0][2] + dayData.flowRows[lastIndex][2];
                    rowArray[0][3] = rowArray[0][3] + dayData.flowRows[lastIndex][3];
                    rowArray[0][4] = rowArray[0][4] + dayData.flowRows[lastIndex][4];
                    rowArray[0][6] = rowArray[0][6] + dayData.flowRows[lastIndex][6];
                    updateFlowRange(rowArray[0], dayData);
                } else {
                    // For the same time, the last row is recomputed from the row before it plus
                    // the pushed amount. For example, a previous row at 0.20 and a push of 0.07
                    // sets the last row to 0.27. It then returns early, so nothing is appended.
                    dayData.flowRows[lastIndex][1] = rowArray[0][1] + dayData.flowRows[lastIndex - 1][1];
                    dayData.flowRows[lastIndex][2] = rowArray[0][2] + dayData.flowRows[lastIndex - 1][2];
                    dayData.flowRows[lastIndex][3] = rowArray[0][3] + dayData.flowRows[lastIndex - 1][3];
                    dayData.flowRows[lastIndex][4] = rowArray[0][4] + dayData.flowRows[lastIndex - 1][4];
                    dayData.flowRows[lastIndex][5] = rowArray[0][5];
                    dayData.flowRows[lastIndex][6] = rowArray[0][6] + dayData.flowRows[lastIndex - 1][6];
                    updateFlowRange(dayData.flowRows[lastIndex], dayData);
                    return;
                }
            }
            // Reached for polled responses and for pushes that started a new minute.
            dayData.flowRows = appendRows(dayData.flowRows, rowArray, 0);
        }
    }

    /**
     * 记录资金流最大最小值
     */
    private void updateFlowRange(double[] rowArray, OneDayData dayData) {
        // Columns 1 to 4 share one range (maxFlow/minFlow), and columns 5 and 6 share another
        // (maxNetFlow/minNetFlow). Rows shorter than seven values are ignored.
        if (rowArray.length >= 7) {
            dayData.maxFlow = Math.max(rowArray[1], dayData.maxFlow);
            dayData.minFlow = Math.min(rowArray[1], dayData.minFlow);

            dayData.maxFlow = Math.max(rowArray[2], dayData.maxFlow);
            dayData.minFlow = Math.min(rowArray[2], dayData.minFlow);

            dayData.maxFlow = Math.max(rowArray[3], dayData.maxFlow);
            dayData.minFlow = Math.min(rowArray[3], dayData.minFlow);

            dayData.maxFlow = Math.max(rowArray[4], dayData.maxFlow);
            dayData.minFlow = Math.min(rowArray[4], dayData.minFlow);

            dayData.maxNetFlow = Math.max(rowArray[5], dayData.maxNetFlow);
            dayData.minNetFlow = Math.min(rowArray[5], dayData.minNetFlow);

            dayData.maxNetFlow = Math.max(rowArray[6], dayData.maxNetFlow);
            dayData.minNetFlow = Math.min(rowArray[6], dayData.minNetFlow);
        }
    }

    /**
     * 计算第8、9列数据的范围
     */
    public void computeRangeStats(OneDayData dayData, Stock stock) {
        // Both ranges restart from 0 on each call, so 0 always lies inside them. Only stocks with
        // position data are scanned, over minuteRows columns 8 and 9.
        if (StockTypes.hasPositionData(stock)) {
            dayData.maxPosition = 0;
            dayData.minPosition = 0;
            dayData.maxPositionDiff = 0;
            dayData.minPositionDiff = 0;

            for (int i = 0; i < dayData.minuteRows.length; i++) {
                // openDiff is column 8 minus column 9. It widens both the position range and the
                // diff range. For example, a row with 1200 and 1000 gives 200, so maxPosition is
                // at least 1200 and maxPositionDiff at least 200.
                long openDiff = dayData.minuteRows[i][8] - dayData.minuteRows[i][9];
                if (Math.max(dayData.minuteRows[i][8], dayData.minuteRows[i][9]) > dayData.maxPosition) {
                    dayData.maxPosition = Math.max(dayData.minuteRows[i][8], dayData.minuteRows[i][9]);
                }
                if (Math.min(dayData.minuteRows[i][8], dayData.minuteRows[i][9]) < dayData.minPosition) {
                    dayData.minPosition = Math.min(dayData.minuteRows[i][8], dayData.minuteRows[i][9]);
                }

                if (openDiff > dayData.maxPosition) {
                    dayData.maxPosition = openDiff;
                }
                if (openDiff < dayData.minPosition) {
                    dayData.minPosition = openDiff;
                }

                if (openDiff > dayData.maxPositionDiff) {
                    dayData.maxPositionDiff = openDiff;
                }
                if (openDiff < dayData.minPositionDiff) {
                    dayData.minPositionDiff = openDiff;
                }
            }
        }
    }

    /**
     * 请求实时行情
     */
    protected final Job requestRealtimeMinute(String configId) {
        // Combined P5501 request. The quote fields (close, settle, day high and low, decimals,
        // current price) and a minute list go into one request, and only the minute list is paged
        // with LAST_SEQ. Unlike the other callbacks, the stock code is read from the response
        // header.
        DataBundle requestData = new DataBundle();
        requestData.put(ShQuoteFields.STOCK_CODE, stock.getStockNum());
        requestData.put(ShQuoteFields.DATA_TYPE, DataType.Rtmin);
        SocketField[] responseFields = {
                ShQuoteFields.PRE_CLOSE,
                ShQuoteFields.MAX_PRICE,
                ShQuoteFields.MIN_PRICE,
                ShQuoteFields.PRE_SETTLE,
                ShQuoteFields.PRICE_DECIMALS,
                ShQuoteFields.AVG_PRICE_DECIMALS,
                ShQuoteFields.CURRENT_PRICE
        };
        requestData.put(ShQuoteFields.REQUEST_FIELDS, responseFields);
        requestData.put(ShQuoteFields.Minute.LAST_SEQ, lastSeq);
        requestData.put(ShQuoteFields.Minute.REQUEST_FIELDS, new SocketField[] {
                ShQuoteFields.Minute.TIME,
                ShQuoteFields.Minute.PRICE,
                ShQuoteFields.Minute.AVG_PRICE,
                ShQuoteFields.Minute.REFERENCE_VALUE,
                ShQuoteFields.Minute.AMOUNT,
                ShQuoteFields.Minute.VOLUME
        });

        // 请求行情数据
        SocketJobBuilder socketJobBuilder = SocketJobBuilder.create(new ShQuoteFields(), configId)
                .request(requestData).owner(this).prepare()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle responseData = job.getResponse();
                        String responseStockCodeStr = responseData.get(SocketJob.RESPONSE_HEADER)
                                .get(ShQuoteFields.STOCK_CODE);
                        // 判断应答股票代码是否是当前请求的股票
                        if (stock.getStockNum().equals(responseStockCodeStr)) {
                            // 接收到需要清除标记
                            ClearFlag clearCmd = responseData.get(ShQuoteFields.Minute.CLEAR_FLAG);
                            // A clear is honoured only once a close price is set and some data has
                            // been received. Otherwise the response is applied normally.
                            if (clearCmd != null && clearCmd == ClearFlag.CLEAR
                                    && dayData.closePrice != 0
                                    && lastSeq > 0) {
                                restartChart();
                                LogHelper.info("AbsMinuteChartFragment", "P5501 handleCleanFlag:" + lastSeq);
                            } else {
                                long seq = applyRealtimeDelta(responseData, dayData, lastSeq, stock);
                                // 股票代码未变时更新seq并刷新界面
                                if (stock.getStockNum().equals(responseStockCodeStr)) {
                                    lastSeq = seq;
                                    refresh();
                                }
                            }
                        }
                    }
                })
                .onFailure(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        refresh();
                    }
                })
                .updater(new SocketJob.RequestUpdater() {
                    @Override
                    public void update(DataBundle data) {
                        data.put(ShQuoteFields.Minute.LAST_SEQ, lastSeq);
                    }
                });

        // Same repeat choice as requestCleanedMinute, except that the push type is not overwritten
        // here.
        if (stock.isGangGu()) {
            if (StockTypes.useReducedRequest(stock)) {
                socketJobBuilder.repeat(JobOptions.REDUCED);
            } else {
                socketJobBuilder.repeat(LoopJob.REPEAT_FOREVER);
            }
        } else {
            if (StockTypes.getRepeatOption(stock) != null) {
                socketJobBuilder.repeat(StockTypes.getRepeatOption(stock));
            }
        }
        return socketJobBuilder.build();
    }

    /**
     * 更新实时数据
     *
     * @param responseData 响应数据
     */
    public long applyRealtimeDelta(DataBundle responseData, OneDayData dayData,
            long lastSeq, Stock stock) {
        // When lastSeq is 0 (the first response), the base fields are applied before the list.
        // Later, if the newest entry's time equals the last stored row's time, that time is
        // returned and the list is not applied. For example, with a stored last row at 945 and a
        // response ending at 945, it returns 945 and changes nothing.
        if (lastSeq == 0) {
            applyRealtimeFields(responseData, dayData, stock);
        } else {
            List<DataBundle> realtimes = responseData
                    .get(ShQuoteFields.Minute.MINUTE_LIST);
            int realtimeNum = dayData.minuteRows.length;
            // 最新一条已存在时不再追加
            if (realtimeNum > 0
                    && realtimes != null
                    && realtimes.size() > 0
                    && realtimes.get(realtimes.size() - 1)
                            .get(ShQuoteFields.Minute.TIME)
                            .intValue() == dayData.minuteRows[realtimeNum - 1][0]) {
                return dayData.minuteRows[realtimeNum - 1][0];
            }
        }
        return applyRealtimeList(responseData, dayData, stock);
    }

    /**
     * 更新实时数据的基础字段
     */
    private void applyRealtimeFields(DataBundle responseData, OneDayData dayData, Stock stock) {
        // Stores the display count, both decimal counts and the close price. PRE_SETTLE is used
        // for stocks flagged to use yesterday's settle, otherwise PRE_CLOSE.
        dayData.displayCount = responseData.get(ShQuoteFields.Minute.POINT_COUNT)
                .intValue();

        DataBundle rangeBundle = responseData.get(ShQuoteFields.RESPONSE_BODY);
        dayData.priceDecimals = rangeBundle
                .get(ShQuoteFields.PRICE_DECIMALS).shortValue();
        dayData.avgPriceDecimals = rangeBundle
                .get(ShQuoteFields.AVG_PRICE_DECIMALS).shortValue();
        long todayClose = rangeBundle
                .get(ShQuoteFields.PRE_CLOSE).longValue();
        long yesterdayClose = rangeBundle
                .get(ShQuoteFields.PRE_SETTLE).longValue();

        if (stock.isUseYesterdaySettle()) {
            dayData.closePrice = yesterdayClose;
        } else {
            dayData.closePrice = todayClose;
        }
    }

    /**
     * 实时数据更新
     *
     * @param responseData 响应数据
     */
    private synchronized long applyRealtimeList(DataBundle responseData, OneDayData dayData, Stock stock) {
        // Synchronized entry for the realtime merge. An empty or missing list returns 0, which the
        // caller then stores as lastSeq.
        long seq = 0;
        List<DataBundle> realtimes = responseData.get(ShQuoteFields.Minute.MINUTE_LIST);
        if (realtimes != null && realtimes.size() > 0) {
            applyRealtimeTable(responseData, dayData, stock);
            // 使用当前最新一条数据作为seq
            seq = realtimes.get(realtimes.size() - 1)
                    .get(ShQuoteFields.Minute.TIME).intValue();
        }
        return seq;
    }

    /**
     * 追加实时分钟数据并更新最大最小值
     *
     * @param responseData 应答数据
     */
    private void applyRealtimeTable(DataBundle responseData, OneDayData dayData, Stock stock) {
        // Unlike computeMinuteStats, this path does not reset ranges. It only widens them,
        // starting with the day high and low from the response body, and appends straight to
        // minuteRows rather than rawRows.
        long bigRise = responseData.get(ShQuoteFields.RESPONSE_BODY)
                .get(ShQuoteFields.MAX_PRICE).longValue();
        long bigFall = responseData.get(ShQuoteFields.RESPONSE_BODY)
                .get(ShQuoteFields.MIN_PRICE).longValue();
        if (bigRise > dayData.maxPrice) {
            dayData.maxPrice = bigRise;
        }
        if (bigFall < dayData.minPrice && bigFall > 0) {
            dayData.minPrice = bigFall;
        }
        // Rows are eight columns wide. High and low (columns 5 and 6) are left at 0 because this
        // protocol does not request them.
        long[][] rowArray = new long[responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                .size()][8];
        for (int i = 0; i < responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                .size(); i++) {
            rowArray[i][0] = responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                    .get(i)
                    .get(ShQuoteFields.Minute.TIME)
                    .intValue();
            rowArray[i][1] = responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                    .get(i)
                    .get(ShQuoteFields.Minute.PRICE)
                    .longValue();
            rowArray[i][2] = responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                    .get(i)
                    .get(ShQuoteFields.Minute.AVG_PRICE).longValue();
            rowArray[i][3] = responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                    .get(i)
                    .get(ShQuoteFields.Minute.VOLUME)
                    .longValue();
            rowArray[i][4] = responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                    .get(i)
                    .get(ShQuoteFields.Minute.AMOUNT)
                    .longValue();
            rowArray[i][7] = responseData.get(ShQuoteFields.Minute.MINUTE_LIST)
                    .get(i)
                    .get(ShQuoteFields.Minute.REFERENCE_VALUE)
                    .longValue();
            // Each row widens the price range by its scaled average price when the stock type
            // allows, then by its price. As elsewhere, zero prices never become the minimum.
            if (StockTypes.useAvgPriceRange(stock)) {
                long maxVol5Level = DataDefaults.scalePrice(rowArray[i][2]);
                if (maxVol5Level > dayData.maxPrice) {
                    dayData.maxPrice = maxVol5Level;
                }
                if (maxVol5Level < dayData.minPrice && maxVol5Level > 0) {
                    dayData.minPrice = maxVol5Level;
                }
            }
            if (rowArray[i][1] > dayData.maxPrice) {
                dayData.maxPrice = rowArray[i][1];
            }
            if (rowArray[i][1] < dayData.minPrice && rowArray[i][1] > 0) {
                dayData.minPrice = rowArray[i][1];
            }

            if (rowArray[i][3] > dayData.maxVolume) {
                dayData.maxVolume = rowArray[i][3];
            }
            if (rowArray[i][3] < dayData.minVolume) {
                dayData.minVolume = rowArray[i][3];
            }
            if (StockTypes.isBond(stock)) {
                // 首个非零值同时作为最大最小值的初值
                if (rowArray[i][7] != 0 && dayData.maxReference == 0 && dayData.minReference == 0) {
                    dayData.maxReference = dayData.minReference = rowArray[i][7];
                }
                if (rowArray[i][7] > dayData.maxReference) {
                    dayData.maxReference = rowArray[i][7];
                }
                if (rowArray[i][7] < dayData.minReference) {
                    dayData.minReference = rowArray[i][7];
                }
            }
            if (rowArray[i][4] > dayData.maxAmount) {
                dayData.maxAmount = rowArray[i][4];
            }
            if (rowArray[i][4] < dayData.minAmount) {
                dayData.minAmount = rowArray[i][4];
            }
        }

        // 首项序号与末项相同则覆盖末项，其余追加
        int lastIndex = dayData.minuteRows.length - 1;
        // A first row matching the last display row overwrites columns 1 to 4 and 7 in place, and
        // the rest are appended. Otherwise all rows are appended.
        if (lastIndex >= 0 && rowArray.length > 0 && rowArray[0][0] == dayData.minuteRows[lastIndex][0]) {
            dayData.minuteRows[lastIndex][1] = rowArray[0][1];
            dayData.minuteRows[lastIndex][2] = rowArray[0][2];
            dayData.minuteRows[lastIndex][3] = rowArray[0][3];
            dayData.minuteRows[lastIndex][4] = rowArray[0][4];
            dayData.minuteRows[lastIndex][7] = rowArray[0][7];
            dayData.minuteRows = appendRows(dayData.minuteRows, rowArray, 1);
        } else {
            dayData.minuteRows = appendRows(dayData.minuteRows, rowArray, 0);
        }
        // The accumulated extremes are finally made symmetric around the close, like every other
        // price-range update here.
        finalizePriceBounds(dayData);
    }

    /**
     * 拼接数据
     *
     * @param changeTable 数据本体
     * @param rowArray 增量
     * @param length 从增量的第几行开始拼接
     */
    public static long[][] appendRows(long[][] changeTable, long[][] rowArray, int length) {
        // Appends all rows of rowArray from index length onward.
        return appendRows(changeTable, rowArray, length, rowArray.length);
    }

    /**
     * 拼接数据
     *
     * @param changeTable 数据本体
     * @param rowArray 增量
     * @param length 从增量的第几行开始拼接
     * @param dstLength 拼接到增量的第几行为止（不超过增量长度）
     */
    public static long[][] appendRows(long[][] changeTable, long[][] rowArray, int length, int dstLength) {
        // Returns a new array of changeTable's rows followed by rowArray[length..dstLength-1],
        // with dstLength capped at rowArray.length. When no rows remain after length, the same
        // table is returned. The row arrays themselves are copied by reference, so a later
        // in-place write to an appended row changes it in both arrays. For example, 3 stored rows
        // plus 4 new rows with length 1 give 6 rows, the last three being rowArray[1..3].
        if (rowArray.length - length > 0) {
            if (dstLength > rowArray.length) {
                dstLength = rowArray.length;
            }
            // Arrays.copyOf keeps the existing rows and pads with nulls, which arraycopy then
            // fills from the end of the table.
            changeTable = Arrays.copyOf(changeTable, changeTable.length + dstLength - length);
            System.arraycopy(rowArray, length, changeTable, changeTable.length - (dstLength - length), dstLength
                    - length);
        }
        return changeTable;
    }

    /**
     * 拼接数据
     *
     * @param changeTable 数据本体
     * @param rowArray 增量
     * @param length 从增量的第几行开始拼接
     */
    public static double[][] appendRows(double[][] changeTable, double[][] rowArray, int length) {
        // Double-row version of appendRows, without an end index; rows are shared by reference as
        // in the long version.
        if (rowArray.length - length > 0) {
            changeTable = Arrays.copyOf(changeTable, changeTable.length + rowArray.length - length);
            System.arraycopy(rowArray, length, changeTable, changeTable.length - (rowArray.length - length),
                    rowArray.length - length);
        }
        return changeTable;
    }

    /**
     * 拼接数据
     *
     * @param changeTable 数据本体
     * @param rowArray 增量
     * @param length 从增量的第几行开始拼接
     */
    public static int[][] appendRows(int[][] changeTable, int[][] rowArray, int length) {
        // Int-row version used for intervalRows; it copies rows from index length onward the same
        // way.
        if (rowArray.length - length > 0) {
            changeTable = Arrays.copyOf(changeTable, changeTable.length + rowArray.length - length);
            System.arraycopy(rowArray, length, changeTable, changeTable.length - (rowArray.length - length),
                    rowArray.length - length);
        }
        return changeTable;
    }

    /**
     * Returns the parsed value, or 0.0 when parsing throws, which covers a null string as well as
     * an unparsable one.
     */
    public static Double parseDoubleOrZero(String str) {
        Double result = 0.00;
        try {
            result = Double.parseDouble(str);
        } catch (Exception ex) {
            // 无法解析时返回0
            result = 0.00;
        }
        return result;
    }
}
