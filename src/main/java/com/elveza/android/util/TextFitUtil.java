/*
 * Fits a TextView's current text against a reference string: when the text measures wider than
 * value at the rankinglistrow middle size, its characters are weighed and the text is either
 * shortened or given a smaller size, otherwise it is kept at size 15. ellipsizeByWidth instead
 * cuts a given string in proportion to a share of screen width.
 */
package com.elveza.android.util;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * 在屏幕上因为字长太长影响排版作一些适应
 */
public class TextFitUtil {

	public static void ellipsize(TextView view,  int num, String value) {

		int maxWords = 4;
		Paint paint = new Paint();
		if (AppContext.getContext() != null){			
			paint.setTextSize((float) AppContext.getContext().getResources().getDimensionPixelSize(com.elveza.android.base.R.dimen.rankinglistrow_text_size_middle));
		}else {
			paint.setTextSize((float) com.elveza.android.base.R.dimen.rankinglistrow_text_size_middle);
		}

		
		// Both strings are measured with the same Paint, so only their relative width matters; the
		// view's own paint is not used here.
		float valueWidth = paint.measureText(value);
		float textWidth = paint.measureText(view.getText().toString());

		if(valueWidth < textWidth) {
			double textLength = 0; // 记录字符长度；
			char[] chars = view.getText().toString().toCharArray();
			for (int i =0; i<chars.length;i++) {
				char c = chars[i];
				if('\u4e00'<= c && c<'\u9eaf') {
					textLength ++;
				}else {
					textLength = textLength+0.5;
				}
			}
			
			// Above four units the text is cut to num characters plus "...", e.g. "ABCDEFGHIJ"
			// with num 6 becomes "ABCDEF..." at size 13; otherwise it keeps size 15.
			if (textLength > maxWords) {
				String content = view.getText().toString();
				if (content.length() > num) {
					content = content.substring(0, num) + "...";
				}
				view.setText(content); // 显示内容
				view.setTextSize(13);
			}else {
				view.setText(view.getText()); // 显示内容
				view.setTextSize(15);				
			}
		}else {
		   view.setText(view.getText()); // 显示内容
           view.setTextSize(15);				
		}
	}
	/**
	 * 调整textSize
	 * @param view
	 * @param num
	 * @param value
	 */
	public static void adjustTextSize(TextView view,  float num, String value) {
		int maxWords = 4;
		Paint paint = new Paint();
		if (AppContext.getContext() != null) {
			paint.setTextSize((float) AppContext.getContext().getResources().getDimensionPixelSize(com.elveza.android.base.R.dimen.rankinglistrow_text_size_middle));
		}else {
			paint.setTextSize((float) com.elveza.android.base.R.dimen.rankinglistrow_text_size_middle);

		}

		
		float valueWidth = paint.measureText(value);
		float textWidth = paint.measureText(view.getText().toString());

		if (valueWidth < textWidth) {
			double textLength = 0; // 记录字符长度；
			char[] chars = view.getText().toString().toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if ('\u4e00' <= c && c < '\u9eaf') {
					textLength++;
				} else {
					textLength = textLength + 0.5;
				}
			}

			// Three bands: over four units but at most num keeps the first space-separated word at
			// size 12, e.g. "Apple Inc" (4.5 units, num 8) shows "Apple"; over num does the same
			// only for text longer than six characters; anything else stays at 15.
			if (textLength> maxWords && textLength <= num) {
				String content = view.getText().toString();
				if(content.contains(" ")){	
					view.setText(content.split(" ")[0]); // 显示内容
				}else {
					view.setText(view.getText());
				}
				view.setTextSize(12);
			}else if(textLength> num){
				String content = view.getText().toString();
				if(content.length()>6){				
					if(content.contains(" ")){	
						view.setText(content.split(" ")[0]); // 显示内容
					}else {
						view.setText(view.getText());
					}
				}else {
					view.setText(view.getText());
				}
				view.setTextSize(12);

			}else {
				view.setText(view.getText());
				view.setTextSize(15);
			}
		} else {
			view.setText(view.getText()); // 显示内容
			view.setTextSize(15);
		}
	}
	
	/**
	 * 按百分比换行成省略号
     *
     * @param textView   原TextView
	 * @param source     原始string
	 * @param widthRatio 设置宽度百分比
	 * @param padding    左边和右边所占宽度
     */
	public static void ellipsizeByWidth(@NonNull TextView textView, @NonNull String source, float widthRatio, float padding) {
		float sourceWidth = textView.getPaint().measureText(source);
		float tableWidth = DeviceInfoUtil.getScreenWidth() - padding;

		if (sourceWidth / tableWidth > widthRatio) {
			// Keeps the share of characters that fits the ratio, assuming even character widths,
			// e.g. 20 characters measuring 800 in a width of 1000 at ratio 0.5 give 1000 × 20 ×
			// 0.5 / 800 = 12 characters plus "...".
			int cutLength = (int) ((tableWidth * source.length() * widthRatio / sourceWidth));
			source = source.substring(0, cutLength) + "...";
		}
		textView.setText(source);
	}
}
