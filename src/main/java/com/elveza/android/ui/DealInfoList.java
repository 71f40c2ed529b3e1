/*
 * A pull-to-refresh list whose inner adapter builds one row per trade item. Each row shows time,
 * price and volume, plus either warehouse and property columns (the option layout) or an order
 * column. The outer class holds the stock and the level-2 flag that the non-option branch reads to
 * decide whether the order column shows, so setStock must come before rows are built in that mode.
 * Columns are lined up by right padding worked out from the portrait screen width divided by the
 * number of columns.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.AppSession;
import com.elveza.android.stock.R;
import com.elveza.android.ui.data.DealInfoData;
import com.elveza.android.ui.pullablelist.NewsPullToRefreshListView_circle;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;

public class DealInfoList extends NewsPullToRefreshListView_circle {

	private Context context;

	private Stock stock;
	private boolean isLevel2 = false;

	public DealInfoList(Context context) {
		super(context);
		this.context = context;
	}

	public DealInfoList(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public void setIsLevel2(boolean isLevel2) {
		this.isLevel2 = isLevel2;
	}

	public class DealInfoAdapter extends BaseAdapter {
		private ArrayList<DealInfoData.DealInfoItem> items;
		private LayoutInflater inflater;
		/**
		 * True selects the option row layout with its extra columns; the two-argument constructor
		 * leaves it false.
		 */
		private boolean showOption = false;

		public DealInfoAdapter(LayoutInflater inflater,
				ArrayList<DealInfoData.DealInfoItem> items) {
			super();
			this.items = items;
			this.inflater = inflater;

		}

		public DealInfoAdapter(LayoutInflater inflater,
				ArrayList<DealInfoData.DealInfoItem> items, boolean showOption) {
			super();
			this.items = items;
			this.inflater = inflater;
			this.showOption = showOption;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}

		/**
		 * A new row is inflated on every call and convertView is never reused, so no state carries
		 * over between rows.
		 */
		public View getRowView(int position, View convertView, ViewGroup parent) {

			DealInfoData.DealInfoItem item = (DealInfoData.DealInfoItem) getItem(position);
			View vi = null;
			if (showOption) {
				vi = inflater.inflate(R.layout.minutedealrow_option, parent, false);
			} else {
				vi = inflater.inflate(R.layout.minutedealrow, parent, false);
			}

			TextView time = (TextView) vi.findViewById(R.id.time);
			time.setText(item.getTimeText());

			TextView price = (TextView) vi.findViewById(R.id.price);
			String p = item.getPrice();

			// Price colour and the arrow image come ready-made from the item; this adapter only
			// applies them.
			price.setTextColor(item.getPriceColor());
			price.setText(p);

			TextView volume = (TextView) vi.findViewById(R.id.volume);
			volume.setText(String.valueOf(item.getVolume()));
			volume.setTextColor(item.getVolumeColor());

			TextView order = null;
			TextView warehouseb = null;
			TextView property = null;
			if (showOption) {
				ImageView arrow = (ImageView) vi.findViewById(R.id.arrow);
				arrow.setImageResource(item.getArrowResId());

				// An arrow that is not hidden keeps its layout visibility, because rows are never
				// recycled.
				if (item.isArrowHidden()) {
					arrow.setVisibility(View.INVISIBLE);
				}

				warehouseb = (TextView) vi.findViewById(R.id.warehousebad);
				warehouseb.setText(item.getWarehouse());
				warehouseb.setTextColor(item.getWarehouseColor());

				property = (TextView) vi.findViewById(R.id.property);
				property.setText(item.getProperty());
				property.setTextColor(item.getPropertyColor());

				// The option layout divides the width into five column shares.
				setRightPadding(5, volume);
				setRightPadding(5, warehouseb);// 设置右移的像素点(有利于排版对齐)
				setRightPadding(5, property);

			} else {
				ImageView arrow = (ImageView) vi.findViewById(R.id.arrow);
				arrow.setImageResource(item.getArrowResId());

				if (item.isArrowHidden()) {
					arrow.setVisibility(View.INVISIBLE);
				}

				// This needs a stock with a number of at least two characters. A null stock throws
				// NullPointerException, and a shorter number throws
				// StringIndexOutOfBoundsException.
				String type = stock.getStockNum().substring(0, 2);

				order = (TextView) vi.findViewById(R.id.order);

				// For these markets and stock kinds, and in level-2 mode, the order column is
				// removed. Volume is then padded as one of three columns instead of four.
				if (type.equals("SH")
						|| type.equals("BI") || isLevel2
						|| StockCodeUtil.isWithoutOrder(stock.getStockNum()) || stock.isGangGu()
						|| stock.isUSA() || stock.isGJQH() // 国际期货
						|| stock.isSpot()
						|| stock.isBankuai()
						|| stock.getMarketType() == 2) {
					order.setVisibility(View.GONE);
					// GONE, unlike INVISIBLE, frees the column's space, which is why the volume
					// padding switches to the three-column share.
					setRightPadding(3, volume);

				} else {

					order.setVisibility(View.VISIBLE);

					setRightPadding(4, volume);
					setRightPadding(4, order);// 设置右移的像素点(有利于排版对齐)

					order.setText(item.getOrder());
				}

			}

			// Padding was measured above from each TextView's layout text size, before this
			// resize, so it does not follow the new size. The single-argument setTextSize treats
			// 14 as sp.
			if (getBaseTextSize() > 0) {
				time.setTextSize(getBaseTextSize());
				price.setTextSize(getBaseTextSize());
				volume.setTextSize(getBaseTextSize());
				if (order != null) {
					order.setTextSize(getBaseTextSize());
				}
				if (warehouseb != null) {
					warehouseb.setTextSize(getBaseTextSize());
				}
				if (property != null) {
					property.setTextSize(getBaseTextSize());
				}

			}

			return vi;
		}

		/**
		 * 设置TextView右边距离 做对齐用处
		 * 
		 * @param flag
		 *            列数
		 * @param textView
		 *            需要设置的TextView对象
		 */
		protected void setRightPadding(int flag, TextView textView) {
			// The cast to int truncates the padding toward zero; for example, 121.6 becomes 121.
			float padding = measurePadding(flag, textView.getTextSize());
			textView.setPadding(0, 0, (int) padding, 0);
		}

		/**
		 * 计算对齐所需的padding属性值
		 * 
		 * @param flag
		 *            列数
		 * @param textSize
		 *            字体大小
		 * @return padding值
		 */
		private float measurePadding(int flag, float textSize) {
			// Padding is (AppSession.portraitScreenWidth / flag - width of "时间") / 2, where the first
			// division is an integer division. Example: 1080 / 4 = 270, and a 28 px text gives
			// (270 - 28) / 2 = 121. The result goes negative when the text is wider than the
			// share.
			String text = "时间";
			// A new Paint with only the text size set uses the default typeface, so the width can
			// differ from what the TextView draws.
			Paint p = new Paint();
			p.setTextSize(textSize);
			float textWidth = p.measureText(text);
			return (AppSession.portraitScreenWidth / flag - textWidth) / 2F;
		}

		/**
		 * Subclasses can override this; a value of 0 or less keeps the sizes from the layout.
		 */
		public float getBaseTextSize() {
			return 14;
		}
	}
}
