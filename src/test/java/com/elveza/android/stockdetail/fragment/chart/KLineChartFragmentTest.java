/*
 * Drives the full stock screen under Robolectric, opened the way the DDE list opens it, and checks
 * the daily K-line fragment nested in its chart group. The tests cover the bars loaded from
 * StockDetailTestSupport's servers, the tab switches, two empty cases, the cells that
 * KLineConfigActivity turns on and off, and a drawn line that survives reopening the screen. Each
 * screen test keeps its activity controller in screen so teardown can destroy it before the
 * servers stop. The last test calls the static indicator helpers directly and opens no screen.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.activity.KLineConfigActivity;
import com.elveza.android.activity.StockActivity;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.appconfig.AppConfigManager;
import com.elveza.config.KLineDrawingConfig;
import com.elveza.home.config.ConfigPreloader;
import com.elveza.library.cache.db.DbCache;
import com.elveza.stock.bean.Stock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stock screen's daily K-line: its bars from the quote stand-in, its settings and its drawing board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KLineChartFragmentTest {

    private StockDetailTestSupport servers;
    /**
     * Set by openFromDdeList; it stays null in the indicator test, which is why teardown checks
     * it.
     */
    private ActivityController<StockActivity> screen;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
        // the user allowed the permissions that the app's screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
    }

    @After
    public void stopServers() throws Exception {
        if (screen != null) {
            // The screen is destroyed before the servers stop; a test that opened no screen skips
            // this step.
            screen.pause().stop().destroy();
        }
        // The drawing switch is static state that lineDrawnOnTheBoardStaysOnTheChart turns on, so
        // it is reset to keep later tests from starting with drawing enabled.
        KLineDrawingConfig.isKLineDrawingOn.update(false);
        servers.stop();
    }

    /** The stock screen opened from the DDE list, as the list would open it. */
    private StockActivity openFromDdeList(String code, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock(code, name))
                .putExtra("FromDDEList", true);
        // setup takes the screen through create, start and resume, so the chart group is attached
        // when the test looks it up.
        screen = Robolectric.buildActivity(StockActivity.class, intent).setup();
        return screen.get();
    }

    private static KLineChartFragment kLine(StockActivity activity) {
        // The daily chart is found by the name of its StockChart constant, which serves as the
        // fragment's tag in the group.
        return (KLineChartFragment) activity.getCurrentStockItem().getStockChartGroupFragment().getChildFragmentManager()
                .findFragmentByTag(StockChartGroupFragment.StockChart.KLINE_DAY.name());
    }

    @Test
    public void ddeStockOpensItsDailyKLineAndTheTabsSwitchCharts() throws Exception {
        StockActivity activity = openFromDdeList("SH600000", "浦发银行");
        StockChartGroupFragment charts = activity.getCurrentStockItem().getStockChartGroupFragment();
        assertEquals(StockChartGroupFragment.StockChart.KLINE_DAY, charts.getCurrentChart());
        final KLineChartFragment kLine = kLine(activity);
        // Sixty bars are expected, so index 59 is the newest one, read below.
        assertTrue(waitFor(() -> kLine.dates != null && kLine.dates.length == 60));
        // the last bar is the day's quote
        assertEquals(20240105, kLine.dates[59]);
        assertEquals(6.66, kLine.close[59], 1e-9);
        assertEquals(35621400, kLine.volume[59], 0);
        assertTrue(kLine.getView().isShown());

        activity.getCurrentStockItem().findViewById(R.id.tab_one_day).performClick();
        assertEquals(StockChartGroupFragment.StockChart.ONE_DAY, charts.getCurrentChart());
        // Switching tabs hides the K-line view. The same fragment comes back on the return switch,
        // so kLine still refers to the shown chart.
        assertTrue(!kLine.getView().isShown());
        activity.getCurrentStockItem().findViewById(R.id.tab_kline).performClick();
        assertEquals(StockChartGroupFragment.StockChart.KLINE_DAY, charts.getCurrentChart());
        assertTrue(kLine.getView().isShown());
    }

    @Test
    public void aStockWithoutBarsAndACodeTheDataDoesNotHoldShowTheEmptyChart() throws Exception {
        // a stock of the quote data without bars
        StockActivity activity = openFromDdeList("SH600519", "贵州茅台");
        final KLineChartFragment kLine = kLine(activity);
        assertTrue(waitFor(() -> kLine.dates != null));
        // A loaded but empty chart has a dates array of length zero, not null, which is why the
        // wait only checks for non-null.
        assertEquals(0, kLine.dates.length);

        // a code the data doesn't hold: the server refuses it
        StockChartGroupFragment charts = activity.getCurrentStockItem().getStockChartGroupFragment();
        // The group is inactivated before the new stock is bound and activated after it, the same
        // order StockChartGroupFragmentTest uses to switch stocks.
        charts.inactivate();
        charts.bindStock(new Stock("SH688999", "无此股票"));
        charts.activate();
        assertTrue(waitFor(() -> kLine.dates != null));
        assertEquals(0, kLine.dates.length);
    }

    @Test
    public void kLineSettingsChangeTheCellsUnderTheCandles() throws Exception {
        StockActivity activity = openFromDdeList("SH600000", "浦发银行");
        final KLineChartFragment kLine = kLine(activity);
        assertTrue(waitFor(() -> kLine.dates != null && kLine.dates.length == 60));
        // By default the only cell under the candles is VOL.
        assertEquals(Arrays.asList("VOL"), kLine.subCharts);

        // the dock's more dialog offers the K-line settings for the K-line
        activity.findViewById(R.id.dock_more).performClick();
        // Robolectric records the most recently shown dialog, which here is the more dialog opened
        // by the click.
        Dialog more = ShadowDialog.getLatestDialog();
        TextView setting = (TextView) more.findViewById(R.id.more_setting);
        assertEquals("K线设置", setting.getText().toString());
        setting.performClick();
        // The settings screen is not actually launched; its intent is read from the shadow and the
        // screen is built by hand below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KLineConfigActivity.class.getName(), next.getComponent().getClassName());

        // The stock screen is paused while the settings screen is in front and resumed only after
        // that screen is destroyed, the lifecycle a real return would give it.
        screen.pause();
        ActivityController<KLineConfigActivity> config = Robolectric.buildActivity(KLineConfigActivity.class, next).setup();
        ViewGroup list = (ViewGroup) config.get().findViewById(R.id.setting_list);
        // MA and VOL off, MACD and RSI on
        for (int row : new int[]{0, 1, 2, 4}) {
            list.getChildAt(row).findViewById(R.id.cb_enable).performClick();
        }
        config.pause().stop().destroy();
        screen.resume();

        // The wait holds until the chart again has sixty bars after the resume; the cells are
        // checked only after that.
        assertTrue(waitFor(() -> kLine.dates != null && kLine.dates.length == 60));
        assertEquals(Arrays.asList("MACD", "RSI"), kLine.subCharts);
        // Turning MA off also switches off the averages drawn over the candles.
        assertTrue(!kLine.showAverages);
    }

    @Test
    public void lineDrawnOnTheBoardStaysOnTheChart() throws Exception {
        // the remote config, fetched as the splash screen fetches it, turns K-line drawing on
        AppConfigManager.initAppConfig();
        // preload fetches the remote config, and the drawing switch becomes true only once that
        // fetch has been applied, hence the wait.
        ConfigPreloader.preload();
        assertTrue(waitFor(() -> Boolean.TRUE.equals(KLineDrawingConfig.isKLineDrawingOn.get())));
        // Overwrites any drawing stored for this stock under the board's cache key, so the saved
        // JSON read later holds only this test's line.
        DbCache.with("KEY_DRAWING_BOARD").key("KlineDrawingSH600000").mode(1).save((Object) "");

        StockActivity activity = openFromDdeList("SH600000", "浦发银行");
        final KLineChartFragment kLine = kLine(activity);
        // Drawing starts only after both the board and its coordinate converter exist.
        assertTrue(waitFor(() -> kLine.getDrawingBoard() != null && kLine.getDrawingBoard().getCoordinateConverter() != null));
        View drawButton = kLine.getView().findViewById(R.id.btn_kline_drawing);
        drawButton.performClick();
        // While drawing, the button shows its finish label; clicking it again ends drawing, after
        // which the graph is read from the cache.
        assertEquals("完成", ((TextView) drawButton).getText().toString());
        kLine.getDrawingBoard().findViewById(R.id.line_segment).performClick();
        View board = kLine.getDrawingBoard().findViewById(R.id.chart_view);
        // One press, one move and one release on the chart view draw a single segment from (40,
        // 40) to (120, 90) in view pixels.
        touch(board, MotionEvent.ACTION_DOWN, 40, 40);
        touch(board, MotionEvent.ACTION_MOVE, 120, 90);
        touch(board, MotionEvent.ACTION_UP, 120, 90);
        drawButton.performClick();
        String saved = DbCache.with("KEY_DRAWING_BOARD").key("KlineDrawingSH600000").mode(1).load(String.class);
        assertEquals(1, new JSONObject(saved).getJSONArray("graphs").length());
        // The points are kept as a JSON string so they can be compared with what the reopened
        // board saves.
        String points = new JSONObject(saved).getJSONArray("graphs").getJSONObject(0).getJSONArray("points").toString();

        // the stock opened again: the line comes back on the chart, on the same days and prices
        screen.pause().stop().destroy();
        activity = openFromDdeList("SH600000", "浦发银行");
        final KLineChartFragment again = kLine(activity);
        assertTrue(waitFor(() -> again.getDrawingBoard() != null && again.getDrawingBoard().getCoordinateConverter() != null));
        // The stored drawing is overwritten again before saveGraphs, so whatever is saved next
        // comes only from the graphs the reopened board loaded.
        DbCache.with("KEY_DRAWING_BOARD").key("KlineDrawingSH600000").mode(1).save((Object) "");
        again.getDrawingBoard().saveGraphs();
        saved = DbCache.with("KEY_DRAWING_BOARD").key("KlineDrawingSH600000").mode(1).load(String.class);
        assertEquals(points, new JSONObject(saved).getJSONArray("graphs").getJSONObject(0).getJSONArray("points").toString());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and a meta state of 0 means no modifier keys are
        // held.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    @Test
    public void indicatorsFollowTheirRules() {
        double[] rising = {1, 2, 3, 4, 5, 6};
        // A three-day average has no value for the first two days, hence NaN. After that it is the
        // mean of the last three closes, for example (1+2+3)/3 = 2 and (4+5+6)/3 = 5.
        assertArrayEquals(new double[]{Double.NaN, Double.NaN, 2, 3, 4, 5}, KLineChartFragment.movingAverage(rising, 3), 1e-9);
        // only rises: RSI 100; a close at each day's high drives K above D and J above K
        assertEquals(100, KLineChartFragment.rsi(rising, 6)[5], 1e-9);
        // The rising series is passed twice and a series one lower once; the result's rows 0, 1
        // and 2 are read as K, D and J.
        double[][] kdj = KLineChartFragment.kdj(rising, new double[]{0, 1, 2, 3, 4, 5}, rising);
        assertTrue(kdj[0][5] > kdj[1][5] && kdj[2][5] > kdj[0][5]);
        // a steady rise: the short average leads the long one, DIF above its DEA
        double[][] macd = KLineChartFragment.macd(rising);
        // Rows 0, 1 and 2 are read as DIF, DEA and their bar; the bar must be positive when DIF is
        // above DEA.
        assertTrue(macd[0][5] > 0 && macd[0][5] > macd[1][5] && macd[2][5] > 0);
    }
}
