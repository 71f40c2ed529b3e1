/*
 * Edits a free-text remark stored per stock. The remark is read from RemarkStore using the stock
 * number, and a counter shows how many of REMARK_MAX characters are left. Saving writes the text
 * back and returns RESULT_OK. The back button leaves the store unchanged. A
 * StockTitleChartFragment at the top shows the stock in chart mode 1; it is activated when the
 * fragment is created and on each resume, and deactivated on pause. A global layout listener
 * watches the visible window height to tell whether the soft keyboard is open and resizes the
 * input area to fit.
 */
package com.elveza.android.stockdetail.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.util.RemarkStore;
import com.elveza.android.stockdetail.fragment.chart.StockTitleChartFragment;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.FragmentUtil;
import com.elveza.stock.bean.Stock;

/**
 * 留言界面
 */
public class RemarkActivity extends BaseActivity implements View.OnClickListener {
	private TextView navBack; // 头部标题返回
	private TextView saveRemark; // 保存按钮
	private LinearLayout inputArea;
	private EditText remarkContent; // 留言内容
	private TextView numHint; // 可输入的字数计数器


	private Stock stock;

	/**
	 * 顶部的fragment
	 */
	private StockTitleChartFragment chartFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		navBack = (TextView) findViewById(R.id.nav_back);
		saveRemark = (TextView) findViewById(R.id.save_remark);
		numHint = (TextView) findViewById(R.id.num_hint);
		remarkContent = (EditText) findViewById(R.id.remark_content);
		inputArea = (LinearLayout) findViewById(R.id.input_area);
		// The stock is read from the "stock" extra without a check, and loadRemark dereferences it
		// straight away, so a missing extra throws during setupViews.
		stock = (Stock) getIntent().getSerializableExtra("stock");
		setupViews();
		setupKeyboardListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chartFragment != null) {
			chartFragment.activate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (chartFragment != null) {
			chartFragment.inactivate();
		}
	}

	private void setupViews() {
		// 将key为stockcode的留言内容取出来，初始化
		remarkContent.setText(loadRemark());
		int count = remarkContent.getText().length();
		// Places the caret after the loaded text so typing continues at the end of the remark.
		remarkContent.setSelection(count);
		// The hint receives the remaining count; for example, a loaded remark of 120 characters
		// shows 300 − 120 = 180.
		String hint = RemarkActivity.this.getResources().getString(R.string.remark_activity_hint, REMARK_MAX - count);
		numHint.setText(hint);

		navBack.setOnClickListener(this);
		saveRemark.setOnClickListener(this);
		/**
		 * 输入字数实时更改事件
		 */
		remarkContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is recomputed from the full text after every edit, and each edit
				// also logs an event.
				int count = remarkContent.getText().length();
				String hint = RemarkActivity.this.getResources().getString(R.string.remark_activity_hint,
						REMARK_MAX - count);
				numHint.setText(hint);

				EMLogEvent.w(RemarkActivity.this, "fx.db.more.bz.wzbj");
			}
		});

		// 初始化头部分时线
		chartFragment = (StockTitleChartFragment) FragmentUtil.addFragment(getSupportFragmentManager(), R.id.chart_container,
				StockTitleChartFragment.class, "StockTitleChartFragment");
		chartFragment.setChartMode(1);
		/**
		 * 绑定股票
		 */
		if (chartFragment != null) {
			chartFragment.bindStock(stock);
			// Activates the chart at once; onResume calls activate again when the activity
			// resumes.
			chartFragment.activate();
		}
	}

	// 监听输入法打开or关闭，并调整输入框的高度
	private void setupKeyboardListener() {

		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// 获取当前界面可视部分
				RemarkActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				// 获取屏幕的高度
				int screenHeight = AppSession.portraitScreenHeight;
				// 此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
				int heightDifference = screenHeight - (r.bottom - r.top);
				// The keyboard counts as open when it covers more than a third of the portrait
				// screen height; 820 > 1920 / 3 = 640, so the keyboard is treated as shown.
				boolean show = heightDifference > screenHeight / 3;
				if (show)// 弹出键盘情况调整
				{
					LinearLayout.LayoutParams editLp = (LinearLayout.LayoutParams) inputArea.getLayoutParams();
					// The input area may use at most the visible height minus 45 dp and 30 dp.
					int maxHeight = (r.bottom - r.top) - DensityUtil.dpToPx(45.0f) - DensityUtil.dpToPx(30.0f);
					// 若估算的输入框高度大于输入框可允许的最大高度，则把输入框的高度设小一点
					// Params are set only on a change: each set lays the screen out again and calls
					// this listener once more.
					if (editLp.height > maxHeight) {
						editLp.height = maxHeight;
						inputArea.setLayoutParams(editLp);
					}

				} else
				// 键盘奔溃情况调整
				{
					// When the keyboard is closed the area goes back to 275 dp. The check on the
					// current height keeps the listener from setting parameters again on every
					// layout pass.
					if (inputArea.getLayoutParams().height != DensityUtil.dpToPx(275.0f)) {
						LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								DensityUtil.dpToPx(275.0f));
						inputArea.setLayoutParams(editLp);
					}

				}
			}
		};
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_remark) {
			EMLogEvent.w(v, "fx.db.more.bz.bc");
			saveRemark();
			// RESULT_OK is set only on save, so the caller can tell a save from a back press.
			setResult(Activity.RESULT_OK);
			finish();

		} else if (id == R.id.nav_back) {
			EMLogEvent.w(v, "fx.db.more.bz.fanhui");
			finish();
		}
	}

	// 最大包含中英文字符的个数
	public static final int REMARK_MAX = 300;

	/**
	 * 根据stockcode读留言内容
	 */
	private String loadRemark() {
		// Remarks are keyed by the stock number, so every screen that uses the same stock number
		// sees the same text.
		return RemarkStore.getRemark(stock.getStockNum());
	}

	/**
	 * 将编辑框里的内容保存
	 */
	private void saveRemark() {
		RemarkStore.saveRemark(this.stock.getStockNum(), remarkContent.getText().toString());
	}
}
