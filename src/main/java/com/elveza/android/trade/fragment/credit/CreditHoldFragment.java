/*
 * Shows an account summary above a child list of positions, plus up to three configurable shortcut
 * buttons at the bottom. Each refresh sets the child's currency, asks the child to refresh, and
 * sends two network requests. completed() picks a parser by the request's message id and posts the
 * parsed object to a main-looper Handler, and the Handler writes the figures into the summary text
 * views. Those views are looked up in onActivityCreated and start as "-". They go back to "-" on
 * any network exception, or when a response has no usable first record.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradeScrollViewV2;
import com.elveza.android.util.BitmapUtils;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.trade.bean.credit.CreditAssets;
import com.elveza.service.trade.response.credit.CreditAssetsParser;
import com.elveza.service.trade.response.credit.CreditProfitResponse;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.req.credit.CreditProfitRequest;

import java.util.List;

import skin.lib.SkinManager;

public class CreditHoldFragment extends TradeBaseFragment {


    /**
     * Set to the RMB constant's name on every refresh before it is handed to the child list, so
     * the empty initial value is only seen before the first refresh.
     */
    private String currency="";

    /**
     * Created in initViewLastChance and null until then, which is why refreshBlocked checks it
     * before use.
     */
    private CreditTabHoldFragment tabHoldFragment;


    /**
     * These nine views are found in onActivityCreated and written only through the main-looper
     * handler or resetAllTexts, which puts "-" in each of them.
     */
    private TextView allAssetText;//总资产
    private TextView holdProfitText;//持仓盈亏
    private TextView availableAssetText;//可用资产
    private TextView marketValueText;//股票市值
    private TextView guaranteeRateText;//维持担保比例
    private TextView availableCashText;//可取
    private TextView trueAssetText;// 总资产-总负债
    private TextView allDebtText;//总负债
    private TextView usableGuaranteeMoneyText;//可用保证金

    private TradeScrollViewV2 scrollContainer;

    /**
     * Three fixed shortcut slots filled from the first group of the credit config list: slot i
     * uses item i, so config items past the third get no slot.
     */
    private View bottomLayout0;
    private View bottomLayout1;
    private View bottomLayout2;
    private TextView bottomText0;
    private TextView bottomText1;
    private TextView bottomText2;
    private ImageView bottomIcon0;
    private ImageView bottomIcon1;
    private ImageView bottomIcon2;


    /**
     * These what codes tell the handler which parsed object a message carries; both are posted
     * only by postMessage from completed.
     */
    private static final int MSG_WHAT_ASSET = 1;
    private static final int MSG_WHAT_HOLD = 2;
    /**
     * Bound to the main looper so the text views are touched only on the main thread, whatever
     * thread completed runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // obj is cast according to what; a message with any other what is ignored.
            Object obj = msg.obj;
            switch (msg.what) {
                case MSG_WHAT_ASSET:
                    CreditAssetsParser assetsParser = (CreditAssetsParser) obj;
                    handleAssetMessage(assetsParser);
                    break;
                case MSG_WHAT_HOLD:
                    CreditProfitResponse creditProfitResponse = (CreditProfitResponse) obj;
                    handleHoldMessage(creditProfitResponse);
                    break;
            }
        }
    };

    /**
     * Only the first record is used. A null or empty list, or a null first record, resets all nine
     * fields to "-", including the two that the hold response fills.
     */
    private void handleAssetMessage(CreditAssetsParser assetsParser) {
        List<CreditAssets> creditAssetsList = assetsParser.getAssetsList();
        if (creditAssetsList != null && creditAssetsList.size() > 0) {
            CreditAssets assets = creditAssetsList.get(0);
            if (assets != null) {

                allAssetText.setText(BigDecimalUtils.format(assets.zzc, 2));//总资产
                availableAssetText.setText(BigDecimalUtils.format(assets.zjkys, 2));//可用资产
                guaranteeRateText.setText(BigDecimalUtils.formatPercent(assets.wcdbbl));//维持担保比例
                availableCashText.setText(BigDecimalUtils.format(assets.kqzj, 2));//可取
                // The net figure is written only when both zzc and zfz pass isNumber; otherwise
                // trueAssetText keeps what it showed before. For example, zzc "1000.50" and zfz
                // "200.25" subtract to 800.25, which is then passed to format with 2.
                if (AccountCipher.isNumber(assets.zzc) && AccountCipher.isNumber(assets.zfz)) {
                    trueAssetText.setText(BigDecimalUtils.format(BigDecimalUtils.subtract(assets.zzc, assets.zfz), 2));//总资产-总负债
                }
                allDebtText.setText(BigDecimalUtils.format(assets.zfz, 2));//总负债
                usableGuaranteeMoneyText.setText(BigDecimalUtils.format(assets.bzjkys, 2));//可用保证金
            } else {
                resetAllTexts();
            }
        } else {
            resetAllTexts();
        }

    }

    /**
     * Reads only the first record, sending sz to the market value view and fdyk to the profit
     * view. Missing data resets all nine fields, not just these two.
     */
    private void handleHoldMessage(CreditProfitResponse creditProfitResponse) {
        List<CreditAssets> holdList = creditProfitResponse.getProfitList();
        if (holdList != null && holdList.size() > 0) {
            CreditAssets assets = holdList.get(0);
            if (assets != null) {
                String fdyk = assets.fdyk;
                marketValueText.setText(BigDecimalUtils.format(assets.sz, 2));
                holdProfitText.setText(BigDecimalUtils.format(fdyk, 2));
                // The color changes only for a numeric fdyk, so a non-numeric value keeps the
                // previous color. The sign picks one of three skin colors: "12.5" gets
                // em_skin_color_20, "0" or "0.00" gets em_skin_color_13, and "-3" gets
                // em_skin_color_19_1.
                if (AccountCipher.isNumber(fdyk)) {
                    if (Double.valueOf(fdyk) > 0) {
                        holdProfitText.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
                    } else if (Double.valueOf(fdyk) == 0.0) {
                        holdProfitText.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_13));
                    } else {
                        holdProfitText.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_19_1));
                    }
                }
            } else {
                resetAllTexts();
            }
        } else {
            resetAllTexts();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_credit_my_holdings;
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        scrollContainer = (TradeScrollViewV2) mRootView.findViewById(R.id.scroll_container);
        scrollContainer.bindContentView(mRootView.findViewById(R.id.content));

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("hasTitleDividerLine",true);
        tabHoldFragment = (CreditTabHoldFragment) showOrCreateFragment(getChildFragmentManager(), R.id.content,
                CreditTabHoldFragment.class, "CreditTabHoldFragment",
                -1, -1, true,bundle);

        bottomLayout0=mRootView.findViewById(R.id.bottom_layout_0);
        bottomLayout1=mRootView.findViewById(R.id.bottom_layout_1);
        bottomLayout2=mRootView.findViewById(R.id.bottom_layout_2);

        bottomText0= (TextView) mRootView.findViewById(R.id.bottom_tv_0);
        bottomText1= (TextView) mRootView.findViewById(R.id.bottom_tv_1);
        bottomText2= (TextView) mRootView.findViewById(R.id.bottom_tv_2);

        bottomIcon0=(ImageView)mRootView.findViewById(R.id.bottom_iv_0);
        bottomIcon1=(ImageView)mRootView.findViewById(R.id.bottom_iv_1);
        bottomIcon2=(ImageView)mRootView.findViewById(R.id.bottom_iv_2);


        // Only the first group of the config list is used. A missing or empty list, or an empty
        // first group, leaves the slots as laid out in the layout file.
        List<List<TradeEntryListItem>> creditChiCangList=TradeConfigManager.getInstance().getCreditChicangList();
        if(creditChiCangList!=null&&!creditChiCangList.isEmpty()){

            final List<TradeEntryListItem> chicangItems=creditChiCangList.get(0);
            if (chicangItems==null||chicangItems.isEmpty()){
                return;
            }
            // The loop index chooses the slot. A slot is VISIBLE only when its item's mHide equals
            // "0"; otherwise it is INVISIBLE and keeps its space. Its icon URL is ICON_URL_PREFIX
            // plus the item's icon URL, and each slot passes its own local drawable as the last
            // two arguments.
            for(int i=0;i<chicangItems.size();i++){
                if(i==0){
                    if(bottomLayout0!=null){
                        bottomLayout0.setVisibility("0".equals(chicangItems.get(0).getmHide())?View.VISIBLE:View.INVISIBLE);
                        bottomText0.setText(chicangItems.get(0).getmText());
                        BitmapUtils.loadImage(HomeConfig2.ICON_URL_PREFIX+chicangItems.get(0).getmIconUrl(),bottomIcon0,20,20,R.drawable.icon_bank_transfer,R.drawable.icon_bank_transfer);
                        // chicangItems is final so the listener can read it. A click builds a
                        // route from the item and dispatches it on the activity, and does nothing
                        // when parse gives no route.
                        bottomLayout0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TradeRoute route = new TradeRouteBuilder((TradeEntryCommonItem) chicangItems.get(0)).parse().getRoute();
                                if (route != null) route.dispatch(mActivity);
                            }
                        });
                    }

                }else if(i==1){
                    if(bottomLayout1!=null){
                        bottomLayout1.setVisibility("0".equals(chicangItems.get(1).getmHide())?View.VISIBLE:View.INVISIBLE);
                        bottomText1.setText(chicangItems.get(1).getmText());
                        BitmapUtils.loadImage(HomeConfig2.ICON_URL_PREFIX+chicangItems.get(1).getmIconUrl(),bottomIcon1,20,20,R.drawable.icon_zichanxiangqing,R.drawable.icon_zichanxiangqing);
                        bottomLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TradeRoute route = new TradeRouteBuilder((TradeEntryCommonItem) chicangItems.get(1)).parse().getRoute();
                                if (route != null) route.dispatch(mActivity);
                            }
                        });
                    }

                }else if(i==2){
                    if(bottomLayout2!=null){
                        bottomLayout2.setVisibility("0".equals(chicangItems.get(2).getmHide())?View.VISIBLE:View.INVISIBLE);
                        bottomText2.setText(chicangItems.get(2).getmText());
                        BitmapUtils.loadImage(HomeConfig2.ICON_URL_PREFIX+chicangItems.get(2).getmIconUrl(),bottomIcon2,20,20,R.drawable.ic_repay,R.drawable.ic_repay);
                        bottomLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TradeRoute route = new TradeRouteBuilder((TradeEntryCommonItem) chicangItems.get(2)).parse().getRoute();
                                if (route != null) route.dispatch(mActivity);
                            }
                        });
                    }
                }

            }

        }

    }

    @Override
    protected void refreshBlocked() {
        if (tabHoldFragment != null) {
            currency = TradeRule.BZ.RMB.name();
            tabHoldFragment.setCurrencyType(currency);
            tabHoldFragment.refresh();
        }
        requestAssets();
        requestHoldings();
    }

    /**
     * Used at start-up, on exceptions and on empty replies. The null checks in clearText let it
     * run even while a view reference is still null.
     */
    private void resetAllTexts() {
        clearText(allAssetText);
        clearText(holdProfitText);
        clearText(availableAssetText);
        clearText(marketValueText);
        clearText(guaranteeRateText);
        clearText(availableCashText);
        clearText(trueAssetText);
        clearText(allDebtText);
        clearText(usableGuaranteeMoneyText);
    }

    private static void clearText(TextView tv) {
        if (tv != null) {
            tv.setText("-");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allAssetText = (TextView) mRootView.findViewById(R.id.text_rzrq_all_asset);
        holdProfitText = (TextView) mRootView.findViewById(R.id.text_rzrq_ccyk);
        availableAssetText = (TextView) mRootView.findViewById(R.id.text_rzrq_ky);
        marketValueText = (TextView) mRootView.findViewById(R.id.text_rzrq_zsz);
        guaranteeRateText = (TextView) mRootView.findViewById(R.id.text_rzrq_guarantee_rate);
        availableCashText = (TextView) mRootView.findViewById(R.id.text_rzrq_kq);
        trueAssetText = (TextView) mRootView.findViewById(R.id.text_rzrq_true_asset);
        allDebtText = (TextView) mRootView.findViewById(R.id.text_rzrq_all_debt);
        usableGuaranteeMoneyText = (TextView) mRootView.findViewById(R.id.text_rzrq_usable_guarantee_money);
        resetAllTexts();
    }

    /**
     * Builds the assets query for the RMB currency name; its reply comes back through completed or
     * exception.
     */
    private void requestAssets() {
        TradeRequest req = new BankListRequestBuilder(TradeRule.BZ.RMB.name()).build();
        sendRequest(new TradeNetworkRequest(req, 0, null));
    }

    private void requestHoldings() {
        /** 持仓基本信息查询 */
        TradeRequest req = new CreditProfitRequest("", "", "").toRequest();
        sendRequest(new TradeNetworkRequest(req, 0, null));
    }

    @Override
    protected void completed(TradeResponse response) {
        super.completed(response);
        TradeNetworkResponse networkResponse = (TradeNetworkResponse) response;
        if (networkResponse.getRequest().getmMsgId() == 1204) {
            postMessage(MSG_WHAT_ASSET, new CreditAssetsParser(networkResponse));
        } else if (networkResponse.getRequest().getmMsgId() == 1224) {
            postMessage(MSG_WHAT_HOLD, new CreditProfitResponse(networkResponse));
        }

    }

    @Override
    protected void exception(Exception e, HttpHandler httphandler) {
        super.exception(e, httphandler);
        resetAllTexts();
    }

    /**
     * obtainMessage gives a Message aimed at this handler; what selects the branch in
     * handleMessage.
     */
    private void postMessage(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
