/*
 * A pull-to-refresh list that shows a broker queue with its sell side and buy side next to each
 * other. BrokerQueueAdapter reads the BrokerQueueData directly for every row. Row i shows the i-th
 * sell entry and the i-th buy entry when each side has one, so the shorter side leaves blank
 * cells. Broker codes are zero-padded to four digits and shown with a name looked up by code.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.berlin.AppSession;
import com.elveza.android.sdk.net.socket.protocol.brokerqueue.model.BrokerQueueData;
import com.elveza.android.stock.R;
import com.elveza.android.ui.pullablelist.NewsPullToRefreshListView_circle;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.manager.JingJiDuiLieNameManager;

public class HKBrokerQueueList extends NewsPullToRefreshListView_circle {

	private Context context;
	private Stock stock;
	private int selectedIndex = 0;

	public HKBrokerQueueList(Context context) {
		super(context);
		this.context = context;
	}

	public HKBrokerQueueList(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public class BrokerQueueAdapter extends BaseAdapter {

		private int sellCount;
		private int buyCount;
		private BrokerQueueData queue;
		private LayoutInflater inflater;

		public BrokerQueueAdapter(LayoutInflater inflater, BrokerQueueData dQueue) {
			super();
			this.inflater = inflater;
			setQueue(dQueue);
		}

		/**
		 * This replaces the data but does not notify the list, so the caller has to trigger a
		 * redraw. queue must be non-null, because getCount reads it without a check.
		 */
		public void setQueue(BrokerQueueData dQueue) {
			queue = dQueue;
			sellCount = 0;
			buyCount = 0;
		}

		public int getCount() {
			return queue.getRowCount();
		}

		/**
		 * Every position returns the whole queue, because rows are built by index straight from
		 * the sell and buy arrays.
		 */
		public Object getItem(int position) {
			return queue;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so cells left unset stay as the layout
			// defines them.
			View vi = inflater.inflate(R.layout.hk_brokerqueue_item, parent, false);

			TextView sellNo = (TextView) vi.findViewById(R.id.sell_no);
			TextView sellCode = (TextView) vi.findViewById(R.id.sell_code);
			TextView sellName = (TextView) vi.findViewById(R.id.sell_name);
			TextView buyNo = (TextView) vi.findViewById(R.id.buy_no);
			TextView buyCode = (TextView) vi.findViewById(R.id.buy_code);
			TextView buyName = (TextView) vi.findViewById(R.id.buy_name);

			// Six column shares, three per side, give one gap per row. The gap comes from the
			// fixed base size rather than the TextView's own size.
			int partHsCount = 6;
			float gap = measurePadding(partHsCount, getBaseTextSize());

			if (queue != null && queue.getRowCount() > 0) {

				int code;
				String name;
				String codeStr;

				if (position < queue.getSellCount()) {

					// A level of 0 leaves the label as the layout defines it.
					if (queue.getSellItems()[position].level != 0) {
						sellNo.setText("卖" + queue.getSellItems()[position].level);
					}

					code = queue.getSellItems()[position].brokerCode;
					name = JingJiDuiLieNameManager.getNameByCode(code);
					codeStr = code + "";

					// Example: code 25 becomes "0025"; codes with four or more digits are left as
					// they are.
					for (int i = codeStr.length(); i < 4; ++i) {
						codeStr = "0" + codeStr;
					}
					sellCode.setText(codeStr);
					sellName.setText(name);
					setRightPadding(gap, sellName);
				}

				// This is checked on its own, separately from the sell side, so a row can have a
				// buy entry without a sell entry and the other way round.
				if (position < queue.getBuyCount()) {
					if (queue.getBuyItems()[position].level != 0) {
						buyNo.setText("买" + queue.getBuyItems()[position].level);
					}

					code = queue.getBuyItems()[position].brokerCode;
					name = JingJiDuiLieNameManager.getNameByCode(code);
					codeStr = code + "";

					for (int i = codeStr.length(); i < 4; ++i) {
						codeStr = "0" + codeStr;
					}
					buyCode.setText(codeStr);
					buyName.setText(name);
					setRightPadding(gap, buyName);
				}
			}

			return vi;
		}

		/**
		 * 设置TextView右边距离 做对齐用处
		 * 
		 * @param gap
		 *            右边距
		 * @param textView
		 *            需要设置的TextView对象
		 */
		protected void setRightPadding(float gap, TextView textView) {
			// The cast truncates, and a negative gap passes through as negative padding.
			textView.setPadding(0, 0, (int) gap, 0);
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
			// Gap is (AppSession.portraitScreenWidth / flag - width of "88888888") / 4, where the first
			// division is an integer division. Example: 1080 / 6 = 180, and a 60 px text gives 30.
			String text = "88888888";
			Paint p = new Paint();
			p.setTextSize(textSize);
			float textWidth = p.measureText(text);
			return (AppSession.portraitScreenWidth / flag - textWidth) / 4F;
		}

		/**
		 * Passed to Paint.setTextSize, so it counts as 14 pixels, not sp.
		 */
		public float getBaseTextSize() {
			return 14;
		}
	}
}
