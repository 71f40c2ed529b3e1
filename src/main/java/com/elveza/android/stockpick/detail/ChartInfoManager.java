/*
 * Fills the limit-up statistics area with the earn-effect and suggested-position panels and a set
 * of counts and rates. A ChartInfoRepository registered with the page presenter is asked for data
 * on resume, on reload and on date changes. Its results come back through the inner callback,
 * which binds the first item of the repository's list or clears every value when that item is
 * null. On failure the callback keeps the panels when the date last bound is still the
 * repository's date, and hides them otherwise. The bound date is passed to an optional listener,
 * and a one-line text summary can be read from the same data.
 */
package com.elveza.android.stockpick.detail;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.display.ui.DsyLoadingView;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.LimitUpSubjectActivity;
import com.elveza.android.stockpick.model.ChartInfoRepository;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.ui.PanelView;
import com.elveza.service.bean.LimitUpChartInfo;

import java.util.List;

import skin.lib.SkinManager;

/**
 * 涨停界面统计信息，包括赚钱效应、可操作、涨停家数、封板率。
 */

public class ChartInfoManager extends ViewComponent implements LimitUpSubjectActivity.DateRefreshable {
    /**
     * Repository date at the last successful bind; it stays null until the first bind and lets
     * onLoadFailed keep data already shown for that same date.
     */
    private String lastKey;

    /**
     * Only stores the date in the repository; unlike setDate it issues no request, so the date
     * takes effect on the next request, such as the one in onResume or a reload.
     */
    public void updateDate(String date) {
        repository.setDate(date);
    }

    /**
     * Receives the date carried by newly bound data, and only when that date is not empty.
     */
    public interface ChartInfoListener {
        void onDateSelected(String date);
    }

    // components
    private PanelView earnEffectPanel;
    private PanelView holdSuggestionPanel;
    private SimpleScaleTextView limitUpNumView;// 涨停家数
    private SimpleScaleTextView natureLimitUpView;// 自然涨停
    private SimpleScaleTextView yiZiLimitUpView;// 一字涨停
    private SimpleScaleTextView kaiBanLimitUpView;// 开板
    private SimpleScaleTextView limitUpRateView;// 封板率
    private SimpleScaleTextView limitUpRateZtView;// 涨停家数
    private SimpleScaleTextView getLimitUpView;// 触及涨停
    private SimpleScaleTextView zuoriLimitUpConditionView;// 昨日涨停今表现
    private SimpleScaleTextView zuoriLimitUpNumView;// 昨日涨停当日涨停
    private View panelLayout;
    private View chartLayout;
    private DsyLoadingView loadingView;

    private ChartInfoRepository repository;

    private ChartInfoListener listener;

    public void setListener(ChartInfoListener l) {
        listener = l;
    }

