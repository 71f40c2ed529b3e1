/*
 * Base list adapter that binds NewsThirdMarketBean items to rows with a title, summary and time.
 * Subclasses supply isRead, which getView calls with each item's code to pick the title colour.
 * Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.elveza.android.news.thirdmarket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.bean.NewsThirdMarketBean;

import java.util.ArrayList;

public abstract class NewsThirdMarketAdapter extends BaseAdapter {
	/**
	 * This is the list passed to the constructor, not a copy, so changes to it show once the
	 * adapter is notified.
	 */
	ArrayList<NewsThirdMarketBean> items;
	Context context;
	public boolean highlighted = false;
	LayoutInflater inflater;

	public NewsThirdMarketAdapter(ArrayList<NewsThirdMarketBean> items, Context context) {
		super();
		this.items = items;
		this.context = context;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 判断某条item是否需要高亮点
	 * 由子activity根据条件进行具体实现
	 */
	public abstract boolean isRead(String infoCode);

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
		// The id is the position, so an item's id changes when it moves.
		return position;
	}

	public class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsThirdMarketBean item = (NewsThirdMarketBean) getItem(position);
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered, and the holder keeps its three
		// looked-up views for reuse.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.thirdmarket_item_news, null);
			
			holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//小标题
		holder.titleView.setText(item.getTitle());
		
		//内容
		String summary = item.getSummary();
		// These patterns match a literal backslash followed by r or n, not real line breaks, so
		// escaped sequences are dropped before Html.fromHtml renders the markup.
		summary = summary.replaceAll("\\\\r", "");
		summary = summary.replaceAll("\\\\n", "");
		
		holder.contentView.setText(Html.fromHtml(summary));
		
		//时间
		holder.timeView.setText(item.getDatetime());
		
		// Both branches set a colour because a recycled row keeps the colour of the item it showed
		// before. Read titles turn grey and unread ones black.
		if (isRead(item.getInfoCode())) {
			holder.titleView.setTextColor(0xFFAAAAAA);
		} else {
			holder.titleView.setTextColor(Color.BLACK);
		}
		
		return convertView;

	}

}
