/*
 * A singleton that sets up the tracking library and routes its work. init stores the Application,
 * registers activity lifecycle callbacks, records a first visit, fetches remote config and starts
 * a sampling thread. A Handler takes messages from layout listeners, the lifecycle callback and
 * the socket listener, and runs view-tree rebuilds, the accessibility click hook, screenshot or
 * float-view updates, network-change handling and heartbeats. The track mode decides what a hooked
 * click does and whether screenshots and view trees go over a WebSocket opened after a validate
 * code is entered. Most fluent setters write static TrackConfig2 fields, and view tagging and
 * event tracking do nothing until init has set the application.
 */
package com.elveza.android.lib.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import com.elveza.android.lib.tracking.accessibility.AccessibilityEventListener;
import com.elveza.android.lib.tracking.callback.ActivityTrackCallback;
import com.elveza.android.lib.tracking.callback.TrackFragmentLifecycleCallBacks;
import com.elveza.android.lib.tracking.collector.TrackCollector;
import com.elveza.android.lib.tracking.config.ConfigProvider;
import com.elveza.android.lib.tracking.config.TrackConfigCache;
import com.elveza.android.lib.tracking.core.AccessibilityHooker;
import com.elveza.android.lib.tracking.core.AsyncExecutor;
import com.elveza.android.lib.tracking.data.TrackDataEntity;
import com.elveza.android.lib.tracking.data.TrackViewEntity;
import com.elveza.android.lib.tracking.data.UploadViewEntity;
import com.elveza.android.lib.tracking.dialog.ValidateCodeDialog;
import com.elveza.android.lib.tracking.network.HttpClient;
import com.elveza.android.lib.tracking.network.HttpUploader;
import com.elveza.android.lib.tracking.network.WebSocketConnection;
import com.elveza.android.lib.tracking.utils.CommonUtils;
import com.elveza.android.lib.tracking.utils.DeviceInfo;
import com.elveza.android.lib.tracking.utils.EventListStore;
import com.elveza.android.lib.tracking.utils.FileUtils;
import com.elveza.android.lib.tracking.utils.JsonUtils;
import com.elveza.android.lib.tracking.utils.NetworkUtils;
import com.elveza.android.lib.tracking.utils.ScreenshotUtils;
import com.elveza.android.lib.tracking.utils.SocketUtils;
import com.elveza.android.lib.tracking.utils.TimeUtils;
import com.elveza.android.lib.tracking.utils.ToastUtils;
import com.elveza.android.lib.tracking.utils.TrackEventCache;
import com.elveza.android.lib.tracking.utils.ViewUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Note:
 * observe activity and fragment lifeCycle.
 */
public class TrackBuilder {
    /**
     * Static so background threads can reach it through getApplication. It is non-null once init
     * has run, which is the whole test in isInitialized.
     */
    private static Application application;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile TrackBuilder instance = null;
    /**
     * current tracking mode,don't set it direct,use {@link TrackBuilder#setTrackMode(int)}
     * 1000:visual config over socket with screenShot upload
     * 1003:visual config with float view,without screenShot
     */
    private int trackMode = 1002;
    private String deviceId;
    private String pageName;
    private String sourceTag;
    private String moduleName;
    private String pageUrl;
    private long startTime;
    private String appVersion;
    private long dwellTime = 0;
    private long lastResumeTime = 0;
    /**
     * Latest view tree built by uploadViewTree. Each rebuild replaces it with a new object. It is
     * read by the screenshot upload on an executor thread and by the float view update on the
     * handler thread.
     */
    private UploadViewEntity uploadEntity;
    /**
     * Set by the validate and reconnect dialogs and cleared by onFailed. Every use checks for null
     * and isOpen first.
     */
    private WebSocketConnection socketConnection;
    /**
     * Code entered in the validate dialog. It answers the socket's auth request and is copied into
     * each screenshot upload.
     */
    private String validateCode;
    private ViewParamsProvider dataProvider;
    private TrackFragmentLifecycleCallBacks fragmentCallbacks;
    private String configVersion = null;
    private HashMap<String, Object> extraParams = new HashMap<>();
    /**
     * Delay in milliseconds between view-tree rebuilds while in mode 1003, where MSG_UPLOAD_VIEW
     * keeps rescheduling itself.
     */
    private int flushInterval = 1500;
    private ActivityTrackCallback pageCallback;
    /**
     * Replaced as a whole by updatePageConfig, and the same map instance is handed to both
     * lifecycle callbacks.
     */
    private HashMap<String, String> pageNames = new HashMap<>();
    private boolean enabled = false;
    /**
     * Time of the last uploadViewTree call, used by its 20 ms throttle.
     */
    private long lastFlushTime;
    /**
     * Set when the server asks for a reconnect. The next MSG_NET_CHANGE in mode 1000 clears it
     * instead of showing the reconnect dialog.
     */
    private boolean reconnectPending = false;
    /**
     * Package-private source of TrackConfigCache, which getConfigCache reloads from.
     */
    ConfigProvider configProvider;
    private TrackConfigCache configCache;
    /**
     * Time of the last provider load. It starts at 0, so the first getConfigCache call always
     * loads.
     */
    private long cacheTime = 0;
    /**
     * Built lazily by ensurePageNameList and holds the default page entry. It stays null until
     * init runs.
     */
    private List<String> pageNameList;
    private HashMap<String, String> viewAttrMap = new HashMap<>();
    public boolean autoTrack = false;
    public boolean fragmentTrack = false;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getDwellTime() {
        return dwellTime;
    }

