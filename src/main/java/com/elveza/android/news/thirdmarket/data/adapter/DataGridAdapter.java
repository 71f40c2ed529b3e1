/*
 * Shows a fixed grid of eight cells, each pairing the drawable in icons with the label at the same
 * index in titles. getCount reads only icons, so both arrays must keep the same length and order.
 */
package com.elveza.android.news.thirdmarket.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.news.R;

/**
 * <p>Title: [新三板]九宫格适配器</p>
 */

public class DataGridAdapter extends BaseAdapter {
	private Context context;
	private int[] icons = {R.drawable.thirdmarket_fen_ceng_da_biao, R.drawable.thirdmarket_fen_hong,
			R.drawable.thirdmarket_bing_gou_chong_zu, R.drawable.thirdmarket_zhu_ban_quan_shang,
			R.drawable.thirdmarket_shang_shi_fu_dao, R.drawable.thirdmarket_zuo_shi_shang_ku_cun_gu,
			R.drawable.thirdmarket_shang_shi_gong_si_tou_zi, R.drawable.thirdmarket_gu_quan_zhi_ya};
	private String[] titles = {"分层达标", "分红", "并购重组", "主办券商", "上市辅导", "做市商库存股", "上市公司投资", "股权质押"};

	public DataGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return icons != null ? icons.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so a cell's position is the only way to identify it.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused; position indexes
		// both arrays directly.
		View view = View.inflate(context, R.layout.thirdmarket_data_grid_view_details, null);
		ImageView icon = (ImageView) view.findViewById(R.id.data_grid_view_icon);
		TextView title = (TextView) view.findViewById(R.id.data_grid_view_text);
		icon.setImageResource(icons[position]);
		title.setText(titles[position]);
		return view;
	}
}
