/*
 * Shows the company-profile page for one stock, which arrives as a Serializable extra under
 * "KEY_DATA", by hosting an F10Fragment under a title bar. onCreate checks the extra and finishes
 * the activity when it is absent or not a Stock; otherwise initViews builds the title, adds the
 * fragment and hands it the stock with load. The title bar's left button closes the page. Its
 * right button calls refreshData, which shows a spinner, asks the fragment to refresh and hides
 * the spinner after a fixed one-second delay.
 */
package com.elveza.android.stockdetail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.F10Fragment;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.log.LogUtils;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.FragmentUtil;
import com.elveza.stock.bean.Stock;

import java.io.Serializable;

public class F10Activity extends BaseActivity {

	private Stock stock;

	private EMTitleBar titleBar;

	LogUtils.Logger logger = LogUtils.getLogger(getClass().getSimpleName());

	private Context context = AppContext.getContext();
	private ViewGroup rootLayout;
	private StockItemBaseFragment fragment;
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f10);
		Intent intent = getIntent();

		if (intent == null) {
			finish();
		} else {
			// 从意图中获取stock,数据有问题,直接finish
			Serializable tmp = intent.getSerializableExtra("KEY_DATA");
			if (tmp == null || !(tmp instanceof Stock)) {
				finish();
			} else {
				// The stock must be stored before initViews, because the title text and
				// fragment.load both read it.
				stock = (Stock) tmp;
				initViews();
			}
		}
	}

	private void initViews() {
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		titleBar = (EMTitleBar) findViewById(R.id.title_bar);
		container = (LinearLayout) findViewById(R.id.container);
		
		// The title is the stock name followed by a smaller grey suffix, rendered from HTML
		// markup.
		titleBar.setTitle(
				Html.fromHtml(stock.getStockName() + "<small>" + "<font color=\"#888888\">" + "(公司资料—首页)" + "</font></small>"))
				.setLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						F10Activity.this.finish();
					}
				}).setRightDrawable(ColorUtil.getDrawable(R.drawable.shape_stock_refresh)).setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshData();
					}
				});
		
		/**
		 * fragment
		 */
		fragment = (StockItemBaseFragment) FragmentUtil.addFragment(getSupportFragmentManager(), R.id.container,
				F10Fragment.class, "F10");
		// This first load call starts the fragment's data; refreshData later reuses the same
		// fragment reference.
		fragment.load(stock);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		/**
		 * 显示刷新动画
		 */
		DeviceInfo.postToMainThread(new Runnable() {
			@Override
			public void run() {
				startTitleProgress(titleBar.getRightCtv());
			}
		});

		fragment.refresh();
		// The spinner stops after 1000 ms whether or not the refreshed data has arrived, since
		// nothing here waits for fragment.refresh to finish.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeTitleProgress(titleBar.getRightCtv());
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
