/*
 * Builds a screen with a date label, a chart summary panel and two tab groups whose fragments are
 * created on first use and then switched by hiding and showing them. One Calendar holds the chosen
 * date, and getSelectedDate formats it as yyyy/MM/dd; that string is given to the chart, the label
 * and each new fragment. Picking a date in the dialog passes the string to the chart and to every
 * created fragment that implements DateRefreshable, but only the visible fragment in each group is
 * refreshed at once. The share button captures the title bar and main layout as a bitmap and sends
 * it, or a text summary from the chart, to the chosen target.
 */
package com.elveza.android.stockpick.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.display.ui.FixedTabLayout;
import com.elveza.android.listener.ShareItemListener;
import com.elveza.android.share.ShareUtils;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.detail.ChartInfoManager;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.fragment.LimitUpMonitorFragment;
import com.elveza.android.stockpick.fragment.LimitUpRegularsFragment;
import com.elveza.android.stockpick.fragment.LimitUpSprintFragment;
import com.elveza.android.stockpick.fragment.QualityGeneFragment;
import com.elveza.android.ui.ShareDialog;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.DateUtils;
import com.elbbbird.android.socialsdk.model.SocialShareScene;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 涨停专题
 */
public class LimitUpSubjectActivity extends StockPickDsyActivity implements View.OnClickListener {

    /**
     * 涨停埋伏
     */
    final String[] ambushTabNames = new String[]{"优质基因", "涨停冲刺", "涨停常客"};
    /**
     * 涨停埋伏选择tab
     */
    final SparseArray<Fragment> ambushFragments = new SparseArray<>(ambushTabNames.length);
    /**
     * 涨停监控
     */
    final String[] monitorTabNames = new String[]{"自然涨停", "一字涨停", "触及涨停"};
    /**
     * Monitor fragments keyed by tab position, filled the first time each tab is selected; a
     * missing key means that tab has not been shown yet.
     */
    final SparseArray<Fragment> monitorFragments = new SparseArray<>(monitorTabNames.length);

