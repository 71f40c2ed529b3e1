/*
 * Lists the stocks found either by server-side recognition of a picture or by parsing a JSON
 * payload passed in the intent, and lets the user import the chosen ones into the self-selected
 * list. getIntentData picks the mode: a non-empty "path" extra sends a recognition request and
 * keeps its id, otherwise the title and JSON extras are read and parsed shortly after the views
 * exist. Both routes fill mList through getImportData, then showSuccess or showError switch the
 * screen, and showLoading covers a retry with a newly picked photo. isCurrentTextSelectAll ties
 * the title-bar button text to the next bulk selection, while the bottom view imports the selected
 * rows or, on an empty list, retries or closes.
 */
package com.elveza.android.gubainfo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.adapter.RecognizeStockAdapter;
import com.elveza.android.gubainfo.network.bean.RecognizeStockWrap;
import com.elveza.android.gubainfo.ui.GTitleBar;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ToastUtils;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.bean.RecognizeStock;
import com.elveza.service.guba.bean.RecognizeStockResp;
import com.elveza.stock.selfstock.bean.StockInfoPo;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.ui.SelfStockImporter;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 图片识别股票Activity
 */
public class RecognizeStockActivity extends HttpListenerActivity implements View.OnClickListener {
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_IMPORT_STOCKS = "intent_import_stocks";
    /**
     * Matched in onActivityResult to recognise the reply from SelectPhotoActivity.
     */
    private static final int REQUEST_CODE_SELECT_PHOTOS = 100;

    /**
     * Id of the latest recognition request; onEvent drops events carrying another id, so after a
     * re-pick a late reply for the earlier picture is ignored.
     */
    private int mRequestId;
    private TextView mTxtMsg;
    private TextView mImportView;
    /**
     * The same list instance is handed to the adapter in initView, so any change to it must be
     * followed by notifyDataSetChanged, as showSuccess does.
     */
    private List<RecognizeStockWrap> mList = new ArrayList<RecognizeStockWrap>();
    private RecyclerView mRecyclerView;
    private RecognizeStockAdapter mAdapter;
    private GTitleBar mTitleBar;
    private View mLoadingView;
    /**
     * True while the title button reads "全选"; its value is also the selected state the next bulk
     * click writes to every row.
     */
    private boolean isCurrentTextSelectAll = false;
    private String title;
    private String importRecognizeStockJson;
    /**
     * Set by getIntentData; false only when an intent arrives without a non-empty "path" extra.
     */
    private boolean isFromPhoto;

    private View.OnClickListener allSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: after showSuccess the flag is false, so the first click deselects every
            // row, shows "全选", dims the import view and flips the flag to true; the next click
            // selects all again.
            for (RecognizeStockWrap stockWrap : mList) {
                stockWrap.setSelected(isCurrentTextSelectAll);
            }
            if (isCurrentTextSelectAll) {
                mTitleBar.setCustomRightButton(R.color.transparent, "全不选", allSelectClickListener);
                mImportView.setAlpha(1.0f);

            } else {
                mTitleBar.setCustomRightButton(R.color.transparent, "全选", allSelectClickListener);
                mImportView.setAlpha(0.5f);

            }

