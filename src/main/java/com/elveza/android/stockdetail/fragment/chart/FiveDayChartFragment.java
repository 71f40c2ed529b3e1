/*
 * Draws a five-slot intraday chart for one stock on a ChartView, loading earlier days and the
 * current session through socket jobs and merging them into one shared ChartData. onReset clears
 * the state and builds the renderers, and onActivate calls requestData. For stocks where
 * isToWindowsServer is true, requestData starts the P5501 job, which loads the history once the
 * first response arrives. For other stocks it starts the P5056 settle job, the P5051 trade-date
 * job (which then loads the history) and the P5066 minute job. The history callback sets
 * historyReady and the minute callbacks set quoteReady, and refresh renders nothing until both are
 * set; it then commits the current session as the last day and passes a locked copy of the data to
 * the layers. A long press shows a cursor and a price board for the minute under the finger, and
 * lifting the finger removes both.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.sdk.net.socket.job.JobKeys;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5051.SettleFields;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5066.MinuteTrendFields;
import com.elveza.android.sdk.net.socket.protocol.p5066.dto.CleanStatus;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ClearFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.DataType;
import com.elveza.android.sdk.net.socket.protocol.p6050.FiveDayFields;
import com.elveza.android.sdk.net.socket.protocol.p6050.dto.ClientAgentType;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.ChartData;
import com.elveza.android.stockdetail.bean.ChartData.DayData;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.PriceBoardLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.TextLayer;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.log.LogUtils;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class FiveDayChartFragment extends ChartFragment {
	private static final LogUtils.Logger logger = LogUtils.getLogger("FiveDayChartFragment");
	/**
	 * Created once with the application context and returned from every onCreateView; onReset
	 * clears it instead of replacing it, so the listeners set in onCreateView stay attached.
	 */
	private ChartView chartView = new ChartView(AppContext.getContext());
	/**
	 * Time of the newest minute row received, or 0 before anything has loaded. Zero selects the
	 * first-load branches in requestData and in the P5501 callback, and each repeating minute job
	 * sends the current value through onModify.
	 */
	private long lastTime = 0;

	/**
	 * Kept from every down and move event because onLongClick gets no coordinates and has to start
	 * the cursor from the last known position.
	 */
	private float touchX;
	private boolean longPressing;

	private boolean portrait;
	/**
	 * True in MAIN_CHART or COMPARE_CHART_NO1 mode; it makes the P5066 job subscribe, and together
	 * with portrait it decides whether the full-screen button is added.
	 */
	private boolean mainChart;
	/**
	 * Appended to every job tag, so several instances of this chart can run jobs with different
	 * tags.
	 */
	private String reqSuffix;

	/**
	 * Both flags must be true before refresh commits and draws anything; onReset sets both back to
	 * false.
	 */
	private boolean historyReady;
	private boolean quoteReady;
	/**
	 * True after a reset, so the first commit appends a new DayData for the current session; every
	 * later commit only swaps the rows of the last day.
	 */
	private boolean pendingNewDay;

	private Stock stock;
	private AxisLabelLayer axisLayer;
	private PriceLineLayer priceLayer;
	private VolumeLineLayer volumeLayer;
	private ChartGridLayer gridLayer;
	private FullButtonLayer fullButton;
	private PriceBoardLayer priceBoardLayer = new PriceBoardLayer();
	/**
	 * Written by the job callbacks and read by drawing through copies; the parts that change it
	 * hold the fragment's lock, and onReset replaces it.
	 */
	private ChartData chartData = new ChartData();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		chartView.setName(getClass().getName());
		chartView.setDebugable(false);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		chartView.setLayoutParams(layoutParams);
		chartView.setOnSizeChangedListener(new ChartView.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Only these two modes react to a resize: the grid drops its cached rectangles,
				// and the button is told to rebuild its own rectangles on its next draw.
				if (getChartMode() == ChartFragment.ChartMode.COMPARE_CHART_NO1 || getChartMode() == ChartFragment.ChartMode.MAIN_CHART) {
					if (gridLayer != null) {
						gridLayer.invalidateRects();
					}

					if (fullButton != null) {
						fullButton.resetButtonRect();
					}

					// An inactive fragment is not redrawn here; it draws again when it becomes
					// active and data arrives.
					if (isActive()) {
						refresh();
					}
				}

			}
		});

		bindTouchListeners();
		return chartView;
	}

	/**
	 * The two listeners work together: the touch listener stores x on every down or move, and once
	 * the long click has set longPressing, each move also moves the cursor. Both listeners return
	 * false, so the view's own touch handling still runs, and that handling is what detects the
	 * long press.
	 */
	private void bindTouchListeners() {
		chartView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Keeps a scrolling parent from taking over the later move events, so dragging
				// moves the cursor and does not scroll the page.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				longPressing = true;
				updateCursor(touchX);
				return false;
			}
		});

		chartView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						touchX = event.getX();
						if (longPressing) {
							updateCursor(touchX);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Layer 5 holds only the price board that updateCursor places there, so
						// removing it hides the cursor line and leaves the chart layers as they
						// were.
						chartView.removeLayers(new int[]{5});
						longPressing = false;
						hidePriceBoard();
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Maps an x position to one minute row and moves the board there. x is clamped between the
	 * start of the first day and the end of the last day's data. Example: content width 500, five
	 * days, totalMinutes 240, and a last day with 120 rows. dayOffsetX(4) is 400, so endX is left
	 * + 400 + 0.5 * 100 = left + 450, and any x past that snaps to 450 and shows the last row.
	 */
	private void updateCursor(float x) {
		// Without a grid or without days there is nothing to point at, and the cursor stays as it
		// was.
		if (gridLayer != null && chartData != null && chartData.days.size() != 0) {
			Rect contentRect = gridLayer.getContentRect();
			if (contentRect == null || contentRect.isEmpty()) {
				return;
			}

			float startX = contentRect.left + dayOffsetX(0);
			int lastDay = chartData.days.size() - 1;
			float endX = contentRect.left + dayOffsetX(lastDay) + (1.0F * chartData.days.get(lastDay).rows.length / chartData.totalMinutes) * (1.0F * contentRect.width() / 5);
			int pos;
			long[] quote;
			if (x >= endX) {
				pos = lastDay;
				DayData dayData = chartData.days.get(pos);
				// An empty last day falls back to the last row of the day before, but pos stays on
				// the last day; with only one day, and that day empty, the method returns.
				if (dayData.rows.length <= 0) {
					if (pos < 1) {
						return;
					}
					dayData = chartData.days.get(pos - 1);
				}
				quote = dayData.rows[dayData.rows.length - 1];
				x = endX;
			} else if (x <= startX) {
				pos = 0;
				DayData dayData = chartData.days.get(pos);
				if (dayData.rows.length <= 0) {
					return;
				}
				quote = dayData.rows[0];
				x = startX;
			} else {
				// Between the two ends the day comes from indexAt and the row from findQuoteAt; an
				// empty day leaves the board where it was.
				pos = indexAt(x);
				DayData dayData = chartData.days.get(pos);
				if (dayData.rows.length <= 0) {
					return;
				}
				quote = findQuoteAt(x);
			}

			priceBoardLayer.setX((int) x);
			// The y value uses the price line's own volumeY scale on column 1, so the marker sits
			// on the drawn price line.
			priceBoardLayer.setY((int) priceLayer.volumeY(quote[1]));
			priceBoardLayer.setTime(DataDefaults.formatTime((int) quote[0]));
			priceBoardLayer.setValue(DataDefaults.formatPriceText(quote[1], chartData.priceDigits));
			// Layer 5 is above the grid (0), the lines (1 to 3) and the full-screen button (4).
			chartView.setLayer(5, new ChartView.ChartRenderer[]{priceBoardLayer});
			showPriceBoard(quote, pos);
		}


	}

	/**
	 * Picks a row in proportion to how far x lies into its day's band. Example for an earlier day:
	 * 240 rows, band 100 px, x 25 px into the band gives row 60. The last day's band is only
	 * rows.length / totalMinutes of a slot wide: with 120 of 240 minutes and a width of 500, the
	 * band is 50 px and 25 px in again gives row 60.
	 */
	private long[] findQuoteAt(float x) {
		Rect contentRect = gridLayer.getContentRect();
		int dayIndex = indexAt(x);
		DayData dayData = chartData.days.get(dayIndex);
		long[] quote;
		if (dayIndex == chartData.days.size() - 1) {
			// the last day may still be incomplete, so its width follows the total minutes of a session
			float startX = contentRect.left + dayOffsetX(dayIndex);
			int position = (int)((x - startX) /
						(startX + (1.0F * chartData.days.get(dayIndex).rows.length /
									chartData.totalMinutes) * (1.0F * contentRect.width() / 5) - startX) * dayData.rows.length);
			quote = dayData.rows[position];
		} else {
			float startX2 = contentRect.left + dayOffsetX(dayIndex);
			int position = (int)((x - startX2) / (contentRect.left + dayOffsetX(dayIndex + 1)  - startX2) * dayData.rows.length);
			quote = dayData.rows[position];
		}

		return quote;
	}

	/**
	 * Returns the first day whose right neighbour starts after x, or the last day if none does.
	 * Example with five days and a width of 500: x = left + 250 first fails at i = 3, where the
	 * offset is 300, so it returns day 2.
	 */
	private int indexAt(float x) {
		Rect contentRect = gridLayer.getContentRect();

		for(int i = 1; i < chartData.days.size(); ++i) {
			if (contentRect.left + dayOffsetX(i) > x) {
				return i - 1;
			}
		}

		return chartData.days.size() - 1;
	}

	/**
	 * Days are right-aligned in five equal slots, so with fewer than five days the leading slots
	 * stay empty. Example: width 500 and three days puts day 0 at offset 200 and day 2 at offset
	 * 400.
	 */
	private float dayOffsetX(int day) {
		Rect rect = gridLayer.getContentRect();
		int size = chartData.days.size();
		return 1.0F * rect.width() / 5 * (5 - size + day);
	}

	/**
	 * Sends the board values nested under KEY_BOARD through dispatchData; the settle shown belongs
	 * to day pos, and the volume comes from column 3 of the row.
	 */
	private void showPriceBoard(long[] quote, int day) {
		DataBundle data = new DataBundle();
		data.put(PriceBoardFragment.KEY_VISIBLE, true);
		// Price (as a BigDecimal) and settle (as a double) are parsed from their
		// priceDigits-formatted text; volume is sent unformatted.
		String priceStr = DataDefaults.formatValue(quote[1], chartData.priceDigits);
		double price = Double.valueOf(priceStr);
		data.put(PriceBoardFragment.KEY_PRICE, new BigDecimal(priceStr));
		String settleStr = DataDefaults.formatValue(chartData.days.get(day).settle, chartData.priceDigits);
		double settle = Double.valueOf(settleStr);
		data.put(PriceBoardFragment.KEY_SETTLE, settle);
		double volume = quote[3];
		data.put(PriceBoardFragment.KEY_VOLUME, volume);
		DataBundle board = new DataBundle();
		board.put(PriceBoardFragment.KEY_BOARD, data);
		dispatchData(board);
	}

	/**
	 * Sends the same nested shape as showPriceBoard, with only the visibility set to false.
	 */
	private void hidePriceBoard() {
		DataBundle data = new DataBundle();
		data.put(PriceBoardFragment.KEY_VISIBLE, false);
		DataBundle board = new DataBundle();
		board.put(PriceBoardFragment.KEY_BOARD, data);
		dispatchData(board);
	}

	/**
	 * Rebinds the same stock and goes through a full reset and activation, which empties chartData
	 * and sets lastTime to 0, so the next requests start again from the first-load path. The
	 * minute callbacks call this when the server reports that the day's data was cleared.
	 */
	private void reloadStock() {
		inactivate();
		bindStock(stock);
		reset();
		activate();
	}

	/**
	 * Asks the P6050 protocol for four days keyed on the given trade date, so the history plus the
	 * current session, which commitChartData adds, can fill the five slots. The parameter hides
	 * the field of the same name and holds chartData.date.
	 */
	private Job requestFiveDayHistory(long lastTime,
									  String jobId) {
		DataBundle params = new DataBundle();
		params.put(FiveDayFields.PROTOCOL_VERSION, 1);
		params.put(FiveDayFields.CLIENT_TYPE, ClientAgentType.ANDROID);
		params.put(FiveDayFields.CLIENT_VERSION, DeviceInfo.getVersionCode());
		params.put(FiveDayFields.REQ_OPTION, (byte) 0);
		params.put(FiveDayFields.DATE, lastTime);
		params.put(FiveDayFields.DAY_COUNT, (short) 4);
		params.put(FiveDayFields.REQ_MODE, (byte) 0);
		params.put(FiveDayFields.MARKET, StockCodeUtil.getMarketId(stock.getStockNum()));
		params.put(FiveDayFields.CODE, stock.getCode());
		Job job = SocketJobBuilder.create(new FiveDayFields(), jobId)
				.withParams(params)
				.withDefaults()
				.owner(this)
				.withLoop(LoopJob.DEFAULT_LOOP)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle data = job.getData();
						String stockCode = data.get(FiveDayFields.CODE);
						// Responses for another stock are dropped, and so is every response after
						// the first parse. parseDayList appends days, so a repeated response of
						// this looping job would otherwise add the history twice.
						if (stock.getCode().equals(stockCode) && !historyReady) {
							parseDayList(data);
							historyReady = true;
							refresh();
						}

					}
				})
				.onFinish(new JobCallback() {
					@Override
					public void run(Job job) {
						// Every job's onFinish repaints the grid and the axis labels from the
						// current data; the labels check the ready flags and show placeholders
						// until both are set.
						refreshOverlay();
					}
				})
				.submit();
		return job;
	}

	/**
	 * Builds 7-column rows for each day: time, price, average, volume, extra, and a copy of the
	 * raw volume in column 5; column 6 stays 0. For stocks where isToWindowsServer is false, the
	 * price goes through convertUnit and the volume becomes the difference between the current and
	 * the previous raw value. Example: raw values 100, 150 and 170 become 100, 50 and 20, because
	 * the first row keeps its raw value.
	 */
	private void parseDayList(DataBundle data) {
		List<DataBundle> list = data.get(FiveDayFields.DAY_LIST);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				DayData dayData = new DayData();
				DataBundle item = list.get(i);
				dayData.date = item.get(FiveDayFields.DAY_DATE).longValue();
				dayData.settle = item.get(FiveDayFields.DAY_SETTLE).longValue();
				List<DataBundle> dayDataList = item.get(FiveDayFields.MINUTE_LIST);
				long[][] rows = new long[dayDataList.size()][7];

				for (int j = 0; j < dayDataList.size(); ++j) {
					rows[j][0] = dayDataList.get(j).get(FiveDayFields.MINUTE_TIME).shortValue();
					rows[j][1] = dayDataList.get(j).get(FiveDayFields.MINUTE_PRICE).intValue();
					rows[j][2] = dayDataList.get(j).get(FiveDayFields.MINUTE_AVERAGE).intValue();
					rows[j][3] = dayDataList.get(j).get(FiveDayFields.MINUTE_VOLUME).intValue();
					rows[j][4] = dayDataList.get(j).get(FiveDayFields.MINUTE_EXTRA).intValue();
					// The raw copy is needed because row j-1's column 3 has already been replaced
					// by a difference by the time row j is reduced.
					rows[j][5] = rows[j][3];
					if (!stock.isToWindowsServer()) {
						rows[j][1] = DataDefaults.convertUnit(rows[j][1]);
						// the server sends accumulated volume; turn it into per-minute volume
						if (j >= 1) {
							rows[j][3] = rows[j][5] - rows[j - 1][5];
						}
					}
					updateRangeStats(rows[j]);
				}

				// The rows are appended to whatever rows a new DayData starts with, and the days
				// are added in the order the server listed them.
				dayData.rows = appendRows(dayData.rows, rows, 0);
				chartData.days.add(dayData);
			}

		}
	}

	/**
	 * Widens the history-side ranges that computeValueBounds later merges with the current-session
	 * ranges. Column 3 feeds priceHigh and priceLow, and column 4 feeds rawPctHigh and rawPctLow
	 * when the stock has a secondary line. Column 1, and column 2 after convertUnit when the stock
	 * has an average line, feed turnoverHigh and turnoverLow. Only the turnover low ignores values
	 * of zero or below.
	 */
	private void updateRangeStats(long[] row) {
		if (row[3] > chartData.priceHigh) {
			chartData.priceHigh = row[3];
		}

		if (row[3] < chartData.priceLow) {
			chartData.priceLow = row[3];
		}

		if (StockTypes.hasSecondaryLine(stock)) {
			if (row[4] > chartData.rawPctHigh) {
				chartData.rawPctHigh = row[4];
			}

			if (row[4] < chartData.rawPctLow) {
				chartData.rawPctLow = row[4];
			}
		}

		if (StockTypes.hasAverageLine(stock)) {
			long average = DataDefaults.convertUnit(row[2]);
			if (average > chartData.turnoverHigh) {
				chartData.turnoverHigh = average;
			}

			if (average < chartData.turnoverLow && average > 0L) {
				chartData.turnoverLow = average;
			}
		}

		if (row[1] > chartData.turnoverHigh) {
			chartData.turnoverHigh = row[1];
		}

		if (row[1] < chartData.turnoverLow && row[1] > 0L) {
			chartData.turnoverLow = row[1];
		}
	}


	/**
	 * Requests pre-close, pre-settle and the decimal count for the stock through the looping P5056
	 * job; it sets no ready flag, so it never triggers a redraw by itself.
	 */
	private Job requestSettleInfo(String jobId) {
		Job job = null;
		DataBundle params = new DataBundle();
		params.put(StockQuoteFields.STOCK_NUM, stock.getStockNum());
		params.put(StockQuoteFields.PUSH_TYPE, PushType.REQUEST);
		params.put(StockQuoteFields.REQUEST_FIELDS, new SocketField[]{StockQuoteFields.PRE_CLOSE, StockQuoteFields.PRE_SETTLE, StockQuoteFields.PRICE_DECIMAL});
		job = SocketJobBuilder.create(new StockQuoteFields(), jobId)
				.withParams(params)
				.withDefaults()
				.owner(this)
				.withLoop(LoopJob.DEFAULT_LOOP)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle data = job.getData();
						String stockNum = data.get(StockQuoteFields.STOCK_NUM);
						if (stock.getStockNum().equals(stockNum)) {
							applySettleInfo(job.getData());
						}

					}
				})
				.onFinish(new JobCallback() {
					@Override
					public void run(Job job) {
						refreshOverlay();
					}
				}).submit();
		return job;
	}

	/**
	 * This route sets the price digits and the alternate digits to the same value. The previous
	 * close comes from PRE_SETTLE for stocks that use the previous settle or have market type 2,
	 * and from PRE_CLOSE otherwise.
	 */
	private void applySettleInfo(DataBundle data) {
		chartData.priceDigits = data.get(StockQuoteFields.RESPONSE_FIELDS).get(StockQuoteFields.PRICE_DECIMAL).shortValue();
		chartData.priceDigitsAlt = chartData.priceDigits;
		long yesterSettle = data.get(StockQuoteFields.RESPONSE_FIELDS).get(StockQuoteFields.PRE_CLOSE).longValue();
		long settle = data.get(StockQuoteFields.RESPONSE_FIELDS).get(StockQuoteFields.PRE_SETTLE).longValue();
		if (stock.isUseYesterdaySettle() || stock.getMarketType() == 2) {
			chartData.prevClose = settle;
		} else {
			chartData.prevClose = yesterSettle;
		}
	}

	/**
	 * The P5051 response gives the trade date, which keys the history request. The stock code is
	 * read from RESPONSE_BODY, while TRADE_DATE is read from the top level of the data.
	 */
	private Job requestDayCount(String jobId) {
		Job job = null;
		DataBundle params = new DataBundle();
		params.put(SettleFields.STOCK_NUM, stock.getStockNum());
		job = SocketJobBuilder.create(new SettleFields(), jobId)
				.withParams(params)
				.withDefaults()
				.owner(this)
				.withLoop(LoopJob.DEFAULT_LOOP)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle data = job.getData();
						String stockNum = data.get(JobKeys.RESPONSE_BODY).get(SettleFields.STOCK_NUM);
						// After the history is parsed, later repeats of this looping job no longer
						// start history requests; before that, repeats can start more than one,
						// and the check in the history callback keeps only the first result.
						if (stock.getStockNum().equals(stockNum) && !historyReady) {
							chartData.date = data.get(SettleFields.TRADE_DATE).intValue();
							requestFiveDayHistory(chartData.date, "FiveDayChartFragment-P6050" + reqSuffix).start();
						}
					}
				})
				.onFinish(new JobCallback() {
					@Override
					public void run(Job job) {
						refreshOverlay();
					}
				}).submit();
		return job;
	}

	/**
	 * Minute data through P5066. Without subscribe the job is marked as a single request; with
	 * subscribe the push type is left to the builder defaults. onModify writes the current
	 * lastTime into the parameters, so every repeat sends the newest time seen.
	 */
	protected final Job requestQuoteSnapshot(boolean subscribe, String jobId) {
		Job job = null;
		DataBundle params = new DataBundle();
		params.put(MinuteTrendFields.STOCK_NUM, stock.getStockNum());
		params.put(MinuteTrendFields.REQUEST_FIELDS, new SocketField[]{MinuteTrendFields.TIME, MinuteTrendFields.PRICE, MinuteTrendFields.AVERAGE, MinuteTrendFields.VOLUME, MinuteTrendFields.EXTRA, MinuteTrendFields.HIGH, MinuteTrendFields.LOW});
		if (!subscribe) {
			params.put(MinuteTrendFields.PUSH_TYPE, PushType.REQUEST);
		}

		params.put(MinuteTrendFields.LAST_TIME, lastTime);
		job = SocketJobBuilder.create(new MinuteTrendFields(), jobId)
				.withParams(params)
				.owner(this)
				.withOptions(JobOptions.PRIORITY_HIGH)
				.withDefaults()
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle data = job.getData();
						String stockNum = data.get(MinuteTrendFields.STOCK_NUM);
						if (stock.getStockNum().equals(stockNum)) {
							CleanStatus cleanStatus = data.get(MinuteTrendFields.CLEAN_STATUS);
							// A clean status counts only once something has loaded; on the first
							// load it is ignored and the data is merged as usual.
							if (cleanStatus == CleanStatus.YES && lastTime > 0L) {
								reloadStock();
							} else {
									long time = applyQuoteSnapshot(data);
									if (stock.getStockNum().equals(stockNum)) {
										// applyQuoteSnapshot returns 0 for an empty trend list,
										// which sets lastTime back to its first-load value.
										lastTime = time;
										quoteReady = true;
										refresh();
									}
							}
						}
					}
				})
				.onFinish(new JobCallback() {
					@Override
					public void run(Job job) {
						refreshOverlay();
					}
				})
				.onModify(new JobKeys.Modifier() {
					@Override
					public void modify(DataBundle params) {
						params.put(MinuteTrendFields.LAST_TIME, lastTime);
					}
				}).submit();
		return job;
	}

	/**
	 * A non-empty header counts as a live response and updates the session layout: firstIndex
	 * takes OPEN_INDEX, and totalMinutes is CLOSE_INDEX minus OPEN_INDEX, for example 240 - 0 =
	 * 240. An empty header is passed on as isCache. The local lastTime hides the field.
	 */
	public long applyQuoteSnapshot(DataBundle data) {
		ProtocolResponse responseHead = data.get(ResponseFieldKeys.HEADER);
		if (!responseHead.isEmpty()) {
			int firstTime = data.get(MinuteTrendFields.OPEN_INDEX).intValue();
			int lastTime = data.get(MinuteTrendFields.CLOSE_INDEX).intValue();
			chartData.firstIndex = firstTime;
			chartData.totalMinutes = lastTime - firstTime;
		}

		return mergeQuoteList(data, responseHead.isEmpty());
	}

	/**
	 * Holds the same lock that refresh and refreshOverlay take while copying. When the first
	 * incoming row has the same time as the last stored row, that stored row takes the new values.
	 * Example: stored times ending in 931 and incoming times 931 and 932 update row 931 and append
	 * 932. Returns the time of the last incoming row, or 0 for an empty list.
	 */
	private synchronized long mergeQuoteList(DataBundle data, boolean isCache) {
		long lastTime = 0;
		List<DataBundle> trendList = data.get(MinuteTrendFields.TREND_LIST);
		if (trendList != null && trendList.size() > 0) {
			long[][] rows = new long[trendList.size()][7];

			for (int i = 0; i < trendList.size(); ++i) {
				rows[i][0] = trendList.get(i).get(MinuteTrendFields.TIME).intValue();
				rows[i][1] = trendList.get(i).get(MinuteTrendFields.PRICE).longValue();
				rows[i][2] = trendList.get(i).get(MinuteTrendFields.AVERAGE).longValue();
				rows[i][3] = trendList.get(i).get(MinuteTrendFields.VOLUME).longValue();
				rows[i][4] = trendList.get(i).get(MinuteTrendFields.EXTRA).longValue();
				rows[i][5] = trendList.get(i).get(MinuteTrendFields.HIGH).longValue();
				rows[i][6] = trendList.get(i).get(MinuteTrendFields.LOW).longValue();
			}

			if (this.chartData.allRows.length > 0) {
				// the first received minute may update the last stored one
				if (rows[0][0] == this.chartData.allRows[this.chartData.allRows.length - 1][0]) {
					this.chartData.allRows[this.chartData.allRows.length - 1][1] = rows[0][1];
					this.chartData.allRows[this.chartData.allRows.length - 1][2] = rows[0][2];
					this.chartData.allRows[this.chartData.allRows.length - 1][3] = rows[0][3];
					this.chartData.allRows[this.chartData.allRows.length - 1][4] = rows[0][4];
					this.chartData.allRows[this.chartData.allRows.length - 1][5] = rows[0][5];
					this.chartData.allRows[this.chartData.allRows.length - 1][6] = rows[0][6];
					// A cached response with an overlapping first row only refreshes that row; the
					// rest of its rows are dropped.
					if (!isCache) {
						this.chartData.allRows = appendRows(this.chartData.allRows, rows, 1);
					}
				} else {
					this.chartData.allRows = appendRows(this.chartData.allRows, rows, 0);
				}
			} else {
				this.chartData.allRows = appendRows(this.chartData.allRows, rows, 0);
			}

			recomputeDayBuckets();
			lastTime = trendList.get(trendList.size() - 1).get(MinuteTrendFields.TIME).intValue();
		}

		return lastTime;
	}

	/**
	 * Rebuilds latestRows from allRows: rows 0 to firstIndex become one row that keeps the values
	 * of the last of them and the sum of their column 3. Example with firstIndex 2: volumes 10, 5
	 * and 7 become one row with row 2's time and price and volume 22, followed by rows 3 onward.
	 * With fewer rows than index, only the folded row is kept, and with no rows at all it stays
	 * zero.
	 */
	private void recomputeDayBuckets() {
		int index = this.chartData.firstIndex + 1;
		long[][] rows = new long[1][7];

		// rows before the opening minute are folded into one row with summed volume
		for (int i = 0; i < this.chartData.allRows.length; ++i) {
			if (i < index) {
				rows[0][0] = this.chartData.allRows[i][0];
				rows[0][1] = this.chartData.allRows[i][1];
				rows[0][2] = this.chartData.allRows[i][2];
				rows[0][3] += this.chartData.allRows[i][3];
				rows[0][4] = this.chartData.allRows[i][4];
				rows[0][5] = this.chartData.allRows[i][5];
				rows[0][6] = this.chartData.allRows[i][6];
			}
		}

		this.chartData.latestRows = new long[1][7];
		this.chartData.latestRows[0] = rows[0];
		this.chartData.latestRows = appendRows(this.chartData.latestRows, this.chartData.allRows, index);
		this.chartData.computeBounds();

		for (int i = 0; i < this.chartData.latestRows.length; ++i) {
			updateChartRange(this.chartData.latestRows[i]);
		}

	}

	/**
	 * Widens the current-session ranges from one row: column 3 feeds dayPriceHigh and dayPriceLow,
	 * and column 4 above zero feeds the day percentage range. The price, and the converted average
	 * when the stock has an average line, feed volumeHigh and volumeLow. For stocks where
	 * isToWindowsServer is false, the row's high (column 5) and low (column 6) count as well.
	 * Example: price 1010, high 1015 and low 1002 push volumeHigh to at least 1015 and volumeLow
	 * to at most 1002.
	 */
	private void updateChartRange(long[] row) {
		if (row[3] > chartData.dayPriceHigh) {
			chartData.dayPriceHigh = row[3];
		}

		if (row[3] < chartData.dayPriceLow) {
			chartData.dayPriceLow = row[3];
		}

		if (StockTypes.hasSecondaryLine(stock)) {
			if (row[4] > chartData.dayPctHigh) {
				chartData.dayPctHigh = row[4];
			}

			if (row[4] < chartData.dayPctLow && row[4] > 0L) {
				chartData.dayPctLow = row[4];
			}
		}

		if (StockTypes.hasAverageLine(stock)) {
			long average = DataDefaults.convertUnit(row[2]);
			if (average > chartData.volumeHigh) {
				chartData.volumeHigh = average;
			}

			if (average < chartData.volumeLow && average > 0L) {
				chartData.volumeLow = average;
			}
		}

		if (!stock.isToWindowsServer()) {
			if (Math.max(row[1], row[5]) > chartData.volumeHigh) {
				chartData.volumeHigh = Math.max(row[1], row[5]);
			}

			if (Math.min(row[1], row[6]) < chartData.volumeLow && Math.min(row[1], row[6]) > 0L) {
				chartData.volumeLow = Math.min(row[1], row[6]);
			}
		} else {
			if (row[1] > chartData.volumeHigh) {
				chartData.volumeHigh = row[1];
			}

			if (row[1] < chartData.volumeLow && row[1] > 0L) {
				chartData.volumeLow = row[1];
			}
		}
	}

	/**
	 * Minute data through P5501 for stocks where isToWindowsServer is true. The first response
	 * (lastTime 0) reads the session metadata and starts the history request. A later response is
	 * dropped when its newest row has the same time as the newest stored row.
	 */
	private Job requestMinuteTrend(String tag) {
		DataBundle params = new DataBundle();
		params.put(ShQuoteFields.STOCK_NUM, stock.getStockNum());
		params.put(ShQuoteFields.DATA_TYPE, DataType.Rtmin);
		params.put(ShQuoteFields.REQUEST_FIELDS, new SocketField[]{ShQuoteFields.DATE_TIME, ShQuoteFields.PRE_CLOSE, ShQuoteFields.HIGH, ShQuoteFields.LOW, ShQuoteFields.PRE_SETTLE, ShQuoteFields.PRICE_DECIMAL, ShQuoteFields.PRICE_DECIMAL_ALT});
		params.put(ShQuoteFields.Row.LAST_TIME, lastTime);
		params.put(ShQuoteFields.Row.REQUEST_FIELDS, new SocketField[]{ShQuoteFields.Row.TIME, ShQuoteFields.Row.PRICE, ShQuoteFields.Row.AVERAGE, ShQuoteFields.Row.VOLUME, ShQuoteFields.Row.EXTRA});
		SocketJobBuilder builder = SocketJobBuilder.create(new ShQuoteFields(), tag)
				.withParams(params)
				.withDefaults()
				.owner(this)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						DataBundle data = job.getData();
						String stock2 = data.get(JobKeys.RESPONSE_BODY).get(ShQuoteFields.STOCK_NUM);
						if (stock.getStockNum().equals(stock2)) {
							if (lastTime == 0L) {
								applyMinuteMeta(data);
								requestFiveDayHistory(chartData.date, "FiveDayChartFragment-P6050" + reqSuffix).start();
							} else {
								List<DataBundle> list = data.get(ShQuoteFields.Row.LIST);
								int rowLen = chartData.latestRows.length;
								if (rowLen > 0 && list.size() > 0) {
									long newTime = list.get(list.size() - 1).get(ShQuoteFields.Row.TIME).intValue();
									long oldTime = chartData.latestRows[rowLen - 1][0];
									if (newTime == oldTime) {
										return;
									}
								}
							}

							ClearFlag clearFlag = data.get(ShQuoteFields.Row.CLEAR_FLAG);
							// Clearing reloads only when a previous close is known and data has
							// already loaded; otherwise the rows are appended and the chart
							// redraws.
							if (clearFlag != null && clearFlag == ClearFlag.CLEAR && chartData.prevClose != 0L && lastTime > 0L) {
								reloadStock();
							} else {
								applyMinuteList(data);
								quoteReady = true;
								refresh();
							}
						}

					}
				})
				.onFinish(new JobCallback() {
					@Override
					public void run(Job job) {
						refreshOverlay();
					}
				})
				.onModify(new JobKeys.Modifier() {
					@Override
					public void modify(DataBundle params) {
						params.put(ShQuoteFields.Row.LAST_TIME, lastTime);
					}
				});
		// Stocks where isGangGu holds get one retry, and they loop only when hasHkPermission is
		// false. Other stocks take whatever option StockTypes.getJobOption gives, and no loop is
		// added here.
		if (stock.isGangGu()) {
			if (PermissionManager2.hasHkPermission()) {
				builder.withOptions(JobOptions.RETRY_ONCE);
			} else {
				builder.withOptions(JobOptions.RETRY_ONCE).withLoop(LoopJob.DEFAULT_LOOP);
			}
		} else if (StockTypes.getJobOption(stock) != null) {
			builder.withOptions(StockTypes.getJobOption(stock));
		}

		return builder.submit();
	}

	/**
	 * Reads totalMinutes and both decimal counts, then the trade date and the previous close from
	 * the first P5501 response.
	 */
	private void applyMinuteMeta(DataBundle data) {
		chartData.totalMinutes = data.get(ShQuoteFields.Row.TOTAL_MINUTES).intValue();
		chartData.priceDigits = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.PRICE_DECIMAL).shortValue();
		chartData.priceDigitsAlt = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.PRICE_DECIMAL_ALT).shortValue();

		int date = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.DATE_TIME).intValue();
		// Dividing by 10000 drops the last four digits, and adding 20000000 makes the eight-digit
		// form that AxisLabelLayer cuts at characters 4 to 8.
		chartData.date = date / 10000 + 20000000;
		long yesSettlePrice = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.PRE_CLOSE).longValue();
		long settlePrice = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.PRE_SETTLE).longValue();
		// Unlike applySettleInfo, only isUseYesterdaySettle picks PRE_SETTLE here; the market type
		// plays no part.
		if (stock.isUseYesterdaySettle()) {
			chartData.prevClose = settlePrice;
		} else {
			chartData.prevClose = yesSettlePrice;
		}


	}

	/**
	 * An empty list changes nothing, and lastTime stays as it was. Otherwise the session HIGH and
	 * LOW from the response also widen volumeHigh and volumeLow, next to the per-row values.
	 */
	private void applyMinuteList(DataBundle data) {
		List<DataBundle> list = data.get(ShQuoteFields.Row.LIST);
		if (list != null && list.size() > 0) {
			lastTime = list.get(list.size() - 1).get(ShQuoteFields.Row.TIME).intValue();
			appendMinuteRows(list);
			long sessionHigh = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.HIGH).longValue();
			long sessionLow = data.get(ShQuoteFields.RESPONSE_FIELDS).get(ShQuoteFields.LOW).longValue();
			if (sessionHigh > chartData.volumeHigh) {
				chartData.volumeHigh = sessionHigh;
			}

			if (sessionLow < chartData.volumeLow && sessionLow > 0L) {
				chartData.volumeLow = sessionLow;
			}

		}
	}

	/**
	 * Rows here have 6 columns with no high or low, and they widen the same ranges that
	 * updateChartRange widens in its isToWindowsServer branch. They are appended after the
	 * existing latestRows.
	 */
	private void appendMinuteRows(List<DataBundle> list) {
		long[][] rows = new long[list.size()][6];

		for (int i = 0; i < list.size(); ++i) {
			rows[i][0] = list.get(i).get(ShQuoteFields.Row.TIME).intValue();
			rows[i][1] = list.get(i).get(ShQuoteFields.Row.PRICE).longValue();
			rows[i][2] = list.get(i).get(ShQuoteFields.Row.AVERAGE).longValue();
			rows[i][3] = list.get(i).get(ShQuoteFields.Row.VOLUME).longValue();
			rows[i][4] = list.get(i).get(ShQuoteFields.Row.EXTRA).longValue();
			if (rows[i][1] > chartData.volumeHigh) {
				chartData.volumeHigh = rows[i][1];
			}

			if (rows[i][1] < chartData.volumeLow && rows[i][1] > 0L) {
				chartData.volumeLow = rows[i][1];
			}

			if (StockTypes.hasAverageLine(stock)) {
				long average = DataDefaults.convertUnit(rows[i][2]);
				if (average > chartData.volumeHigh) {
					chartData.volumeHigh = average;
				}

				if (average < chartData.volumeLow && average > 0L) {
					chartData.volumeLow = average;
				}

			}

			if (rows[i][3] > chartData.dayPriceHigh) {
				chartData.dayPriceHigh = rows[i][3];
			}

			if (rows[i][3] < chartData.dayPriceLow) {
				chartData.dayPriceLow = rows[i][3];
			}

			if (StockTypes.hasSecondaryLine(stock)) {
				if (rows[i][4] > chartData.dayPctHigh) {
					chartData.dayPctHigh = rows[i][4];
				}

				if (rows[i][4] < chartData.dayPctLow && rows[i][4] > 0L) {
					chartData.dayPctLow = rows[i][4];
				}
			}
		}

		chartData.latestRows = appendRows(chartData.latestRows, rows, 0);
	}

	/**
	 * Runs only from refresh once both flags are set, so the history days are already listed and
	 * the current session goes last. Later commits point the last day at the current latestRows
	 * array.
	 */
	private synchronized void commitChartData() {
		if (pendingNewDay) {
			DayData dayData = new DayData();
			dayData.settle = chartData.prevClose;
			dayData.date = chartData.date;
			dayData.rows = chartData.latestRows;
			chartData.days.add(dayData);
			pendingNewDay = false;
		} else {
			int size = chartData.days.size();
			chartData.days.get(size - 1).rows = chartData.latestRows;
		}

		computeValueBounds();
	}

	/**
	 * Merges the history ranges with the current-session ranges into the drawing bounds. The price
	 * bounds change only after both a high and a low exist. Example: prevClose 1000, high 1030 and
	 * low 990 give a swing of 30 and bounds of 970 to 1030.
	 */
	private void computeValueBounds() {
		chartData.upperBound = Math.max(chartData.turnoverHigh, chartData.volumeHigh);
		chartData.lowerBound = Math.min(chartData.turnoverLow, chartData.volumeLow);
		chartData.chartHigh = Math.max(chartData.priceHigh, chartData.dayPriceHigh);
		chartData.chartLow = Math.min(chartData.priceLow, chartData.dayPriceLow);
		chartData.chartPctHigh = Math.max(chartData.rawPctHigh, chartData.dayPctHigh);
		chartData.chartPctLow = Math.min(chartData.rawPctLow, chartData.dayPctLow);
		if (chartData.upperBound != Long.MIN_VALUE && chartData.lowerBound != Long.MAX_VALUE) {
			// keep the price axis symmetric around the previous close
			long swing = Math.max(Math.abs(chartData.upperBound - chartData.prevClose), Math.abs(chartData.lowerBound - chartData.prevClose));
			// A flat session gives a swing of 0, which the minimum of 2 raises, so the bounds 998
			// to 1002 keep the price scale from dividing by zero.
			if (swing < 2L) {
				swing = 2L;
			}

			chartData.upperBound = chartData.prevClose + swing;
			chartData.lowerBound = chartData.prevClose - swing;
		}


	}

	/**
	 * Returns source itself when offset leaves no rows; otherwise it returns a longer array that
	 * shares the inner row arrays. Example: 3 source rows plus 4 rows at offset 1 give 6 rows.
	 */
	public static long[][] appendRows(long[][] source, long[][] rows, int offset) {
		if (rows.length - offset > 0) {
			long[][] newSource = Arrays.copyOf(source, source.length + rows.length - offset);
			System.arraycopy(rows, offset, newSource, source.length, rows.length - offset);
			source = newSource;
		}

		return source;
	}

	/**
	 * Sends an empty bundle under OneDayChartFragment.KEY_FULL_SCREEN through dispatchData.
	 */
	private void openFullScreen() {
		DataBundle params = new DataBundle();
		DataBundle bundle = new DataBundle();
		bundle.put(OneDayChartFragment.KEY_FULL_SCREEN, params);

		dispatchData(bundle);
	}

	/**
	 * Resets every piece of state so that requestData starts on the first-load paths. initLayers
	 * runs last because it reads portrait.
	 */
	@Override
	protected void onReset() {
		chartView.clear();
		showMessage("\u6b63\u5728\u52a0\u8f7d...");
		stock = getStock();
		chartData = new ChartData();
		quoteReady = false;
		historyReady = false;
		pendingNewDay = true;
		lastTime = 0L;
		ChartFragment.ChartMode mode = getChartMode();
		reqSuffix = getParameter("REQS_TAG_SUFFIX", "");
		mainChart = mode == ChartFragment.ChartMode.MAIN_CHART || mode == ChartFragment.ChartMode.COMPARE_CHART_NO1;
		// portrait is true only when the parameter exactly matches that text, so a missing
		// parameter means false.
		portrait = "CHART_ORIENTATION_PORTRAIT".equals(getParameter("KEY_CHART_ORIENTATION_TYPE"));
		initLayers();
	}

	@Override
	protected void onActivate() {
		if (stock != null) {
			requestData();
		}
	}

	/**
	 * Stocks without five-day support only get a message. For stocks where isToWindowsServer is
	 * false, a reactivation with lastTime above 0 restarts only the minute job and goes on from
	 * lastTime; the settle and trade-date jobs run only on the first load.
	 */
	private void requestData() {
		if (!StockTypes.isFiveDaySupported(stock)) {
			showMessage("\u8be5\u8bc1\u5238\u6682\u4e0d\u652f\u6301\u6b64\u6570\u636e");
		} else if (stock.isToWindowsServer()) {
			requestMinuteTrend("FiveDayChartFragment-P5501" + reqSuffix).start();
		} else {
			if (lastTime == 0L) {
				requestSettleInfo("FiveDayChartFragment-P5056" + reqSuffix).start();
				requestDayCount("FiveDayChartFragment-P5051" + reqSuffix).start();
			}
			requestQuoteSnapshot(mainChart, "FiveDayChartFragment-P5066" + reqSuffix).start();
		}
	}

	/**
	 * After commitChartData, the renderers get chartData.copy(), taken under the fragment's lock.
	 * Layer 1, the average line, is set only for stocks with an average line. fullButton exists
	 * only in portrait, which this check also requires.
	 */
	@Override
	public void refresh() {
		if (historyReady && quoteReady) {
			commitChartData();
			ChartData snapshot;
			synchronized (this) {
				snapshot = chartData.copy();
			}
			bindChartData(snapshot);
			if (StockTypes.hasAverageLine(stock)) {
				chartView.setLayers(new int[]{0, 1, 2, 3}, new ChartView.ChartRenderer[]{gridLayer, volumeLayer, priceLayer, axisLayer});
			} else {
				chartView.setLayers(new int[]{0, 2, 3}, new ChartView.ChartRenderer[]{gridLayer, priceLayer, axisLayer});
			}
			if (portrait && mainChart) {
				chartView.setLayer(4, new ChartView.ChartRenderer[]{fullButton});
			}
		}
	}

	/**
	 * Runs after every job finishes and redraws only the grid and the axis labels from a copy
	 * taken under the lock, so labels can update before the full chart is ready.
	 */
	private void refreshOverlay() {
		ChartData snapshot;
		synchronized (this) {
			snapshot = chartData.copy();
		}
		axisLayer.setData(snapshot);
		chartView.replaceLayers(new ChartView.ChartRenderer[]{gridLayer, axisLayer});
	}

	/**
	 * Layers are created anew on every reset. The grid has a single cell, and that cell 0 is where
	 * the bars and the top volume label are drawn.
	 */
	private void initLayers() {
		gridLayer = new ChartGridLayer();
		gridLayer.setHorizontalLineCount(3);
		gridLayer.setVerticalLineCount(4);
		gridLayer.setDashedLine(1);
		gridLayer.setDashedLine(2);
		gridLayer.setDashedLine(3);
		gridLayer.setDashedLine(4);
		gridLayer.setPadding(0, 1, 0, 20);
		gridLayer.setBorderVisible(false);
		gridLayer.setBackgroundVisible(false);
		gridLayer.setCellCount(1);
		volumeLayer = new VolumeLineLayer();
		priceLayer = new PriceLineLayer();
		axisLayer = new AxisLabelLayer();
		if (portrait) {
			fullButton = new FullButtonLayer();
		}
	}

	private void bindChartData(ChartData data) {
		volumeLayer.setData(data);
		priceLayer.setData(data);
		axisLayer.setData(data);
	}

	/**
	 * Puts a text layer on layer 0; the grid replaces it there on the first full refresh.
	 */
	private void showMessage(String message) {
		TextLayer textLayer = new TextLayer();
		textLayer.setText(message);
		chartView.setLayer(0, new ChartView.ChartRenderer[]{textLayer});
	}

	/**
	 * Draws the full-screen icon in the top-right corner of cell 0. Its rectangles are computed on
	 * the first draw: the hit area is a square of 30 dp, and the image sits inside it with 10 px
	 * of padding on each side. Example: a 90 px square draws a 70 px image. Until that first draw
	 * the hit rectangle is null, and onClick checks for that.
	 */
	private class FullButtonLayer extends ChartView.ChartRenderer {
		Rect drawRect;
		Rect hitRect;
		private int size = DensityUtil.dp(30.0F);
		private int padding = 10;
		Paint paint = new Paint();

		private FullButtonLayer() {
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}

		@Override
		public void draw(Canvas canvas) {
			if (gridLayer != null && this.drawRect == null) {
				Rect rect = gridLayer.getCellRect(0);
				drawRect = new Rect(rect.right - size + padding, rect.top + padding, rect.right
						- padding, rect.top + size - padding);
				hitRect = new Rect(rect.right - size, rect.top, rect.right, rect.top + size);
			}

			// The bitmap is static, shared by every instance, and loaded again on every draw.
			fullBitmap = ((BitmapDrawable) ColorUtil.getDrawable(R.drawable.full_normal)).getBitmap();
			if (drawRect != null) {
				canvas.drawBitmap(fullBitmap, null, drawRect, paint);
			}
		}

		@Override
		public HitArea[] getHitAreas() {
			return new HitArea[]{new HitArea("fullBtn", hitRect)};
		}

		@Override
		public void onClick(HitArea area) {
			if (area.bounds != null && "fullBtn".equals(area.name)) {
				openFullScreen();
			}

		}

		private void resetButtonRect() {
			this.drawRect = null;
		}
	}

	private static Bitmap fullBitmap;

	/**
	 * Draws one date per day and five price levels: top, quarter, middle, three-quarter and bottom
	 * of the content rectangle. Each level has the price on the left and a percentage on the
	 * right, and the largest column-3 value is drawn at the top of cell 0.
	 */
	private class AxisLabelLayer extends ChartView.ChartRenderer {
		private ChartData data;
		private Paint paint = new Paint();
		private Paint.FontMetrics metrics;
		private float lineHeight;

		AxisLabelLayer() {
			this.paint.setTextSize(DensityUtil.sp(12.0F));
			this.paint.setTextAlign(Paint.Align.LEFT);
			this.paint.setAntiAlias(true);
			this.metrics = this.paint.getFontMetrics();
			this.lineHeight = this.metrics.bottom - this.metrics.top;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect contentRect = gridLayer.getContentRect();
			Rect dateRect = gridLayer.getPlotRect();
			Rect volumeRect = gridLayer.getCellRect(0);
			// dates
			this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_17));
			// Centres a label as wide as the sample text in the first slot; dayOffsetX then moves
			// it to each day's slot.
			float x = dateRect.left + dateRect.width() / 5 / 2.0F - this.paint.measureText("02/03") / 2.0F;
			float y = dateRect.top + lineHeight - metrics.bottom;

			for (int i = 0; i < this.data.days.size(); ++i) {
				float dayX = x + dayOffsetX(i);
				String dateString = String.valueOf(this.data.days.get(i).date);
				// The date must have at least eight digits; characters 4 to 6 and 6 to 8 are
				// joined with a slash.
				canvas.drawText(dateString.substring(4, 6) + "/" + dateString.substring(6, 8), dayX, y, paint);
			}

			String upperPrice = DataDefaults.PLACEHOLDER;
			String upperPctText = "1.00%";
			String upperHalfPrice = DataDefaults.PLACEHOLDER;
			String upperHalfPctText = "0.50%";
			String settlePriceText = DataDefaults.PLACEHOLDER;
			String settlePctText = "0.00%";
			String lowerHalfPrice = DataDefaults.PLACEHOLDER;
			String lowerHalfPctText = "0.50%";
			String lowerPrice = DataDefaults.PLACEHOLDER;
			String lowerPctText = "1.00%";
			long minDiff;
			float lowerHalfValue;
			// price
			if (this.data.prevClose != 0L && quoteReady && historyReady
					&& this.data.upperBound != Long.MIN_VALUE
					&& this.data.lowerBound != Long.MAX_VALUE) {

				// Example: prevClose 1000 and bounds 970 to 1030 give halfSwing 15 and the levels
				// 1030, 1015 (ceil), 1000, 985 (floor) and 970. The percentage of the upper bound
				// against prevClose is computed once.
				long maxDiff = this.data.upperBound;
				minDiff = this.data.lowerBound;
				upperPrice = DataDefaults.formatPrice(maxDiff,
						this.data.priceDigits, this.data.priceDigitsAlt, stock.isWaiHui());
				lowerPctText = DataDefaults.formatPercent(maxDiff, this.data.prevClose);
				float halfSwing = (maxDiff - this.data.prevClose) * 1.0F / 2.0F;
				upperHalfPrice = DataDefaults.formatPrice((long) Math.ceil(maxDiff - halfSwing),
						this.data.priceDigits, this.data.priceDigitsAlt, stock.isWaiHui());
				lowerHalfPctText = DataDefaults.formatPercentSigned(maxDiff - halfSwing, this.data.prevClose);
				settlePriceText = DataDefaults.formatPrice(this.data.prevClose,
						this.data.priceDigits, this.data.priceDigitsAlt, stock.isWaiHui());
				settlePctText = DataDefaults.formatPercent(this.data.prevClose, this.data.prevClose);
				lowerHalfValue = this.data.prevClose - halfSwing;
				lowerHalfPrice = DataDefaults.formatPrice((long) Math.floor(lowerHalfValue),
						this.data.priceDigits, this.data.priceDigitsAlt, stock.isWaiHui());
				lowerPrice = DataDefaults.formatPrice(minDiff, this.data.priceDigits,
						this.data.priceDigitsAlt, stock.isWaiHui());
				// the axis is symmetric, so the upper labels show the same percentages as the lower ones
				upperPctText = lowerPctText;
				upperHalfPctText = lowerHalfPctText;
			} else {
				minDiff = 0L;
				lowerHalfValue = 0.0F;
			}

			this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
			canvas.drawText(upperPrice, contentRect.left, contentRect.top + lineHeight - metrics.bottom, this.paint);
			float pctX = paint.measureText(upperPctText);
			canvas.drawText(upperPctText, contentRect.right - pctX, contentRect.top + lineHeight - metrics.bottom, this.paint);
			canvas.drawText(upperHalfPrice, contentRect.left, contentRect.top + contentRect.height() / 4 + lineHeight / 2.0F - metrics.bottom, this.paint);
			pctX = paint.measureText(upperHalfPctText);
			canvas.drawText(upperHalfPctText, contentRect.right - pctX, contentRect.top + contentRect.height() / 4 + lineHeight / 2.0F - metrics.bottom, this.paint);
			this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_17));
			canvas.drawText(settlePriceText, contentRect.left, contentRect.top + contentRect.height() * 2 / 4 + lineHeight / 2.0F - metrics.bottom, this.paint);
			pctX = paint.measureText(settlePctText);
			canvas.drawText(settlePctText, contentRect.right - pctX, contentRect.top + contentRect.height() * 2 / 4 + lineHeight / 2.0F - metrics.bottom, this.paint);
			// Before both flags are set, lowerHalfValue and minDiff stay 0, so the two lower
			// levels are skipped while the upper three show placeholders.
			if (lowerHalfValue > 0.0F) {
				this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
				canvas.drawText(lowerHalfPrice, contentRect.left, contentRect.top + contentRect.height() * 3 / 4 + lineHeight / 2.0F - metrics.bottom, this.paint);
				pctX = paint.measureText(lowerHalfPctText);
				canvas.drawText(lowerHalfPctText, contentRect.right - pctX, contentRect.top + contentRect.height() * 3 / 4 + lineHeight / 2.0F - metrics.bottom, this.paint);
			}

			if (minDiff > 0L) {
				canvas.drawText(lowerPrice, contentRect.left, contentRect.top + contentRect.height() - metrics.bottom, this.paint);
				pctX = paint.measureText(lowerPctText);
				canvas.drawText(lowerPctText, contentRect.right - pctX, contentRect.top + contentRect.height() - metrics.bottom, this.paint);
			}

			// chartHigh is the largest column-3 value from history and session together, formatted
			// as a volume.
			if (this.data.chartHigh != Long.MIN_VALUE) {
				this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_17));
				canvas.drawText(DataDefaults.formatVolume(this.data.chartHigh), volumeRect.left, volumeRect.top + lineHeight - metrics.bottom, this.paint);
			}

		}

		/**
		 * Same slot math as the fragment's dayOffsetX, but it counts days in this layer's copy.
		 */
		private float dayOffsetX(int day) {
			Rect rect = gridLayer.getContentRect();
			int size = data.days.size();
			return 1.0F * rect.width() / 5 * (5 - size + day);
		}

		public void setData(ChartData data) {
			this.data = data;
		}
	}

	/**
	 * For each day it draws the price line from column 1 on the content rectangle's price scale, a
	 * bar from column 3 down to the bottom of cell 0, and, when the stock has one, a secondary
	 * line from column 4. A price of zero or less keeps the previous point, so the line bridges
	 * gaps. All previous points start at 0 for each day, so no segment joins two days.
	 */
	private class PriceLineLayer extends ChartView.ChartRenderer {
		private ChartData data;
		private Paint paint = new Paint();

		PriceLineLayer() {
			this.paint.setAntiAlias(true);
			this.paint.setStrokeWidth(2.0F);
		}

		@Override
		public void draw(Canvas canvas) {
			for (DayData day : data.days) {
				long preClosePrice = 0L;
				float prePctY = 0.0F;
				float prePctX = 0.0F;
				float prePriceY = 0.0F;
				float prePriceX = 0.0F;

				for (int i = 0; i < day.rows.length; ++i) {
					this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_32));
					int latestPrice = (int) day.rows[i][1];
					float priceX;
					float priceY;
					if (latestPrice > 0) {
						priceX = pointX(i, day);
						priceY = volumeY(latestPrice);
						if (prePriceX != 0.0F && prePriceY != 0.0F) {
							canvas.drawLine(prePriceX, prePriceY, priceX, priceY, this.paint);
						}
					} else {
						priceY = prePriceY;
						priceX = prePriceX;
					}

					float x = pointX(i, day);
					long closePrice = day.rows[i][3];
					if (closePrice > 0L) {
						float barY = priceY(closePrice);
						float topY = gridLayer.getCellRect(0).bottom;
						// bar color compares with the previous minute, or with the settle on the first one
						if (i == 0) {
							if (latestPrice >= day.settle) {
								this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
							} else {
								this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
							}
						} else if (latestPrice >= preClosePrice) {
							this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
						} else {
							this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
						}

						// Each positive column-3 value is drawn as a vertical line from priceY down
						// to the bottom of cell 0.
						canvas.drawLine(x, barY, x, topY, this.paint);
					}

					// The stored value is the price from column 1, so the bar colour compares this
					// minute's price with the last minute's price and not the bar values.
					preClosePrice = latestPrice;
					long latestPct;
					float pctY;
					if (StockTypes.hasSecondaryLine(stock) && (latestPct = day.rows[i][4]) > 0L) {
						pctY = percentY(latestPct);
						if (prePctX != 0.0F && pctY != 0.0F) {
							this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_32));
							canvas.drawLine(prePctX, prePctY, x, pctY, this.paint);
						}
					} else {
						pctY = prePctY;
						// When no secondary point is drawn, x goes back to the last drawn x, so
						// the next segment starts from the last point actually drawn.
						x = prePctX;
					}

					prePctY = pctY;
					prePctX = x;
					prePriceX = priceX;
					prePriceY = priceY;
				}
			}

		}

		/**
		 * Rows of the last day are spaced by totalMinutes, so a running session fills only part of
		 * its slot; earlier days spread their rows across the whole slot. Example: row 119 of a
		 * 240-minute session lands just short of the middle of the last slot.
		 */
		private float pointX(int pos, DayData day) {
			Rect rect = gridLayer.getContentRect();
			int index = data.days.indexOf(day);
			float base = rect.left + dayOffsetX(index);
			float interval;
			if (data.days.indexOf(day) == data.days.size() - 1) {
				interval = pos * 1.0F / data.totalMinutes;
				return base + rect.width() * interval / 5;
			} else {
				interval = pos * 1.0F / day.rows.length;
				return base + rect.width() * interval / 5;
			}
		}

		/**
		 * Linear map of the percentage range onto cell 0.
		 */
		private float percentY(long high) {
			Rect rect = gridLayer.getCellRect(0);
			long swing = data.chartPctHigh - data.chartPctLow;
			float height = rect.height();
			return rect.top + height * (1.0F - (high - data.chartPctLow) * 1.0F / swing);
		}

		/**
		 * Maps the bar range onto cell 0, and any non-zero value within 2 px of the bottom is
		 * raised to bottom - 2. Example: cell height 100, range 0 to 1000 and a value of 5 give y
		 * = top + 99.5, so it is drawn at bottom - 2.
		 */
		private float priceY(long price) {
			Rect rect = gridLayer.getCellRect(0);
			long swing = data.chartHigh - data.chartLow;
			float height = rect.height();
			float y = height * (1.0F - (price - data.chartLow) * 1.0F / swing) + rect.top;
			return price != 0L && rect.bottom - y < 2.0F ? rect.bottom - 2 : y;
		}

		/**
		 * Linear map of the price bounds onto the content rectangle. Example: bounds 970 to 1030
		 * and a height of 300 place 1000 at top + 150.
		 */
		private float volumeY(long volume) {
			Rect rect = gridLayer.getContentRect();
			long swing = data.upperBound - data.lowerBound;
			float diff = rect.height() * 1.0F;
			return rect.top + diff * (1.0F - (1.0F * (volume - data.lowerBound) / swing));
		}


		private float dayOffsetX(int day) {
			Rect rect = gridLayer.getContentRect();
			int size = data.days.size();
			return 1.0F * rect.width() / 5 * (5 - size + day);
		}

		public void setData(ChartData data) {
			this.data = data;
		}
	}

	/**
	 * Draws each day's average line from column 2 on the same price scale, only at minutes where
	 * both the average and the price are positive. Skipped minutes leave the previous point in
	 * place, so the line bridges them.
	 */
	private class VolumeLineLayer extends ChartView.ChartRenderer {
		private ChartData data;
		private Paint paint = new Paint();

		VolumeLineLayer() {
			this.paint.setAntiAlias(true);
			this.paint.setStrokeWidth(2.0F);
			this.paint.setColor(ColorUtil.getColor(R.color.em_skin_color_28));
		}

		@Override
		public void draw(Canvas canvas) {
			for (DayData day : data.days) {
				float preAmount = 0.0F;
				float preX = 0.0F;

				for (int j = 0; j < day.rows.length; ++j) {
					long latestAmount = day.rows[j][2];
					long latestVol = day.rows[j][1];
					if (latestAmount > 0L && latestVol > 0L) {
						float x = pointX(j, day);
						float y = percentY(latestAmount);
						if (preX != 0F && preAmount != 0F) {
							canvas.drawLine(preX, preAmount, x, y, paint);
						}

						preAmount = y;
						preX = x;
					}
				}
			}
		}

		/**
		 * Example: lowerBound 970, swing 60 and a height of 300 place an average of 10000 at
		 * (10000 - 9700) / 600 = 0.5, which is top + 150.
		 */
		private float percentY(long value) {
			Rect rect = gridLayer.getContentRect();
			long swing = data.upperBound - data.lowerBound;
			// the average carries one more decimal digit than the price
			float diff = rect.height() * 1.0F * (1.0F - ((value - data.lowerBound * 10) * 1.0F / (swing * 10)));
			return rect.top + diff;
		}

		/**
		 * Same spacing as PriceLineLayer.pointX, so the average line's points fall at the same x
		 * positions as the price points.
		 */
		private float pointX(int pos, DayData day) {
			Rect rect = gridLayer.getContentRect();
			int index = data.days.indexOf(day);
			float base = rect.left + dayOffsetX(index);
			float interval;
			if (data.days.indexOf(day) == data.days.size() - 1) {
				interval = pos * 1.0F / data.totalMinutes;
				return base + rect.width() * interval / 5;
			} else {
				interval = pos * 1.0F / day.rows.length;
				return base + rect.width() * interval / 5;
			}
		}


		private float dayOffsetX(int day) {
			Rect rect = gridLayer.getContentRect();
			int size = data.days.size();
			return 1.0F * rect.width() / 5 * (5 - size + day);
		}

		public void setData(ChartData data) {
			this.data = data;
		}
	}


}