    /**
     * Chart panel that takes the selected date, reports dates picked on the chart, and supplies
     * the summary text used when sharing.
     */
    private ChartInfoManager chartInfo;
    private EMTitleBar titleBar;
    private TextView dateText;
    /**
     * Format for every date this screen passes on: the label, the chart, new fragments and
     * refreshFragments.
     */
    private SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Format of the date strings the chart listener reports; they are parsed with this and shown
     * with slashDateFormat.
     */
    private SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The one source of the selected date: it starts at the current time when the activity is
     * built and changes only in the date picker callback.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Visible fragment of each group; it is hidden on the next tab switch and is the only one
     * refreshed when the date changes. It stays null until a tab in that group is first selected.
     */
    private Fragment selectedAmbushFragment;
    private Fragment selectedMonitorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_limit_up_subject);

        // The chart is set up before initDateView, so dateText is still null if the chart reports
        // a date during that window.
        initTitleBar();
        initChartInfo();
        initAmbushTabs();
        initMonitorTabs();
        initDateView();
    }

    private void initTitleBar() {
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText("涨停专题");
    }

    private void initChartInfo() {
        chartInfo = new ChartInfoManager(this, findViewById(R.id.layout_chart_info), getReqModelManager());
        // The chart starts with the same slash-form date the label will show.
        chartInfo.updateDate(getSelectedDate());
        getSegmentManager().addObserver(chartInfo);
        chartInfo.setListener(new ChartInfoManager.ChartInfoListener() {
            @Override
            public void onDateSelected(String date) {
                try {
                    Date d = dashDateFormat.parse(date);
                    String formatted = slashDateFormat.format(d);
                    // dateText is null until initDateView has run, and in that case the label
                    // update is skipped.
                    if (dateText != null) {
                        // The text is set only when the formatted date differs from what is
                        // already shown.
                        if (!dateText.getText().toString().equals(formatted)) {
                            dateText.setText(formatted);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both clickable frames are given this listener in initDateView.
        if (v.getId() == R.id.fl_share) {
            showShareDialog();
        } else if (v.getId() == R.id.fl_calendar) {
            showDatePicker();
        }
    }

    private void showDatePicker() {
        // The dialog opens at the calendar's current date; the picker's month is zero-based like
        // Calendar, so it goes back in unchanged.
        final DatePickerDialog dp = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set(year, month, day) changes only those fields, so the time of day from the
                // earlier value is kept.
                calendar.set(year, monthOfYear, dayOfMonth);
                String calendarDate = getSelectedDate();
                dateText.setText(calendarDate);
                refreshFragments(calendarDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days after the current moment cannot be picked.
        dp.getDatePicker().setMaxDate(System.currentTimeMillis());
        dp.show();
    }

    /**
     * Contract for fragments that follow the selected date: setDate stores the slash-form date and
     * refresh reloads with it. Fragments that do not implement it are skipped by refreshFragments.
     */
    public interface DateRefreshable {
        void setDate(String date);
        void refresh();
    }

    /**
     * Sends the date to the chart, which reloads, and then to each group. Hidden fragments only
     * store it, and the selected one also reloads.
     */
    private void refreshFragments(String date) {
        if (chartInfo != null) {
            chartInfo.setDate(date);
            chartInfo.refresh();
        }
        // Loops over tab positions. A position with no fragment yet is skipped, because
        // createAmbushFragment reads the new date from the calendar when that tab is first chosen.
        int count = ambushTabNames.length;
        for (int i = 0; i < count; i++) {
            Fragment f = ambushFragments.get(i);
            if (f != null && f instanceof DateRefreshable) {
                ((DateRefreshable) f).setDate(date);
                // Only the fragment shown in this group reloads now.
                if (f == selectedAmbushFragment) {
                    ((DateRefreshable) f).refresh();
                }
            }
        }

        count = monitorTabNames.length;
        for (int i = 0; i < count; i++) {
            Fragment f = monitorFragments.get(i);
            if (f != null && f instanceof DateRefreshable) {
                ((DateRefreshable) f).setDate(date);
                if (f == selectedMonitorFragment) {
                    ((DateRefreshable) f).refresh();
                }
            }
        }
    }

    private void initDateView() {
        ((FrameLayout) findViewById(R.id.fl_share)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.fl_calendar)).setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.tv_date);
        // The label starts at the date the calendar was built with.
        dateText.setText(getSelectedDate());
    }

    private void initAmbushTabs() {
        final FixedTabLayout ambushTabs = (FixedTabLayout) findViewById(R.id.tab_limit_up_ambush);
        ambushTabs.setTabs(ambushTabNames);
        ambushTabs.setOnTabSelectedListener(new FixedTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(FixedTabLayout.TabItem tabItem) {
                logAmbushTab(ambushTabs, tabItem.getPosition());
                // Each switch is one transaction: hide the old fragment, then add or show the new
                // one.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (selectedAmbushFragment != null) {
                    ft.hide(selectedAmbushFragment);
                }
                Fragment target = ambushFragments.get(tabItem.getPosition());
                // On first selection the fragment is created with the current date and added to
                // the ambush container; later selections show the same instance, so its state is
                // kept.
                if (target == null) {
                    target = createAmbushFragment(tabItem.getPosition());
                    ambushFragments.put(tabItem.getPosition(), target);
                    ft.add(R.id.fl_limit_up_ambush_container, target);
                } else {
                    ft.show(target);
                }
                selectedAmbushFragment = target;
                // commitAllowingStateLoss does not throw if the state was already saved, but such
                // a switch may not be restored with the saved state.
                ft.commitAllowingStateLoss();
            }
        });
        ambushTabs.setSelectedPosition(0);

        ((TextView) findViewById(R.id.tv_limit_up_expose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before the other screen is opened.
                EMLogEvent.log(view, "xg.ztzt.ztjm");
                StockNavigator.openLimitUpExpose(LimitUpSubjectActivity.this);
            }
        });
    }

    /**
     * Maps a tab position to an event code; any position other than 1 or 2 logs the same code as
     * position 0.
     */
    private static void logAmbushTab(View v, int index) {
        switch (index) {
            case 1:
                EMLogEvent.log(v, "xg.ztzt.ztcc");
                break;
            case 2:
                EMLogEvent.log(v, "xg.ztzt.ztck");
                break;
            case 0:
            default:
                EMLogEvent.log(v, "xg.ztzt.yzjy");
                break;
        }
    }

    /**
     * Position 1 and position 2 get their own fragment types, and 0 or any other value gets
     * QualityGeneFragment; each is built with the selected date at creation time.
     */
    private Fragment createAmbushFragment(int position) {
        String date = getSelectedDate();
        Fragment target;
        switch (position) {
            case 1:
                target = LimitUpSprintFragment.newInstance(date);
                break;
            case 2:
                target = LimitUpRegularsFragment.newInstance(date);
                break;
            case 0:
            default:
                target = QualityGeneFragment.newInstance(date);
        }
        return target;
    }

    /**
     * Same switching scheme as the ambush tabs, but with its own map, container and selected
     * fragment, so the two groups switch independently.
     */
    private void initMonitorTabs() {
        final FixedTabLayout monitorTabs = (FixedTabLayout) findViewById(R.id.tab_limit_up_monitor);
        monitorTabs.setTabs(monitorTabNames);
        monitorTabs.setOnTabSelectedListener(new FixedTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(FixedTabLayout.TabItem tabItem) {
                logMonitorTab(monitorTabs, tabItem.getPosition());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (selectedMonitorFragment != null) {
                    ft.hide(selectedMonitorFragment);
                }
                Fragment target = monitorFragments.get(tabItem.getPosition());
                if (target == null) {
                    target = createMonitorFragment(tabItem.getPosition());
                    monitorFragments.put(tabItem.getPosition(), target);
                    ft.add(R.id.fl_limit_up_monitor_container, target);
                } else {
                    ft.show(target);
                }
                selectedMonitorFragment = target;
                ft.commitAllowingStateLoss();
            }
        });
        monitorTabs.setSelectedPosition(0);
    }

    private static void logMonitorTab(View v, int index) {
        switch (index) {
            case 1:
                EMLogEvent.log(v, "xg.ztzt.yzzt");
                break;
            case 2:
                EMLogEvent.log(v, "xg.ztzt.cjzt");
                break;
            case 0:
            default:
                EMLogEvent.log(v, "xg.ztzt.zrzt");
                break;
        }
    }

    /**
     * Passes position plus one as the first argument: 0 gives 1, 1 gives 2, 2 gives 3, and any
     * other position gives 1. Every tab shares the one fragment class.
     */
    private Fragment createMonitorFragment(int position) {
        String date = getSelectedDate();
        LimitUpMonitorFragment target;
        switch (position) {
            case 1:
                target = LimitUpMonitorFragment.newInstance(2, date);
                break;
            case 2:
                target = LimitUpMonitorFragment.newInstance(3, date);
                break;
            case 0:
            default:
                target = LimitUpMonitorFragment.newInstance(1, date);
        }
        return target;
    }

    private String getSelectedDate() {
        // The calendar's current time in yyyy/MM/dd form.
        return slashDateFormat.format(calendar.getTime());
    }

    private void showShareDialog() {
        // The int array lists the share types offered; the chosen one comes back as shareType
        // below.
        ShareDialog.show(this,
                new int[]{1, 2, 3, 0},
                new ShareItemListener() {
                    @Override
                    public void onClick(int shareType) {
                        // The screenshot is taken for every type, including type 0, which sends
                        // only text.
                        Bitmap mBitmap = captureScreen();

                        switch (shareType) {
                            case 2:
                                ShareUtils.shareImage(LimitUpSubjectActivity.this, mBitmap, "", null, true);
                                break;

                            case 1:
                                ShareUtils.shareImage(LimitUpSubjectActivity.this, mBitmap, "", null, false);
                                break;

                            case 3:
                                // The Weibo title joins the app name, a fixed label and the
                                // chart's summary.
                                String weiboTitle = "#" + getString(R.string.app_name) + "#涨停专题 " + chartInfo.getLimitUpSummary();
                                Toast.makeText(LimitUpSubjectActivity.this, R.string.weibo_share_hint, Toast.LENGTH_SHORT)
                                        .show();
                                // The activity's hashCode is used as the scene id.
                                SocialShareScene s = new SocialShareScene(LimitUpSubjectActivity.this.hashCode(),
                                        weiboTitle, mBitmap);
                                com.elbbbird.android.socialsdk.SocialSDK.shareToWeibo(LimitUpSubjectActivity.this, s, false);
                                break;

                            case 0:
                                // Type 0 sends plain text through the system chooser: the title,
                                // the chart summary, the current date and time, and the app name.
                                Intent sharedIntent = new Intent();
                                sharedIntent.setAction(Intent.ACTION_SEND);
                                sharedIntent.setType("text/plain");
                                String content = "涨停专题\n" + chartInfo.getLimitUpSummary()
                                        + "\n时间：" + DateUtils.currentDateTime()
                                        + "\n来自：@" + getString(R.string.app_name);
                                sharedIntent.putExtra(Intent.EXTRA_TEXT, content);
                                startActivity(Intent.createChooser(sharedIntent, "分享到"));
                                break;
                        }
                    }
                });

    }

    /**
     * The bitmap covers the title bar and the main layout, as built by ShareUtils.captureBitmap.
     */
    private Bitmap captureScreen() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        return ShareUtils.captureBitmap(this, titleBar, mainLayout);
    }
}
