/*
 * Shows the stock adjustments of one account, given by the "uid" and "zjzh" arguments, in a
 * PtrListPresenter list. createModel builds RPfAdjustModel with the uid and account, and
 * createAdjustAdapter makes the adapter, whose stock clicks open the per-stock adjust page for the
 * same uid and account. Results are handled only on success, where a refresh clears the old rows.
 */
package com.elveza.android.porfolio.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.PtrListPresenter;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.adapter.PfAdjustAdapter;
import com.elveza.android.porfolio.app.base.PfModelFragment;
import com.elveza.android.porfolio.model.RPfAdjustModel;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.ui.DividerDecoration;

public class RPfAdjustDetailFragment extends PfModelFragment implements EmptyStateView {

	private String uid;
	private String accountId;

	private PtrListPresenter<RPfAdjustModel, PfAdjustAdapter> presenter;

	@Override
	public DataModel createRequestModel(DataCallback callback) {
		return createModel(callback);
	}

	@Override
	public ListAdapter2 createAdapter() {
		return createAdjustAdapter();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rpf_fragment_adjust_detail, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments are read before the presenter is built, because createModel and
		// createAdjustAdapter copy uid and accountId into the model and the adapter.
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			accountId = bundle.getString("zjzh");
		}
		presenter = new PtrListPresenter<>(this);
		presenter.initWithView(getView());
		presenter.getModel().request();
		presenter.getLoadingView().showLoading();
	}

	@Override
	public void bindRecyclerView(RecyclerView recyclerView) {
		DividerDecoration divider = new DividerDecoration(1);
		divider.setColorRes(R.color.em_skin_color_10);
		divider.setDrawFirstDivider(false);
		divider.setDrawLastDivider(true);
		recyclerView.addItemDecoration(divider);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	@Override
	public void onRequestSuccess(boolean isRefresh, boolean isForce, boolean isCache) {
		if (isRefresh) {
			presenter.getAdapter().clear();
		}
	}

	/**
	 * Nothing beyond what the presenter does is needed for the no-data and error cases.
	 */
	@Override
	public void onRequestNoData() {

	}

	@Override
	public void onRequestError(int errorCode, String errorMessage, boolean isRefresh) {

	}

	@Override
	public String getEmptyText() {
		return null;
	}

	public PfAdjustAdapter createAdjustAdapter() {
		PfAdjustAdapter adapter = new PfAdjustAdapter();
		adapter.setUid(uid);
		adapter.setAdapterListener(new PfAdjustAdapter.AdapterListener() {
			@Override
			public void onDataChanged() {
				// Adapter data changes are passed on to the presenter.
				presenter.notifyDataChanged();
			}
			@Override
			public void onStockClick(String stockCode, String stockName) {
				PfNavigator.startRPfStockAdjust(getContext(), uid, accountId, stockCode, stockName);
			}
		});
		return adapter;
	}

	public RPfAdjustModel createModel(DataCallback callback) {
		RPfAdjustModel model = new RPfAdjustModel(callback);
		model.setAccount(uid, accountId);
		getModelManager().register(model);
		return model;
	}

}
