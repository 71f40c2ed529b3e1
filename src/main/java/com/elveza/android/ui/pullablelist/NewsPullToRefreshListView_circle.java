/*
 * Turns a ListView into a list with a pull-down refresh header and a load-more footer, both driven
 * by touch events. Drags at the top of the list move the header through Default, Pull, Released
 * and refreshing by changing its negative top padding; releasing past the threshold calls the
 * listener's onRefresh. The footer loads more either automatically when a scroll reaches the last
 * row, or through a drag-up gesture when auto mode is off. headerState, footerState and
 * refreshable are shared across touch handling, callbacks and the collapse animation. After a
 * refresh is released, refreshable stays false until refresh(), startRefresh or
 * setOnRefreshListener sets it back to true.
 */
package com.elveza.android.ui.pullablelist;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.base.R;
import com.elveza.android.ui.ptrlayout.EMRefreshIndicator;
import com.elveza.android.util.TimeManager;
import com.elveza.android.util.log.Logger;

/**
 * @deprecated 不再使用
 */
@Deprecated
public class NewsPullToRefreshListView_circle extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * State codes shared by headerState and footerState; State_refreshingButton marks a load-more
	 * in progress.
	 */
	public static final int State_Released = 0;
	public static final int State_Pull = 1;
	public static final int State_refreshing = 2;
	private static final int State_Default = 3;
	public static final int State_refreshingButton = 4;
	private Context context;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	/**
	 * Y of the latest ACTION_DOWN; a later move above it counts as an upward drag that may add the
	 * footer.
	 */
	private int downY;
	/**
	 * Y where the current pull began; the pull distance is half of (current Y minus this).
	 */
	private int pullStartY;
	/**
	 * Kept current by onScroll; a pull may only begin while this is 0, i.e. the header row is the
	 * first visible position.
	 */
	protected int firstVisibleItem;
	/**
	 * Measured once in initView; every header threshold and padding calculation uses it.
	 */
	private int headerHeight;
	private int headerWidth;
	/**
	 * Current header state; the touch handling, startRefresh and simulateRefresh write it.
	 */
	private int headerState;
	/**
	 * Current footer state; handleBottomTouch, triggerRefresh, startRefresh and resetFooter write
	 * it.
	 */
	private int footerState;
	private LayoutInflater inflater;
	private LinearLayout headerLayout;
	private TextView lastUpdatedTextView;
	private TextView tipsTextView;
	/**
	 * Set on entering Released; cleared when updateHeaderText shows Pull or when the gesture ends.
	 */
	private boolean flipped;
	/**
	 * True from the start of a pull until the gesture ends with any action other than down or
	 * move.
	 */
	private boolean pulling;
	/**
	 * Gate for all header touch handling; false after construction and after a released pull, true
	 * after setOnRefreshListener or startRefresh.
	 */
	private boolean refreshable;
	private EMRefreshIndicator refreshIndicator;
	private RelativeLayout bottomLayout;
	private ProgressBar footerProgressBar;
	private Button footerButton;
	/**
	 * Replaced in initView by 300 / headerHeight with integer division, e.g. a 60 px header gives
	 * 5 ms per one-pixel collapse step; a zero header height makes that division throw.
	 */
	public int sleepInterval = 10;

	private boolean bottomEnabled = true;

	/** 底部的空隙,非可见 **/
	private RelativeLayout blankFooterLayout;
	/**
	 * Bound to the looper of the thread that constructs the view; used to defer selection and
	 * footer add/remove.
	 */
	private Handler mainHandler = new Handler();
	/** 控制是否要刷新列表 **/
	private boolean refreshValid = true;

	/** 是否自动刷新 底部 **/
	private boolean refreshBottomAuto = true;

	/** 底部的触控功能 **/
	private boolean bottomTouchValid = true;
	/** 顶部的 AD **/
	private ImageView headAdImage;

	/** Listener to process pull requests as they happen. */
	private PullRefreshListener refreshListener;

	/** 顶部的padding 需要依据不同的头部广告动态变化 **/
	private int headerOffset;
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public NewsPullToRefreshListView_circle(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	/**
	 * Set whether the bottom load is valid, true-auto refresh,false = not auto
	 * refresh.
	 * 
	 * @param refreshBottomValid
	 *            useable
	 */
	public void setRefreshBottomAuto(boolean refreshBottomValid) {
		// True means a scroll reaching the footer loads more (onScrollStateChanged); false
		// switches to the drag-up gesture in handleBottomTouch.
		this.refreshBottomAuto = refreshBottomValid;

	}

	/**
	 * Set whether the refresh action is valid or not.
	 * 
	 * @param refreshValid
	 *            useable
	 */
	public void setRefreshValid(boolean refreshValid) {
		// When false, move and release events skip the header state machine, but ACTION_DOWN still
		// records the pull start.
		this.refreshValid = refreshValid;

	}

	/**
	 * Set if the pull to refresh list is refreshable.
	 */
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public RelativeLayout getBottomLayout() {
		return bottomLayout;
	}

	/**
	 * Restyles the footer permanently (transparent background, white button text) before returning
	 * it.
	 */
	public RelativeLayout getBottomLayoutBlack() {
		bottomLayout.setBackgroundColor(Color.TRANSPARENT);
		footerButton.setTextColor(Color.WHITE);
		return bottomLayout;

	}

	/**
	 * Constructor
	 * 
	 */
	public NewsPullToRefreshListView_circle(Context context) {
		super(context);

		initView(context);
	}

	/**
	 * Initialize all variables and sets up the view accordingly.
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		this.context = context;

		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so it has no layout params and measureView falls back to
		// MATCH_PARENT by WRAP_CONTENT.
		headerLayout = (LinearLayout) inflater.inflate(
				R.layout.guba_item_refresh_header, null);
		headAdImage = (ImageView) headerLayout.findViewById(R.id.iv_ad_head);
		// Inflated against this list but not attached, so it gets list layout params that
		// setFooterHeight can edit.
		bottomLayout = (RelativeLayout) inflater.inflate(
				R.layout.guba_pull_to_refresh_footer, this, false);

		blankFooterLayout = (RelativeLayout) inflater.inflate(
				R.layout.guba_pull_to_refresh_footer2_blank, this, false);

		footerProgressBar = (ProgressBar) bottomLayout
				.findViewById(R.id.pull_to_refresh_progress);
		footerProgressBar.setVisibility(View.VISIBLE);
		footerButton = (Button) bottomLayout.findViewById(R.id.button1);
		footerButton.setVisibility(View.GONE);
		// Swaps the button for the spinner, then triggerRefresh; onLoadMore only fires if
		// footerState is still Default.
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log("mRefreshButton more is clicked!");
				footerButton.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.VISIBLE);
				triggerRefresh();
			}
		});

		refreshIndicator = (EMRefreshIndicator) headerLayout
				.findViewById(R.id.head_refresh_indicator);
		tipsTextView = (TextView) headerLayout
				.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerLayout
				.findViewById(R.id.head_lastUpdatedTextView);

		// The header must be measured before layout, because headerHeight drives the thresholds
		// and the initial hiding padding.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerWidth = headerLayout.getMeasuredWidth();

		// Sets headerOffset to headerHeight, so the top padding below hides the header completely.
		resetHeaderOffset(this);
		headerLayout.setPadding(0, -1 * headerOffset, 0, 0);
		headerLayout.invalidate();
		// The header is added as a non-selectable row at position 0.
		addHeaderView(headerLayout, null, false);
		setOnScrollListener(this);

		// Rotates 0 to 180 degrees around the view centre in 250 ms; fillAfter keeps the final
		// angle.
		flipUpAnimation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		// Both state machines start at Default, and header pulling stays off until a listener is
		// set or startRefresh runs.
		headerState = State_Default;
		footerState = State_Default;
		refreshable = false;

		// Spread the header collapse animation over roughly 300ms, one pixel
		// per step.
		sleepInterval = 300 / headerHeight;
	}

	/**
	 * Adds the footer only if none is attached, so repeated calls never add it twice.
	 */
	public void showFooter() {
		if (getFooterViewsCount() == 0) {
			addFooterView(bottomLayout);
		}
	}

	/**
	 * Depends on the layout params created when the footer was inflated with this list as root.
	 */
	public void setFooterHeight(int height) {
		ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
		params.height = height;
		bottomLayout.setLayoutParams(params);
	}

	/**
	 * {@inheritDoc} <br>
	 * Note: firstVisibleItem is tracked to decide when a pull may start.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Fires on any scroll state change, idle included, while the last visible position is the
		// final adapter position (the footer, when attached) in auto mode.
		if (bottomEnabled
				&& getLastVisiblePosition() == getCount() - 1
				&& (getFooterViewsCount() != 0)
				&& refreshBottomAuto) {

			triggerRefresh();
		}

	}

	/**
	 * Removal happens only when exactly one footer is attached, and any exception from
	 * removeFooterView is ignored.
	 */
	public void setFooterVisible(Boolean isVisible) {
		if (isVisible) {
			if (getFooterViewsCount() == 0) {
				addFooterView(bottomLayout);
			}
		} else {
			if (getFooterViewsCount() == 1) {
				try {
					removeFooterView(bottomLayout);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Simulate pull/release action
	 */
	public void simulateRefresh() {
		// Does nothing until pulling is enabled.
		if (!refreshable) {
			return;
		}

		// Posted so the list is scrolled to the top, letting firstVisibleItem become 0 before the
		// synthetic drag starts.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setSelection(0);
			}
		});

		// doInBackground only resets headerState to Default; onPostExecute runs the synthetic
		// gesture on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				headerState = State_Default;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Down at y=100, then moves from 110 in steps of 100 while y < 100 +
				// 4*headerHeight, then up. With a 60 px header the moves are 110, 210 and 310:
				// Pull, Pull (55 < 60), then Released (105 >= 60). The up at 340 starts the
				// refresh.
				MotionEvent tEvent = MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 100, 0);
				dispatchTouchEvent(tEvent);
				for (int y = 100 + 10; y < 100 + (headerHeight * 4); y += 100) {
					tEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_MOVE, 100, y, 0);
					onTouchEvent(tEvent);
				}
				tEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
						100, 100 + (headerHeight * 4), 0);
				onTouchEvent(tEvent);
			}
		}.execute();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Header logic runs only while refreshable; footer handling and normal scrolling below run
		// in every case.
		if (refreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull starts on press only when the header is the first visible row and no pull
				// is active.
				if (firstVisibleItem == 0 && pulling == false) {
					pulling = true;
					pullStartY = (int) event.getY();
				}

				downY = (int) event.getY();

				break;
			case MotionEvent.ACTION_MOVE:
				int curMoveY = (int) event.getY();
				// An upward drag while scrolled away from the top adds the footer if it is
				// missing.
				if (bottomEnabled && getFooterViewsCount() == 0
						&& computeVerticalScrollOffset() > 0
						&& event.getY() < downY) {
					showFooter();
				}

				if (refreshValid) {
					// A pull can also start in the middle of a gesture, once a scroll brings the
					// list to the top.
					if (pulling == false && firstVisibleItem == 0) {
						pulling = true;
						pullStartY = curMoveY;
					}

					// Moves are ignored while a refresh or load is in progress, or when no pull is
					// active.
					if (headerState == State_refreshing || !pulling
							|| headerState == State_refreshingButton) {
						break;
					}

					// The Released, Pull and Default checks run one after another, so one move can
					// change state and then apply padding in the same event.
					if (headerState == State_Released) {
						setSelection(0);
						if (((curMoveY - pullStartY) / 2) < headerHeight
								&& curMoveY - pullStartY > 0) {
							headerState = State_Pull;
							updateHeaderText();
						} else if (curMoveY - pullStartY <= 0) {
							headerState = State_Default;

							updateHeaderText();
						}
					}

					if (headerState == State_Pull) {
						setSelection(0);

						// Half the drag must reach the header height; with a 60 px header the
						// finger must travel 120 px.
						if (((curMoveY - pullStartY) / 2) >= headerHeight) {
							headerState = State_Released;
							flipped = true;
							updateHeaderText();

						} else if (curMoveY - pullStartY <= 0) {
							headerState = State_Default;

							updateHeaderText();
						}

					}

					if (headerState == State_Default) {
						if (curMoveY - pullStartY > 0) {
							headerState = State_Pull;
							updateHeaderText();

						}

					}

					if (headerState == State_Pull) {
						// iHeader is the larger of headerHeight and headerOffset; it is also the
						// collapse target used by headerHandler.
						int iHeader = headerHeight > headerOffset ? headerHeight
								: headerOffset;
						// Top padding is drag/2 - iHeader: hidden at zero drag and fully shown at
						// a drag of 2*iHeader.
						headerLayout.setPadding(0, (curMoveY - pullStartY) / 2
								+ (-1 * iHeader), 0, 0);

						// Progress runs 0 to 100 across the second half of the reveal, e.g.
						// iHeader 60 and half-drag 45 give (45-30)*200/60 = 50.
						if (((curMoveY - pullStartY) / 2) > iHeader / 2) {
							int i = (((curMoveY - pullStartY) / 2) - iHeader / 2) * 200
									/ iHeader;
							refreshIndicator.setProgress(i);
						}
					}

					if (headerState == State_Released) {
						int iHeader = headerHeight > headerOffset ? headerHeight
								: headerOffset;
						headerLayout.setPadding(0,
								(curMoveY - pullStartY) / 2 - iHeader, 0, 0);
						// In Released the indicator stays at 100 while the padding keeps following
						// the finger.
						refreshIndicator.setProgress(100);
					}
				}
				break;
			// Up, cancel and every other action other than down or move end the pull here.
			default:
				// Leaving here when refreshValid is false also skips resetting pulling and
				// flipped.
				if (!refreshValid) {
					break;
				}

				if (headerState != State_refreshing
						&& headerState != State_refreshingButton) {

					if (headerState == State_Default) {

					}

					// A pull released short of the threshold returns to Default, and
					// updateHeaderText starts the collapse.
					if (headerState == State_Pull) {
						headerState = State_Default;
						updateHeaderText();
					}

					// Released becomes refreshing; refreshable turns false and blocks further
					// header gestures until refresh or startRefresh sets it back.
					if (headerState == State_Released) {
						// 这个地方是下拉刷新松开时候的操作
						headerState = State_refreshing;
						refreshable = false;
						updateHeaderText();
						// Calls the listener's onRefresh and resets the footer; with no listener
						// nothing happens, and the header stays in refreshing.
						onRefreshComplete();

					}
				}
				pulling = false;
				flipped = false;
				break;
			}
		}

		// The footer drag is evaluated on every event, even when header pulling is disabled.
		handleBottomTouch(event);

		return super.onTouchEvent(event);
	}

	public void setBottomTouchValid(boolean touchValid) {
		this.bottomTouchValid = touchValid;
	}

	/**
	 * Runs only in manual footer mode (refreshBottomAuto false), with bottom touches and the
	 * footer enabled and no load in progress.
	 */
	private void handleBottomTouch(MotionEvent event) {
		if (bottomTouchValid && footerState != State_refreshingButton
				&& bottomEnabled && !refreshBottomAuto) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Tracking starts only while the last row is visible; the current button text is
				// saved so it can be restored on Default.
				if ((getLastVisiblePosition() == getCount() - 1)
						&& footerPressed != true) {

					footerPressed = true;

					footerDownY = (int) event.getY();

					footerTextBackup = footerButton.getText().toString();

				}

				break;

			case MotionEvent.ACTION_MOVE:

				int curMoveY = (int) event.getY();

				if ((getLastVisiblePosition() == getCount() - 1)
						&& footerPressed != true) {

					footerPressed = true;

					footerDownY = curMoveY;

					footerTextBackup = footerButton.getText().toString();

				}

				if (footerPressed) {
					if (footerState == State_Default) {
						if (curMoveY < footerDownY) {
							footerState = State_Pull;
							updateFooterText();

						}

					} else if (footerState == State_Pull) {
						// Keeps the list pinned to its last row while the footer is dragged.
						setSelection(getCount() - 1);

						// Releasing needs half the upward drag above 80, i.e. more than 160 px of
						// finger travel.
						if ((footerDownY - curMoveY) / 2 > 80) {
							footerState = State_Released;
							updateFooterText();

						} else if (curMoveY > footerDownY) {
							footerState = State_Default;
							updateFooterText();

						}
					} else if (footerState == State_Released) {
						setSelection(getCount() - 1);

						// Both checks run in turn: first back to Pull at half-drag <= 80, then to
						// Default once the finger is at or below the start.
						if ((footerDownY - curMoveY) / 2 <= 80) {
							footerState = State_Pull;
							updateFooterText();

						}

						if (footerDownY - curMoveY <= 0) {
							footerState = State_Default;
							updateFooterText();

						}

					}

					if (footerState == State_Pull
							|| footerState == State_Released) {
						// The bottom padding follows half the upward drag, e.g. 200 px up gives
						// 100 px of padding.
						bottomLayout.setPadding(0, 0, 0, (footerDownY
								- curMoveY) / 2);

					}

				}

				break;

			case MotionEvent.ACTION_UP:

				if (footerPressed) {
					footerPressed = false;

					// On up, a Released footer calls onLoadMore only if a listener exists;
					// otherwise footerState stays Released.
					bottomLayout.setPadding(0, 0, 0, 0);

					if (footerState == State_Released) {
						if (refreshListener != null) {
							footerState = State_refreshingButton;
							updateFooterText();
							refreshListener.onLoadMore();
						}

					} else {
						footerState = State_Default;
						updateFooterText();

					}

				}

				break;

			// Cancel always abandons the drag and restores the Default footer.
			case MotionEvent.ACTION_CANCEL:

				if (footerPressed) {
					footerPressed = false;

					bottomLayout.setPadding(0, 0, 0, 0);

					footerState = State_Default;
					updateFooterText();

				}

				break;

			}

		}

	}

	/**
	 * Maps footerState to button or spinner visibility and the prompt text; Default restores the
	 * saved text, or the pull-up prompt when nothing was saved.
	 */
	private void updateFooterText() {

		switch (footerState) {

		case State_Released:
			footerButton.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
			footerButton.setText("松开加载更多");
			break;

		case State_Pull:
			footerButton.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
			footerButton.setText("上拉加载更多");
			break;

		case State_Default:
			footerButton.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(footerTextBackup)) {
				footerButton.setText(footerTextBackup);
			} else {
				footerButton.setText("上拉加载更多");
			}

			break;

		case State_refreshingButton:
			footerButton.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.VISIBLE);
			break;

		}

	}

	/**
	 * True while a footer drag is tracked, from a down or move at the last row until up or cancel.
	 */
	private boolean footerPressed;
	/** 底部触控的起始点 **/
	private int footerDownY;
	/**
	 * Button text captured when footer tracking starts, restored by the Default footer state.
	 */
	private String footerTextBackup;

	/**
	 * Refreshing pins the header fully open with zero padding; Default starts the collapse thread
	 * unless the padding already equals -headerHeight.
	 */
	private void updateHeaderText() {
		switch (headerState) {
		case State_Released:
			// 可以扩展 释放开始刷新
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsTextView.setText("松开刷新");
			break;
		case State_Pull:
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			if (flipped) {
				flipped = false;
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			break;
		case State_refreshing:
			// 可以扩展 刷新中
			refreshIndicator.setState(1);
			headerLayout.setPadding(0, 0, 0, 0);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case State_Default:
			if (isHeaderShown()) {
				new HeaderAnimThread().start();// 启动头部收起动画
			}
			refreshIndicator.setState(0);
			tipsTextView.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}

	}

	boolean headerAnimating = false;

	private boolean isHeaderShown() {
		// Compares against -headerHeight, while the collapse ends at -max(headerHeight,
		// headerOffset); the two match while the offset passed to setHeaderOffset is 0.
		boolean visible = headerLayout.getPaddingTop() != -1 * headerHeight;
		return visible;
	}

	/**
	 * Ends a header refresh: resets the header to Default, which collapses it, and enables pulling
	 * again.
	 */
	public void refresh() {
		startRefresh(null, 0);
	}

	/**
	 * Any ListAdapter set through this override also resets the footer state and visibility.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		resetFooter();
	}

	/**
	 * Each message raises the header by one pixel; when it reaches -iHeader it snaps there and
	 * clears headerAnimating, which stops the thread.
	 */
	Handler headerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int distance = headerLayout.getPaddingTop();
			int iHeader = headerHeight > headerOffset ? headerHeight
					: headerOffset;

			if (distance > -1 * iHeader) {
				distance -= 1;
			} else {
				distance = -1 * iHeader;
				headerAnimating = false;
			}

			headerLayout.setPadding(0, distance, 0, 0);
			headerLayout.invalidate();
		}
	};

	/**
	 * Sleeps sleepInterval and then posts a step, repeating until headerHandler clears
	 * headerAnimating; from zero padding with a 60 px header that takes about 60 steps of 5 ms.
	 */
	class HeaderAnimThread extends Thread {

		@Override
		public void run() {
			headerAnimating = true;
			while (headerAnimating) {
				try {
					Thread.sleep(sleepInterval);
				} catch (Exception e) {
				}

				headerHandler.sendEmptyMessage(0);
			}
		}

	}

	/** Notifies the listener that a pull refresh was released. */
	private void onRefreshComplete() {
		if (refreshListener != null) {
			refreshListener.onRefresh();

			resetFooter();
		}
	}

	/**
	 * Sets the footer to Default; in manual mode it shows the button instead of the spinner, and
	 * the posted call adds or removes the footer to match bottomEnabled.
	 */
	public void resetFooter() {
		footerState = State_Default;
		if (!refreshBottomAuto) {
			if (bottomLayout.getVisibility() != View.VISIBLE) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			footerButton.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setFooterVisible(bottomEnabled);
			}
		});
	}

	public void setBottomEnable(Boolean enabled) {
		bottomEnabled = enabled;
		resetFooter();

	}

	/**
	 * Shows the message as a clickable button, turns bottom loading back on and attaches the
	 * footer if needed.
	 */
	public void showFooterMessage(String message) {
		footerButton.setVisibility(View.VISIBLE);
		footerButton.setText(message);
		footerProgressBar.setVisibility(View.GONE);
		footerButton.setClickable(true);
		bottomEnabled = true;
		showFooter();
	}

	public void showFooterLoading() {
		footerButton.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Width is measured without constraint; height is exact when the params give a positive
	 * height, otherwise unconstrained, so the result is the content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Overload chosen at compile time for BaseAdapter arguments; it stamps the last-updated text
	 * and calls ListView.setAdapter directly, so the footer reset in the ListAdapter override does
	 * not run.
	 */
	public void setAdapter(BaseAdapter adapter) {

		String formatedDate = TimeManager.getTimeNow();
		// Joins fixed slices [4,6) and [6,8) of getTimeNow() with '-', and [9,11) and [11,13) with
		// ':'; a string shorter than 13 characters makes substring throw.
		String shownDate = formatedDate.substring(4, 6) + "-"
				+ formatedDate.substring(6, 8) + " "
				+ formatedDate.substring(9, 11) + ":"
				+ formatedDate.substring(11, 13);

		lastUpdatedTextView.setText("最近更新:" + shownDate);
		super.setAdapter(adapter);
	}

	/**
	 * loadType 0 resets the header and any other value resets the footer; the header text is
	 * redrawn for its current state either way, and pulling is enabled again.
	 */
	public void startRefresh(CharSequence message, int loadType) {

		if (loadType == 0) {
			headerState = State_Default;
		} else {
			footerState = State_Default;
		}

		String formatedDate = TimeManager.getTimeNow();
		String shownDate = formatedDate.substring(4, 6) + "-"
				+ formatedDate.substring(6, 8) + " "
				+ formatedDate.substring(9, 11) + ":"
				+ formatedDate.substring(11, 13);

		lastUpdatedTextView.setText("最近更新:" + shownDate);
		updateHeaderText();
		refreshable = true;
	}

	/**
	 * Setting a listener also enables pulling.
	 */
	public void setOnRefreshListener(PullRefreshListener pullToRefreshListener) {
		this.refreshListener = pullToRefreshListener;
		refreshable = true;
	}

	/** Starts loading more data through the listener. */
	public synchronized void triggerRefresh() {
		// Resets the header unless it is refreshing; a Default header that is visible starts
		// collapsing.
		if (headerState != State_refreshing) {
			startRefresh(null, 0);
		}

		// onLoadMore fires only from Default, so repeat triggers during a load do nothing until
		// the footer is reset.
		if (refreshListener != null && footerState == State_Default) {
			footerState = State_refreshingButton;
			refreshListener.onLoadMore();
		}
	}

	public ImageView getHeadAdIV() {
		return headAdImage;
	}

	/**
	 * The offset is added to the header height, and the sum raises the pull and collapse target
	 * when it exceeds headerHeight.
	 */
	public void setHeaderOffset(int offset) {
		headerOffset = headerHeight + offset;
	}

	private void resetHeaderOffset(NewsPullToRefreshListView_circle plistView) {
		plistView.getHeadAdIV();
		plistView.setHeaderOffset(0);
	}

}
