/*
 * Shows quote-panel details for the bound stock. When the market type is 0 and the code is not
 * excluded, it also shows a board-info child fragment that is loaded by class name. On activate or
 * refresh it activates that child and sends one socket request, picking protocol 5071 or 5511 and
 * the job option from the stock's market and kind. Replies go through showPankouData, which on the
 * main thread either shows a message in place of the loading indicator or builds the
 * PanKouDialogView once and feeds it data. The stock field is set in onBindStock and is read by
 * refresh and the request code, so binding has to happen first.
 */
package com.elveza.android.stockdetail.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5071.Protocol5071Request;
import com.elveza.android.sdk.net.socket.protocol.p5511.Protocol5511Request;
import com.elveza.android.stock.R;
import com.elveza.android.ui.PanKouDialogView;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.StringUtils;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

/**
 * 盘口信息fragment
 */
public class PankouInfoFragment extends StockItemBaseFragment {
    /**
     * Holder for the panel view; its current children are cleared when the panel is first added.
     */
    private LinearLayout container;
    /**
     * Built lazily on the first reply that carries data, and kept until the view is destroyed.
     * While it is null, a message is shown in place of the loading indicator instead.
     */
    private PanKouDialogView pankouView;
    /**
     * Copy of the bound stock set in onBindStock; refresh does nothing while it is null.
     */
    private Stock stock;
    private View rootView;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    private View bkView;//板块view
    private StockItemBaseFragment bkFragment;//板块信息Fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pankouinfo, container, false);

        initViews();

