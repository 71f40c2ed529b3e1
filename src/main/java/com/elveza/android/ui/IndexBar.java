/*
 * A custom-drawn tab bar that splits its width evenly among text buttons and reports taps through
 * OnIndexClickListener. The pressed button is marked with a coloured underline, or with a small
 * triangle when its arrow flag is set. A touch-down marks a button as pressed, and the touch-up
 * confirms the click only if it lands on that same button. lastIndex keeps the previous selection,
 * so a touch that is cancelled or drifts away restores it. Colours come from the skin system and
 * are reloaded on reSkin. The view registers with its hosting BaseSkinActivity while attached, so
 * its Context must be one.
 */
package com.elveza.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.elveza.android.stock.R;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;

import skin.lib.BaseSkinActivity;
import skin.lib.SkinTheme;
import skin.lib.SkinnableView;

public class IndexBar extends View implements SkinnableView {
	/**
	 * key：selected的index，value：是否有箭头
	 */
	private boolean[] arrowFlags;

	private CharSequence[] buttons;
	/**
	 * 字体大小
	 */
	private final float defaultTextSize = 20.0f;
	private float textSize;
	/**
	 * 箭头长度
	 */
	private int arrowSize;
	private float itemWidth;
	private final float defaultLineHeight = DensityUtil.dip2px(2.0F);
	private float lineHeight;

	private Paint paint;
	private int height;
	/**
	 * This starts at -1. The attribute constructor then sets the screen width, and onMeasure
	 * replaces it with the measured width.
	 */
	private int width = -1;

	/**
	 * -999 means nothing is pressed. Because setPressed ignores out-of-range indices, init's
	 * setPressed(-1) leaves this value unchanged.
	 */
	private int pressedIndex = -999;
	/**
	 * 上一次按压的index
	 */
	private int lastIndex;

	private Handler handler = new Handler(AppContext.getContext().getMainLooper());

	/**
	 * is touching.
	 */
	private boolean touching;
	/**
	 * is clickable
	 */
	private boolean clickable = true;
	private int textColor;
	/**
	 * 按压时的字体颜色
	 */
	private int pressedTextColor;
	/**
	 * background
	 */
	private int backgroundColor;
	/**
	 * 按压时的背景色
	 */
	private int pressedBackgroundColor;
	/**
	 * 边框颜色
	 */
	private int borderColor;

	private OnIndexClickListener listener;

	@Override
	protected void onAttachedToWindow() {
		// The cast throws ClassCastException if the view is placed in a Context that is not a
		// BaseSkinActivity.
		super.onAttachedToWindow();
		((BaseSkinActivity) getContext()).addCustomView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			((BaseSkinActivity) getContext()).removeCustomView(this);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void reSkin(SkinTheme skinTheme) {
		loadColors();
		invalidate();
	}

	public interface OnIndexClickListener {
		public void onIndexClick(int index);
	}

	/**
	 * A screen that hears which tab of its pages' bars was chosen.
	 */
	public interface OnTabSelectedListener {
		void onTabSelected(int position);
	}

	/**
	 * This constructor leaves buttons null, so setButtons or setButtonText must run before the
	 * first measure or draw.
	 */
	public IndexBar(Context context) {
		super(context);
		textSize = defaultTextSize;
		lineHeight = defaultLineHeight;
		init(context);
	}

	public IndexBar(Context context, AttributeSet set) {
		super(context, set);
		textSize = defaultTextSize;
		lineHeight = defaultLineHeight;

		TypedArray arr = context.obtainStyledAttributes(set, R.styleable.IndexBar);
		textSize = arr
				.getDimension(R.styleable.IndexBar_textSize, defaultTextSize);
		buttons = arr.getTextArray(R.styleable.IndexBar_text);
		lineHeight = arr
				.getDimension(R.styleable.IndexBar_lineHeight, defaultLineHeight);
		arr.recycle();

		// arrowFlags is sized to buttons so that indices agree; each method that replaces buttons
		// resizes both arrays.
		if (buttons != null) {
			arrowFlags = new boolean[buttons.length];
		} else {
			arrowFlags = new boolean[0];

		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = getResources()
				.getDimensionPixelSize(R.dimen.stock_activity_index_height);
		init(context);
	}

	/**
	 * 获取上一次点击的index
	 */
	public int getLastIndex() {
		return lastIndex;
	}

	private void init(Context context) {
		// This black only shows around the cells, because drawButton fills each cell with
		// backgroundColor.
		setBackgroundColor(Color.BLACK);
		setClickable(true);
		loadColors();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);

		setPressed(-1);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		computeItemWidth();
	}

	private void computeItemWidth() {
		// Example: width 1080 with 4 buttons gives 270.0 px per button.
		itemWidth = ((float) width) / buttons.length;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < buttons.length; ++i) {
			drawButton(i, canvas);
		}

		paint.setStrokeWidth(2.0F);
		paint.setStyle(Style.STROKE);
		paint.setColor(borderColor);
		canvas.drawLine(0, 0, width, 0, paint);
		canvas.drawLine(0, height, width, height, paint);
	}