    /**
     * Views are looked up before the reload listener is attached, because the listener is set on
     * loadingView. The repository is created with the inner callback and registered with the
     * presenter, but nothing is requested until onResume or setDate.
     */
    public ChartInfoManager(Activity activity, @NonNull View itemView,@NonNull PageContext presenter) {
        super(activity, itemView, presenter);

        findViews();

        // Shows the loading state first, then issues the same request as onResume; showChartPanels
        // later hides it on data, or hideChartPanels swaps it for the error state.
        loadingView.setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                loadChartInfo();
            }
        });

        repository = new ChartInfoRepository(new ChartInfoCallback());
        getPresenter().registerModel(repository);
    }

    /**
     * Requests on every resume, so returning to the page refreshes the figures for the
     * repository's current date.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadChartInfo();
    }

    private void loadChartInfo() {
        repository.request();
    }

    private void findViews() {
        earnEffectPanel = (PanelView) findView(R.id.pl_earn_effect);
        holdSuggestionPanel = (PanelView) findView(R.id.pl_hold_suggestion);
        limitUpNumView = (SimpleScaleTextView) findView(R.id.tv_ztjs);
        natureLimitUpView = (SimpleScaleTextView) findView(R.id.tv_ztjs_zr);
        yiZiLimitUpView = (SimpleScaleTextView) findView(R.id.tv_ztjs_yz);
        kaiBanLimitUpView = (SimpleScaleTextView) findView(R.id.tv_ztjs_kb);
        limitUpRateView = (SimpleScaleTextView) findView(R.id.tv_fbl);
        limitUpRateZtView = (SimpleScaleTextView) findView(R.id.tv_fbl_zt);
        getLimitUpView = (SimpleScaleTextView) findView(R.id.tv_fbl_cj);
        zuoriLimitUpConditionView = (SimpleScaleTextView) findView(R.id.tv_zrztbx);
        zuoriLimitUpNumView = (SimpleScaleTextView) findView(R.id.tv_zrztbx_zrzt);
        panelLayout = findView(R.id.layout_panel);
        chartLayout = findView(R.id.layout_chart);
        loadingView = (DsyLoadingView) findView(R.id.v_loading);
    }

    /**
     * Stores the date and requests at once, so the panel switches to the chosen day without
     * waiting for a resume.
     */
    @Override
    public void setDate(String date) {
        repository.setDate(date);
        repository.request();
    }

    @Override
    public void refresh() {

    }

    private class ChartInfoCallback implements DataCallback {

        /**
         * The three flags are not read; only whether the first element of the repository's list is
         * null decides between binding and the no-data state.
         */
        @Override
        public void onSuccess(boolean requestSuccess, boolean fromCache, boolean hasData) {
            LimitUpChartInfo chartInfo = repository.getDataList().get(0);
            if (chartInfo == null) {
                showNoData();
            } else {
                bindChartInfo(chartInfo);
            }
        }

        @Override
        public void onNoData(String requestKey) {
            showNoData();
        }

        @Override
        public void onError(int errorCode, String msg, boolean fromCache) {
            onLoadFailed();
        }

        /**
         * Shows the panels first and records the repository date in lastKey, so a later failed
         * request for the same date keeps this data on screen. Each text field falls back to
         * DataDefaults.EMPTY_VALUE when its value is empty.
         */
        private void bindChartInfo(LimitUpChartInfo chartInfo) {
            showChartPanels();

            if(listener!=null && !TextUtils.isEmpty(chartInfo.getDate())) {
                listener.onDateSelected(chartInfo.getDate());
            }

            lastKey = repository.getDate();
            // Format string from resources, applied with String.format to the two rate values
            // below.
            String format = getResources().getString(R.string.stk_suffix_percent);

            // 赚钱效应、可操作仓位
            earnEffectPanel.setValue(chartInfo.getEarnEffectValue()).show();
            // Both panels take their raw values and are made visible here.
            holdSuggestionPanel.setValue(chartInfo.getSuggestHoldValue()).show();

            // 涨停家数
            String limitUpNum = TextUtils.isEmpty(chartInfo.getLimitUpNum()) ? DataDefaults.EMPTY_VALUE : chartInfo.getLimitUpNum();
            limitUpNumView.setText(limitUpNum);
            String natureLimitupNum = chartInfo.getNatureLimitUp();
            natureLimitUpView.setText(TextUtils.isEmpty(natureLimitupNum) ? DataDefaults.EMPTY_VALUE : natureLimitupNum);
            String yzLimitupNum = chartInfo.getYiZiLimitUp();
            yiZiLimitUpView.setText(TextUtils.isEmpty(yzLimitupNum) ? DataDefaults.EMPTY_VALUE : yzLimitupNum);
            String kbLimitupNum = chartInfo.getKaiBanLimitUp();
            kaiBanLimitUpView.setText(TextUtils.isEmpty(kbLimitupNum) ? DataDefaults.EMPTY_VALUE : kbLimitupNum);

            // 封板率
            String limitUpRate = chartInfo.getLimitUpRate();
            if (!TextUtils.isEmpty(limitUpRate)) {
                limitUpRateView.setText(String.format(format, limitUpRate));
                // The rate's colour comes from RiseColorUtil with "65" as the threshold, unlike
                // the threshold-free colour used for yesterday's figure below.
                int color = RiseColorUtil.getColorByThreshold(limitUpRate, "65");
                limitUpRateView.setTextColor(color);
            }else {
                limitUpRateView.setText(DataDefaults.EMPTY_VALUE);
                // An empty rate resets to the skin's invest_stock_rise colour, so a colour from an
                // earlier bind does not linger.
                limitUpRateView.setTextColor(SkinManager.getSkinResources().getColor(R.color.invest_stock_rise));
            }
            // Shows the same count as limitUpNumView, already defaulted to EMPTY_VALUE when empty.
            limitUpRateZtView.setText(limitUpNum);
            String getLimitUp = chartInfo.getGetLimitUp();
            getLimitUpView.setText(TextUtils.isEmpty(getLimitUp) ? DataDefaults.EMPTY_VALUE : getLimitUp);

            // 昨日涨停统计
            String zrztbx = chartInfo.getZuoriLimitUpCondition();
            if (!TextUtils.isEmpty(zrztbx)) {
                zuoriLimitUpConditionView.setText(String.format(format, zrztbx));
                // Colour comes from RiseColorUtil.getRiseColor on the value itself, with no
                // threshold.
                int color = RiseColorUtil.getRiseColor(zrztbx);
                zuoriLimitUpConditionView.setTextColor(color);
            }else {
                zuoriLimitUpConditionView.setText(DataDefaults.EMPTY_VALUE);
                zuoriLimitUpConditionView.setTextColor(SkinManager.getSkinResources().getColor(R.color.invest_stock_rise));
            }
            String zrztzt = chartInfo.getZuoriLimitUpNum();
            zuoriLimitUpNumView.setText(TextUtils.isEmpty(zrztzt) ? DataDefaults.EMPTY_VALUE : zrztzt);

        }

        /**
         * No data still shows the panels, with both panels cleared and every field reset to
         * EMPTY_VALUE, instead of the error state used for failures.
         */
        private void showNoData() {
            showChartPanels();
            earnEffectPanel.clearValue().show();
            holdSuggestionPanel.clearValue().show();
            clearValues();
        }

        private void onLoadFailed() {
            // Example: when lastKey and the repository date are both "d", the failed request was
            // for the data already bound, so the old figures stay. A null lastKey or a different
            // date hides both layouts and shows the error view.
            if (lastKey == null || !lastKey.equals(repository.getDate())) {
                hideChartPanels();
            } else {
                showChartPanels();
            }
        }

        /**
         * Hides the loading view and makes both layouts visible, changing visibility only where it
         * differs.
         */
        private void showChartPanels() {
            loadingView.hideLoading();
            if (panelLayout.getVisibility() != View.VISIBLE) {
                panelLayout.setVisibility(View.VISIBLE);
            }
            if (chartLayout.getVisibility() != View.VISIBLE) {
                chartLayout.setVisibility(View.VISIBLE);
            }
        }

        private void hideChartPanels() {
            loadingView.showError();
            if (panelLayout.getVisibility() == View.VISIBLE) {
                panelLayout.setVisibility(View.GONE);
            }
            if (chartLayout.getVisibility() == View.VISIBLE) {
                chartLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Both coloured fields also get the invest_stock_rise colour back, matching the empty
         * branches in bindChartInfo.
         */
        private void clearValues() {
            limitUpNumView.setText(DataDefaults.EMPTY_VALUE);
            natureLimitUpView.setText(DataDefaults.EMPTY_VALUE);
            yiZiLimitUpView.setText(DataDefaults.EMPTY_VALUE);
            kaiBanLimitUpView.setText(DataDefaults.EMPTY_VALUE);
            limitUpRateView.setText(DataDefaults.EMPTY_VALUE);
            limitUpRateView.setTextColor(SkinManager.getSkinResources().getColor(R.color.invest_stock_rise));
            limitUpRateZtView.setText(DataDefaults.EMPTY_VALUE);
            getLimitUpView.setText(DataDefaults.EMPTY_VALUE);
            zuoriLimitUpConditionView.setText(DataDefaults.EMPTY_VALUE);
            zuoriLimitUpConditionView.setTextColor(SkinManager.getSkinResources().getColor(R.color.invest_stock_rise));
            zuoriLimitUpNumView.setText(DataDefaults.EMPTY_VALUE);
        }
    }

    /**
     * Reads the first item of the repository's list. For limitUpNum "52" and limitUpRate "70" it
     * returns "涨停家数 52；封板率 70%". A null first item gives a fixed zero summary without a percent
     * sign.
     */
    public String getLimitUpSummary() {
        List<LimitUpChartInfo> list = repository.getDataList();
        LimitUpChartInfo look = list.get(0);
        if (look != null) {
            return "涨停家数 " + look.getLimitUpNum() + "；封板率 " + look.getLimitUpRate() + "%";
        }
        return "涨停家数 0；封板率 0";
    }
}
