/*
 * Binds StockInfo entries into the two-part rows that TableRowBaseAdapter builds. The left part
 * shows badges, name and code, or a single text for layoutType 3. The right part holds 3, 4, 6, 8
 * or 9 text columns, chosen by layoutType. createLeftView and createRightView inflate each part
 * once and tag it with a RowHolder; bindRow later reads those holders to set text, colors,
 * backgrounds and click handlers. The layoutType passed to the constructor must be 0 to 7, because
 * both factories and bindRow branch on it.
 */
package com.elveza.android.news.thirdmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.data.text.TextSpanUtils;
import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.util.StockCodeUtil;

import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * <p>Description: 股票列表适配器</p>
 */
public class StockTableAdapter extends TableRowBaseAdapter {
	/**
	 * Picks both the left layout (3 versus any other value) and the number of right columns.
	 */
	private int layoutType;
	/**
	 * Indexed by StockInfo.getColor, so getColor must return 0, 1 or 2.
	 */
	private int[] colorIds;
	/**
	 * While true, bindRow gives stocks that SelfStockManager reports as held the background id the
	 * current theme maps to.
	 */
	private boolean highlightSelfStock = true;


	/**
	 * StockTableAdapter
	 *
	 * @param c Context
	 * @param items List<StockInfo>
	 * @param leftw int
	 * @param rightw int
	 * @param type int
	 */
	public StockTableAdapter(Context c, List<StockInfo> items, int leftw, int rightw, int type) {
		super(c, items, leftw, rightw);
		this.layoutType = type;
		colorIds = new int[]{R.color.tableview_listitem_textcolor1, R.color.tableview_listitem_textcolor2, R.color.tableview_listitem_textcolor3};
	}

	/**
	 * createLeftView
	 *
	 * @param parent ViewGroup
	 * @return View
	 */
	@Override
	public View createLeftView(ViewGroup parent) {
		View row = null;
		RowHolder holder = new RowHolder();
		// Type 3 left cells hold one text, which bindRow fills with the host broker name; all
		// other types get the two badges, the name and the code.
		if (layoutType == 3) {
			row = inflater.inflate(R.layout.leftpartrow_textview, parent, false);
			holder.singleText = (TextView) row.findViewById(R.id.text);
		} else {
			row = inflater.inflate(R.layout.thirdmarket_market_guidance_left, parent, false);
			holder.iconOne = (TextView) row.findViewById(R.id.iconOne);
			holder.iconTwo = (TextView) row.findViewById(R.id.iconTwo);
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.code = (TextView) row.findViewById(R.id.code);
		}
		// The width comes from the constructor, so left cells line up in every row whatever width
		// the layout declares.
		row.getLayoutParams().width = leftWidth;
		row.setTag(holder);

		return row;
	}

	/**
	 * createRightView
	 *
	 * @param parent ViewGroup
	 * @return View
	 */
	@Override
	public View createRightView(ViewGroup parent) {
		View row = null;
		RowHolder holder = new RowHolder();
		int[] cols = {};
		// Column counts by type: 0, 3 and 6 get four, 1 gets nine, 2 and 5 get six, 4 gets three
		// and 7 gets eight. Each ids array must match its inflated layout, or findViewById returns
		// null.
		if (layoutType == 0) {
			row = inflater.inflate(R.layout.rightpartrow4lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};
			cols = ids;
		} else if (layoutType == 1) {
			row = inflater.inflate(R.layout.rightpartrow9lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5, R.id.col6, R.id.col7, R.id.col8, R.id.col9};
			cols = ids;
		} else if (layoutType == 2) {
			row = inflater.inflate(R.layout.rightpartrow6lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5, R.id.col6};
			cols = ids;
		} else if (layoutType == 3) {
			row = inflater.inflate(R.layout.rightpartrow4lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};
			cols = ids;
		} else if (layoutType == 4) {
			row = inflater.inflate(R.layout.rightpartrow3lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3};
			cols = ids;
		} else if (layoutType == 5) {
			row = inflater.inflate(R.layout.rightpartrow6lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5, R.id.col6};
			cols = ids;
		} else if (layoutType == 6) {
			row = inflater.inflate(R.layout.rightpartrow4lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4};
			cols = ids;
		} else if (layoutType == 7) {
			row = inflater.inflate(R.layout.rightpartrow8lines, parent, false);
			int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5, R.id.col6, R.id.col7, R.id.col8};
			cols = ids;
		}
		// Every right part takes the same width from the constructor, which the base class then
		// scrolls as a unit.
		row.getLayoutParams().width = rightWidth;