	private void drawButton(int i, Canvas canvas) {
		boolean selected = i == pressedIndex;

		float startX = (i) * itemWidth;
		float endX = startX + itemWidth;

		paint.setStyle(Style.FILL);
		paint.setColor(backgroundColor);

		RectF rectf = new RectF(startX, 0, endX, height);
		canvas.drawRect(rectf, paint);

		// The underline is lineHeight tall at the bottom of the cell, drawn in the pressed text
		// colour, and it is skipped for arrowed buttons.
		if (selected) {// 按压时底部横线
			paint.setColor(pressedTextColor);

			if (!arrowFlags[i]) {
				rectf.set(startX, height - lineHeight, endX, height);
				canvas.drawRect(rectf, paint);
			}
		}

		paint.setStyle(Style.FILL);

		Paint.FontMetrics fm = paint.getFontMetrics();
		// height / 2 is integer division. Example: height 90, top -20, bottom 5 gives baseY 45 +
		// 12.5 = 57.5, and the text is drawn at 57.5 - 5 = 52.5.
		float baseY = height / 2 + (fm.bottom - fm.top) / 2.0f;
		if (buttons != null && i < buttons.length) {
			String text = buttons[i].toString();
			float textWidth = paint.measureText(text);
			// This centres the text within its cell.
			float textX = startX + (endX - startX - textWidth) / 2.0f;

			if (selected) {
				paint.setColor(pressedTextColor);
			} else {
				paint.setColor(textColor);
			}

			canvas.drawText(text, textX, baseY - fm.bottom, paint);
		}

		paint.setColor(selected ? pressedTextColor : textColor);
		// The triangle has its right angle at (endX - arrowSize, baseY); it rises arrowSize upward
		// and reaches arrowSize to the left, near the right edge of the cell.
		if (i >= 0 && i < arrowFlags.length && arrowFlags[i]) {
			// 画一个箭头
			Path p = new Path();
			p.moveTo(endX - arrowSize, baseY);
			p.lineTo(endX - arrowSize, baseY - arrowSize);
			p.lineTo(endX - arrowSize * 2, baseY);
			p.close();
			canvas.drawPath(p, paint);
		}
	}

