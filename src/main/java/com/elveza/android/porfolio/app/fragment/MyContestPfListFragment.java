/*
 * Turns the user-created portfolio list into the contest list. It sets list type 4 on the list
 * model, fills the icon bar from the first two remote icon items and shows a bottom ad image after
 * each data load. refreshAll resets the list, requests createPfModel and sets the header to mode
 * 3.
 */
package com.elveza.android.porfolio.app.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.porfolio.util.PfViewUtil;
import com.elveza.home.bean.BaseIconConfigItem;
import com.elveza.home.config.RemoteConfigManager;

import java.util.List;

public class MyContestPfListFragment extends UserCreatePfListFragment {

	private ImageView bottomAdImage;

	@Override
	protected void initModels(DataCallback dataCallback) {
		super.initModels(dataCallback);
		pfListModel.setListType((short) 4);
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		showTopIcons();
		// The null check keeps the ViewStub from being inflated a second time when initViews runs
		// again.
		if (bottomAdImage == null) {
			ViewStub adStub = (ViewStub) rootView.findViewById(R.id.vs_bottom_ad);
			bottomAdImage = (ImageView) adStub.inflate();
		}
	}

	private void showTopIcons() {
		iconBar.clear();
		final List<BaseIconConfigItem> items = RemoteConfigManager.getInstance().getBaseIconItems();
		// Both icons are set only when the remote config has at least two items; otherwise the bar
		// stays cleared. Items after the second are ignored.
		if (items == null || items.size() < 2) {
			return;
		}
		final BaseIconConfigItem firstItem = items.get(0);
		final BaseIconConfigItem secondItem = items.get(1);
		iconBar.setFirstIcon(firstItem.getImageUrl(), firstItem.getTitle(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EMLogEvent.w(v, "zxzh.yidenglu.dasai.faxian.btn");
				PfNavigator.openJumpUrl(MyContestPfListFragment.this.getContext(), firstItem.getJumpAppUrl());
			}
		});
		iconBar.setSecondIcon(secondItem.getImageUrl(), secondItem.getTitle(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EMLogEvent.w(v, "zxzh.yidenglu.dasai.baoming.btn");
				PfNavigator.openJumpUrl(MyContestPfListFragment.this.getContext(), secondItem.getJumpAppUrl());
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean isRefresh, boolean noNewData) {
		super.onDataLoaded(isRefresh, noNewData);
		// The ad image is set from the "app_dasaiad_focus_on" key after every load.
		PfViewUtil.showImage(bottomAdImage, PfViewUtil.getImageByKey("app_dasaiad_focus_on"));
	}

	@Override
	protected void refreshAll() {
		stateView.showLoading();
		listPresenter.resetList();
		createPfModel.request();
		headerView.setMode(3);
	}

}
