/*
 * Shows the stocks adjusted in one portfolio for a chosen date range. onActivityCreated first
 * requests the list of date ranges through AdjustDateRangeModel. dataCallback drops the first
 * range, builds the picker labels and selects index 0. Selecting a range copies its zh into the
 * presenter's AdjustDetailModel and requests the stock list. hasNoData records which of the two
 * requests last failed, so reload repeats that one.
 */
package com.elveza.android.porfolio.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.display.ui.ReloadCallbacks;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.adapter.PfAdjustAdapter;
import com.elveza.android.porfolio.app.base.PfModelFragment;
import com.elveza.android.porfolio.model.AdjustDateRangeModel;
import com.elveza.android.porfolio.model.AdjustDetailModel;
import com.elveza.android.porfolio.util.PfDialogs;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.service.portfolio.bean.CPfAdjustDateRange;

import java.util.List;

/**
 * 组合调仓，股票列表
 */

public class CPfAdjustDetailFragment extends PfModelFragment implements EmptyStateView {

	/**
	 * Read from the "uid" argument and handed to the adapter; it stays null when no arguments were
	 * given.
	 */
	private String uid;

	private LoadMoreListPresenter<AdjustDetailModel, PfAdjustAdapter> presenter;

	private AdjustDateRangeModel dataModel;
    /**
     * Entries here and in dateRangeTexts share indices with the range list left after the first
     * entry is removed; an entry is null when that range's dates were not 8 characters long.
     */
    private CharSequence[] dateRangeLabels;
    private String[] dateRangeTexts;
	private View dateRangeLayout;
	private TextView dateRangeText;
    /**
     * Index of the range whose stocks are shown; the picker compares against it to skip
     * re-selecting the same range.
     */
    private int selectedIndex;

    /**
     * True after the date-range request fails or yields nothing, and false after the stock-list
     * request reports no data or an error; reloadData uses it to choose which request to repeat.
     */
    private boolean hasNoData = false;