		holder.columns = new TextView[cols.length];
		for (int i = 0; i < cols.length; i++) {
			holder.columns[i] = (TextView) row.findViewById(cols[i]);
			// Each column is fixed at exactly two lines, with an ellipsis at the end, so long
			// values keep row heights uniform.
			holder.columns[i].setLines(2);
			holder.columns[i].setMaxLines(2);
			holder.columns[i].setEllipsize(TextUtils.TruncateAt.END);
		}
		row.setTag(holder);

		return row;
	}

	/**
	 * bindRow
	 *
	 * @param leftView View
	 * @param rightView View
	 * @param position int
	 */
	@Override
	public void bindRow(final View leftView, final View rightView, int position) {
		// Entries are cast to StockInfo, so the list must hold only StockInfo; a null entry
		// returns early and leaves the recycled views as they were last bound.
		final StockInfo stock = (StockInfo) items.get(position);
		RowHolder holder = (RowHolder) leftView.getTag();
		if (stock == null) {
			return;
		}
		// Every type except 3 opens the stock page when the row is clicked.
		if (layoutType == 0 ||
				layoutType == 1 ||
				layoutType == 2 ||
				layoutType == 4 ||
				layoutType == 5 ||
				layoutType == 6 ||
				layoutType == 7 ) {

			leftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String code = stock.getCode();
						if (!TextUtils.isEmpty(code)) {
							// Takes the first six characters of the code and prefixes "SZ", so
							// code 430047 gives stockcode=SZ430047. A code shorter than six
							// characters throws, and the catch below prints it.
							String market = code.substring(0, 6);
							String text = "SZ";
							text += market;
							Uri uri = Uri.parse("dfcft://stock?stockcode=" + text);
							Intent intent = new Intent();
							// The activity is named by a class-name string, so a mismatch shows up
							// only at runtime, inside this try.
							intent.setClassName(AppContext.getContext(), "com.elveza.android.activity.StockActivity");
							intent.setData(uri);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			rightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the right part reuses the left handler, so the whole row acts as
					// one target.
					leftView.performClick();
				}
			});
		}

		// The default style is used unless the theme is SkinTheme.WHITE; the result may then be
		// swapped for the theme's mapped id if the stock is held.
		int bgId = R.drawable.thirdmarket_data_item_style;

		if (SkinManager.getTheme() == SkinTheme.WHITE) {
			bgId = R.drawable.thirdmarket_data_item_white_style;
		}

		if (highlightSelfStock) {
			if (SelfStockManager.getInstance().isHold(stock.getCode())) {
				bgId = SkinManager.getTheme().getId(bgId);
			}
		}

		// Both halves get the same background so the row reads as one strip.
		leftView.setBackgroundResource(bgId);
		rightView.setBackgroundResource(bgId);

		if (layoutType == 3) {
			holder.singleText.setText(stock.getStr_hostBroker_name());
		} else {
			// 获取股票代码
			String userName = stock.getCode();
			// 改变名称默认颜色
			holder.name.setTextColor(SkinManager.getTheme().getColor(R.color.tableview_name_color));
			// When StockCodeUtil says the code should be hidden, the name spans two lines and the
			// code view is gone; otherwise the name takes one line and the code stays visible.
			if (StockCodeUtil.shouldHideCode(userName)) {
				String name = stock.getName();
				if (name != null) {
					name = name.trim();
				}
				holder.name.setText(TextSpanUtils.buildStarredText(name, stock.hasAnnouncement()));
				holder.name.setSingleLine(false);
				holder.name.setLines(2);
				holder.code.setVisibility(View.GONE);
			} else {
				String name = stock.getName();
				if (name != null) {
					name = name.trim();
				}
				holder.name.setText(TextSpanUtils.buildStarredText(name, stock.hasAnnouncement()));
				holder.code.setText(stock.getDisplayCode());
				holder.name.setSingleLine(true);
				holder.name.setLines(1);
				holder.code.setVisibility(View.VISIBLE);
			}

			holder.name.setEnabled(false);
			holder.code.setText(userName);


			// The level badge shows "创" for "创新层" and "基" for "基础层", each with its own color. An
			// empty level hides the badge, and any other value leaves it as the recycled view had
			// it.
			if (!TextUtils.isEmpty(stock.getLevel()) && stock.getLevel().equals("创新层")) {
				holder.iconOne.setText("创");
				holder.iconOne.setBackgroundColor(context.getResources().getColor(R.color.color_004897));
				holder.iconOne.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(stock.getLevel()) && stock.getLevel().equals("基础层")) {
				holder.iconOne.setText("基");
				holder.iconOne.setBackgroundColor(context.getResources().getColor(R.color.color_7376b6));
				holder.iconOne.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(stock.getLevel())) {
				holder.iconOne.setVisibility(View.INVISIBLE);
			}

			// The trade-method badge is hidden when the value is empty. "协议" and "竞价" both show
			// "竞", and "做市" shows "市".
			if (TextUtils.isEmpty(stock.getTradeMethod())) {
				holder.iconTwo.setVisibility(View.INVISIBLE);
			}

			if (!TextUtils.isEmpty(stock.getTradeMethod()) && (stock.getTradeMethod().equals("协议") || stock.getTradeMethod().equals("竞价"))) {
				holder.iconTwo.setText("竞");
				holder.iconTwo.setBackgroundColor(context.getResources().getColor(R.color.color_b25503));
				holder.iconTwo.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(stock.getTradeMethod()) && stock.getTradeMethod().equals("做市")) {
				holder.iconTwo.setText("市");
				holder.iconTwo.setBackgroundColor(context.getResources().getColor(R.color.color_ac1958));
				holder.iconTwo.setVisibility(View.VISIBLE);
			}
		}

		RowHolder rightHolder = (RowHolder) rightView.getTag();
		for (int i = 0; i < rightHolder.columns.length; i++) {
			// StockInfo numbers its columns from 1, so view column i reads getColor(i + 1) and
			// getInfo(i + 1).
			int type = stock.getColor(i + 1);

			rightHolder.columns[i].setTextColor(SkinManager.getTheme().getColor(colorIds[type]));

			// In layout 0, column index 1 gets 15 pixels of left padding.
			if (layoutType == 0 && i == 1) {
				rightHolder.columns[i].setGravity(Gravity.CENTER);
				rightHolder.columns[i].setPadding(15, 0, 0, 0);
			}

			// In layout 0 the fourth column copies the third column's color, replacing its own
			// getColor result. This works because index i - 1 has already been colored earlier in
			// this loop.
			if(layoutType == 0 && i == 3) {
				rightHolder.columns[i].setTextColor(rightHolder.columns[i - 1].getTextColors());
			}

			rightHolder.columns[i].setGravity(Gravity.CENTER);
			rightHolder.columns[i].setText(stock.getInfo(i + 1));

			// A column is enabled only when highlighting is off and the stock flags that column.
			// setItems turns highlighting off, so flagged columns are enabled until
			// setHighlightEnabled(true) is called.
			if (!highlightEnabled && stock.isChangeBackgroundColor(i + 1)) {
				rightHolder.columns[i].setEnabled(true);
			} else {
				rightHolder.columns[i].setEnabled(false);
			}
		}
		// Clears the stock's changed flag once its values are drawn.
		stock.setHasChanged(false);
	}
}
