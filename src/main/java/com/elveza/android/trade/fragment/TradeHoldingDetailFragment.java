/*
 * Shows one holding from the list passed in the arguments and lets the user step through that
 * list. onCreateView reads the list and the index, finds the views, then calls refreshDetail,
 * which draws the holding at current. Prev and next only move current and redraw. Buy and sell
 * open the quick-trade link on tab 0 or 1 with the holding's stock, and the quote button opens the
 * stock page.
 */
package com.elveza.android.trade.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.util.CustomURL;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.common.TradeRule;

import java.util.List;

/**
 * A holding in detail: name and code, market value, profit and its ratio, last and cost price,
 * quantity, the quantity that may be sold, holder and currency; the previous and next holdings of
 * the list it was opened from, and buttons to buy, sell or see the stock's quote. Its arguments:
 * the holdings ("BUNDLE_KEY_POSITION_LIST") and the one shown ("BUNDLE_KEY_POSITION").
 */
public class TradeHoldingDetailFragment extends TradeBaseFragment implements View.OnClickListener {

    /**
     * Stays null when there are no arguments. Every reader checks for null, and getShownPosition
     * also checks that current is inside the list.
     */
    private List<Position> positions;
    private int current;
    private LinearLayout cells;
    private TextView nameView;
    private TextView codeView;
    private View prevView;
    private View nextView;

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_trade_holding_detail, container, false);
        Bundle args = getArguments();
        // Without arguments, positions stays null and current stays 0, so the page shows an empty
        // name and code with both switch buttons disabled.
        if (args != null) {
            positions = (List<Position>) args.getSerializable("BUNDLE_KEY_POSITION_LIST");
            current = args.getInt("BUNDLE_KEY_POSITION", 0);
        }
        cells = (LinearLayout) mRootView.findViewById(R.id.holding_detail_cells);
        nameView = (TextView) mRootView.findViewById(R.id.holding_detail_name);
        codeView = (TextView) mRootView.findViewById(R.id.holding_detail_code);
        prevView = mRootView.findViewById(R.id.operation_switch_prev);
        nextView = mRootView.findViewById(R.id.operation_switch_next);
        // Each of these five ids must exist in the layout, because the result of findViewById is
        // used without a null check.
        for (int id : new int[]{R.id.operation_switch_prev, R.id.operation_switch_next, R.id.operation_buy,
                R.id.operation_sell, R.id.operation_hq}) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        // Must run after the views above are found, since refreshDetail uses prevView, nextView,
        // cells and the text views.
        refreshDetail();
        return mRootView;
    }

    /** The holding shown, null when there is none. */
    public Position getShownPosition() {
        // For example, with 3 holdings and current 3 this returns null instead of throwing.
        return positions != null && current >= 0 && current < positions.size() ? positions.get(current) : null;
    }

    @Override
    public void onClick(View v) {
        Position p = getShownPosition();
        int id = v.getId();
        // The switch ids are tested first. A press at either end falls through to branches whose
        // ids don't match, so nothing happens.
        if (id == R.id.operation_switch_prev && current > 0) {
            current--;
            refreshDetail();
        } else if (id == R.id.operation_switch_next && positions != null && current < positions.size() - 1) {
            current++;
            refreshDetail();
        } else if (p != null && id == R.id.operation_buy) {
            openTrade(p, 0);
        } else if (p != null && id == R.id.operation_sell) {
            openTrade(p, 1);
        } else if (p != null && id == R.id.operation_hq) {
            // The quote page's code is the market prefix from TradeRule.getQuoteMarket joined
            // directly to the stock code.
            TradeRequestHelper.openStockPage(getActivity(), TradeRule.getQuoteMarket(p.mZqdm) + p.mZqdm, p.mZqmc);
        }
    }

    /** Opens the trade page's buy (0) or sell (1) tab with the holding's stock. */
    private void openTrade(Position p, int tab) {
        // Uri.Builder encodes each query value, so names with spaces or Chinese characters still
        // reach the link handler intact.
        CustomURL.handle(Uri.parse("dfcft://quicktrade").buildUpon()
                .appendQueryParameter("tab_position", String.valueOf(tab))
                .appendQueryParameter("stock_code", p.mZqdm)
                .appendQueryParameter("stock_name", p.mZqmc)
                .appendQueryParameter("stock_market", TradeRule.getQuoteMarket(p.mZqdm)).build().toString());
    }

    private void refreshDetail() {
        // A button is enabled only when a step that way exists. With a single holding, both are
        // disabled.
        prevView.setEnabled(current > 0);
        nextView.setEnabled(positions != null && current < positions.size() - 1);
        // Clearing first keeps the rows from stacking each time the user steps to another holding.
        cells.removeAllViews();
        Position p = getShownPosition();
        if (p == null) {
            nameView.setText("");
            codeView.setText("");
            return;
        }
        nameView.setText(p.mZqmc);
        codeView.setText(p.mZqdm);
        // Only the profit ratio gets a "%" suffix, and a null ratio shows as empty. Other null
        // values become empty when the cells are filled below.
        String[][] rows = {
                {getString(R.string.trade_holding_market_value), p.mZxsz},
                {getString(R.string.trade_holding_profit), p.mFdyk},
                {getString(R.string.trade_holding_profit_ratio), p.mYkbl == null ? "" : p.mYkbl + "%"},
                {getString(R.string.trade_holding_last_price), p.mZxjg},
                {getString(R.string.trade_holding_cost_price), p.mCbjg},
                {getString(R.string.trade_holding_quantity), p.mZqsl},
                {getString(R.string.trade_holding_available), p.mKysl},
                {getString(R.string.trade_holding_holder), p.mGddm},
                {getString(R.string.trade_holding_currency), p.mMoneyType}};
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String[] row : rows) {
            // The cell is inflated against cells without attaching, so it gets the container's
            // layout params and is added only once.
            View cell = inflater.inflate(R.layout.item_trade_holding_detail, cells, false);
            ((TextView) cell.findViewById(R.id.holding_detail_title)).setText(row[0]);
            ((TextView) cell.findViewById(R.id.holding_detail_value)).setText(row[1] == null ? "" : row[1]);
            cells.addView(cell);
        }
    }
}