    private DataCallback dataCallback = new DataCallback() {

		@Override
		public void onSuccess(boolean hasNoNewData, boolean hasLocalData, boolean isFirstPage) {
			// The first range is removed from the model's list before anything else, so index 0
			// below is the second range the server returned; a response with a single range is
			// handled as no data.
			List<CPfAdjustDateRange> dateRanges = dataModel.getDataList();
			dateRanges.remove(0);
			if (dateRanges.size() == 0) {
				onNoData(null);
				return;
			}

			loadDateRanges(dateRanges);
			// The click listener is attached only once ranges exist, so the picker cannot open on
			// an empty label array.
			dateRangeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker(selectedIndex);
				}
			});
			selectDateRange(0);
		}

		@Override
		public void onNoData(String msg) {
			hasNoData = true;
			presenter.getLoadingView().showMessage("暂无数据");
		}

		@Override
		public void onError(int code, String msg, boolean hasLocalData) {
			hasNoData = true;
			presenter.getLoadingView().showMessage(NetworkErrors.getErrorMessage(code, msg));
		}
	};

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
		// The close control only hides the top caution block; nothing else depends on it being
		// visible.
		final View rootView = inflater.inflate(R.layout.cpf_fragment_adjust_detail, container, false);
		dateRangeLayout = rootView.findViewById(R.id.rl_adjust_date_range);
		dateRangeText = (TextView) rootView.findViewById(R.id.tv_adjust_date_range);
		View closeCauteText = rootView.findViewById(R.id.tv_close_caution);
		closeCauteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rootView.findViewById(R.id.rl_top_caution).setVisibility(View.GONE);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}

		// The presenter is built before dataModel.request(), because every dataCallback branch
		// goes through presenter.getLoadingView().
		presenter = new LoadMoreListPresenter<>(this);
		presenter.initWithView(getView());
		presenter.getLoadingView().setOnReloadListener(new ReloadCallbacks.OnReloadListener() {
			@Override
			public void onReload() {
				reloadData();
			}
		});

        dataModel = new AdjustDateRangeModel(dataCallback);
		dataModel.setUid(uid);
		getModelManager().register(dataModel);
        dataModel.request();
        presenter.getLoadingView().showLoading();
	}

	/**
	 * Turns each 8-character date into y-m-d form and adds sdbt on a second line. For example,
	 * start "20170103", end "20170331" and sdbt "S" give "2017-01-03至2017-03-31\nS". The same text
	 * goes into dateRangeTexts for the header, and a copy shrunk to 60% size becomes the picker
	 * label.
	 */
	private void loadDateRanges(List<CPfAdjustDateRange> dateRanges) {
		int size = dateRanges.size();
        dateRangeLabels = new CharSequence[size];
        dateRangeTexts = new String[size];
		for (int i = 0; i < size; i++) {
			CPfAdjustDateRange range = dateRanges.get(i);
            String startDate = range.getStartDate();
            String endDate = range.getEndDate();
			String sdbt = range.getSdbt();
            if (startDate.length() != 8 || endDate.length() != 8) {
                dateRangeLabels[i] = null;
                dateRangeTexts[i] = null;
            } else {
				StringBuilder builder = new StringBuilder();
				builder.append(startDate.substring(0, 4)).append("-").append(startDate.substring(4, 6)).append("-").append(startDate.substring(6, 8)).append("至")
						.append(endDate.substring(0, 4)).append("-").append(endDate.substring(4, 6)).append("-").append(endDate.substring(6, 8))
						.append("\n").append(sdbt);
				dateRangeTexts[i] = builder.toString();
				SpannableString spannable = new SpannableString(builder.toString());
				spannable.setSpan(new RelativeSizeSpan(0.6f), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				dateRangeLabels[i] = spannable;
            }
		}
	}

	/**
	 * The parameter only sets the initially checked row. The click handler compares against the
	 * field, so choosing the row already shown just closes the dialog.
	 */
	private void showDatePicker(int selectedIndex) {
		PfDialogs.showSingleChoice(getContext(), dateRangeLabels, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				dialog.dismiss();
				if (index != CPfAdjustDetailFragment.this.selectedIndex) {
					presenter.getLoadingView().showLoading();
					selectDateRange(index);
				}
			}
		});
	}

	/**
	 * Indices beyond the range list are ignored. A valid index updates the header text and points
	 * the detail model at that range's zh before requesting its stocks.
	 */
	private void selectDateRange(int dateIndex) {
		List<CPfAdjustDateRange> dateRanges = dataModel.getDataList();
		if (dateIndex < 0 || dateIndex >= dateRanges.size()) {
			return;
		}
        selectedIndex = dateIndex;
		dateRangeText.setText(dateRangeTexts[dateIndex]);
		AdjustDetailModel model = presenter.getModel();
		model.setZh(dateRanges.get(dateIndex).getZh());
		model.request();
	}

    /**
     * Shows loading, then repeats the date-range request if that request was the one that failed;
     * otherwise it repeats the stock-list request for the current zh.
     */
    private void reloadData() {
        presenter.getLoadingView().showLoading();
        if (hasNoData) {
            dataModel.request();
        } else {
            presenter.getModel().request();
        }
    }

	@Override
	public void bindRecyclerView(RecyclerView listView) {
		DividerDecoration divider = new DividerDecoration(1);
		divider.setColorRes(R.color.em_skin_color_10);
		divider.setDrawFirstDivider(false);
		divider.setDrawLastDivider(true);
		listView.addItemDecoration(divider);
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	/**
	 * On a refresh, such as a newly selected range, old rows are cleared so the stocks of two
	 * ranges are never mixed.
	 */
	@Override
	public void onRequestSuccess(boolean isRefresh, boolean isForce, boolean isCache) {
		if (isRefresh) {
			presenter.getAdapter().clear();
		}
	}

	@Override
	public void onRequestNoData() {
		hasNoData = false;
	}

	@Override
	public void onRequestError(int errorCode, String errorMessage, boolean isRefresh) {
		hasNoData = false;
	}

	@Override
	public String getEmptyText() {
		return null;
	}

	/**
	 * Stock clicks open the per-stock adjust page using the zh currently set on the presenter's
	 * model, which is the selected range.
	 */
	public PfAdjustAdapter createAdjustAdapter() {
		PfAdjustAdapter adapter = new PfAdjustAdapter();
		adapter.setUid(uid);
		adapter.setAdapterListener(new PfAdjustAdapter.AdapterListener() {
			@Override
			public void onDataChanged() {
				presenter.notifyDataChanged();
			}

			@Override
			public void onStockClick(String zjdm, String zjmc) {
				PfNavigator.startCPfStockAdjust(getContext(), presenter.getModel().getZh(), zjdm, zjmc);
			}
		});
		return adapter;
	}

	/**
	 * Every model made here is registered with the model manager, the same as dataModel in
	 * onActivityCreated.
	 */
	public AdjustDetailModel createModel(DataCallback callback) {
		AdjustDetailModel model = new AdjustDetailModel(callback);
		getModelManager().register(model);
		return model;
	}

}
