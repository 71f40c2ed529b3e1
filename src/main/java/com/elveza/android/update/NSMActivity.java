/*
 * Builds a diagnostic test screen. onCreate wires buttons that open other configuration, test and
 * memory screens, and it lists the servers the socket manager currently knows, grouped by server
 * type, in an expandable list with every group expanded. Two popups are available: one dumps app,
 * device, stock code table, trade and account state as HTML, and the other shows the recorded
 * history of the domestic and foreign server logs. The four static ServerGroup objects are filled
 * once, when the class initialises, and are shared by the whole process; each server-configuration
 * button passes one of them to showServerGroupDialog. The title bar's right button restarts
 * measuring on the speed-measurement singleton, and its left button closes the screen.
 */
package com.elveza.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.activity.configactivity.NewConfigureActivity;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.network.speedmeasurement.NetworkSpeedMeasurement;
import com.elveza.android.push.util.PushUtils;
import com.elveza.android.push.xiaomi.XiaomiPushManager;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.PermissionManager;
import com.elveza.android.sdk.net.socket.server.ServerInfo;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature.ServerType;
import com.elveza.android.ui.AEListView;
import com.elveza.android.ui.ServerGroupAdapter;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.EncodeUtil;
import com.elveza.android.util.MemoryUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.LogUtil;
import com.elveza.config.ManualServerListConfig;
import com.elveza.config.ServerListConfig;
import com.elveza.config.base.ConfigurableItem;
import com.elveza.debug.api.TestPageApi;
import com.elveza.stock.api.StockApi;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the child-click listener of the server list, but its onChildClick returns
 * false, so child clicks fall through to the list's default handling.
 */
