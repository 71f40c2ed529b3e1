/*
 * Turns the application's activity lifecycle into tracking work on the shared TrackBuilder
 * singleton: a session start and app-end report, one page report per resume, and click events for
 * views the user has configured. At each session start it reopens the floating event-list window
 * in mode 1001 and asks for location updates. On each resume it loads that activity's configured
 * events in the background, and showConfigPopup saves changes to them under the same activity-name
 * key. activeActivities tracks which activities are started and decides when the session ends. The
 * shared handler receives delayed messages 1 and 2 while an activity is in front, and these are
 * cancelled on pause.
 */
package com.elveza.android.lib.tracking.callback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.elveza.android.lib.tracking.R;
import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.adapter.TrackEventAdapter;
import com.elveza.android.lib.tracking.core.AccessibilityHooker;
import com.elveza.android.lib.tracking.core.AsyncExecutor;
import com.elveza.android.lib.tracking.data.AppTrackEventEntity;
import com.elveza.android.lib.tracking.data.BasicInfoEntity;
import com.elveza.android.lib.tracking.data.TrackViewEntity;
import com.elveza.android.lib.tracking.widget.EventConfigPopup;
import com.elveza.android.lib.tracking.widget.TrackFloatView;
import com.elveza.android.lib.tracking.utils.ActivityChecker;
import com.elveza.android.lib.tracking.utils.TimeUtils;
import com.elveza.android.lib.tracking.utils.JsonUtils;
import com.elveza.android.lib.tracking.utils.CommonUtils;
import com.elveza.android.lib.tracking.utils.EventListStore;
import com.elveza.android.lib.tracking.utils.TrackEventCache;
import com.elveza.android.lib.tracking.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ActivityTrackCallback implements Application.ActivityLifecycleCallbacks {
    //第一次onstart时，记录页面
    private boolean firstStart = true;
    /**
     * View added to the current decor view when the track mode is 1003; it is created once from
     * the first resumed activity and then reused.
     */
    private TrackFloatView floatView;
    /**
     * Decor view of the most recently resumed activity, held weakly so a finished activity can
     * still be garbage collected; onActivityPaused detaches listeners from it.
     */
    private WeakReference<ViewGroup> decorViewRef;

    /**
     * Most recently resumed activity, held weakly; recordPageView and showEventDialog read it
     * instead of taking their own argument.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set on the first resume of a session and cleared when the session ends; the background check
     * in onActivityStopped only counts while it is true.
     */
    private boolean resumed;
    /**
     * Events shown in the floating list; loaded when the window is created, then appended to and
     * saved under the key "trackedEvent" by recordClickEvent.
     */
    private List<TrackViewEntity> trackedEvents = new ArrayList<>();
    /**
     * hashCode strings of the started activities: added in onActivityStarted, removed in
     * onActivityStopped, and an empty list means the session has ended.
     */
    private List<String> activeActivities = new ArrayList<>();
    //配置模式下，用户配置的信息
    private List<TrackViewEntity> configuredEvents = new ArrayList<>();

    //各个页面配置的popup
    private HashMap<String, WeakReference<EventConfigPopup>> popupMap;
    //悬浮球处于触摸状态时，距离屏幕左边的距离
    private float rawX, rawY;
    //悬浮球处于触摸状态时，手指相对于球的坐标位置
    private float downX, downY;
    /**
     * Adapter, recycler and root of the overlay window; they exist only after createFloatView has
     * run, and floatLayout is null again after removeFloatView.
     */
    private TrackEventAdapter eventAdapter;
    private RecyclerView eventRecycler;
    private View floatLayout;

    /**
     * Maps an activity name to a display page name; names that are missing or empty fall back to
     * the activity name.
     */
    private HashMap<String, String> pageNames = new HashMap<>();

    /**
     * Both are set by createFloatView and then reused by updateFloatPosition to move the overlay
     * while it is dragged.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * Shared handler that receives messages 1 and 2; both are cancelled on every pause.
     */
    private Handler handler;
    /**
     * Created lazily and kept, so later session starts register the same listener objects again.
     */
    private LocationListener gpsListener, networkListener;

    /**
     * The handler is supplied by the caller and used only to schedule and cancel messages.
     */
    public ActivityTrackCallback(Handler handler) {
        this.handler = handler;
        popupMap = new HashMap<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // True on the first start ever and again after onActivityStopped ends a session, so this
        // block runs once per session.
        if (firstStart) {
            // Makes an overlay created in an earlier session visible again after hideFloatLayout
            // hid it at the end of that session.
            showFloatLayout();
            firstStart = false;
            // The window is built only when none exists, so a later session reuses the old one. If
            // showFloatView only opened the permission screen, floatLayout stays null and the next
            // session tries again.
            if(TrackBuilder.getInstance().getTrackMode() == 1001 && floatLayout == null){
                showFloatView();
            }
            // Each session gets a new random UUID as its source tag, and the elapsed-realtime
            // start time that recordPageView later reads back.
            String traceId = UUID.randomUUID().toString();
            TrackBuilder.getInstance().setSourceTag(traceId);
            TrackBuilder.getInstance().setStartTime(SystemClock.elapsedRealtime());
            TrackBuilder.getInstance().setAppVersion(TimeUtils.getCurrentTime());
            //更新启动数据
            TrackEventCache.reportAppStart(TrackBuilder.getApplication(), TrackBuilder.getInstance().isEnabled());
            startLocationUpdates();
        }
        // Prepares the decor view on every start, not just the first, so each activity's window
        // gets ViewUtils treatment before its views are scanned on resume.
        if (activity.getWindow() != null) {
            ViewUtils.prepareDecorView(activity.getWindow().getDecorView());
        }
        // Stored as a string so that remove in onActivityStopped matches by value; remove only
        // takes out the first equal entry.
        activeActivities.add(activity.hashCode() + "");
    }

    @Override
    public void onActivityResumed(final Activity a) {
        // Must be assigned before recordPageView, which reads the activity name from activityRef
        // rather than from its argument.
        this.activityRef = new WeakReference<>(a);
        if (!resumed) {
            resumed = true;
        }
        recordPageView(a);
        //Activity resume时加载配置数据
        AsyncExecutor.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        configuredEvents = EventListStore.load(CommonUtils.getName(a));
                    }
                }
        );

        // Everything below needs the decor view: it is kept for onActivityPaused, gets the layout
        // listener and fragment callbacks, and is scanned with the shared handler.
        if (a.getWindow() != null && a.getWindow().getDecorView() != null) {
            ViewGroup decorView = (ViewGroup) a.getWindow().getDecorView();
            decorViewRef = new WeakReference<>(decorView);
            TrackBuilder.getInstance().addLayoutListener(decorView);
            if (a instanceof FragmentActivity) {
                TrackBuilder.getInstance().registerFragmentCallbacks(a);
            }
            ViewUtils.scanViewTree(decorView, handler);
            // Message 2 follows 20 ms after the scan; onActivityPaused cancels it if the activity
            // leaves first.
            handler.sendEmptyMessageDelayed(2, 20);
            // In mode 1003 the float view is scheduled only if this decor view does not already
            // contain one, so repeated resumes do not add a second copy.
            if (TrackBuilder.getInstance().getTrackMode() == 1003 && !ViewUtils.hasFloatView(decorView)) {
                scheduleFloatView();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
        // Cancels pending delayed messages so work queued for this activity does not run after it
        // leaves the foreground.
        handler.removeMessages(1);
        handler.removeMessages(2);
        // Clears the current fragment so fragment events are not credited to a page that is no
        // longer shown.
        TrackBuilder.getInstance().getFragmentCallbacks().setCurrentFragment(null);
        // Works on the decor view stored by the latest resume. It removes the layout listener and
        // accessibility hook added there, and takes the float view out so the next activity can
        // add it to its own decor view.
        if (decorViewRef != null) {
            if (null != decorViewRef.get()) {
                TrackBuilder.getInstance().removeLayoutListener(decorViewRef.get());
                AccessibilityHooker.getInstance().unhook(decorViewRef.get());
            }
            if (null != decorViewRef.get() && floatView != null && ViewUtils.containsView(decorViewRef.get(), floatView)) {
                decorViewRef.get().removeView(floatView);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
        // A stop ends the session when no started activities remain, or when the app is no longer
        // in the foreground after having been resumed. Only then is the app end reported, with
        // extra info built from the optional data provider's view params.
        if (activeActivities.size() > 0) {
            activeActivities.remove(a.hashCode() + "");
            if (activeActivities.size() == 0 || (!ActivityChecker.isAppInForeground(a) && resumed)) {
                TrackBuilder.getInstance().setModuleName(null);
                TrackBuilder.getInstance().setPageUrl(null);
                TrackBuilder.getInstance().setLastResumeTime(0);
                TrackBuilder.getInstance().setDwellTime(0);
                resumed = false;
                // Resetting firstStart makes the next onActivityStarted open a new session with a
                // new source tag and start report.
                firstStart = true;
                hideFloatLayout();
                HashMap data = null;
                if (TrackBuilder.getInstance().getDataProvider() != null) {
                    data = TrackBuilder.getInstance().getDataProvider().getViewParams();
                }
                TrackEventCache.reportAppEnd(TrackBuilder.getApplication(), TrackEventCache.buildExtraInfo(data), TrackBuilder.getInstance().isEnabled());
            }
        } else {
            TrackBuilder.getInstance().setModuleName(null);
            TrackBuilder.getInstance().setPageUrl(null);
            TrackBuilder.getInstance().setLastResumeTime(0);
            TrackBuilder.getInstance().setDwellTime(0);
            resumed = false;
            firstStart = true;
            hideFloatLayout();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dismisses and forgets the config popup cached for this activity's name, if its weak
        // reference is still alive, so a popup does not outlive its activity.
        if (popupMap != null && popupMap.get(CommonUtils.getName(activity)) != null && popupMap.get(CommonUtils.getName(activity)).get() != null) {
            popupMap.get(CommonUtils.getName(activity)).get().dismiss();
            popupMap.remove(CommonUtils.getName(activity));
        }
    }

    /**
     * From Android 6.0 on, drawing an overlay needs the user's permission. Without it, this only
     * opens the settings screen (NEW_TASK is required when starting from the application context)
     * and builds nothing this time.
     */
    private void showFloatView() {
        //6.0系统框权限检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(TrackBuilder.getApplication())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TrackBuilder.getApplication().startActivity(intent);
            } else {
                createFloatView();
            }
        } else {
            createFloatView();
        }
    }

    private void createFloatView() {
        // Inflated from the application context with no parent because it goes straight into the
        // WindowManager rather than into any activity's layout.
        floatLayout = LayoutInflater.from(TrackBuilder.getApplication()).inflate(R.layout.emtrack_layout_float, null);
        eventRecycler = (RecyclerView) floatLayout.findViewById(R.id.recycler_event);
        final Button bar = (Button) floatLayout.findViewById(R.id.btn_bar);
        ImageView closeView = (ImageView) floatLayout.findViewById(R.id.image_close);
        // Dragging the bar moves the whole window. Returning true uses up every touch event, so
        // the bar gets no click of its own.
        bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                // The raw screen position is read on every event, and downX/downY are set only on
                // ACTION_DOWN. updateFloatPosition combines the two.
                rawY = event.getRawY() - 25;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        bar.setBackgroundResource(R.drawable.emtrack_shape_bra_pressed);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 更新浮动窗口位置
                        updateFloatPosition();
                        break;

                    case MotionEvent.ACTION_UP:
                        updateFloatPosition();
                        downX = downY = 0;
                        bar.setBackgroundResource(R.drawable.emtrack_shape_bra_normal);
                        break;

                    default:
                        break;

                }
                return true;
            }

        });

        // The close icon lies inside floatLayout, so once hidden it cannot be tapped again. The
        // layout comes back through showFloatLayout or a matched click in recordClickEvent.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatLayout.getVisibility() == View.VISIBLE) {
                    floatLayout.setVisibility(View.GONE);
                } else {
                    floatLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(TrackBuilder.getApplication());
        eventRecycler.setLayoutManager(manager);
        eventAdapter = new TrackEventAdapter(TrackBuilder.getApplication());
        // Loads the events saved under "trackedEvent" and scrolls so the newest one, at the end of
        // the list, is visible.
        trackedEvents = EventListStore.loadTrackedEvents();
        eventAdapter.setData(trackedEvents);
        eventAdapter.setOnItemClickListener(new TrackEventAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, TrackViewEntity entity) {
                showEventDialog(entity);
            }
        });
        eventRecycler.setAdapter(eventAdapter);
        eventRecycler.scrollToPosition(trackedEvents.size() - 1);

        // Any exception while getting the window service is logged, and the overlay is then not
        // added.
        try {
            windowManager = (WindowManager) TrackBuilder.getApplication().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            Log.e("TrackBuilder","Exception:" + e.getMessage());
        }

        if (windowManager != null) {
            layoutParams = createLayoutParams();
            windowManager.addView(floatLayout, layoutParams);
        }
    }

    /**
     * TYPE_APPLICATION_OVERLAY is the overlay window type required from Android 8.0 on; older
     * versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input and focus go to the app
     * underneath. START|TOP gravity makes x and y offsets from the top-left corner, starting at
     * (0, 100).
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 100;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Clearing both fields lets onActivityStarted build a new window at the next session start in
     * mode 1001.
     */
    public void removeFloatView() {
        if (floatLayout != null && windowManager != null) {
            windowManager.removeView(floatLayout);
            floatLayout = null;
            windowManager = null;
        }
    }

    public void scheduleFloatView() {
        if (floatView == null) {
            // The constructor gets the activity from activityRef, so it relies on
            // onActivityResumed having set that field first.
            floatView = new TrackFloatView(activityRef.get());
        }
        // Message 1 is sent after the flush interval from TrackBuilder, and onActivityPaused
        // cancels it.
        handler.sendEmptyMessageDelayed(1, TrackBuilder.getInstance().getFlushInterval());
    }

    public void dismissFloatView() {
        // Removes the view only from the decor view of the most recent resume, and only if
        // ViewUtils finds a float view in it.
        if (floatView != null && decorViewRef != null && decorViewRef.get() != null && ViewUtils.hasFloatView(decorViewRef.get())) {
            decorViewRef.get().removeView(floatView);
        }
    }

    /**
     * Only views matching a configured event are reported. The first match given by isSameView
     * supplies the event name, and the loop stops there. Views that match nothing produce no
     * event. Any exception is only logged.
     */
    public void recordClickEvent(View view, Activity activity) {
        try {
            TrackViewEntity entity = ViewUtils.createEntity(view, CommonUtils.getName(activity));
            for (TrackViewEntity configureEvent : configuredEvents) {
                if (ViewUtils.isSameView(entity, configureEvent)) {
                    entity.eventName = configureEvent.eventName;
                    //更新上报信息表
                    if (TrackBuilder.getInstance().getTrackMode() == 1001) {
                        // In mode 1001 the event is also added to the on-screen list and saved.
                        // The adapter refresh is posted to the recycler so it runs on its UI
                        // thread, and a hidden list is shown again.
                        EventListStore.addTrackedEvent(entity, trackedEvents);
                        EventListStore.save("trackedEvent", JsonUtils.toJson(trackedEvents));
                        if (eventRecycler != null) {
                            eventRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (eventAdapter != null) {
                                        eventAdapter.setData(trackedEvents);
                                    }
                                    eventRecycler.scrollToPosition(trackedEvents.size() - 1);
                                    if (floatLayout != null && floatLayout.getVisibility() == View.GONE) {
                                        floatLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                    // Each reported click gets a new random id, which is also passed to
                    // TrackBuilder through setPageName before the event is built from the
                    // collected view info and saved.
                    entity.eventType = "click";
                    entity.eventInfoId = UUID.randomUUID().toString();
                    TrackBuilder.getInstance().setPageName(entity.eventInfoId);

                    AppTrackEventEntity.Event event = TrackEventCache.createEvent(entity, TrackBuilder.getInstance().collectViewInfo(view, new HashMap<String, Object>()), "");
                    TrackEventCache.saveEvent(TrackBuilder.getApplication(), event, false);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("TrackBuilder","Exception:" + e.getMessage());
        }
    }

    /**
     * 手指移动时更新浮动窗口的View位置
     */
    private void updateFloatPosition() {
        // Places the window's left edge at the finger's screen x, minus the touch offset within
        // the bar, minus the recycler's width. For example, rawX 500, downX 20 and width 300 give
        // x = 180. With raw y 800 (rawY 775) and downY 10, y = 765.
        layoutParams.x = (int) (rawX - downX - eventRecycler.getMeasuredWidth());
        layoutParams.y = (int) (rawY - downY);
        if (windowManager != null) {
            windowManager.updateViewLayout(floatLayout, layoutParams);
        }
    }

    /**
     * Both helpers do nothing until createFloatView has built the layout.
     */
    private void hideFloatLayout() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.GONE);
        }
    }

    private void showFloatLayout() {
        if (floatLayout != null) {
            floatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the stored details of a tracked event. It needs a live activity for the dialog and
     * does nothing if the weak reference has been cleared.
     */
    public void showEventDialog(TrackViewEntity entity) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle("")
                .setMessage("class:" + entity.classTag + "\n" +
                        "eventType:" + "click" + "\n" +
                        "path:" + entity.path + "\n" +
                        "eventName:" + entity.eventName + "\n" +
                        "index:" + entity.index + "").setPositiveButton("", null);
        builder.create().show();
    }

    /**
     * 配置点击事件的eventName
     */
    public void showConfigPopup(final View view, final Activity activity) {
        // Reuses the popup cached under this activity's name while its weak reference is alive;
        // otherwise it creates one and caches it. Either way the listeners are set again, so they
        // capture the current view.
        if (popupMap == null || popupMap.get(CommonUtils.getName(activity)) != null && popupMap.get(CommonUtils.getName(activity)).get() != null) {
            // Naming saves the view as a configured event with its precise flag, and closing
            // removes it. Both save under the activity name, the same key onActivityResumed loads
            // from.
            popupMap.get(CommonUtils.getName(activity)).get().setOnEventNameListener(new EventConfigPopup.OnEventNameListener() {
                @Override
                public void onEventName(String eventName, boolean ischecked) {
                    TrackViewEntity entity = ViewUtils.createEntity(view, CommonUtils.getName(activity));
                    entity._isConfiguration = true;
                    entity.eventName = eventName;
                    entity._isPrecise = ischecked;
                    EventListStore.putEvent(entity, configuredEvents);
                    EventListStore.save(CommonUtils.getName(activity), JsonUtils.toJson(configuredEvents));
                }
            }).setOnCloseListener(new EventConfigPopup.OnCloseListener() {
                @Override
                public void onClose() {
                    TrackViewEntity entity = ViewUtils.createEntity(view, CommonUtils.getName(activity));
                    EventListStore.removeEvent(entity, configuredEvents);
                    EventListStore.save(CommonUtils.getName(activity), JsonUtils.toJson(configuredEvents));
                }
            }).showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            final EventConfigPopup popup = new EventConfigPopup(activity)
                    .setOnEventNameListener(new EventConfigPopup.OnEventNameListener() {
                        @Override
                        public void onEventName(String eventName, boolean ischecked) {
                            TrackViewEntity entity = ViewUtils.createEntity(view, CommonUtils.getName(activity));
                            entity._isConfiguration = true;
                            entity.eventName = eventName;
                            entity._isPrecise = ischecked;
                            EventListStore.putEvent(entity, configuredEvents);
                            EventListStore.save(CommonUtils.getName(activity), JsonUtils.toJson(configuredEvents));
                        }
                    }).setOnCloseListener(new EventConfigPopup.OnCloseListener() {
                        @Override
                        public void onClose() {
                            TrackViewEntity entity = ViewUtils.createEntity(view, CommonUtils.getName(activity));
                            EventListStore.removeEvent(entity, configuredEvents);
                            EventListStore.save(CommonUtils.getName(activity), JsonUtils.toJson(configuredEvents));
                        }
                    });
            // Kept only weakly, keyed by activity name, and dismissed in onActivityDestroyed.
            popupMap.put(CommonUtils.getName(activity), new WeakReference<EventConfigPopup>(popup));
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    private void recordPageView(Activity a) {
        try {
            // A FragmentActivity is reported here only when it has no fragments, or its only
            // fragment's simple class name is SupportRequestManagerFragment. Any other fragment
            // content returns without a report.
            if (a instanceof FragmentActivity) {

                List<Fragment> fragmentList = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
                if (fragmentList != null && fragmentList.size() != 0 && (fragmentList.size() != 1 || !fragmentList.get(0).getClass().getSimpleName().equals("SupportRequestManagerFragment"))) {
                    return;
                }
            }
            // The name comes from activityRef, so this must run after onActivityResumed has
            // updated that field.
            String pageName = pageNames.get(CommonUtils.getName(activityRef));
            pageName = CommonUtils.isEmpty(pageName) ? CommonUtils.getName(activityRef) : pageName;

            // The current page URL is written back as it is, and the module name becomes the
            // resolved page name.
            TrackBuilder.getInstance().setPageUrl(TrackBuilder.getInstance().getPageUrl());
            TrackBuilder.getInstance().setModuleName(pageName);
            // The session start time is stored as the last resume time and the current elapsed
            // realtime as dwell time, just before the page event is built from TrackBuilder's
            // state and reported.
            TrackBuilder.getInstance().setLastResumeTime(TrackBuilder.getInstance().getStartTime());
            TrackBuilder.getInstance().setDwellTime(SystemClock.elapsedRealtime());
            TrackBuilder.getInstance().setDeviceId(TimeUtils.getCurrentTime());
            TrackEventCache.reportPageEvent(TrackBuilder.getApplication(), TrackEventCache.createPageEvent());
        } catch (Exception e) {
            Log.e("TrackBuilder","Exception:" + e.getMessage());
        }
    }

    private void startLocationUpdates() {
        try {
            // Runs only when auto tracking is on and fragment tracking is off, once per session
            // from onActivityStarted. Any exception, including a refused permission, is only
            // logged.
            if (TrackBuilder.getInstance().isAutoTrack() && !TrackBuilder.getInstance().isFragmentTrack()) {
                TrackBuilder.getInstance().setAutoTrack(true);
                LocationManager locationManager = (LocationManager) TrackBuilder.getApplication().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Only providers that are currently enabled are considered, and a null list
                    // stops here.
                    List<String> providers = locationManager.getProviders(true);
                    if (providers == null) return;
                    // GPS updates need both fine and coarse location permission and an enabled GPS
                    // provider; the request asks for at least 2000 ms and 50 m between updates.
                    if ((ActivityCompat.checkSelfPermission(TrackBuilder.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TrackBuilder.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && providers.contains(LocationManager.GPS_PROVIDER)) {
                        if (gpsListener == null) gpsListener = new LocationListener() {

                            @Override
                            public void onLocationChanged(Location location) {
                                // Each fix replaces the location kept in BasicInfoEntity; the
                                // other callbacks ignore provider status.
                                BasicInfoEntity.get().setLocation(location);
                            }

                            @Override
                            public void onStatusChanged(String s, int i, Bundle bundle) {

                            }

                            @Override
                            public void onProviderEnabled(String s) {

                            }

                            @Override
                            public void onProviderDisabled(String s) {

                            }
                        };
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 50, gpsListener);

                    }
                    // Network updates are requested with a minimum time and distance of 0, so
                    // every fix is delivered. No permission is checked first, so a refusal throws
                    // and ends up in the catch below.
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        if (networkListener == null) networkListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                BasicInfoEntity.get().setLocation(location);
                            }

                            @Override
                            public void onStatusChanged(String s, int i, Bundle bundle) {

                            }

                            @Override
                            public void onProviderEnabled(String s) {

                            }

                            @Override
                            public void onProviderDisabled(String s) {

                            }
                        };
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("TrackBuilder","Exception:" + e.getMessage());
        }
    }

    /**
     * Returns null before the first resume or after the activity has been garbage collected.
     */
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Decor view from the most recent resume, or null if none is held or it has been collected.
     */
    public ViewGroup getDecorView2() {
        return decorViewRef == null ? null : decorViewRef.get();
    }

    public TrackFloatView getFloatView() {
        return floatView;
    }

    /**
     * Replaces the whole lookup map that recordPageView uses to pick display names.
     */
    public void setPageNames(HashMap<String, String> pageNames) {
        this.pageNames = pageNames;
    }


}
