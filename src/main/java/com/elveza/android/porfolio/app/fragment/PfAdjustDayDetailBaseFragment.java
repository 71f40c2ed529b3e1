/*
 * Base for day-level adjust detail screens that differ in their model type M and in how they read
 * arguments. onActivityCreated hands the arguments to readArguments, then builds a
 * LoadMoreListPresenter on this fragment and requests its model. The list uses PfAdjustDayAdapter
 * unless createAdapter2 is overridden.
 */
package com.elveza.android.porfolio.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.presenter.ListOwner;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.adapter.PfAdjustDayAdapter;
import com.elveza.android.porfolio.app.base.PfModelFragment;
import com.elveza.android.ui.DividerDecoration;

public abstract class PfAdjustDayDetailBaseFragment<M extends DataModel> extends PfModelFragment implements ListOwner {

	/**
	 * Filled by subclasses in readArguments; this class itself never reads these fields.
	 */
	protected String userId;
	protected String accountId;
	protected String extraParam1;
	protected String extraParam2;

	protected TextView titleStockName;
	protected TextView titleStockCode;

	@Override
	public ListAdapter2 createAdapter() {
		// Delegates to createAdapter2 so subclasses can supply their own adapter.
		return createAdapter2();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cpf_fragment_adjust_day_detail, container, false);
		titleStockName = (TextView) rootView.findViewById(R.id.tv_title_stock_name);
		titleStockCode = (TextView) rootView.findViewById(R.id.tv_title_stock_code);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Without arguments, no presenter is made and nothing is requested, so the screen stays as
		// inflated. The presenter is a local variable, and this class keeps no reference to it
		// afterwards.
		if (bundle != null) {
			readArguments(bundle);
			LoadMoreListPresenter<M, PfAdjustDayAdapter> presenter = new LoadMoreListPresenter<>(this);
			presenter.initWithView(getView());
			presenter.getLoadingView().showLoading();
			presenter.getModel().request();
		}
	}

	/**
	 * 读取页面参数
	 */
	protected abstract void readArguments(Bundle bundle);

	@Override
	public void bindRecyclerView(RecyclerView listView) {
		DividerDecoration listDivider = new DividerDecoration(1);
		listDivider.setColorRes(R.color.em_skin_color_10);
		listDivider.setDrawFirstDivider(false);
		listDivider.setDrawLastDivider(true);
		listView.addItemDecoration(listDivider);
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	public PfAdjustDayAdapter createAdapter2() {
		return new PfAdjustDayAdapter();
	}

	@Override
	public String getEmptyText() {
		return null;
	}

}