public class NSMActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Singleton fetched in onCreate; only the title bar's refresh button uses it, to call
     * startMeasuring.
     */
    private NetworkSpeedMeasurement nsmManager;
    /**
     * Shows the server list URL that ServerListConfig reports, set once in onCreate.
     */
    private TextView urlText;

    /**
     * Given its group-name-to-servers map once in onCreate, so the list shows a snapshot taken
     * when the screen opened.
     */
    ServerGroupAdapter groupAdapter;

    private AEListView serverListView;

    /**
     * Opens NewConfigureActivity; the four buttons below each open the settings dialog for one of
     * the static server groups.
     */
    private Button fundenvSwitchButton;
    private Button linuxServerButton;
    private Button windowsServerButton;
    private Button historyServerButton;
    private Button superL2ServerButton;

    private Button serverIpInfoButton;
    private Button memorySystemButton;

    /**
     * Immutable pairing of an enabled flag, a title and an optional server list.
     */
    static class ServerEntry {
        final boolean enabled;
        final String title;
        final List<ServerInfo> servers;

        /**
         * This constructor leaves servers null, so code reading an entry must expect a null list
         * as well as a filled one.
         */
        ServerEntry(boolean enabled, String title) {
            this.enabled = enabled;
            this.title = title;
            this.servers = null;
        }

        ServerEntry(boolean enabled, String title, List<ServerInfo> servers) {
            this.enabled = enabled;
            this.title = title;
            this.servers = servers;
        }
    }

    /**
     * Public, mutable and static, so every instance of this screen, and any other code that
     * reaches them, sees and changes the same four objects.
     */
    public static final ServerGroup domesticServers = new ServerGroup();
    public static final ServerGroup foreignServers = new ServerGroup();
    public static final ServerGroup historyServers = new ServerGroup();
    public static final ServerGroup superL2Servers = new ServerGroup();

    static {
        // Runs once when the class initialises, before any screen instance exists. Each group is
        // paired with one socket server type, one lvs key and one manual server list config:
        // domestic with lvs2, super L2 with lvs9, foreign with lvs1 and history with lvs4. The
        // shortName texts match the first four keys written as literals in the list map in
        // onCreate, so renaming one does not rename the other.
        domesticServers.name = "沪深服务器组";
        domesticServers.shortName = "内盘";
        domesticServers.lvsKey = "lvs2";
        domesticServers.serverType = EmSocketManager.LINUX_SERVER;
        domesticServers.manualServerConfig = ManualServerListConfig.manualLinuxServerList;

        superL2Servers.name = "沪深(超级L2)服务器组";
        superL2Servers.shortName = "内盘超级L2";
        superL2Servers.lvsKey = "lvs9";
        superL2Servers.serverType = EmSocketManager.LINUX_SUPER_L2_SERVER;
        superL2Servers.manualServerConfig = ManualServerListConfig.manualLinuxSuperL2ServerList;

        foreignServers.name = "外盘服务器组";
        foreignServers.shortName = "外盘";
        foreignServers.lvsKey = "lvs1";
        foreignServers.serverType = EmSocketManager.WINDOWS_SERVER;
        foreignServers.manualServerConfig = ManualServerListConfig.manualWindowsServerList;

        historyServers.name = "历史服务器组";
        historyServers.shortName = "历史";
        historyServers.lvsKey = "lvs4";
        historyServers.serverType = EmSocketManager.HISTORY_SERVER;
        historyServers.manualServerConfig = ManualServerListConfig.manualHistoryServerList;
    }

    /**
     * Plain field holder with no constructor. The static block never sets backupServers,
     * primaryServers or fallbackServers, so they stay null until other code assigns them.
     */
    public static class ServerGroup {
        public String name;
        public String shortName;
        public List<ServerInfo> backupServers;
        public List<ServerInfo> primaryServers;
        public List<ServerInfo> fallbackServers;
        public String lvsKey;
        public ServerType serverType;

        /**
         * An instance field set from one literal, so every group carries the same key text rather
         * than a key of its own.
         */
        public final String cacheKey = "CACHE_KEY_LAST_SERVER_GROUP";
        /**
         * Config item holding the manually entered server array for this group's server type.
         */
        public ConfigurableItem<ManualServerListConfig.ManualServerInfo[]> manualServerConfig;

    }

    /**
     * setContentView must run before the findViewById calls below; otherwise those lookups return
     * null and the setOnClickListener calls on them throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsm);

        // Shared instance; the refresh button later reuses this same object.
        nsmManager = NetworkSpeedMeasurement.getInstance();
        urlText = (TextView) findViewById(R.id.url);
        fundenvSwitchButton = (Button) findViewById(R.id.fundenv_switch);
        linuxServerButton = (Button) findViewById(R.id.btn_configure_server_linux);
        windowsServerButton = (Button) findViewById(R.id.btn_configure_server_windows);
        historyServerButton = (Button) findViewById(R.id.btn_configure_server_history);
        superL2ServerButton = (Button) findViewById(R.id.btn_configure_server_linux_superL2);

        serverIpInfoButton = (Button) findViewById(R.id.btn_server_ip_info);

        // Opens the configuration screen in front of this one; this screen stays on the back
        // stack.
        fundenvSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NSMActivity.this, NewConfigureActivity.class);
                startActivity(intent);
            }
        });

        // 显示版本、设备、码表、交易及用户信息
        findViewById(R.id.weiyishebei_switch).setOnClickListener(new View.OnClickListener() {

            // Wraps one value in a font tag so Html.fromHtml renders it in a colour distinct from
            // its key; the content is inserted as given.
            private String wrapFont(String content) {
                return "<font color=\"#6666AA\">" + content + "</font>";
            }

            // Walks the map in its own iteration order and emits one line per entry, shaped as
            // "[key] " plus the wrapped value plus a br tag. A null value becomes an empty string,
            // so ("VersionCode", null) renders as "[VersionCode] " followed by an empty font tag.
            // Section headers are ordinary entries whose value is a dashed line.
            private String buildInfo(Map<String, Object> infoMap) {
                StringBuilder sb = new StringBuilder();

                for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    String valueString = value == null ? "" : value.toString();
                    sb.append("[" + key + "] " + wrapFont(valueString)).append("<br />");
                }

                return sb.toString();
            }

            // Builds the info popup fresh on every click, so each open reads current state.
            @Override
            public void onClick(View v) {
                LinearLayout layout = new LinearLayout(NSMActivity.this);
                TextView tView = new TextView(NSMActivity.this);
                ScrollView scrollView = new ScrollView(NSMActivity.this);
                layout.setBackgroundColor(0xfff7f7f7);
                // The scroll view is added to the layout with full width and with the screen
                // height minus dip2px(150) as its fixed height.
                layout.addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight() - DensityUtil.dip2px(150.0F));
                layout.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(tView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Makes the text view stretch to at least the scroll view's height even when the
                // text is short.
                scrollView.setFillViewport(true);
                tView.setTextColor(Color.BLACK);
                tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                // A LinkedHashMap keeps insertion order, so sections appear in the order they are
                // added. Keys must be unique: a repeated key would replace the earlier value but
                // keep the earlier position.
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("版本信息", "---------------------------------------");
                map.put("appName", ResourceUtil.getString(R.string.app_name));
                map.put("packageName", DeviceInfo.getPackageName());
                map.put("VersionName", DeviceInfo.getVersionName());
                map.put("VersionCode", DeviceInfo.getVersionCode());
                // The build time and Git revision are fixed literals in the source, not values
                // read from the build at runtime.
                map.put("构建时间", "2018-03-02 14:41");
                map.put("构建版本Git", "2837855b80");
                map.put("内测授权", "正式版");
                map.put("构建类型", DeviceInfo.isDebug() ? "debug" : "release");
                map.put("渠道号", DeviceInfo.getChannel());
                // Chooses the push label by asking PushUtils which push channel this device uses;
                // only the vendor branch appends the app id and key.
                map.put("推送类型", PushUtils.isXiaomiPush(NSMActivity.this) ?
                        "小米推送:" + XiaomiPushManager.APP_ID + "|" + XiaomiPushManager.APP_KEY : "东财推送");
                map.put("安装及覆盖升级的信息", PrefsUtil.getString("KEY_APP_UPDATE_INFO", ""));

                map.put("设备信息", "---------------------------------------");
                map.put("IMEI", DeviceUtils.getImei(AppContext.getContext()));
                map.put("Euid", DeviceIdProvider.getEuid(AppContext.getContext()));
                // Calls getEuid a second time and Base64-encodes the String's bytes in the
                // platform default charset.
                map.put("Euid-Base64", EncodeUtil.Base64Coder.encode(DeviceIdProvider.getEuid(AppContext.getContext()).getBytes()));
                map.put("UniqueId", DeviceIdProvider.getUniqueId());

                map.put("Build.MANUFACTURER", Build.MANUFACTURER);
                map.put("Build.BRAND", Build.BRAND);
                map.put("Build.BOARD", Build.BOARD);
                map.put("Build.MODEL", Build.MODEL);
                map.put("Build.PRODUCT", Build.PRODUCT);
                map.put("Build.DEVICE", Build.DEVICE);
                map.put("Build.DISPLAY", Build.DISPLAY);
                map.put("Build.HARDWARE", Build.HARDWARE);
                map.put("Build.VERSION.SDK_INT", Build.VERSION.SDK_INT);

                map.put("可用内存情况", MemoryUtil.getAvailableMemoryInfo(NSMActivity.this));
                map.put("是否是低内存", MemoryUtil.isLowMemory(NSMActivity.this));
                // Display metrics come from this activity's resources, so dpi, pixel size and
                // density describe the current configuration.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                map.put("screen dpi", dm.densityDpi);
                map.put("screen width and height", dm.widthPixels + "," + dm.heightPixels);
                map.put("density", dm.density);

                map.put("码表信息", "---------------------------------------");
                // Each line calls the StockDataBaseHelper singleton again; the last three entries
                // read its public flags directly.
                map.put("码表版本号", StockDataBaseHelper.getInstance().getStockIncrementId());
                map.put("股票总数", StockDataBaseHelper.getInstance().getCurrentStockCount());
                map.put("曾用名版本号", StockDataBaseHelper.getInstance().queryUsedNameIncrementId());
                map.put("曾用名股票总数", StockDataBaseHelper.getInstance().queryUsedNameCount());
                map.put("是否正在升级中", StockDataBaseHelper.getInstance().isUpdating);
                map.put("是否成功获取升级数据", StockDataBaseHelper.getInstance().getDataCompleted);
                map.put("升级是否成功", StockDataBaseHelper.getInstance().updateSuccess);

                map.put("交易信息", "---------------------------------------");
                map.put("交易用户客户号", getCurrentTradeCustomID());
                map.put("是否有交易用户登录", isTradeUserAvailable());

                // The whole user section depends on accountInfo being non-null at click time;
                // otherwise a single entry is added.
                if (AccountManager.accountInfo != null) {
                    map.put("用户信息", "---------------------------------------");
                    map.put("状态", AccountManager.isLogin() ? "已登录" : "未登录");
                    map.put("UserName", AccountManager.accountInfo.getUserName());
                    map.put("NickName", AccountManager.accountInfo.getNickName());

                    map.put("沪深Level2权限", PermissionManager.hasHsPermission());
                    map.put("港股Level2权限", PermissionManager.hasHkPermission());
                    map.put("决策版权限", PermissionManager.hasDecisionPermission());
                    map.put("投资大师权限", PermissionManager.hasInvestMasterPermission());
                    map.put("351权限|DK=3", AccountManager.accountInfo.getPermissionStatus());
                    map.put("美股实时权限", ModuleRouter.get(StockApi.class).hasUsRealtimePermission());

                    map.put("UID", AccountManager.accountInfo.getUID());
                    map.put("CID", AccountManager.accountInfo.getCID());
                    map.put("CToken", AccountManager.accountInfo.getCToken());
                    map.put("UToken", AccountManager.accountInfo.getUToken());
                    map.put("PI", AccountManager.accountInfo.getPI());
                    map.put("SSO", AccountManager.accountInfo.getSSO());
                    map.put("自选股GroupId", AccountManager.accountInfo.getStockGroupId());
                    map.put("mSSOCookie1-C1", AccountManager.accountInfo.getC1());
                    map.put("mSSOCookie2-C2", AccountManager.accountInfo.getC2());

                    map.put("是否绑定手机号", AccountManager.accountInfo.isBindPhone());
                    // The phone number is listed only when bindPhoneState() is true, while the
                    // line above always shows the isBindPhone() flag.
                    if (AccountManager.accountInfo.bindPhoneState())
                        map.put("账户绑定手机号码", AccountManager.accountInfo.getuMobPhone());

                    map.put("是否绑定QQ号", AccountManager.accountInfo.isBindQQ());
                    map.put("是否绑定微信号", AccountManager.accountInfo.getIsBindWX());
                    map.put("是否绑定新浪微博", AccountManager.accountInfo.isBindSinaMicroBlog());
                    map.put("是否绑定淘宝", AccountManager.accountInfo.isHasTaoBao());
                    map.put("是否禁言", AccountManager.accountInfo.isBanned());
                    map.put("是否企业加V用户", AccountManager.accountInfo.isEnterpriseV());
                    map.put("是否个人加V用户", AccountManager.accountInfo.isPersonalV());

                } else {
                    // The empty key renders as "[] " followed by the wrapped value.
                    map.put("", "无");
                }

                // HTML is parsed once into styled text, so the copy button below takes this
                // rendered text rather than the HTML source.
                tView.setText(Html.fromHtml(buildInfo(map)));

                // 显示
                DialogUtils.showPopupWindowView(NSMActivity.this,
                        layout, new DialogUtils.ViewBinder<PopupWindow>() {

                            // Casts the view it receives to a ViewGroup and appends three
                            // full-width buttons to it in order: copy UID, copy and log all,
                            // close.
                            @Override
                            public void bind(View view, final PopupWindow e) {
                                final Button btn1 = new Button(NSMActivity.this);
                                final Button btn2 = new Button(NSMActivity.this);
                                final Button btn3 = new Button(NSMActivity.this);
                                btn1.setText("复制UID");
                                btn2.setText("复制&打印日志");
                                btn3.setText("关闭");
                                ((ViewGroup) view)
                                        .addView(btn1, ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((ViewGroup) view)
                                        .addView(btn2, ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((ViewGroup) view)
                                        .addView(btn3, ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);

                                // Reads AccountManager.accountInfo when the button is clicked, not
                                // when the popup was built.
                                btn1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClipboardManager manager = (ClipboardManager) NSMActivity.this
                                                .getSystemService(Activity.CLIPBOARD_SERVICE);
                                        String toCopy = String.valueOf(AccountManager.accountInfo.getUID());
                                        manager.setText(toCopy);

                                        // Also writes the copied value to the error log under the
                                        // device-info tag, so it can be read from logcat.
                                        LogUtil.e("device-info", toCopy.toString());
                                        Toast.makeText(NSMActivity.this, "已复制!\nUID=" + toCopy, Toast.LENGTH_LONG).show();
                                    }
                                });

                                // Copies the whole rendered info text, which is the same text the
                                // popup shows.
                                btn2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ClipboardManager manager = (ClipboardManager) NSMActivity.this
                                                .getSystemService(Activity.CLIPBOARD_SERVICE);
                                        CharSequence toCopy = tView.getText();
                                        manager.setText(toCopy);

                                        LogUtil.e("device-info", toCopy.toString());
                                        Toast.makeText(NSMActivity.this, "已复制!", Toast.LENGTH_LONG).show();
                                    }
                                });

                                btn3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the PopupWindow handed to bind; it is declared
                                        // final so this inner listener can capture it.
                                        e.dismiss();
                                    }
                                });
                            }
                        });

            }
        });

        urlText.setText(ServerListConfig.getRealServerListURL());
        groupAdapter = new ServerGroupAdapter(this);
        // Takes the socket manager's current server list once; each entry below filters it by one
        // server type.
        List<ServerInfo> lastestServerlist = EmSocketManager.getInstance().getServerList();
        // Insertion order sets the group order in the list: the four trading groups first, then
        // push, passport and news.
        LinkedHashMap<String, List<ServerInfo>> hmServerList = new LinkedHashMap<String, List<ServerInfo>>();
        hmServerList.put("内盘", EmSocketManager.LINUX_SERVER.filterServers(lastestServerlist));
        hmServerList.put("内盘超级L2", EmSocketManager.LINUX_SUPER_L2_SERVER.filterServers(lastestServerlist));
        hmServerList.put("外盘", EmSocketManager.WINDOWS_SERVER.filterServers(lastestServerlist));
        hmServerList.put("历史", EmSocketManager.HISTORY_SERVER.filterServers(lastestServerlist));
        hmServerList.put("推送", EmSocketManager.PUSH_SERVER.filterServers(lastestServerlist));
        hmServerList.put("通行证", EmSocketManager.PASSPORT_SERVER.filterServers(lastestServerlist));
        hmServerList.put("资讯",EmSocketManager.NEWS_SERVER.filterServers(lastestServerlist));
        groupAdapter.setServerGroups(hmServerList);
        serverListView = (AEListView) findViewById(R.id.list);
        serverListView.setAdapter(groupAdapter);
        // Has to run after setAdapter, because the group count comes from the adapter; every group
        // starts expanded.
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            serverListView.expandGroup(i);
        }

        // Left button closes the screen, and the right button labelled with the refresh text
        // restarts speed measurement.
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.TitleBar);
        titleBar.setTitleText("测试页");
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NSMActivity.this.finish();
            }
        });
        titleBar.setRightText("刷新");
        titleBar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only restarts measuring; it does not rebuild the server list or the URL text set
                // above.
                nsmManager.startMeasuring();
            }
        });

        // Each of these four buttons opens the same dialog, differing only in which static
        // ServerGroup it passes.
        linuxServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerGroupDialog(domesticServers);
            }
        });

        windowsServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerGroupDialog(foreignServers);
            }
        });

        historyServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerGroupDialog(historyServers);
            }
        });

        superL2ServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServerGroupDialog(superL2Servers);
            }
        });

        // Shows the server log history in a popup backed by a new TextView on each click.
        serverIpInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showPopupWindowView(NSMActivity.this,
                        new TextView(NSMActivity.this), new DialogUtils.ViewBinder<PopupWindow>() {

                            @Override
                            public void bind(View view, final PopupWindow e) {
                                TextView textView = (TextView) view;
                                // The single-argument setTextSize uses the scaled-pixel unit,
                                // unlike the dip unit given explicitly in the info popup.
                                textView.setTextSize(10);
                                textView.setBackgroundColor(0x99000000);
                                String title = "<font color=\"#FFFF00\">服务器历史信息</font>";

                                // Builds one HTML string: a title, then the domestic log history,
                                // then the foreign log history. A null history reaches the
                                // concatenation as null and shows as the text "null".
                                String localhostLog = title + "<p><font color=\"#FFFF88\">内盘：</font><br>" +
                                        formatLog(EmSocketManager.LINUX_SERVER_LOG.getHistory());
                                String socketLog = localhostLog + "<p><font color=\"#FFFF88\">外盘：</font><br>" +
                                        formatLog(EmSocketManager.WINDOWS_SERVER_LOG.getHistory());
                                textView.setText(Html.fromHtml(socketLog));
                            }

                            // 高亮日志中的时间戳与IP地址
                            private String formatLog(String log) {
                                // Three passes, in order. First, each timestamp shaped [yyyy-MM-dd
                                // HH:mm:ss.SSS] is wrapped in a coloured font tag followed by a
                                // line break. Next, newlines become br tags. Last, any four
                                // dot-separated runs of one to three digits are coloured. The
                                // pattern does not bound the values, so runs above 255 also match.
                                // The colour codes added in the first pass contain no dots, so the
                                // last pass never matches its own markup.
                                return log == null ? log : log.replaceAll(
                                        "(\\[\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}\\])",
                                        "<font color=\"#6688FF\">$1</font><br>")
                                        .replace("\n", "<br>")
                                        .replaceAll(
                                                "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})",
                                                "<font color=\"#FFFF66\">$1</font>");
                            }
                        });
            }
        });

        // Registered last, after the adapter is set and the groups are expanded.
        serverListView.setOnChildClickListener(this);

        // Both helpers find their buttons in the layout set by setContentView, so they must run
        // after it.
        openTestPage();

        openMemoryPage();

    }

    /**
     * Asks ModuleRouter for the TestPageApi implementation and starts whatever intent it returns.
     */
    private void openTestPage() {
        Button btTestPage = (Button) findViewById(R.id.go_test_page);

        btTestPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ModuleRouter.get(TestPageApi.class).getTestPageIntent(getApplicationContext());
                startActivity(intent);
            }
        });

    }

    /**
     * Assigns the memorySystemButton field here instead of in onCreate's lookup block.
     */
    private void openMemoryPage() {
        memorySystemButton = (Button) findViewById(R.id.memory_system_button);
        memorySystemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent is built with the application context but started from this activity,
                // so the new screen opens in this activity's task.
                Intent intent = new Intent(getApplicationContext(),NSM_MemoryAndSystemActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Only delegates to the base class; this screen releases nothing of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning false tells the ExpandableListView that the click was not handled here.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }


    /**
     * Shows a themed dialog with the server group settings layout. Its init and bind callbacks
     * both return false, and onShow only calls the base implementation.
     */
    private void showServerGroupDialog(ServerGroup serverGroup) {
        DialogUtils.showThemedDialogActivity(
                R.layout.dialog_nsm_hs_server_group_setting,
                new DialogUtils.ThemedDialogViewBinder<Dialog>() {
                    @Override
                    protected boolean onInitView(View parent, Dialog dialog) {
                        return false;
                    }

                    @Override
                    protected boolean onBindView(View parent, Dialog dialog) {
                        return false;
                    }

                    @Override
                    protected void onShow(View parent, final Dialog dialog) {
                        super.onShow(parent, dialog);
                    }
                });
    }

}
