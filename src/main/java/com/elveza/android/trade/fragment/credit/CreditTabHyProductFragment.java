/*
 * Lists the credit account's lending contracts. It sends the debt query when the view is created
 * and on each refresh. On a 1212 reply it rebuilds the shared contracts list from the rows whose
 * rzrqfx is "1", copying each one into the row shape HyListAdapter shows. The adapter holds this
 * same list instance, so clearing it, refilling it and calling notifyDataSetChanged updates the
 * screen, and the empty text shows when no row is kept.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.HyListAdapter;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.bean.credit.CreditCashRepayHy;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.req.credit.DebtQueryRequest;
import com.elveza.service.trade.response.credit.HyQueryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约: under the buy to repay stock page, the account's lending contracts (1212, kind "1"): the
 * stock lent, what of it is returned, the fees left and the due date.
 */
public class CreditTabHyProductFragment extends TradeBaseFragment {

    /**
     * The adapter is given this one instance in onCreateView and keeps seeing every rebuild, so
     * the list is cleared and refilled in place rather than replaced.
     */
    private final List<CreditCashRepayHy> contracts = new ArrayList<CreditCashRepayHy>();
    private HyListAdapter adapter;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_credit_tab_hy_product, container, false);
        adapter = new HyListAdapter(contracts, getActivity());
        ((ListView) mRootView.findViewById(R.id.hy_list)).setAdapter(adapter);
        emptyView = (TextView) mRootView.findViewById(R.id.hy_empty);
        emptyView.setText(R.string.tips_empty_list);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is sent only once the views exist, because completed writes to the
        // adapter and to emptyView.
        refreshBlocked();
    }

    @Override
    protected void refreshBlocked() {
        // The reply to this query comes back through completed, which picks it out by its message
        // id 1212.
        sendRequest(new TradeNetworkRequest(new DebtQueryRequest("", "").build(), 0, null));
    }

    @Override
    protected void completed(TradeResponse response) {
        // Replies with any other message id are ignored, so a response to another request cannot
        // clear the contracts.
        if (!(response instanceof TradeNetworkResponse) || ((TradeNetworkResponse) response).getHeader().getmMsgId() != 1212) {
            return;
        }
        HyQueryResponse reply = new HyQueryResponse((TradeNetworkResponse) response);
        contracts.clear();
        // A failed reply or a null list counts as no contracts, which leaves the list empty and
        // the empty text shown.
        for (CreditHyProduct product : reply.isSuccess() && reply.getHyList() != null ? reply.getHyList() : new ArrayList<CreditHyProduct>()) {
            if ("1".equals(product.rzrqfx)) {
                CreditCashRepayHy hy = new CreditCashRepayHy();
                hy.wtrq = product.wtrq;
                hy.hybh = product.hybh;
                hy.type = 1;
                hy.name = product.zqmc;
                hy.code = product.zqdm;
                hy.rzrqfx = product.rzrqfx;
                hy.dqrq = product.fzjzrq;
                // yhje passes through BigDecimalUtils.roundDown with 2 places before it is stored
                // as the fee left.
                hy.whxf = BigDecimalUtils.roundDown(product.yhje, 2);
                hy.rqsl = product.cjsl;
                hy.yhzqsl = product.yhzqsl;
                contracts.add(hy);
            }
        }
        adapter.notifyDataSetChanged();
        // Visibility is set again after every accepted reply, so the empty text hides as soon as a
        // contract arrives and returns when none are left.
        emptyView.setVisibility(contracts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
