/*
 * Shows a small centred dialog for one order-queue entry. It holds a buy or sell label, the price
 * coloured against the previous close, the volume, and an embedded chart child chosen by the
 * stock's exchange. Callers set the stock with setStock and the figures with setEntrustData before
 * the dialog builds its view, because onCreateView reads those fields only once. The chart child
 * is created in onCreateView, activated in onResume and inactivated in onPause. After that,
 * updateQuote rewrites the price and volume text in place from newer quotes.
 */
package com.elveza.android.stockdetail.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.sdk.net.socket.protocol.p5025.dto.BuySellFlag;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.BuyDealColorHelper;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.FragmentUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

public class EntrustDetailDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Pixel sizes are computed once, when the class loads, from density-independent values.
     * onStart adds another 20 dp to the height.
     */
    public static final int dialogHeight = DensityUtil.dip2px(180.0F);
    public static final int dialogWidth = DensityUtil.dip2px(230.0F);

    private Stock stock;

    private int entrustType;
    private long price;
    private long preClose;
    private int precision;
    private long volume;
    /**
     * Chart child for the current stock. It stays null when no stock was set or when the code is
     * neither SH nor SZ, and onResume and onPause then skip it.
     */
    private AbsEntrustChartFragment tEntrustChartFragment;
    private TextView priceView;
    private TextView volumeView;

    public void setStock(Stock the) {
        stock = the;
    }

    /**
     * Only stores the values, which reach the views in onCreateView, so calling this after the
     * view exists does not change what is shown. An entrustType of 0 means buy and any other value
     * means sell. close is the previous close that the price colour is compared against.
     */
    public void setEntrustData(int entrustType, long price, long volume, long close, int precision) {
        this.entrustType = entrustType;
        this.price = price;
        this.volume = volume;
        this.precision = precision;
        this.preClose = close;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the dialog look comes from the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.MMTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_intrust_detail, container, false);
        TextView titleView = (TextView) result.findViewById(R.id.bid_tag);
        titleView.setText(entrustType == 0 ? "委买" : "委卖");
        String priceStr = DataDefaults.formatPrice(price, precision);
        priceView = (TextView) result.findViewById(R.id.bid_price);
        priceView.setText(priceStr);

        // The colour comes from comparing the price with the previous close. A price above, equal
        // to or below it gets whatever colour BuyDealColorHelper maps for that comparison result.
        priceView.setTextColor(BuyDealColorHelper.getPriceColor(DataDefaults.comparePrice(price, preClose)));

        String volumeStr = DataDefaults.formatVolume(volume);
        volumeView = (TextView) result.findViewById(R.id.bid_volume);
        volumeView.setText(volumeStr);
        // Without a stock no chart child is added, but the dialog still shows the label, price and
        // volume.
        if (stock != null) {
            if (StockCodeUtil.isSH(stock.getStockNum())) {
                //SH
                tEntrustChartFragment = (AbsEntrustChartFragment) showOrCreateChildFragment(R.id.intrust_chart_fragment, SHEntrustChartFragment.class, SHEntrustChartFragment.class.getSimpleName());
            } else if (StockCodeUtil.isSZ(stock.getStockNum())) {
                //SZ
                tEntrustChartFragment = (AbsEntrustChartFragment) showOrCreateChildFragment(R.id.intrust_chart_fragment, SZEntrustChartFragment.class, SZEntrustChartFragment.class.getSimpleName());
            }
            if (tEntrustChartFragment != null) {
                // The side is mapped the same way as the title: 0 gives BUY and any other value
                // gives SELL.
                tEntrustChartFragment.setEntrustInfo(price, entrustType == 0 ? BuySellFlag.BUY : BuySellFlag.SELL);
                tEntrustChartFragment.bindStock(stock);
            } else {
                Logger.e("EntrustDialogFragment", "Stock must be SH or SZ!!!");
            }
        }
        result.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return result;
    }

    /**
     * Goes through the child fragment manager, so the chart fragment is tied to this dialog rather
     * than to the hosting activity.
     */
    public Fragment showOrCreateChildFragment(int id, Class<? extends Fragment> tClass, String tag) {
        return FragmentUtil.showOrCreateFragment(getChildFragmentManager(), id, tClass, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is available here because onStart runs after the dialog has been created. A
        // dimAmount of 0 leaves the screen behind the dialog undimmed.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = dialogWidth;
        params.height = dialogHeight + DensityUtil.dip2px(20.0F);
        params.dimAmount = 0f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(R.color.stock_minute_bg_color)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the chart fetch data only while the dialog is in the foreground; onPause
        // inactivates it again.
        if (stock != null && tEntrustChartFragment != null) {
            tEntrustChartFragment.activate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stock != null && tEntrustChartFragment != null) {
            tEntrustChartFragment.inactivate();
        }
    }

    @Override
    public void show(FragmentManager tManager, String tag) {
        // Any exception from showing, such as one thrown after the host's state was saved, is
        // printed and swallowed. The caller then sees no failure, and the dialog may simply not
        // appear.
        try {
            super.show(tManager, tag);
        } catch (Exception the) {
            the.printStackTrace();
        }
    }

    /**
     * Refreshes the shown figures from a newer quote. For an SH code, a buy volume of 0 leaves the
     * old volume text in place; other codes display 0 as it is. Price text and colour are
     * rewritten whenever the price view exists.
     */
    public void updateQuote(long tBuyVolume, long tNewPrice) {
        if (volumeView != null && (!StockCodeUtil.isSH(stock.getStockNum()) || tBuyVolume != 0)) {
            volumeView.setText(DataDefaults.formatVolume(tBuyVolume));
        }
        if (priceView != null) {
            String priceStr = DataDefaults.formatPrice(tNewPrice, precision);
            priceView.setText(priceStr);

            priceView.setTextColor(BuyDealColorHelper.getPriceColor(DataDefaults.comparePrice(tNewPrice, preClose)));
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }


}
