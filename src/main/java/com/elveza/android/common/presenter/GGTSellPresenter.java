package com.elveza.android.common.presenter;

import android.content.Context;

import com.elveza.android.common.fragment.BuySellBaseFragment;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.common.view.TradeView2;

/**
 * The HK connect sell page's presenter: the quick sell panel's ({@link CreditSellPresenter}) on
 * the page's price and amount inputs, and the page's order presenter.
 */
public class GGTSellPresenter extends CreditSellPresenter implements TradeOrderPresenter {

    public GGTSellPresenter(Context ctx, TradeView2 view, BuySellBaseFragment page, String type) {
        super(ctx, view, page.getInputView(), type);
    }

    /** Both presenters' setView: the page is set when the presenter is made. */
    @Override
    public void setView(TradeView view) {
    }

    /** The quantity kept from the last sell, put in the amount input. */
    @Override
    public void setEntrustNumber(int number) {
        setVolume(number);
    }
}