            isCurrentTextSelectAll = !isCurrentTextSelectAll;
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guba_activity_recognize_stock);
        getIntentData();
        initView();
        // In JSON mode the parse is posted 100 ms later through uiHandler; in photo mode the rows
        // arrive later through onEvent instead.
        if (!isFromPhoto) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    importStockFromJson(importRecognizeStockJson);
                }
            }, 100);
        }
    }

    private void getIntentData() {
        // Defaults to photo mode; when getIntent returns null it stays that way with no request
        // sent and mRequestId left at 0.
        isFromPhoto = true;
        title = "股票识别结果";
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                // The request goes out before initView runs; only its id is kept, for matching in
                // onEvent.
                mRequestId = GubaRequestManager.getInstance().requestRecognize(path).requestId;
            } else {
                isFromPhoto = false;
                // This local shadows the field, so the default title survives a missing or empty
                // extra.
                String title = intent.getStringExtra(INTENT_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    this.title = title;
                }
                importRecognizeStockJson = intent.getStringExtra(INTENT_IMPORT_STOCKS);
            }
        }
    }

    private void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setActivity(this);
        mTitleBar.setTitleNameCenter(title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecognizeStockAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
        mLoadingView = findViewById(R.id.ll_loading);
        mImportView = (TextView) findViewById(R.id.txt_import);
        mImportView.setOnClickListener(this);
        mTxtMsg = (TextView) findViewById(R.id.txt_msg);
        // Scans the selection flags as they stand when the adapter calls back and keeps the title
        // button and import view in step with them.
        mAdapter.setOnItemClickListener(new RecognizeStockAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, RecognizeStockWrap wrap, int position) {
                boolean isAllSelect = true;
                boolean isNoSelect = true;
                for (RecognizeStockWrap stockWrap : mList) {
                    if (stockWrap.isSelected()) {
                        isNoSelect = false;
                    } else {
                        isAllSelect = false;
                    }
                }
                // A mixed selection matches neither branch, so the button keeps its current text
                // and the flag is unchanged.
                if (isNoSelect && !isCurrentTextSelectAll) {
                    mTitleBar.setCustomRightButton(R.color.transparent, "全选", allSelectClickListener);
                    isCurrentTextSelectAll = true;
                } else if (isAllSelect && isCurrentTextSelectAll) {
                    mTitleBar.setCustomRightButton(R.color.transparent, "全不选", allSelectClickListener);
                    isCurrentTextSelectAll = false;
                }

                // The import view is dimmed to half opacity only when no row is selected.
                if (isNoSelect) {
                    mImportView.setAlpha(0.5f);
                } else {
                    mImportView.setAlpha(1.0f);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_import) {
            // A non-empty list means the success state; with an empty list the bottom view acts as
            // retry in photo mode or close in JSON mode.
            if (mList.size() > 0) {
                // Only selected rows are copied, in list order; the capacity is sized to the whole
                // list.
                Vector<StockInfoPo> result = new Vector<StockInfoPo>(mList.size());
                for (RecognizeStockWrap stockWrap : mList) {
                    if (stockWrap.isSelected()) {
                        result.add(stockWrap.getStockInfoPo());
                    }
                }
                if (result.isEmpty()) {
                    Toast.makeText(this, "没有选择要导入的股票", Toast.LENGTH_SHORT).show();
                } else {
                    // A Handler built without a looper binds to the creating thread's looper, the
                    // main thread here, so the callback can touch views and finish the activity.
                    new SelfStockImporter(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == SelfStockImporter.MSG_ADD_DONE) {
                                // Photo mode shows a toast, opens the self-stock page through its
                                // URL and closes; JSON mode closes first and then offers a dialog
                                // whose "去自选股" opens the same page while "取消" only dismisses.
                                if (isFromPhoto) {
                                    ToastUtils.showToastDefault("导入成功");
                                    CustomURL.handle("dfcft://selfstock");
                                    RecognizeStockActivity.this.finish();
                                } else {
                                    RecognizeStockActivity.this.finish();
                                    DialogUtils.showTemplateDialog("", "已导入自选股，跳转自选股去看看",
                                            "取消", "去自选股", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    CustomURL.handle("dfcft://selfstock");
                                                }
                                            });
                                }
                            }
                        }
                    }).addStocks(result, !AccountManager.isLoggedIn());
                }

            } else {
                if (isFromPhoto) {

                    // maxCount 1 fits onActivityResult, which accepts a list holding exactly one
                    // path.
                    Intent intent = new Intent(this, SelectPhotoActivity.class);
                    intent.putExtra("maxCount", 1);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTOS);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onEvent(GubaEvent event) {
        if (mRequestId == event.requestId) {
            // Cleared before the success check so that a failed reply never leaves rows from an
            // earlier result.
            mList.clear();
            if (event.isSuccess) {
                RecognizeStockResp response = (RecognizeStockResp) event.data;
                // Success needs status 0 and a non-empty result list; if every entry then fails
                // the lookup in getImportData, the empty check below still routes to showError.
                if (response.getResultStatus() == 0 && response.getResultObj() != null && !response.getResultObj().isEmpty()) {
                    getImportData(response);
                    if (mList.isEmpty()) {
                        showError();
                    } else {
                        showSuccess();
                    }

                } else {
                    showError();//提示图片里无股票请重新选择
                }
            } else {
                showError();
            }
        }
    }

    public void getImportData(RecognizeStockResp response) {
        if (response != null) {
            // Any exception ends the loop; rows added before it stay in mList and are shown.
            try {
                for (RecognizeStock recognizeStock : response.getResultObj()) {
                    // Entries with an empty market are skipped; the rest are looked up in the
                    // local stock database by the code StockCodeUtil builds, and kept only when a
                    // record exists whose name is non-empty and differs from that built code.
                    if (!StringUtils.isEmpty(recognizeStock.getMarket())) {
                        String code = StockCodeUtil.buildStockCode(recognizeStock.getMarket(), recognizeStock.getCode());
                        StockDataBaseHelper.StockRecord record = StockDataBaseHelper.getInstance().queryStockByCode(code);
                        if (record != null) {
                            String name = record.name;
                            if (!StringUtils.isEmpty(name) && !name.equals(code)) {
                                RecognizeStockWrap recognizeStockWrap = new RecognizeStockWrap();
                                // Every row starts selected, which is why showSuccess sets the
                                // button to "全不选".
                                recognizeStockWrap.setSelected(true);
                                recognizeStockWrap.setStockInfoPo(new StockInfoPo(code, name, record.code, record.market, record.type));
                                mList.add(recognizeStockWrap);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * A null or empty JSON string does nothing, leaving the views as laid out; a parse failure
     * leaves mList empty and ends in showError.
     */
    public void importStockFromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            mList.clear();
            try {
                RecognizeStockResp response = JsonUtil.fromJson(json, RecognizeStockResp.class);
                getImportData(response);
            } catch (Exception e) {

            }
            if (mList.isEmpty()) {
                showError();
            } else {
                showSuccess();
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
            // Any result code other than RESULT_PICKED is ignored, as is any list that does not hold
            // exactly one path.
            if (resultCode == SelectPhotoActivity.RESULT_PICKED) {
                ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("list");
                if (pathList.size() == 1) {
                    mRequestId = GubaRequestManager.getInstance().requestRecognize(pathList.get(0)).requestId;
                    // Loading stays visible until onEvent receives the reply whose id matches the
                    // one just stored.
                    showLoading();
                }
            }
        }
    }

    /**
     * Error state: the message and bottom view show mode-specific text, while the list, loading
     * view and title button are hidden.
     */
    private void showError() {
        mTxtMsg.setVisibility(View.VISIBLE);
        mImportView.setVisibility(View.VISIBLE);
        if (isFromPhoto) {
            mImportView.setText(ResourceUtil.getString(R.string.gubainfo_import_stock_to_select_photo_hint));
            mTxtMsg.setText(ResourceUtil.getString(R.string.gubainfo_import_stock_no_stock_data_from_photo_hint));
        } else {
            mImportView.setText(ResourceUtil.getString(R.string.gubainfo_import_stock_to_select_hint));
            mTxtMsg.setText(ResourceUtil.getString(R.string.gubainfo_import_stock_no_stock_data_hint));
        }
        mTitleBar.setRightButtonVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showSuccess() {
        // Resets the flag to false with "全不选" because getImportData preselects every row; the
        // second-to-right title button is hidden as well.
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mTitleBar.setRightButtonVisibility(View.VISIBLE);
        isCurrentTextSelectAll = false;
        mTitleBar.setCustomRightButton(R.color.transparent, "全不选", allSelectClickListener);
        mTitleBar.mSecondToRightButton.setVisibility(View.GONE);
        mImportView.setVisibility(View.VISIBLE);
        mImportView.setText("一键导入我的自选股");
        mTxtMsg.setVisibility(View.GONE);
    }

    /**
     * Hides everything but the loading view, including the bottom view, so it cannot be tapped
     * while a request is pending.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mImportView.setVisibility(View.GONE);
        mTitleBar.setRightButtonVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mTxtMsg.setVisibility(View.GONE);
    }
}
