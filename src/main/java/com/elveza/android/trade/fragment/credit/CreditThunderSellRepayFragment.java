/*
 * Specializes the credit thunder-sell base fragment for the sell-and-repay action. It returns a
 * DefaultPresenter from loadArguments and installs a TradeActionLogger whose callbacks each report
 * a fixed rzrqsellandreturn event id. It relabels the buy button after each state render. It shows
 * a debt-amount tip whenever an amount is reported.
 */
package com.elveza.android.trade.fragment.credit;

import android.view.View;

import com.elveza.android.common.presenter.CreditTradePresenter;
import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;

public class CreditThunderSellRepayFragment extends CreditThunderSellBaseFragment {
	@Override
	protected CreditTradePresenter loadArguments() {
		// Builds a new DefaultPresenter on every call instead of reading anything from fragment
		// arguments.
		return new DefaultPresenter();
	}

	@Override
	protected void setupSubclassViews() {
		// Replaces the base logger. getLogEventId only returns an id, while every other callback
		// logs at once through EMLogEvent against the activity field.
		logger = new TradeActionLogger() {

			@Override
			public String getLogEventId() {
				return "fx.btn.rzrqsellandreturn.switch";
			}

			@Override
			public void logPriceFocus() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.price");
			}

			@Override
			public void logPriceDownClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.pricefall");
			}

			@Override
			public void logPriceUpClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.priceraise");
			}

			@Override
			public void logPayQuarterClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.quarter");
			}

			@Override
			public void logPayThirdClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.third");
			}

			@Override
			public void logPayHalfClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.half");
			}

			@Override
			public void logPayAllClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.all");
			}

			@Override
			public void logBuyClick() {
				// The base class's buy action is the sell-and-repay submit on this screen, so its
				// click is logged under the sellandreturn id.
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.sellandreturn");
			}

			@Override
			public void logCloseClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.close");
			}

			@Override
			public void logViewEntrustClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.ckwt");
			}

			@Override
			public void logAmountDownClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.numberfall");
			}

			@Override
			public void logAmountUpClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.numberraise");

			}

			@Override
			public void logAmountFocus() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.number");
			}

			@Override
			public void logCancelClick() {
				EMLogEvent.w(activity, "fx.btn.rzrqsellandreturn.cancel");
			}
		};
	}

	@Override
	protected void onStateRendered() {
		// The base render runs first, so the label set next is the one left on the button.
		super.onStateRendered();
		buyButton.setText(getString(R.string.trade_credit_sell_repay));
	}

	@Override
	public void showDebtAmount(final String debtAmount) {
		// The update is posted to the UI thread whichever thread reports the amount. A null amount
		// leaves otherInfoView untouched, so an earlier tip stays shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (debtAmount != null) {
					String repayTip = getResources().getString(R.string.credit_debt_amount, debtAmount);

					otherInfoView.setText(repayTip);
					otherInfoView.setVisibility(View.VISIBLE);
				}
			}
		});

	}
}