    public void setDwellTime(long dwellTime) {
        this.dwellTime = dwellTime;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getLastResumeTime() {
        return lastResumeTime;
    }

    public void setLastResumeTime(long lastResumeTime) {
        this.lastResumeTime = lastResumeTime;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public void setAutoTrack(boolean autoTrack) {
        this.autoTrack = autoTrack;
    }

    /**
     * Each config getter returns null when getConfigCache yields null, for example when no
     * ConfigProvider has been set. Otherwise it reads one field of the cached TrackConfigCache.
     */
    public HashMap<String, Object> getConfigExtras() {
        return getConfigCache() != null ? getConfigCache().getExtras() : null;
    }

    public HashMap<String, Object> getConfigParams() {
        return getConfigCache() != null ? getConfigCache().getParams() : null;
    }

    public String getConfigChannel() {
        return getConfigCache() != null ? getConfigCache().getChannel() : null;
    }

    public String getConfigHost() {
        return getConfigCache() != null ? getConfigCache().getHost() : null;
    }

    public String getConfigAppKey() {
        return getConfigCache() != null ? getConfigCache().getAppKey() : null;
    }

    public String getConfigSecret() {
        return getConfigCache() != null ? getConfigCache().getSecret() : null;
    }

    /**
     * Returns the list built during init, or null if init has not run.
     */
    public List<String> getPageNames() {
        return pageNameList;
    }

    /**
     * get a instance of TrackBuilder
     */
    public static TrackBuilder getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls cheap, and the check
        // inside the lock stops two threads from both creating an instance.
        if (instance == null) {
            synchronized (TrackBuilder.class) {
                if (instance == null) {
                    // The Handler field is created here with the no-argument constructor, which
                    // binds it to the looper of the calling thread. The first getInstance call
                    // must therefore come from the main thread, because the handler touches views.
                    instance = new TrackBuilder();
                }
            }
        }
        return instance;
    }

    public void setViewId(final View view, String viewId) {
        if (isInitialized()) {
            // Does nothing before init. The id is stored as a view tag under R.id.tag_view_id.
            view.setTag(R.id.tag_view_id, viewId);
        }
    }

    /**
     * @return {@link ViewParamsProvider}
     */
    public ViewParamsProvider getDataProvider() {
        // Null unless assigned. It is passed to TrackCollector in init and polled by the sampling
        // thread.
        return dataProvider;
    }

    /**
     * initial setting
     *
     * @param app Application
     */
    public void init(Application app) {
        // The steps run in a fixed order. The application is stored before recordFirstVisit,
        // fetchConfig and startPeriodicSampling call getApplication, and EventListStore is
        // initialised before any of them read or write it.
        try {
            // Reset before ensurePageNameList reads it through TrackConfig2.getDefaultPage.
            TrackConfig2.defaultPage = "";
            application = app;
            //build default pageName list
            ensurePageNameList();
            EventListStore.init();
            TrackCollector.getInstance().start(app, dataProvider);
            //reg activity and fragment callbacks
            registerCallbacks(app);
            //record first tracking once installed
            recordFirstVisit();
            // sync config information from server
            fetchConfig();
            //check timer status and init the time task
            startPeriodicSampling();
        } catch (Exception e) {
            // An exception stops the remaining steps. By then application may already be set, so
            // isInitialized can report true after a partial init.
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    /**
     * Builds the list only once, so calling init again keeps the existing list.
     */
    private void ensurePageNameList() {
        if (pageNameList == null) {
            pageNameList = new ArrayList<>();
            pageNameList.add(TrackConfig2.getDefaultPage());
        }
    }

    /**
     * start activity and fragment lifeCycle listener
     */
    private void registerCallbacks(Application application) {
        // The lifecycle callback gets the handler so it can post messages to it. Fragment
        // callbacks are created here but registered per activity through
        // registerFragmentCallbacks.
        pageCallback = new ActivityTrackCallback(handler);
        fragmentCallbacks = new TrackFragmentLifecycleCallBacks();
        application.registerActivityLifecycleCallbacks(pageCallback);
        // Seeds both callbacks with a page map computed from a null list before any config has
        // arrived.
        updatePageConfig(null);
    }

    private void updatePageConfig(List<TrackDataEntity.PageEntity> pageNameList) {
        // Both callbacks receive the same map, so activity and fragment tracking see the same page
        // names. The null checks allow a call before registerCallbacks.
        pageNames = EventListStore.toPageMap(pageNameList);
        if (pageCallback != null) {
            pageCallback.setPageNames(pageNames);
        }
        if (fragmentCallbacks != null) {
            fragmentCallbacks.setPageNames(pageNames);
        }
    }

    /**
     * get view info set by user
     *
     * @param view   {@link android.view.View}
     * @param params {@link HashMap}
     * @return a Hashmap includes view info
     */
    public HashMap<String, Object> collectViewInfo(View view, HashMap<String, Object> params) {
        // Climbs from the view through its parents, copying each R.id.tag_view_info map into
        // params. Params is changed in place and returned. Parents are merged after children, so
        // on a shared key the outer view wins. For example, a button tagged {a:1} inside a layout
        // tagged {a:2,b:3} gives {a:2,b:3}. A null view returns params unchanged, which may be
        // null.
        try {
            if (view == null || !(view instanceof View)) {
                return params;
            }
            if (params == null) {
                params = new HashMap<>();
            }
            if (view != null) {
                // The walk stops at the window's DecorView and adds none of its tags. It also
                // stops at the first parent that is not a View.
                if (view.getClass().getSimpleName().contains("DecorView")) {
                    return params;
                }
                //fetch view info which is set by user
                HashMap<String, Object> map = (HashMap<String, Object>) view.getTag(R.id.tag_view_info);
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        params.put(entry.getKey(), entry.getValue());
                    }
                }
                //merge params set on the parent views
                if (view.getParent() != null && view.getParent() instanceof View) {
                    // Recursion depth equals the depth of the view hierarchy.
                    return collectViewInfo((View) view.getParent(), params);
                }
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
        return params;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * build the view tree of the current page
     */
    private void uploadViewTree() {
        //prevent method call frequently
        if (System.currentTimeMillis() - lastFlushTime < 20) {
            // Skipped calls also move lastFlushTime forward, so calls spaced under 20 ms apart
            // keep being dropped. For example, calls at 0, 10 and 25 ms: the first runs, 10 is
            // skipped and sets the mark to 10, and 25 is only 15 ms later, so it is skipped too.
            lastFlushTime = System.currentTimeMillis();
            return;
        }
        lastFlushTime = System.currentTimeMillis();
        // A decor view that is missing or has no children leaves uploadEntity at its previous
        // value.
        if (pageCallback.getDecorView2() != null && pageCallback.getDecorView2().getChildCount() > 0) {
            // A new entity per rebuild, so a background upload holding the old reference does not
            // see a tree filled in halfway.
            uploadEntity = new UploadViewEntity();
            ViewUtils.populateTree(uploadEntity, pageCallback.getDecorView2(), CommonUtils.getSimpleClassName(pageCallback.getActivity()), handler);
        }
    }

    /**
     * Fires on each global layout pass. It tells the fragment callbacks the current activity and
     * debounces the accessibility hook: removing any pending message and reposting it with a 50 ms
     * delay means a burst of layouts produces one hook, 50 ms after the last. It does nothing
     * before init creates fragmentCallbacks.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (null != fragmentCallbacks) {
                fragmentCallbacks.updateActivity(pageCallback.getActivity());
                handler.removeMessages(MSG_ACCESSIBILITY_HOOK);
                handler.sendEmptyMessageDelayed(MSG_ACCESSIBILITY_HOOK, 50);
            }
        }
    };

    /**
     * register globalLayoutListener
     *
     * @param view {@link android.view.View}
     */
    public void addLayoutListener(View view) {
        if (null != view) {
            // The same listener instance is shared by all views, so removeLayoutListener can
            // detach it. isAlive is checked because a dead ViewTreeObserver throws when listeners
            // are added or removed.
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * remove globalLayoutListener
     *
     * @param view {@link android.view.View}
     */
    public void removeLayoutListener(View view) {
        if (null != view) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // removeOnGlobalLayoutListener exists from API 16. Older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    public void registerFragmentCallbacks(Activity activity) {
        // Only support-library activities get fragment tracking. The true flag also delivers
        // callbacks for nested child fragments. fragmentCallbacks comes from init, so init must
        // run first.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }
    }

    //handler msg sign
    private static final int MSG_UPLOAD_VIEW = 1;
    /**
     * Message codes for the handler below. The values are distinct, and each is matched in
     * handleMessage.
     */
    private static final int MSG_LAYOUT_CHANGED = 3;
    private static final int MSG_UPDATE_SCREEN = 4;
    private static final int MSG_ACCESSIBILITY_HOOK = 2;
    private static final int MSG_NET_CHANGE = 5;
    private static final int MSG_HEART_BEAT = 7;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_VIEW:
                    uploadViewTree();
                    // In mode 1003 the message reposts itself every flushInterval ms (1500 by
                    // default). The loop ends once the mode changes, because the next run does not
                    // reschedule, and setTrackMode 1001 or 1002 also removes the pending message.
                    if (trackMode == 1003) {
                        // timed loop rebuild of the viewTree while in mode 1003.
                        handler.removeMessages(MSG_UPLOAD_VIEW);
                        handler.sendEmptyMessageDelayed(MSG_UPLOAD_VIEW, flushInterval);
                    }
                    break;
                case MSG_ACCESSIBILITY_HOOK://hook AccessibilityDelegate to listen all click event
                    if (pageCallback.getDecorView2() != null) {
                        try {
                            // Looks up View's private accessibility delegate field by reflection
                            // and passes it to AccessibilityHooker with the decor view. Any
                            // failure is printed and leaves clicks unhooked for this pass.
                            Class viewClass = Class.forName("android.view.View");
                            Field field = viewClass.getDeclaredField("mAccessibilityDelegate");
                            field.setAccessible(true);
                            AccessibilityHooker.getInstance().hook(pageCallback.getDecorView2(), new AccessibilityEventListener() {
                                @Override
                                public void onAccessibilityEvent(final View view, int accessibility) {
                                    // Only click events are acted on. The mode is read when the
                                    // event happens, not when the hook is installed, so a mode
                                    // switch applies at once to views already hooked.
                                    if (accessibility == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                                        switch (TrackBuilder.getInstance().getTrackMode()) {
                                            case 1000:
                                            case 1001:
                                            case 1002:
                                                // In modes 1000 to 1002 the click is recorded on the
                                                // executor, off the calling thread. In mode 1003 the
                                                // config popup is shown directly. Clicks in any
                                                // other mode are ignored.
                                                AsyncExecutor.getInstance().executor.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pageCallback.recordClickEvent(view, pageCallback.getActivity());
                                                    }
                                                });
                                                break;
                                            case 1003:
                                                pageCallback.showConfigPopup(view, pageCallback.getActivity());
                                                break;
                                        }
                                    }
                                }
                            }, handler, field);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_LAYOUT_CHANGED:
                    // Rebuilds the tree, subject to the 20 ms throttle in uploadViewTree.
                    uploadViewTree();
                    break;
                case MSG_UPDATE_SCREEN:
                    if (trackMode == 1000) {//upload screen shot into socket
                        uploadScreenshot();
                    }
                    if (trackMode == 1003) {//show float view without screenshot upload
                        // The float view is attached only to a resumed activity whose decor view
                        // is not empty. It is detached from any old parent first, because addView
                        // throws for a view that already has a parent.
                        if (pageCallback.getFloatView() != null && !ViewUtils.isEmpty(pageCallback.getDecorView2()) && pageCallback.isResumed()) {
                            //remove it from parent view before adding it to the decor view
                            if (pageCallback.getFloatView().getParent() != null && pageCallback.getFloatView().getParent() instanceof ViewGroup) {
                                ViewGroup viewParent = (ViewGroup) pageCallback.getFloatView().getParent();
                                viewParent.removeView(pageCallback.getFloatView());
                            }
                            pageCallback.getDecorView2().addView(pageCallback.getFloatView());
                        }
                        // Refreshed even when it was not re-added. uploadEntity may still be null
                        // before the first rebuild.
                        if (pageCallback.getFloatView() != null)
                            pageCallback.getFloatView().updateViewTree(uploadEntity);
                    }
                    break;
                case MSG_NET_CHANGE:
                    // Acts only in mode 1000 with a current activity. After a server-requested
                    // reconnect, one network-change message is used up clearing reconnectPending
                    // rather than opening the dialog.
                    if (pageCallback.getActivity() != null && trackMode == 1000) {
                        if (!reconnectPending)
                            showReconnectDialog();
                        else
                            reconnectPending = false;
                    }
                    break;
                case MSG_HEART_BEAT:
                    // Logs in again on the socket with the configured secret, then falls through
                    // to default, which does nothing.
                    SocketUtils.login(socketConnection, TrackConfig2.secret);
                default:
                    break;
            }
        }
    };

    /**
     * used in socket mode (1000)
     */
    private WebSocketConnection.WebSocketListener socketListener = new WebSocketConnection.WebSocketListener() {
        @Override
        public void onConnected() {
            // Rebuilds the view tree once connected, so later screenshot uploads carry the current
            // layout.
            handler.sendEmptyMessage(MSG_LAYOUT_CHANGED);
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onFailed() {
            // Dropping the reference makes disconnectSocket and uploadScreenshot skip it. A new
            // connection comes only from the validate or reconnect dialog.
            socketConnection = null;
            ToastUtils.showToast(R.string.em_track_web_failed);
        }

        @Override
        public void onAuthRequired() {
            // Replies with the code last entered in the validate dialog.
            SocketUtils.sendValidateCode(socketConnection, validateCode);
        }

        @Override
        public void onHeartbeat() {
            // Answers a heartbeat by queueing a login 50 ms later on the handler's thread.
            handler.sendEmptyMessageDelayed(MSG_HEART_BEAT, 50);
        }

        @Override
        public void onStatusChanged(int status) {
            // The status value is ignored. Each change becomes one MSG_NET_CHANGE.
            handler.sendEmptyMessage(MSG_NET_CHANGE);
        }

        @Override
        public void onConfigReceived(TrackDataEntity entity) {
            // Stores each pushed config's tree list under its sourceTag, overwriting the previous
            // value. Unlike fetchConfig, this path neither clears other keys nor rewrites
            // trackSourceTagList.
            if (entity != null && entity.trackedEvent != null) {
                for (TrackDataEntity.ConfigData data : entity.trackedEvent) {
                    EventListStore.putString(data.sourceTag, JsonUtils.toJson(data.trackedViewTreeList));
                }
            }
            if (entity != null && entity.pageNameList != null) {
                EventListStore.putString("trackPageNameList", JsonUtils.toJson(entity.pageNameList));
                updatePageConfig(entity.pageNameList);
            }
            ToastUtils.showToast(R.string.em_track_config_success);
        }

        @Override
        public void onReconnectRequired(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before disconnecting, so the next network-change message
                    // does not open the reconnect dialog. checkOverlayPermission then offers the
                    // validate dialog again.
                    reconnectPending = true;
                    disconnectSocket();
                    checkOverlayPermission();
                    ToastUtils.showMessage(message);
                }
            });
        }

        @Override
        public void onErrorMessage(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A server error closes the connection and shows the message without offering
                    // a new connection.
                    disconnectSocket();
                    ToastUtils.showMessage(message);
                }
            });
        }
    };

    /**
     * check overlay permission,then show the validate dialog to start
     * the {@link WebSocketConnection}
     */
    public void checkOverlayPermission() {
        try {
            // Only mode 1000 does anything. On Android 6 and later without overlay permission, the
            // system settings screen opens and the validate dialog is not shown. The call has to
            // be made again once permission is granted.
            if (trackMode == 1000) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getApplication())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // NEW_TASK is required because the activity is started from the
                        // Application context, not from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(intent);
                    } else {
                        showValidateDialog();
                    }
                } else {
                    showValidateDialog();
                }
            }
        } catch (Exception e) {
            Log.e("TrackBuilder", "Exception:" + e.getMessage());
        }
    }

    public void disconnectSocket() {
        // Closes only an open connection and keeps the reference, so isOpen guards later uses.
        if (null != socketConnection && socketConnection.isOpen()) {
            socketConnection.close(true);
        }
    }

    private void uploadScreenshot() {
        if (pageCallback.getDecorView2() != null) {
            // Capture, encoding and sending run on the executor. The screenshot goes to a file
            // named storage dir + package name + timestamp + .jpg, and the shared uploadEntity is
            // filled in before it is sent.
            AsyncExecutor.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String imagePath = TrackConfig2.getStorageDir() + DeviceInfo.getPackageName2() + TimeUtils.getTimestamp() + ".jpg";
                    ScreenshotUtils.capture(pageCallback.getActivity(), new File(imagePath));
                    if (null != uploadEntity) {
                        uploadEntity.pageTag = buildPageTag();
                        uploadEntity.sourceTag = CommonUtils.getSimpleClassName(pageCallback.getActivity());
                        String base64 = FileUtils.toBase64(new File(imagePath));
                        if (null != base64) {
                            // Line breaks are stripped and the result is prefixed as a data URI.
                            // For example, base64 "ab\ncd" becomes "data:image/jpg;base64,abcd". A
                            // null encoding leaves screenShotCode as it was.
                            uploadEntity.screenShotCode = "data:image/jpg;base64," + base64.replaceAll("\n", "");
                        }
                        uploadEntity.appKey = TrackConfig2.appKey;
                        uploadEntity.validateCode = validateCode;
                        ViewUtils.trimTree(uploadEntity.viewTreeList);
                        String msg = SocketUtils.buildMessage("UploadDrawData", uploadEntity);
                        // The message is sent, and the image file deleted, only while the
                        // connection is open.
                        if (socketConnection != null && socketConnection.isOpen()) {
                            socketConnection.send(msg);
                            FileUtils.delete(imagePath);
                        }
                    }
                }
            });
        }
    }

    private void showReconnectDialog() {
        // The dialog needs the current resumed activity as its context. Otherwise nothing is
        // shown.
        if (pageCallback.isResumed() && pageCallback.getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pageCallback.getActivity());
            builder.setTitle(R.string.em_track_reconnect)
                    .setPositiveButton(R.string.em_track_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Confirming opens a new connection to the configured server URL
                                // with the shared socketListener.
                                socketConnection = new WebSocketConnection(URI.create(TrackConfig2.getServerUrl()), socketListener);
                            } catch (WebSocketConnection.WebSocketConnectionException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNeutralButton(R.string.em_track_cancel, null);
            builder.create().show();
        }
    }

    //show validate dialog while socket init
    private void showValidateDialog() {
        ValidateCodeDialog dialog = new ValidateCodeDialog(application);
        dialog.setListener(new ValidateCodeDialog.ValidateCodeListener() {
            @Override
            public void onValidate(String validateCode) {
                // The code is stored before connecting, so it is ready when onAuthRequired fires.
                // Any open connection is closed first.
                TrackBuilder.this.validateCode = validateCode;
                try {
                    if (null != socketConnection && socketConnection.isOpen()) {
                        disconnectSocket();
                    }
                    socketConnection = new WebSocketConnection(URI.create(TrackConfig2.getServerUrl()), socketListener);
                } catch (WebSocketConnection.WebSocketConnectionException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    private String buildPageTag() {
        // The tag is the activity's simple class name, plus the current fragment's name when there
        // is one. For example, MainActivity with HomeFragment gives "MainActivityHomeFragment". It
        // is called from the screenshot upload's background thread.
        if (fragmentCallbacks.getCurrentFragment() != null) {
            return CommonUtils.getSimpleClassName(pageCallback.getActivity()) + CommonUtils.getSimpleClassName(fragmentCallbacks.getCurrentFragment());
        } else {
            return CommonUtils.getSimpleClassName(pageCallback.getActivity());
        }
    }

    public boolean isEnabled() {
        // Read by the sampling thread and passed to TrackEventCache.flush on each sample.
        return enabled;
    }

    public int getTrackMode() {
        return trackMode;
    }

    public int getFlushInterval() {
        return flushInterval;
    }


    public TrackFragmentLifecycleCallBacks getFragmentCallbacks() {
        return fragmentCallbacks;
    }

    /**
     * note:
     * record the first visit once,while network available
     */
    public void recordFirstVisit() {
        // Nothing happens offline, so the check repeats on a later call. Once the flag is stored,
        // the event is never written again.
        if (NetworkUtils.isNetworkAvailable(getApplication()) && !EventListStore.getBoolean("isFirstVisit", false)) {
            EventListStore.putBoolean("isFirstVisit", true);
            TrackEventCache.write(getApplication(), TrackEventCache.buildFirstVisitEvent());
        }
    }

    /**
     * fetch track config from server while network available
     */
    private void fetchConfig() {
        if (NetworkUtils.isNetworkAvailable(getApplication())) {
            //clear cache if configUrl has changed
            if (EventListStore.getString("trackConfigUrl", null) != null && !TrackConfig2.getConfigUrl().equals(EventListStore.getString("trackConfigUrl", null))) {
                EventListStore.remove(EventListStore.getString("trackConfigUrl", null) + "?Last-Modified");
            }
            //request for config
            HttpClient.request(TrackConfig2.configEnabled, new HttpUploader.ResponseCallback() {
                @Override
                public void onSuccess(String responseMsg) {
                    if (!CommonUtils.isBlank(responseMsg)) {
                        //store config url in local cache
                        EventListStore.putString("trackConfigUrl", TrackConfig2.getConfigUrl());
                        // Removes each key returned by EventListStore.keys() before the fresh
                        // config is written.
                        for (String key : EventListStore.keys()) {
                            EventListStore.remove(key);
                        }
                        TrackDataEntity entity = JsonUtils.fromJson(responseMsg, TrackDataEntity.class);
                        List<String> keys = new ArrayList<>();
                        if (entity != null && entity.trackedEvent != null) {
                            for (TrackDataEntity.ConfigData data : entity.trackedEvent) {
                                keys.add(data.sourceTag);
                                EventListStore.putString(data.sourceTag, JsonUtils.toJson(data.trackedViewTreeList));
                            }
                        }
                        // The sourceTag list is written even when there are no tracked events, as
                        // an empty JSON list.
                        EventListStore.putString("trackSourceTagList", JsonUtils.toJson(keys));
                        if (entity != null && entity.pageNameList != null) {
                            // The page map is pushed to both callbacks and persisted only when the
                            // response has a page list.
                            updatePageConfig(entity.pageNameList);
                            EventListStore.putString("trackPageNameList", JsonUtils.toJson(entity.pageNameList));
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                }
            });
        }
    }

    //thread for cache local track event
    private void startPeriodicSampling() {
        // Starts nothing when sampling is off or the network is down at init time.
        if (!TrackConfig2.samplingActive) return;
        if (!NetworkUtils.isNetworkAvailable(getApplication())) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread sleeps before each sample, so the first sample comes one
                // sampleInterval after init. Turning sampling off ends the loop after the current
                // sleep. An interrupt is printed and the loop goes on.
                while (TrackConfig2.samplingActive) {
                    try {
                        Thread.sleep(TrackConfig2.sampleInterval);
                        HashMap<String, Object> extraMap = null;
                        if (TrackBuilder.getInstance().getDataProvider() != null) {
                            // Extra view params come from the data provider on this background
                            // thread, and stay null when no provider is set.
                            extraMap = TrackBuilder.getInstance().getDataProvider().getViewParams();
                        }
                        TrackEventCache.flush(TrackBuilder.getApplication(), TrackEventCache.buildSampleJson(extraMap), TrackBuilder.getInstance().isEnabled());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * set viewInfo into View Tag
     *
     * @param dataKey   String
     * @param dataValue Object
     */
    public void setViewInfo(View view, String dataKey, Object dataValue) {
        // Does nothing before init or for a null view. It adds or overwrites one key in the view's
        // R.id.tag_view_info map, creating the map on first use. collectViewInfo later merges
        // these maps.
        if (isInitialized() && view != null) {
            HashMap<String, Object> tagMap = (HashMap<String, Object>) view.getTag(R.id.tag_view_info);
            if (tagMap == null) {
                tagMap = new HashMap<>();
                tagMap.put(dataKey, dataValue);
            } else {
                tagMap.put(dataKey, dataValue);
            }
            view.setTag(R.id.tag_view_info, tagMap);
        }
    }

    /**
     * track a event
     *
     * @param view      {@link android.view.View}
     * @param eventName String
     * @param params    {@link HashMap}
     * @param type      String
     * @param upload    boolean
     */
    public void trackEvent(final View view, final String eventName, final HashMap<String, Object> params, final String type, final boolean upload) {
        // Does nothing before init. On the executor it builds an entity from the view and the
        // current activity's name, with a random UUID as its id. It stores that id as the page
        // name, merges the view-tag info into params, changing the caller's map in place, and
        // writes the JSON with the upload flag. Exceptions are logged.
        if (isInitialized()) {
            AsyncExecutor.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TrackViewEntity viewEntity = ViewUtils.buildEntity(view, CommonUtils.getSimpleClassName(pageCallback.getActivity()));
                        viewEntity.eventInfoId = UUID.randomUUID().toString();
                        viewEntity.eventName = eventName;
                        // A null type keeps whatever default eventType the entity builder set.
                        if (null != type) {
                            viewEntity.eventType = type;
                        }
                        TrackBuilder.getInstance().setPageName(viewEntity.eventInfoId);
                        String eventJson = TrackEventCache.buildEventJson(viewEntity, collectViewInfo(view, params), "");
                        TrackEventCache.writeEvent(TrackBuilder.getApplication(), eventJson, upload);
                    } catch (Exception e) {
                        Log.e("TrackBuilder", "Exception:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * track a event
     *
     * @param view      {@link android.view.View}
     * @param eventName String
     * @param type      String
     */
    public void trackClick(final View view, final String eventName, final String type) {
        // No extra params, and upload is passed as false.
        trackEvent(view, eventName, null, type, false);
    }

    /**
     * set track state,switch track state
     *
     * @param enabled boolean
     */
    public TrackBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * set track mode,switch track mode
     *
     * @param trackMode int
     */
    public TrackBuilder setTrackMode(int trackMode) {
        // The mode is stored first, so handler messages see the new value. Each known mode then
        // tidies up. 1000 hides and removes the float view. 1001 and 1002 stop the view-tree loop,
        // hide the float view and close the socket, and 1002 also removes it. 1003 creates a float
        // view if none exists, detaches it for MSG_UPDATE_SCREEN to re-add, and closes the socket.
        // Any other value is only stored.
        this.trackMode = trackMode;
        switch (trackMode) {
            case 1000:
                // The null checks let the mode be set before init. disconnectSocket does nothing
                // without an open connection.
                if (pageCallback != null) {
                    pageCallback.dismissFloatView();
                    pageCallback.removeFloatView();
                }
                break;
            case 1001:
                handler.removeMessages(MSG_UPLOAD_VIEW);
                if (pageCallback != null) {
                    pageCallback.dismissFloatView();
                }
                disconnectSocket();
                break;
            case 1002:
                handler.removeMessages(MSG_UPLOAD_VIEW);
                if (pageCallback != null) {
                    pageCallback.dismissFloatView();
                    pageCallback.removeFloatView();
                }
                disconnectSocket();
                break;
            case 1003:
                if (pageCallback != null) {
                    if (pageCallback.getFloatView() == null) {
                        try {
                            pageCallback.scheduleFloatView();
                        } catch (Exception e) {
                            Log.e("TrackBuilder", "Exception:" + e.getMessage());
                        }
                    }
                    pageCallback.removeFloatView();
                }
                disconnectSocket();
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * set channel
     *
     * @param channel String
     */
    public TrackBuilder setChannel(String channel) {
        // These setters write static TrackConfig2 fields, so the values are shared process-wide
        // and persist after the call.
        TrackConfig2.channel = channel;
        return this;
    }

    /**
     * set sample rate
     *
     * @param sampleRate int
     */
    public TrackBuilder setSampleRate(int sampleRate) {
        TrackConfig2.setSampleRate(sampleRate);
        return this;
    }

    public TrackBuilder setConfigProvider(ConfigProvider configProvider) {
        this.configProvider = configProvider;
        return this;
    }

    /**
     * get cache,reloaded from the provider at most every 20ms
     */
    public TrackConfigCache getConfigCache() {
        // Reloads when more than 20 ms have passed since the last load, passing the previous cache
        // to the provider. For example, with a load at 100 ms, a call at 115 returns the cached
        // object and a call at 125 reloads. With no provider the cache becomes null.
        if (System.currentTimeMillis() - cacheTime > 20) {
            configCache = configProvider != null ? configProvider.load(configCache) : null;
            cacheTime = System.currentTimeMillis();
        }
        return configCache;
    }

    /**
     * set app key value
     *
     * @param appKeyValue String
     */
    public TrackBuilder setAppKeyValue(String appKeyValue) {
        TrackConfig2.appKey = appKeyValue;
        return this;
    }

    /**
     * set configEnabled state
     *
     * @param configEnabled boolean
     */
    public TrackBuilder setConfigEnabled(boolean configEnabled) {
        TrackConfig2.configEnabled = configEnabled;
        return this;
    }

    /**
     * set app secret
     *
     * @param secret String
     */
    public TrackBuilder setSecret(String secret) {
        TrackConfig2.secret = secret;
        return this;
    }

    /**
     * set app host
     *
     * @param host String
     */
    public TrackBuilder setHost(String host) {
        TrackConfig2.host = host;
        return this;
    }

    public TrackBuilder setUserId(final String userId) {
        TrackConfig2.userId = userId;
        return this;
    }

    public boolean isInitialized() {
        // True as soon as init has set the application, even if a later init step threw.
        return application != null;
    }

    public TrackBuilder setFragmentTrack(boolean isFragmentTrack) {
        this.fragmentTrack = isFragmentTrack;
        return this;
    }

    public boolean isFragmentTrack() {
        return fragmentTrack;
    }

    /**
     * Supplies extra params for each sample. It is called on the sampling thread, not the main
     * thread.
     */
    public interface ViewParamsProvider {
        HashMap<String, Object> getViewParams();
    }

    /**
     * switch debug state
     */
    public TrackBuilder setDebug(boolean debug) {
        TrackConfig2.debug = debug;
        return this;
    }

    /**
     * switch sampling state
     */
    public TrackBuilder setSamplingEnabled(boolean samplingEnabled) {
        // Also the loop condition of the sampling thread, so false stops a running thread. true
        // has no effect after init unless sampling is started again.
        TrackConfig2.samplingActive = samplingEnabled;
        return this;
    }

    /**
     * switch compressed state
     */
    public TrackBuilder setCompressed(boolean compressed) {
        TrackConfig2.compressed = compressed;
        return this;
    }

    /**
     * switch uploadEnabled state
     */
    public TrackBuilder setUploadEnabled(boolean enable) {
        TrackConfig2.setUploadEnabled(enable);
        return this;
    }
}
