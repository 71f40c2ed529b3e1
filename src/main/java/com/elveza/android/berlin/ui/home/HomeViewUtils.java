/*
 * Stateless static helpers for home modules. They merge a module's header into its container, wire
 * a RecyclerView from a ModuleProvider, and create dividers. They also format percentages, change
 * colors, trading volumes and tag backgrounds. No method depends on another except setPercentText,
 * which uses appendPercent.
 */
package com.elveza.android.berlin.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.ViewUtils;
import com.elveza.home.bean.HomeModuleData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeViewUtils {

	/**
	 * @param container module根布局
	 */
	public static void bindModuleHeader(@NonNull ViewGroup container, @Nullable final HomeModuleData module) {
		// A null module adds nothing to the container.
		if(module != null){
			final Context context = container.getContext();
			final ViewGroup headerView = (ViewGroup) View.inflate(context, R.layout.view_home_module_header, null);
			final ImageView rightArrow = (ImageView) headerView.findViewById(R.id.category_more_top_arrow);
			TextView categoryName = (TextView) headerView.findViewById(R.id.category_name);
			TextView moreText = (TextView) headerView.findViewById(R.id.category_more_top);
			TextView label = (TextView) headerView.findViewById(R.id.category_brief);
			categoryName.setText(module.getName());
			if (TextUtils.isEmpty(module.getMoretxt())) {
				ViewUtils.setViewsVisibility(View.GONE, moreText, rightArrow);
			} else {
				ViewUtils.setViewsVisibility(View.VISIBLE, moreText, rightArrow);
				moreText.setText(module.getMoretxt());
			}
			if(!TextUtils.isEmpty(module.getSubtitle())){
				ViewUtils.setViewsVisibility(View.VISIBLE, label);
				label.setText(module.getSubtitle());
			} else {
				ViewUtils.setViewsVisibility(View.GONE, label);
			}

			// The title is clickable only when a more-url exists; a click opens it and logs the
			// module label when one is set.
			if (!TextUtils.isEmpty(module.getMoreurl())) {
				View header = headerView.findViewById(R.id.home_module_title);
				header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JumpUtil.openUrl(context, module.getMoreurl());
						if(!TextUtils.isEmpty(module.getLabel())){
							EMLogEvent.w(v, module.getLabel());
						}
					}
				});
			}

			// Moves the inflated header's children into the container, last child first, each
			// inserted at index 0, so they keep their order at the top. For example, children A, B
			// give the container [A, B, ...]. The empty header wrapper is then discarded.
			while (headerView.getChildCount() > 0) {
				View child = headerView.getChildAt(headerView.getChildCount() - 1);
				headerView.removeView(child);
				container.addView(child, 0);
			}
		}
	}

	public static void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull ModuleProvider moduleProvider) {
		// Disabling nested scrolling lets the list scroll with its outer scrolling parent instead
		// of by itself.
		recyclerView.setNestedScrollingEnabled(false);
		if (moduleProvider.getAdapter() != null) {
			recyclerView.setAdapter(moduleProvider.getAdapter());
		}
		if (moduleProvider.getLayoutManager() != null) {
			recyclerView.setLayoutManager(moduleProvider.getLayoutManager());
		}
		if (moduleProvider.getItemDecoration() != null) {
			// addItemDecoration appends, so calling this twice on the same RecyclerView stacks the
			// decoration.
			recyclerView.addItemDecoration(moduleProvider.getItemDecoration());
		}
	}

	@NonNull
	public static View createDivider(@NonNull Context context) {
		// Inflated without a parent, so layout params are set explicitly: full width and 10dp
		// tall.
		View divider = View.inflate(context, R.layout.home_module_divider, null);
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(10f)));
		return divider;
	}

	public static String appendPercent(String rate) {
		// Adds "%" only when none is present anywhere in the string; null is returned as null.
		if (rate != null && !rate.contains("%")) {
			rate += "%";
		}
		return rate;
	}

	public static void setPercentText(TextView textView, String percent, float textSize, float percentSize) {
		// The part before "%" is drawn at textSize dp, and "%" onward at percentSize dp. For
		// example, "1.5" becomes "1.5%", with spans [0,3) and [3,4). indexOf never returns -1 here
		// because appendPercent guarantees a "%". Empty input clears the text.
		if (!TextUtils.isEmpty(percent)) {
			String result = appendPercent(percent);
			Spannable spannable = new SpannableString(result);

			int percentIndex = result.indexOf("%");

			DisplayMetrics displayMetrics = AppContext.getContext().getResources().getDisplayMetrics();
			int textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics);
			spannable.setSpan(new AbsoluteSizeSpan(textSizePx), 0, percentIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int percentSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, percentSize, displayMetrics);
			spannable.setSpan(new AbsoluteSizeSpan(percentSizePx), percentIndex, result.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(spannable);
		} else {
			textView.setText("");
		}
	}

	public static void setChangeColor(TextView changeTextView, String changePercent) {
		if(!TextUtils.isEmpty(changePercent))
		try{
			// Takes only a leading optional minus sign and digits. For example, "-0.5%" parses to
			// -0.5 and picks color_18b03f. A leading "+", as in "+1.2%", or a leading ".", does
			// not match, so color_333 is used. Empty input leaves the color unchanged.
			Pattern numberPattern = Pattern.compile("(^[-]?\\d+\\.?\\d*)");//提取涨跌幅百分比中的数字
		    Matcher matcher = numberPattern.matcher(changePercent);
		    Resources resources = changeTextView.getContext().getResources();
		    if (matcher.find()){
		    String digit = matcher.group();
		    float change = Float.parseFloat(digit);
		    if (change > 0)
		    {
		    	changeTextView.setTextColor(resources.getColor(R.color.color_fc3438));
		    }
		    else if (change == 0)
		    {
		    	changeTextView.setTextColor(resources.getColor(R.color.color_333));
		    }
		    else
		    {
		    	changeTextView.setTextColor(resources.getColor(R.color.color_18b03f));
		    }
		    }
		    else{
		    	changeTextView.setTextColor(resources.getColor(R.color.color_333));
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public static String formatVolume(int volume) {
		// At 10000 and above, the volume is shown in units of 10000 with one decimal rounded
		// half-up plus "万"; for example, 12345 gives "1.2万" and 12500 gives "1.3万". Smaller or
		// negative values are printed as is.
		String format = volume >= 10000 ? new BigDecimal(volume / 10000.0f)
				.setScale(1, RoundingMode.HALF_UP).toString() + "万"
				: "" + volume;
		return format;
	}
	
	/**
	 * Paints a tag with a 2px white stroke and a 15dp radius on three corners. The last radius
	 * pair, for the bottom-left corner, is zero, so that corner stays square. An empty color
	 * defaults to "#f19b2e", and a missing "#" is added. An unparsable color is caught, leaving
	 * the fill unset.
	 */
	public static void setTagBackground(Context mContext, TextView labelTitle, String labelColor, int width) {
		GradientDrawable background = new GradientDrawable();
		background.setStroke(2, 0xffffffff);
		background.setShape(GradientDrawable.RECTANGLE);
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());// 15dp
		float[] array = {radius, radius, radius, radius, radius, radius, 0, 0 };
		background.setCornerRadii(array);
		if (TextUtils.isEmpty(labelColor)) {
			labelColor = "#f19b2e";
		} else if (!labelColor.startsWith("#")) {
			labelColor = "#" + labelColor;
		}
		try {
			background.setColor(Color.parseColor(labelColor));
		} catch (Exception e) {
			e.printStackTrace();
		}

		labelTitle.setBackgroundDrawable(background);
		// Measuring with 0 specs (UNSPECIFIED) gives the label's natural width before any layout
		// pass.
		labelTitle.measure(0, 0);
		int labelWidth = labelTitle.getMeasuredWidth();
		// The label's layout params must be FrameLayout.LayoutParams, or the cast throws.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) labelTitle.getLayoutParams();
		// A label narrower than half the width is offset by half its own width; otherwise it is
		// centered, clamped at 0. For example, with width 200 a 60px label gets margin 30 and a
		// 150px label gets 25.
		if (labelWidth < width / 2) {
			params.leftMargin = labelWidth / 2;
		} else {
			params.leftMargin = (width - labelWidth) / 2 > 0 ? (width - labelWidth) / 2 : 0;
		}
	}
}
