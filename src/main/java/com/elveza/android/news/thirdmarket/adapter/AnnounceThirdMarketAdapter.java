package com.elveza.android.news.thirdmarket.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.bean.AnnounceThridMarketBean;

import java.util.ArrayList;

public abstract class AnnounceThirdMarketAdapter extends BaseAdapter {

	ArrayList<AnnounceThridMarketBean> items;
	LayoutInflater inflater;
	private Context context;
	int type;
	private Boolean flag = false;

	private final int normalColor, highlightedColor;

	public AnnounceThirdMarketAdapter(ArrayList<AnnounceThridMarketBean> items, Context context, int type) {
		super();
		this.items = items;
		this.context = context;
		this.type = type;
		// Context must be non-null. The inflater and both colors are taken from it once, here.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = this.context.getResources();
		normalColor = Color.BLACK;
		highlightedColor = resources.getColor(R.color.sub_title_blue);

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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.thirdmarket_announce_adapter, null);
		}
		if (items == null) {
			return null;
		}

		try {
			TextView txtTitle = (TextView) convertView.findViewById(R.id.listitem_title);// new时间标题显示
			TextView txtTime = (TextView) convertView.findViewById(R.id.listitem_content);// new时间标题时间
			TextView txt_code_name = (TextView) convertView.findViewById(R.id.listitem_content_left);

			String secu_code = items.get(position).getSecuCode();
			String secu_name = items.get(position).getSecuName();
			String time = items.get(position).getDatetime();
			// Drops the first two characters of a code longer than two. A code of two characters
			// or fewer is shown whole.
			if (secu_code.length() > 2) {
				secu_code = secu_code.substring(2);
			}
			String title = items.get(position).getTitle();
			// A title over 56 characters keeps its first 56 and gains "...", so 60 characters are
			// shown.
			if (title.length() > 56) {
				title = title.substring(0, 56) + "...";
			}
			txtTitle.setText(Html.fromHtml(title));
			txtTime.setText(time);

			// The "name(code)" line is shown only when both parts are non-empty; otherwise it is
			// cleared.
			if (!(secu_name.equals("")) && !(secu_code.equals(""))) {
				txt_code_name.setText(secu_name + "(" + secu_code + ")");
			} else {
				txt_code_name.setText("");
			}
			txt_code_name.setTextColor(Color.GRAY);

			// Read items get a gray title and unread ones a black title. The time always uses the
			// highlighted color.
			boolean isTrue = isRead(items.get(position).getInfoCode());
			if (isTrue == true) {
				String title_text = txtTitle.getText().toString();
				title_text.replace("<font color='#4B79B8'>", "");
				title_text.replace("</font>", "");
				title_text.replace("<font color='white'>", "");
				txtTitle.setText(title_text);

				txtTitle.setTextColor(Color.GRAY);
				txtTime.setTextColor(highlightedColor);
			} else {

				txtTitle.setTextColor(normalColor);
				txtTime.setTextColor(highlightedColor);
			}

		} catch (Exception e) {
			convertView = null;
		}
		return convertView;
	}

}