        return rootView;
    }

    private void initViews() {
        this.container = (LinearLayout) rootView.findViewById(R.id.container);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        loadingText = (TextView) rootView.findViewById(R.id.loading_text);
        // Starts empty, so no text shows beside the progress bar until showPankouData sets a
        // message.
        loadingText.setText("");
        this.bkView = rootView.findViewById(R.id.bkfragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing pankouView makes the next view build a fresh panel instead of reusing one that
        // belonged to the old layout.
        rootView = null;
        bkView = null;
        pankouView = null;
    }

    @Override
    protected void onBindStock(Stock tStock) {
        super.onBindStock(tStock);
        this.stock = getStock();
        // The child class is loaded through Class.forName, so this class has no compile-time link
        // to it. If loading or casting fails, the exception is printed and the board area stays
        // visible but empty, since its visibility was set before the try.
        if (stock.getMarketType() == 0 && !StockCodeUtil.isExcludedFromBk(stock.getStockNum())) {//a股的板块信息
            this.bkView.setVisibility(View.VISIBLE);
            try {
                //a股的板块信息
                if (getStock().getMarketType() == 0 && bkView != null) {
                    Class bk = Class.forName("com.elveza.android.stocktable.ui.fragment.market.BKFragment");
                    bkFragment = (StockItemBaseFragment) showOrCreateFragment(R.id.bkfragment_content, bk, bk.getSimpleName());
                    bkFragment.bindStock(getStock());
                }
            } catch (Exception the) {
                the.printStackTrace();
            }
        } else {
            this.bkView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivate() {
        // Nothing happens while detached. Without a stock, only a toast is shown and no request is
        // sent.
        if (getActivity() != null) {
            if (getStock() != null) {
                //a股的板块信息
                activateBkFragment(getStock());
                requestPankouData();

            } else {
                com.elbbbird.android.socialsdk.utils.ToastUtils.show("没有股票数据");
            }
        }
    }

    @Override
    protected void onInactivate() {
        super.onInactivate();
        inactivateBkFragment(getStock());
    }

    /**
     * Errors from loading or activating the child are printed and ignored, so a board failure
     * never stops the quote request that onActivate sends next.
     */
    private void activateBkFragment(Stock stock) {
        try {
            if (stock.getMarketType() == 0 && !StockCodeUtil.isExcludedFromBk(stock.getStockNum())) {
                // Creates the board fragment here if onBindStock has not. Like onBindStock, this
                // checks both the market type and the excluded-code list.
                if (bkFragment == null) {
                    Class bk = Class.forName("com.elveza.android.stocktable.ui.fragment.market.BKFragment");
                    bkFragment = (StockItemBaseFragment) showOrCreateFragment(R.id.bkfragment_content, bk, bk.getSimpleName());
                }
                if (bkFragment != null) {
                    bkFragment.activate();
                }
            }
        } catch (Exception the) {
            the.printStackTrace();
        }
    }

    /**
     * Errors here are likewise printed and ignored.
     */
    private void inactivateBkFragment(Stock stock) {
        try {
            if (stock.getMarketType() == 0) {
                // Same lazy creation as in activateBkFragment, without the excluded-code check, so
                // the first inactivate of an unbound board also creates it.
                if (bkFragment == null) {
                    Class bk = Class.forName("com.elveza.android.stocktable.ui.fragment.market.BKFragment");
                    bkFragment = (StockItemBaseFragment) showOrCreateFragment(R.id.bkfragment_content, bk, bk.getSimpleName());
                }
                if (bkFragment != null) {
                    bkFragment.inactivate();
                }
            }
        } catch (Exception the) {
            the.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // Reads the field set in onBindStock, so a refresh before any bind sends nothing.
        if (stock != null) {
            //主动刷新板块信息
            activateBkFragment(stock);
            requestPankouData();
        }
    }

    /**
     * Failure callbacks post through this handler on the main looper. Any message it receives
     * shows the no-data text.
     */
    private Handler emptyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showPankouData(null, "暂无数据");
        }
    };

    /**
     * Either argument may be null. A non-empty message replaces the loading indicator only while
     * no panel exists; once the panel exists, a message leaves it untouched. Only a null or empty
     * message passes data to the panel. For example, a first empty reply shows the text, while an
     * empty reply after real data keeps the old figures on screen. The activity and stock are
     * checked again on the main thread, because the reply can arrive after the fragment has left
     * its activity.
     */
    private void showPankouData(final DataBundle data, final String message) {
        DeviceInfo.postToMainThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                Stock stock = getStock();
                if (activity == null || stock == null) {
                    return;
                }
                if (StringUtils.isNotEmpty(message) && pankouView == null) {
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(message);
                } else {

                    if (pankouView == null) {
                        // Clears the container's current children so that only the panel remains
                        // in it.
                        container.removeAllViews();
                        pankouView = new PanKouDialogView(activity, stock);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        container.addView(pankouView, param);
                    }


                    if (StringUtils.isEmpty(message)) {
                        pankouView.updateData(data);
                    }

                }
            }
        });

    }


    /**
     * 是否支持的交易市场
     *
     * @return true 是; false 否;
     */
    private boolean isSupportedMarket() {
        // Accepts market types 0, 1, 2 and 4; requestPankouData also sends stock options down the
        // same 5071 path.
        return stock.getMarketType() == 0 || stock.getMarketType() == 1
                || stock.getMarketType() == 4 || stock.getMarketType() == 2;
    }

    private boolean isUsStock() {
        return stock.isUSA();
    }

    private boolean isGangGuStock() {
        return stock.isGangGu();
    }

    /**
     * Branches are tried in order, and a stock that matches several tests uses the first. A
     * supported market or a stock option uses 5071 with SH_SZ. Otherwise isGangGuStock uses 5511
     * with HONG_KONG, a US stock uses 5511 with USA, and the futures, spot and futures-like codes
     * use 5511 with no job option. Any other stock sends nothing, and the loading view stays as it
     * is.
     */
    private void requestPankouData() {
        if (isSupportedMarket()
                || stock.isStockOptions()) {
            DataBundle map = new DataBundle();
            map.put(Protocol5071Request.STOCK_CODE, stock.getStockNum());
            // The 5071 request sends the app's version code as its request type, while every 5511
            // branch sends the fixed value 1111.
            map.put(Protocol5071Request.REQUEST_TYPE, DeviceInfo.getVersionCode());
            // Marked as a plain request (PushType.REQUEST) with a count of 1, as in every branch.
            map.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
            map.put(Protocol5071Request.REQUEST_COUNT, 1);

            SocketJobBuilder.create(new Protocol5071Request(), "PankouInfoFragment_P5071")
                    .withData(map)
                    .onSuccess(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            DataBundle body = pJob.getResult();
                            // A reply counts as data only when the body is non-null and ENTRIES
                            // has at least one element. Anything else becomes the no-data message.
                            boolean hasData = body != null && body.get(Protocol5071Request.ENTRIES).length > 0;
                            showPankouData(body, hasData ? null : "暂无数据");
                        }
                    })
                    .onFailure(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            // A failure goes through emptyHandler, so the no-data text is shown
                            // from the main looper.
                            emptyHandler.sendEmptyMessage(0);
                        }
                    })
                    .attachTo(this)
                    .withOption(JobOptions.SH_SZ)
                    .withDefaults()
                    .build()
                    .start();
        } else if (isGangGuStock()) {
            DataBundle map = new DataBundle();
            map.put(Protocol5511Request.STOCK_CODE, stock.getStockNum());
            map.put(Protocol5511Request.REQUEST_TYPE, 1111);
            map.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
            map.put(Protocol5511Request.REQUEST_COUNT, 1);

            SocketJobBuilder.create(new Protocol5511Request(), "PankouInfoFragment_P5511")
                    .withData(map)
                    .onSuccess(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            DataBundle body = pJob.getResult();
                            // Same test for data as in the 5071 branch, applied to the 5511
                            // ENTRIES field.
                            boolean hasData = body != null && body.get(Protocol5511Request.ENTRIES).length > 0;
                            showPankouData(body, hasData ? null : "暂无数据");
                        }
                    })
                    .onFailure(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            emptyHandler.sendEmptyMessage(0);
                        }
                    })
                    .attachTo(this)
                    .withOption(JobOptions.HONG_KONG)
                    .withDefaults()
                    .build()
                    .start();
        } else if (isUsStock()) {
            DataBundle map = new DataBundle();
            map.put(Protocol5511Request.STOCK_CODE, stock.getStockNum());
            map.put(Protocol5511Request.REQUEST_TYPE, 1111);
            map.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
            map.put(Protocol5511Request.REQUEST_COUNT, 1);

            SocketJobBuilder.create(new Protocol5511Request(), "PankouInfoFragment_P5511")
                    .withData(map)
                    .onSuccess(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            DataBundle body = pJob.getResult();
                            boolean hasData = body != null && body.get(Protocol5511Request.ENTRIES).length > 0;
                            showPankouData(body, hasData ? null : "暂无数据");
                        }
                    })
                    .onFailure(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            emptyHandler.sendEmptyMessage(0);
                        }
                    })
                    .attachTo(this)
                    .withOption(JobOptions.USA)
                    .withDefaults()
                    .build()
                    .start();
        } else if (stock.isSPQH() || stock.isGJQH() || stock.isSpot() || StockCodeUtil.isFuturesLike(stock.getStockNum())) {
            DataBundle map = new DataBundle();
            map.put(Protocol5511Request.STOCK_CODE, stock.getStockNum());
            map.put(Protocol5511Request.REQUEST_TYPE, 1111);
            map.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
            map.put(Protocol5511Request.REQUEST_COUNT, 1);

            SocketJobBuilder.create(new Protocol5511Request(), "PankouInfoFragment_P5511")
                    .withData(map)
                    .onSuccess(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            DataBundle body = pJob.getResult();
                            boolean hasData = body != null && body.get(Protocol5511Request.ENTRIES).length > 0;
                            showPankouData(body, hasData ? null : "暂无数据");
                        }
                    })
                    .onFailure(new JobCallback() {
                        @Override
                        public void run(Job pJob) {
                            emptyHandler.sendEmptyMessage(0);
                        }
                    })
                    .attachTo(this)
                    .withDefaults()
                    .build()
                    .start();
        }
    }
}
