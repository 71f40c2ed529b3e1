/*
 * Screen that shows the "投资必读" news list. onCreate records a click in the user-click database,
 * then places a NewsMainFragmentSB with pageType 1 in the main_content container. Both the title
 * bar's left button and the back key finish the activity.
 */
package com.elveza.android.news.thirdmarket.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.fragment.NewsMainFragmentSB;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;
import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.ui.titlebar.EMTitleBar;

public class TZBDActivity extends BaseActivity{

	NewsMainFragmentSB fragment;

	// 用户点击数据库操作类
	private UserClickDbHelper dbHelper = UserClickDbHelper.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdmarket_activity_tzbd);
		initTitleBar();

 		// The click is stored under the touzibidu string resource and a fixed key, using the
 		// writable database from the helper built with this activity.
 		ClickTracker.recordClick(getResources().getString(R.string.touzibidu), "NEEQHTTP://TZBD_ANDROID", dbHelper.getWritableDatabase());

		//为activity添加fragment
				fragment = new NewsMainFragmentSB();

				//给fragment传递参数
				Bundle args = new Bundle();
				args.putInt("pageType", 1);
				fragment.setArguments(args);

		// The transaction is added to the back stack, so default back handling would pop the
		// fragment and leave an empty container. onKeyDown avoids this by finishing on back.
		getSupportFragmentManager().
			beginTransaction().
			add(R.id.main_content, fragment).
			addToBackStack(null).commitAllowingStateLoss();
	}
	
	private void initTitleBar() {
		EMTitleBar titleBar = (EMTitleBar)findViewById(R.id.title_bar);
		titleBar.setTitleText("投资必读");
		titleBar.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();							
			}
		});
	}
	/**
	 * 添加按下返回键功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