	/**
	 * This uses raw screen coordinates, so it agrees with getGlobalVisibleRect; a view with no
	 * part on screen never counts as touched.
	 */
	private boolean isTouchInside(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		Rect r = new Rect();
		boolean isVisible = getGlobalVisibleRect(r);

		return isVisible && r.contains((int) x, (int) y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;

		// A finger leaving the bar while a touch is in progress restores the previous selection
		// once, and then clears the touching flag.
		if (!isTouchInside(event)) {// moved outside
			if (touching) {
				restorePressed();
				touching = false;
			}
		} else if (getVisibility() == VISIBLE && clickable
				&& (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];

			float touchX = event.getRawX();
			float touchY = event.getRawY();
			// 点击在区域内才处理
			if (touchX >= x && touchX <= (x + width) && touchY >= y && touchY <= (y + height)) {

				int action = event.getAction();
				// Example: a touch 600 px from the left edge with itemWidth 270 gives index 2. A
				// touch exactly on the right edge gives an index equal to the button count, which
				// setPressed ignores.
				int index = (int) ((touchX - x) / itemWidth);

				if (action == MotionEvent.ACTION_DOWN) {
					// The current selection is saved before it changes, so restorePressed can fall
					// back to it.
					lastIndex = pressedIndex;
					setPressed(index);
					touching = true;
				} else if (action == MotionEvent.ACTION_UP) {
					if (pressedIndex != index) {// moved to another item
						restorePressed();
					} else {// up
						// 上一次点击与当次点击Index不相等，或者，可以重复点击
						if (listener != null
								&& (lastIndex != index || index < arrowFlags.length
								&& index >= 0 && arrowFlags[index])) {
							// Clicks are disabled before the listener runs; a re-entrant touch
							// from inside the callback is ignored until the 300 ms delay has
							// passed.
							clickable = false;
							handler.postDelayed(new Runnable() {
								public void run() {
									clickable = true;
								}
							}, 300);
							listener.onIndexClick(index);
						}
					}
				}
				// The event is consumed only when it falls inside the bar's own bounds.
				ret = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// This is reached for a cancel inside the bar and for other actions, such as moves,
			// that are not handled above.
			restorePressed();
		}

		return ret;
	}

	/**
	 * 还原到上一次按压的item
	 */
	public void restorePressed() {
		setPressed(lastIndex);
	}

	/**
	 * 设置选中的下栏，index为 ： 0,1,2...
	 */
	public void setPressed(int index) {
		// Out-of-range indices, -1 included, are ignored. postInvalidate makes this callable from
		// any thread.
		if (index >= 0 && index < buttons.length) {
			this.pressedIndex = index;
			postInvalidate();
		}
	}

	/**
	 * 获取按压时选中的索引
	 */
	public int getPressedIndex() {
		return pressedIndex;
	}

	/**
	 * 设置此index栏的为按压状态，传入的是此项的文字，如果相同则设为当前按压项
	 */
	public void setPressedByButtonText(String btnText) {
		if (buttons != null) {
			for (int i = 0; i < buttons.length; ++i) {
				CharSequence c = buttons[i];
				if (c != null && c.toString().equals(btnText)) {
					setPressed(i);
					break;
				}
			}
		}
	}

	public String getPressedButtonText() {
		return getButtonText(pressedIndex);
	}

	/**
	 * An index that is out of range still causes a redraw but changes no flag.
	 */
	public void setArrow(int index, boolean arrow) {
		if (index >= 0 && index < arrowFlags.length) {
			arrowFlags[index] = arrow;
		}
		postInvalidate();
	}

	/**
	 * 设置一个栏的文字，如果之前没设置过或长度不够，会自动扩展
	 */
	public void setButtonText(int index, CharSequence text) {
		// The arrays grow to index + 1 and keep the existing entries. Example: 2 buttons and index
		// 4 give 5 slots, with slots 2 and 3 left null. itemWidth is only recomputed at the next
		// measure.
		if (buttons == null) {
			buttons = new CharSequence[index + 1];
			arrowFlags = new boolean[index + 1];

		} else {
			if (buttons.length <= index) {
				CharSequence[] tmp = new CharSequence[index + 1];
				boolean[] tmp2 = new boolean[index + 1];

				for (int i = 0; i < buttons.length; ++i) {
					tmp[i] = buttons[i];
					tmp2[i] = arrowFlags[i];
				}

				buttons = tmp;
				arrowFlags = tmp2;
			}
		}

		buttons[index] = text;

		postInvalidate();
	}

	/**
	 * 根据index获取此项的文字
	 */
	public String getButtonText(int index) {
		// Returns null when there are no buttons, when the index is out of range, or when the
		// entry is null.
		return buttons == null || index < 0 || index >= buttons.length || buttons[index] == null ? null
				: buttons[index].toString();
	}

	public boolean containsButton(String btnTxt) {
		boolean contains = false;

		if (buttons != null && buttons.length != 0) {
			for (CharSequence t : buttons) {
				if (t != null && t.toString().equals(btnTxt)) {
					contains = true;
					break;
				}
			}
		}

		return contains;
	}

	public void setOnIndexClickListener(OnIndexClickListener listener) {
		this.listener = listener;
	}

	/**
	 * All arrow flags are reset. pressedIndex keeps its old value, because setPressed(-1) is
	 * ignored.
	 */
	public void setButtons(String... them_seNames) {
		if (them_seNames != null) {
			buttons = new CharSequence[them_seNames.length];
			arrowFlags = new boolean[them_seNames.length];

			for (int i = 0; i < them_seNames.length; ++i) {
				buttons[i] = them_seNames[i];
			}

			computeItemWidth();

			setPressed(-1);
		}
	}

	/**
	 * Throws NullPointerException if no buttons have been set yet.
	 */
	public int getButtonCount() {
		return buttons.length;
	}

	/**
	 * 重新加载颜色
	 */
	private void loadColors() {
		textColor = ColorUtil.getColor(R.color.index_bar_text);
		pressedTextColor = ColorUtil.getColor(R.color.index_bar_text_pressed);
		backgroundColor = ColorUtil.getColor(R.color.index_bar_background);
		pressedBackgroundColor = ColorUtil.getColor(R.color.index_bar_background_pressed);
		borderColor = ColorUtil.getColor(R.color.index_bar_border);

		// arrowSize is reset here with the colours, to 5 dp converted to pixels.
		arrowSize = DensityUtil.dip2px(5F);
	}
}
