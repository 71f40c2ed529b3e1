/*
 * Manages Level-2 market-data permission for the logged-in user over the socket connection. It
 * builds and sends permission requests (P5065, or P5203 for a specific connection), and probes
 * with P5084 and P5085. Parsed answers are cached in memory and in preferences per user and app
 * version code. On failure codes it broadcasts a local intent and may restart the LINUX server
 * connection. A local receiver turns failure broadcasts into a kickoff dialog or a pending flag.
 * Every permission check and request depends on the reflectively loaded account provider and on
 * the cached response.
 */
package com.elveza.android.sdk.net.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.lib.net.socket.parser.ParserUtil;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.job.check.ServerCheckListener;
import com.elveza.android.sdk.net.socket.connection.SocketConnectionHelper;
import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.protocol.p5065.P5065Protocol;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.PermissionForRequest;
import com.elveza.android.sdk.net.socket.protocol.p5065.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5084.P5084Protocol;
import com.elveza.android.sdk.net.socket.protocol.p5085.P5085Protocol;
import com.elveza.android.sdk.net.socket.protocol.p5203.P5203Protocol;
import com.elveza.android.sdk.net.socket.server.PushPacket;
import com.elveza.android.sdk.net.socket.server.ServerConnection;
import com.elveza.android.sdk.net.socket.server.ServerInfo;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.PrefsUtil;
import com.elveza.config.LocalPermissionTestModeConfig;
import com.elveza.config.TestConfig;

public class PermissionManager2 {

    /**
     * Shared protocol instance used only to decode pushed P5065 packets in onPush5065; sent
     * requests each create their own protocol object.
     */
    public static final P5065Protocol p5065Protocol = new P5065Protocol();

    /**
     * Protocol natures built once at class load through the factory; nothing in this class reads
     * them.
     */
    public static final Nature nature5065 = ProtocolFactory.create(new P5065Protocol());
    public static final Nature natureP5203 = ProtocolFactory.create(new P5203Protocol());

    /**
     * Listens for the local permission-failed broadcast that handlePermissionResponse sends, and
     * hands each intent to onPermissionFailed; the static block registers it once.
     */
    private static BroadcastReceiver permissionFailedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onPermissionFailed(intent);
        }
    };

    /**
     * Account data source for the current user: login state, user id (part of both preference
     * keys), user key (starts the request signature) and token (sent with P5084/P5085).
     */
    public static interface AccountProvider {
        boolean isLogin();

        String getUserId();

        String getUserKey();

        String getUserToken();
    }

    static {
        // Static fields initialise in textual order, so this block runs before serverIsFee,
        // permissionFailedPending and cachedResponse get their initialisers. accountProvider is
        // declared later without an initialiser, so the value set here survives; adding "= null"
        // to that declaration would erase it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LEVEL_2_PERMISSION_FAILED");
        LocalBroadcastUtil.registerReceiver(AppContext.getContext(), permissionFailedReceiver, intentFilter);
        try {
            // The provider class is loaded by name and instantiated with its no-argument
            // constructor. Any failure is only logged and leaves the provider unset.
            accountProvider = (AccountProvider) Class.forName("com.elveza.account.a").newInstance();
        } catch (Exception e) {
            Logger.e("EmPermissionManager", "AccountManagerHelper error:" + e.getMessage(), e);
        }
    }


    /**
     * Acts only on the failure action, and only on result code 2. Any other code, or a missing
     * extra, which reads as the default -1, is ignored.
     */
    private static void onPermissionFailed(Intent intent) {
        if (intent != null && "ACTION_LEVEL_2_PERMISSION_FAILED".equals(intent.getAction())) {
            byte opCode = intent.getByteExtra("ACTION_KEY_LEVEL_2_PERMISSION_EXTRA", (byte) -1);
            switch (opCode) {
                case 2 : {
                    final Context context = AppContext.getContext();
                    // When the app is in the background nothing is shown and no pending flag is
                    // set. If the connected server is the fee server, the dialog is deferred and
                    // the flag is recorded for callers to poll through isPermissionFailedPending.
                    if (DeviceInfo.isAppForeground(context)) {
                        if (serverIsFee) {
                            permissionFailedPending = true;
                        } else {
                            showKickoffDialog();
                        }
                    }
                    break;
                }
                default :
                    break;
            }
        }
    }

    /**
     * Set from outside through setServerIsFee; decides whether a kickoff is deferred or shown at
     * once.
     */
    private static boolean serverIsFee = false;
    /**
     * Set only by onPermissionFailed and cleared only by showKickoffDialog, so it stays true until
     * some caller finally shows the dialog.
     */
    private static boolean permissionFailedPending = false;

    /**
     * Clears the pending flag before showing, so a deferred kickoff is shown at most once per
     * failure broadcast. The dialog's button opens the home screen and then dismisses itself.
     */
    public static void showKickoffDialog() {
        permissionFailedPending = false;
        // Text of the kickoff dialog: the account was signed in on another device, and the view is
        // switched to Level-1 quotes.
        String message = "您的账号已在其他设备登录，根据交易所规定L2行情同时只能在一台设备上查看，即将为您切换为Level-1行情，您可以在【我】-【切换Level-2行情】进行切换";
        DialogUtils.showTemplateDialog("", message, "", null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startHomeActivity();
                dialog.dismiss();
            }
        }, null);
    }

    private static void startHomeActivity() {
        Context context = AppContext.getContext();
        Intent intent = new Intent();
        // The activity is addressed by class name string, so renaming that activity breaks this
        // call without a compile error.
        intent.setClassName(context, "com.elveza.android.berlin.activity.HomeActivity");
        intent.putExtra("CONTEXT_KEY_INVOKE_URL", "");
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity. CLEAR_TOP together with SINGLE_TOP brings an existing home
        // instance to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void setServerIsFee(boolean isFee) {
        serverIsFee = isFee;
    }

    public static boolean isPermissionFailedPending() {
        return permissionFailedPending;
    }

    /**
     * True for any logged-in user while local test mode is on. Otherwise the cached response must
     * have resultCode 0 and an HS level from 1 to 4; with no cache the result is false.
     */
    public static boolean hasHsPermission() {
        boolean result = false;
        if (isLoggedIn()) {
            Boolean b = LocalPermissionTestModeConfig.isLocalTestModeOn.get();
            if (b.booleanValue()) {
                result = true;
            } else {
                Response5065 object = getCachedResponse();
                result = object != null && object.resultCode == 0 && object.userHSPermission >= 1
                        && object.userHSPermission <= 4;
            }
        }
        return result;
    }

    /**
     * Same rules as hasHsPermission, but the cached HS level must be exactly 3.
     */
    public static boolean hasHsPermission3() {
        boolean result = false;
        if (isLoggedIn()) {
            Boolean b = LocalPermissionTestModeConfig.isLocalTestModeOn.get();
            if (b.booleanValue()) {
                result = true;
            } else {
                Response5065 object = getCachedResponse();
                result = object != null && object.resultCode == 0 && object.userHSPermission == 3;
            }
        }
        return result;
    }

    /**
     * Same rules as hasHsPermission, but the cached HS level must be exactly 4.
     */
    public static boolean hasHsPermission4() {
        boolean result = false;
        if (isLoggedIn()) {
            Boolean b = LocalPermissionTestModeConfig.isLocalTestModeOn.get();
            if (b.booleanValue()) {
                result = true;
            } else {
                Response5065 object = getCachedResponse();
                result = object != null && object.resultCode == 0 && object.userHSPermission == 4;
            }
        }
        return result;
    }

    /**
     * Unlike the HS checks, this looks only at the HK flag being 1 and ignores resultCode. A
     * cached failure response with HK 1 still counts as permission.
     */
    public static boolean hasHkPermission() {
        boolean result = false;
        if (isLoggedIn()) {
            Boolean b = LocalPermissionTestModeConfig.isLocalTestModeOn.get();
            if (b.booleanValue()) {
                result = true;
            } else {
                Response5065 object = getCachedResponse();
                result = object != null && object.userHKPermission == 1;
            }
        }
        return result;
    }

    /**
     * Key example: user "u1" on version code 120 gives "CACHE_KEY_LEVEL_2_PERMISSION|u1|120".
     * Because the version code is part of the key, a response cached before an app update is not
     * found afterwards.
     */
    private static String cacheKeyPermission() {
        return "CACHE_KEY_LEVEL_2_PERMISSION|" + accountProvider.getUserId() + "|"
                + DeviceInfo.getVersionCode();
    }

    private static boolean isLoggedIn() {
        return accountProvider.isLogin();
    }

    /**
     * Keyed by user id only, so a pending activation carries across app updates but not across
     * accounts.
     */
    private static String activateTimestampKey() {
        return "CACHE_KEY_LEVEL_2_ACTIVATE_PERMISSION_TIMESTAMP|"
                + accountProvider.getUserId();
    }

    /**
     * Produces userKey$$deviceId. With the test flag on, it appends $$ followed by 0 (fee server
     * selected) or 1 (otherwise) and the device identifier, for example key$$dev$$1ident.
     */
    private static String buildRequestSignature() {
        String userKey = accountProvider.getUserKey();
        AppContext.getContext().getPackageName();
        String tail = "";
        if (TestConfig.addMCC_MNC_To5065.get().booleanValue()) {
            int type = EmSocketManager.isFeeServerSelected() ? 0 : 1;
            tail = "$$" + type + DeviceIds.getDeviceIdentifier(AppContext.getContext());
        }
        // $$deviceId
        return userKey + "$$" + DeviceIdProvider.getDeviceId(AppContext.getContext()) + tail;
    }

    private static Response5065 cachedResponse = null;

    /**
     * Returns the in-memory copy first. Otherwise it reads the JSON stored under the current
     * user's key and memoises it. An empty value or a parse error yields null, and null makes
     * needUseFeeServer2 and buildPermissionRequest treat the user as having no cache.
     */
    private synchronized static Response5065 getCachedResponse() {
        Response5065 response = null;
        if (cachedResponse != null) {
            response = cachedResponse;
        } else {
            String strResponse = PrefsUtil.get(cacheKeyPermission(), null);
            if (TextUtils.isEmpty(strResponse))
                response = null;
            else {
                try {
                    response = JsonUtil.fromJson(strResponse, Response5065.class);
                    cachedResponse = response;
                } catch (Exception e) {
                    Logger.e("EmPermissionManager", e.getMessage(), e);
                    response = null;
                }
            }
        }
        return response;
    }

    /**
     * Stamps the save time onto the response before serialising it, so the stored JSON carries it.
     * On a serialisation or storage error the memory copy is left unchanged.
     */
    private synchronized static void saveResponse(Response5065 response) {
        if (response != null) {
            try {
                response.timestamp = System.currentTimeMillis();
                String strResponse = JsonUtil.toJson(response);
                PrefsUtil.put(cacheKeyPermission(), strResponse);
                cachedResponse = response;
            } catch (Exception e) {
                Logger.e("EmPermissionManager", e.getMessage(), e);
            }
        }
    }

    /**
     * Drops both the stored JSON and the memory copy, so the next getCachedResponse returns null
     * until a new response is saved.
     */
    private synchronized static void clearCache() {
        try {
            Logger.i("EmPermissionManager", "clearPermissionCacheObject()");
            PrefsUtil.remove(cacheKeyPermission());
            cachedResponse = null;
        } catch (Exception e) {
            Logger.e("EmPermissionManager", e.getMessage(), e);
        }
    }


    /**
     * Example: package offset 100000000 and version code 123 give 2000000000 + 100000000 + 123 =
     * 2100000123. This value goes out as the TIMESTAMP field of P5065, P5084, P5085 and P5203
     * requests.
     */
    public static long computeClientId() {
        return 2000000000L + getPackageOffset() + DeviceInfo.getVersionCode();
    }

    /**
     * Maps the running package name to an offset. An unknown package gets the same offset as the
     * first entry.
     */
    private static int getPackageOffset() {
        String packageName = AppContext.getContext().getPackageName();
        if (packageName.equals("com.elveza.android.berlin")) {
            return 100000000;
        } else if (packageName.equals("com.elveza.gpad.mocha")) {
            return 600000000;
        } else if (packageName.equals("com.elveza.android.gubaproj")) {
            return 300000000;
        } else if (packageName.equals("com.elveza.android.tokyo")) {
            return 200000000;
        }
        return 100000000;
    }

    /**
     * true stores an expiry 5000 ms ahead; false stores 0, which isActivatePending always reads as
     * expired.
     */
    private static void setActivateFlag(boolean flag) {
        try {
            String activateKey = activateTimestampKey();
            if (flag) {
                PrefsUtil.put(activateKey, System.currentTimeMillis() + 5000L);
            } else {
                PrefsUtil.put(activateKey, 0L);
            }
        } catch (Exception e) {
            Logger.e("EmPermissionManager", e.getMessage(), e);
        }
    }

    /**
     * Pending only while the stored expiry lies 1 to 5000 ms in the future. Example: the flag is
     * set at t=10000 and stores 15000. At t=12000 the delta is 3000, so it is pending; at t=15000
     * the delta is 0, so it is not. A clock moved back so far that the delta exceeds 5000 also
     * reads as not pending.
     */
    private static boolean isActivatePending() {
        String activateKey = activateTimestampKey();
        long delta = PrefsUtil.get(activateKey, 0L) - System.currentTimeMillis();
        return delta > 0 && delta <= 5000L;
    }


    /**
     * Clearing the cache before the restart makes the next request be built as noCache, which
     * always sends.
     */
    public static void reLogin2() {
        Logger.i("EmPermissionManager", "reLogin()");
        clearCache();
        restartConnection2();
    }

    /**
     * The runnable runs twice: about 3 s after the call and again about 3 s later, because its own
     * retried field stops a third post. Each run re-arms the 5 s activation window, so requests
     * built during that time carry request type 2.
     */
    public static void activatePermission2() {
        Logger.i("EmPermissionManager", "activatePermission() delayed 3000ms");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            boolean retried = false;

            public void run() {
                Logger.i("EmPermissionManager", "activatePermission now:" + (!retried ? "first!" : "retry!"));
                setActivateFlag(true);
                restartConnection2();
                SocketConnectionHelper.reconnect();
                if (!retried) {
                    retried = true;
                    handler.postDelayed(this, 3000);
                }
            }
        }, 3000);
    }

    /**
     * Restarts only the LINUX server type through the socket manager singleton.
     */
    public static void restartConnection2() {
        Logger.i("EmPermissionManager", "restartConnection()");
        EmSocketManager.getInstance().restart(new Nature.ServerType[]{Nature.ServerType.LINUX});
    }

    /**
     * Decides whether the fee server should be used. Not logged in gives false. No cache gives
     * true, so a first permission check can run. A cached success with HS level 1 to 4 gives true,
     * and so does an activation within its 5 s window. Every other case gives false.
     */
    public static boolean needUseFeeServer2() {
        if (!isLoggedIn()) {
            Logger.i("EmPermissionManager", "needUseFeeServer(): not login");
            return false;
        }

        Response5065 response = getCachedResponse();
        Logger.i("EmPermissionManager", "needUseFeeServer(): PermissionCacheObject()" + response);

        if (response == null) {
            return true;
        }

        if (response.resultCode == 0 && response.userHSPermission >= 1 && response.userHSPermission <= 4) {
            return true;
        }

        if (isActivatePending()) {
            Logger.i("EmPermissionManager", "getNeedActivatePermission(): true");
            return true;
        }
        return false;
    }

    public static void sendPermissionRequest(ServerConnection connection) {
        sendPermissionIfNeeded(connection, false);
    }

    /**
     * Sends P5065 when buildPermissionRequest returns a request. Otherwise it sends P5084, which
     * can call back here with force=true. Because force always produces a request, that second
     * pass sends P5065 and does not loop back into P5084 unless the test flag is on.
     */
    private static void sendPermissionIfNeeded(final ServerConnection connection, boolean force) {
        // The fee flag comes from the connection being served, not from the global selection, so
        // each connection is judged by its own server.
        boolean useFeeServer = connection.getServerInfo().isFee();
        Response5065 response = getCachedResponse();
        final PermissionRequest request = buildPermissionRequest("", useFeeServer, response, force);
        if (request != null) {
            sendP5065(request, useFeeServer);
            Logger.i("EmPermissionManager", "[send]sendPermissionRequestIfNeeded: request=" + request
                    + " --> cache=" + response);
            if (TestConfig.forceSend5084ForFreeServer.get().booleanValue() && !useFeeServer) {
                Logger.i("EmPermissionManager",
                        "[force send P5084]sendPermissionRequestIfNeeded --> TestConfig is on!");
                sendP5084(connection);
            }
        } else {
            Logger.i("EmPermissionManager", "[not send]sendPermissionRequestIfNeeded --> cache=" + response);
            sendP5084(connection);
        }
    }

    /**
     * Sends the connection's token plus a device string and handles the reply only on success.
     * When the returned flag differs from the stored one, it forces a P5065 resend on the same
     * connection.
     */
    private static void sendP5084(final ServerConnection connection) {

        Logger.i("EmPermissionManager", "now send P5084");
        DataBundle requestData = new DataBundle();

        SocketField[] fields = new SocketField[]{P5084Protocol.SOCKET_FIELDS_CLIENT_IP, P5084Protocol.SERVER_IP,
                P5084Protocol.LAND_IP_FLAG};

        long clientId = computeClientId();

        final String token = accountProvider.getUserToken();


        boolean method = EmSocketManager.isFeeServerSelected();

        // 0 when the fee server is selected, else 1; this digit comes before the device
        // identifier, for example "1" + ident.
        int type = !method ? 1 : 0;
        final String mcc_mnc = type + DeviceIds.getDeviceIdentifier(AppContext.getContext());

        requestData.put(P5084Protocol.SOCKET_FIELDS, fields);
        // Example: token "t" with the free server selected gives "t$$1" + identifier. A null token
        // becomes an empty string, giving "$$1" + identifier.
        requestData.put(P5084Protocol.USER_TOKEN, (token == null ? "" : token) + "$$" + mcc_mnc);
        requestData.put(P5084Protocol.TIMESTAMP, clientId);

        SocketJobBuilder.create(new P5084Protocol(), "").withParams(requestData)
                .onSuccess(new JobCallback() {
                    public void run(Job job) {
                        DataBundle responseData = job.getBundle();
                        byte[] clientIP = responseData.get(P5084Protocol.SOCKET_FIELDS_CLIENT_IP);
                        byte[] serverIP = responseData.get(P5084Protocol.SERVER_IP);
                        int flag = responseData.get(P5084Protocol.LAND_IP_FLAG);
                        String message = "[P5084] clientIP=" + EmSocketManager.formatIp(clientIP)
                                + ", serverIP=" + EmSocketManager.formatIp(serverIP) + "" + flag;
                        EmSocketManager.debugLog.append(message);
                        Logger.i("EmPermissionManager", "[P5084] returned!" + message);
                        // The stored value defaults to -1, so the first reply with any other flag
                        // counts as a change and triggers a forced P5065.
                        int lastIsLandIP = PrefsUtil.get("P5084_KEY_IS_LAND_IP", -1);
                        // The new flag is stored before the comparison result is used, so a later
                        // P5084 reply with the same flag sends nothing.
                        PrefsUtil.put("P5084_KEY_IS_LAND_IP", flag);
                        String message2 = "[P5084] lastIsLandIP=" + lastIsLandIP + "" + flag
                                + (lastIsLandIP != flag ? "[need send 5065]" : "[need not send 5065]");
                        Logger.i("EmPermissionManager", message2);
                        EmSocketManager.debugLog.append(message2);
                        if (lastIsLandIP != flag) {
                            sendPermissionIfNeeded(connection, true);
                        }
                    }
                }).build().execute();
    }

    /**
     * Builds the same payload as P5084 but only logs the reply; it never updates the stored flag
     * or sends P5065.
     */
    public static void sendP5085ToFeeServer(final ServerInfo serverInfoFee) {
        Logger.i("EmPermissionManager", "now send P5085 to fee server");
        DataBundle requestData = new DataBundle();

        SocketField[] fields = new SocketField[]{P5085Protocol.SOCKET_FIELDS_CLIENT_IP, P5085Protocol.SERVER_IP,
                P5085Protocol.LAND_IP_FLAG};

        long clientId = computeClientId();

        final String token = accountProvider.getUserToken();


        boolean method = EmSocketManager.isFeeServerSelected();

        int type = !method ? 1 : 0;
        final String mcc_mnc = type + DeviceIds.getDeviceIdentifier(AppContext.getContext());

        requestData.put(P5085Protocol.SOCKET_FIELDS, fields);
        requestData.put(P5085Protocol.USER_TOKEN, (token == null ? "" : token) + "$$" + mcc_mnc);
        requestData.put(P5085Protocol.TIMESTAMP, clientId);

        SocketJobBuilder.create(new P5085Protocol(), "").withParams(requestData)
                .onSuccess(new JobCallback() {
                    public void run(Job job) {
                        DataBundle responseData = job.getBundle();
                        byte[] clientIP = responseData.get(P5085Protocol.SOCKET_FIELDS_CLIENT_IP);
                        byte[] serverIP = responseData.get(P5085Protocol.SERVER_IP);
                        int flag = responseData.get(P5085Protocol.LAND_IP_FLAG);
                        String message = "[P5085] lastIsLandIP="
                                + PrefsUtil.get("P5084_KEY_IS_LAND_IP", -1)
                                + ", clientIP=" + EmSocketManager.formatIp(clientIP)
                                + ", serverIP=" + EmSocketManager.formatIp(serverIP)
                                + "" + flag;
                        EmSocketManager.debugLog.append(message);
                        Logger.i("EmPermissionManager", "[P5085] returned!" + message);
                    }
                }).check(new ServerCheckListener() {
                    @Override
                    public void check(ServerConnection connection) {
                        // Throwing from the check aborts the job whenever the connection it would
                        // use is not the fee server; a null connection passes.
                        if (connection != null && !connection.getServerInfo().isFee()) {
                            throw new RuntimeException("[P5085] aborted! server is not fee!");
                        }
                    }
                }).build().execute();
    }

    /**
     * Returns null only when a cache exists, HS is not 1 to 4, HK is not 1, no activation is
     * pending, the server is not fee and force is false. Every other case builds a request. HS
     * validity here ignores resultCode, unlike hasHsPermission.
     */
    private static PermissionRequest buildPermissionRequest(String tag, boolean useFeeServer,
                                                            Response5065 response, boolean forceSend) {
        boolean noCache = (response == null);
        boolean hasHSPermission = (response != null && response.userHSPermission >= 1
                && response.userHSPermission <= 4);
        boolean hasHKPermission = (response != null && response.userHKPermission == 1);
        boolean justHK = !hasHSPermission && hasHKPermission;
        boolean needActivatePermission = isActivatePending();
        boolean needSendRequest = noCache || hasHSPermission || justHK || needActivatePermission
                || useFeeServer || forceSend;
        Logger.i("EmPermissionManager", "[" + tag + "]makePermissionRequestIfNeeded: [forceSend="
                + forceSend + "][needSendRequest=" + needSendRequest + "][isFeeServerChosen=" + useFeeServer
                + "] noCache=" + noCache + "" + hasHSPermission + "" + justHK + ",needActivatePermission="
                + needActivatePermission);
        PermissionRequest request = null;

        if (needSendRequest) {
            request = new PermissionRequest();

            // Type 2 while an activation is pending, otherwise 1.
            request.requestType = (byte) (needActivatePermission ? 2 : 1);

            request.clientId = computeClientId();

            // 把缓存的extra发给服务器
            request.permissionExtra = (response != null ? response.permissionExtra : 0L);


            request.signature = buildRequestSignature();

            // Level mapping from the cached values. HS only: 1 and 2 are passed through, 3 becomes
            // 5 and 4 becomes 7. HK only becomes 3. Both: 1 or 2 becomes 4, 3 becomes 6 and 4
            // becomes 8. With neither, the field keeps whatever PermissionRequest set at
            // construction.
            if (hasHSPermission && !hasHKPermission) {
                if (response.userHSPermission == 1
                        || response.userHSPermission == 2) {
                    request.permissionLevel = (byte) response.userHSPermission;
                } else if (response.userHSPermission == 3) {
                    request.permissionLevel = 5;
                } else if (response.userHSPermission == 4) {
                    request.permissionLevel = 7;
                }
            } else if (!hasHSPermission && hasHKPermission) {
                request.permissionLevel = 3;
            } else if (hasHSPermission && hasHKPermission) {
                if (response.userHSPermission == 1
                        || response.userHSPermission == 2) {
                    request.permissionLevel = 4;
                } else if (response.userHSPermission == 3) {
                    request.permissionLevel = 6;
                } else if (response.userHSPermission == 4) {
                    request.permissionLevel = 8;
                }
            }
        }
        return request;
    }

    /**
     * Packs the request into the P5065 fields. A successful reply is parsed and passed to
     * handlePermissionResponse, with the fee flag captured at send time.
     */
    private static void sendP5065(final PermissionRequest request, final boolean isFeeServerChosen) {
        DataBundle requestData = new DataBundle();
        requestData.put(P5065Protocol.REQUEST_TYPE,
                ParserUtil.fromValue(RequestType.class, (short) request.requestType));
        requestData.put(P5065Protocol.TIMESTAMP, request.clientId);
        requestData.put(P5065Protocol.REQUEST_FLAG, request.requestFlag);
        requestData.put(P5065Protocol.PERMISSION_LEVEL,
                ParserUtil.fromValue(PermissionForRequest.class, request.permissionLevel));
        requestData.put(P5065Protocol.PERMISSION_EXTRA, request.permissionExtra);
        requestData.put(P5065Protocol.SIGNATURE, request.signature);

        SocketJobBuilder
                .create(new P5065Protocol(), "PermissionRequest-P5065")
                .withParams(requestData)
                .onSuccess(new JobCallback() {
                    public void run(Job job) {
                        DataBundle result = job.getBundle();
                        Logger.i("EmPermissionManager", "[P5065][first]receive OK! " +
                                (result == null ? null :
                                        (ProtocolResponse) result.get(ResponseFieldKeys.PROTOCOL_RESPONSE))
                                + " ,isFeeServerChosen=" + isFeeServerChosen);
                        Response5065 response = parseResponse(result);
                        handlePermissionResponse(response, isFeeServerChosen);
                    }
                })
                .onFailure(new JobCallback() {
                    public void run(Job job) {
                        DataBundle result = job.getBundle();
                        Logger.i("EmPermissionManager", "[P5065]failed! " + result);
                        // A failure with no bundle is only logged. A restart happens only when the
                        // bundle carries a protocol response.
                        if (result == null) {
                            return;
                        }
                        ProtocolResponse response = (ProtocolResponse) result.get(ResponseFieldKeys.PROTOCOL_RESPONSE);
                        if (response != null) {
                            Logger.i("EmPermissionManager", "[P5065]receive failed! restartConnection():"
                                    + response);
                            restartConnection2();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Authenticates one specific connection with the P5065 fields over P5203. It passes
     * useFeeServer and force as true, so buildPermissionRequest always returns a request here. The
     * reply only marks this connection valid or invalid; it never touches the cache or the
     * broadcasts.
     */
    public static void sendP5203(final ServerConnection connection) {
        final PermissionRequest request = buildPermissionRequest("", true, getCachedResponse(), true);
        if (request == null) {
            connection.invalidate();
            Logger.i("EmPermissionManager", "[P5203][super level2]cache-request=null, not send! " +
                    "Invalidate this token: " + connection);
            return;
        }
        DataBundle requestData = new DataBundle();
        requestData.put(P5065Protocol.REQUEST_TYPE,
                ParserUtil.fromValue(RequestType.class, (short) request.requestType));
        requestData.put(P5065Protocol.TIMESTAMP, request.clientId);
        requestData.put(P5065Protocol.REQUEST_FLAG, request.requestFlag);
        requestData.put(P5065Protocol.PERMISSION_LEVEL,
                ParserUtil.fromValue(PermissionForRequest.class, request.permissionLevel));
        requestData.put(P5065Protocol.PERMISSION_EXTRA, request.permissionExtra);
        requestData.put(P5065Protocol.SIGNATURE, request.signature);

        SocketJobBuilder
                .create(new P5203Protocol(), "PermissionRequest-P5203")
                .withParams(requestData)
                .onSuccess(new JobCallback() {
                    public void run(Job job) {
                        try {
                            DataBundle result = job.getBundle();
                            Response5065 response = parseResponse(result);
                            if (response != null) {
                                // Only resultCode 0 validates the connection. A non-zero code, an
                                // unparseable reply, an exception while reading it and a job
                                // failure all invalidate it.
                                if (response.resultCode == 0) {
                                    connection.markValid();
                                    Logger.i("EmPermissionManager", "[P5203][super level2]receive OK! " + connection
                                            + (result == null ? null :
                                            (ProtocolResponse) result.get(ResponseFieldKeys.PROTOCOL_RESPONSE))
                                            + " -> " + response);
                                } else {
                                    connection.invalidate();
                                    Logger.i("EmPermissionManager",
                                            "[P5203][super level2]receive OK! but login failed, invalidate this token: "
                                                    + connection + (result == null ? null :
                                                    (ProtocolResponse) result.get(ResponseFieldKeys.PROTOCOL_RESPONSE))
                                                    + " -> " + response);

                                }
                            } else {
                                connection.invalidate();
                                Logger.w("EmPermissionManager",
                                        "[P5203][super level2]receive OK! but response=null!  Invalidate this token: "
                                                + connection + " -> " + (result == null ? null :
                                                (ProtocolResponse) result
                                                        .get(ResponseFieldKeys.PROTOCOL_RESPONSE)));
                            }
                        } catch (Exception e) {
                            connection.invalidate();
                            Logger.e("EmPermissionManager",
                                    "[P5203][super level2]receive OK! but error in result!  Invalidate this token: "
                                            + connection, e);
                        }
                    }
                })
                .onFailure(new JobCallback() {
                    public void run(Job job) {
                        DataBundle result = job.getBundle();
                        connection.invalidate();
                        Logger.i("EmPermissionManager",
                                "[P5203][super level2]failed! invalidate this token: " + connection + " -> "
                                        + result);
                    }
                })
                .build()
                .execute();
    }


    /**
     * Returns null when the bundle or its RESULT_CODE is absent, and callers treat that null as an
     * invalid reply. The other fields are read only when RESULT_CODE is present, and they are
     * assumed to be there too.
     */
    private static Response5065 parseResponse(DataBundle result) {
        Response5065 response = null;

        if (result != null && result.get(P5065Protocol.RESULT_CODE) != null) {
            response = new Response5065();
            response.resultCode = result.get(P5065Protocol.RESULT_CODE).toValue();
            response.userHSPermission = result.get(P5065Protocol.HS_PERMISSION).toValue();
            response.permissionExtra = result.get(P5065Protocol.PERMISSION_EXTRA);
            response.userHKPermission = result.get(P5065Protocol.HK_PERMISSION).toValue();
            response.reserved = result.get(P5065Protocol.RESERVED);
        }
        return response;
    }

    /**
     * A null packet is ignored. An empty body restarts the connection, and a non-empty body is
     * decoded with the shared protocol instance and handled like a requested reply.
     */
    public static void onPush5065(final PushPacket pendingPack, final boolean isFeeServerChosen) {
        if (pendingPack != null) {
            Logger.d("EmPermissionManager", "[P5065][push]receive OK! isFeeServerChosen="
                    + isFeeServerChosen
                    + ", pendingPack="
                    + pendingPack);
            Response5065 response = null;

            if (pendingPack.body != null && pendingPack.body.length > 0) {
                DataBundle result = p5065Protocol.decode(pendingPack.header, pendingPack.body);
                response = parseResponse(result);
                handlePermissionResponse(response, isFeeServerChosen);
            } else {
                Logger.d("EmPermissionManager",
                        "[P5065][push]empty package! restartConnection()");
                restartConnection2();
            }
        }
    }

    /**
     * A kickoff (code 2) while the app is in the background clears the cache instead of saving it.
     * The next check then sees no cache, needUseFeeServer2 returns true and a request is always
     * sent. Every other non-null response is saved, even a failure.
     */
    private static void handlePermissionResponse(final Response5065 response, boolean isFeeServerChosen) {
        Logger.i("EmPermissionManager", "receivePermissionResponse completed![from fee server="
                + isFeeServerChosen + "]" + response);
        if (response != null) {
            boolean isAppInForeground = DeviceInfo.isAppForeground(AppContext.getContext());
            if (response.resultCode == 2 && !isAppInForeground) {
                Logger.i("EmPermissionManager", "completed: clear cache! [kickoff in background]");
                clearCache();
            } else {
                Logger.i("EmPermissionManager",
                        "completed: save Permisson to cache! isAppInForeground=" + isAppInForeground);

                saveResponse(response);
            }
            // Any completed response ends a pending activation, so later requests go back to type
            // 1.
            if (isActivatePending()) {
                Logger.i("EmPermissionManager", "completed: clear needActivatePermission!]");
                setActivateFlag(false);
            }
            // Codes 1 to 6 and -1 broadcast the failure for onPermissionFailed. Only code 2 leads
            // to a dialog or the pending flag there. A connection restart follows only when the
            // reply came from the fee server.
            switch (response.resultCode) {

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case -1:
                    Logger.i("EmPermissionManager", "completed: server will changed!");
                    {
                        //广播给界面，显示 切换为 Level-1行情提示
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LEVEL_2_PERMISSION_FAILED");
                        intent.putExtra("ACTION_KEY_LEVEL_2_PERMISSION_EXTRA", response.resultCode);
                        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
                    }
                    if (isFeeServerChosen) {
                        Logger.i("EmPermissionManager",
                                "completed: Server is Fee, server will be changed! call restartConnection().");
                        restartConnection2();
                    } else {
                        Logger.i("EmPermissionManager",
                                "completed: Server is Free, server will not be changed. ");
                        //no op
                    }
                    break;
                // On success, only the current LINUX connection is marked valid, and only if its
                // server info says fee. Codes outside the listed set do nothing beyond the save
                // above.
                case 0: // success
                    ServerConnection feeConnection = EmSocketManager.getInstance().getConnection(Nature.ServerType.LINUX);
                    if (feeConnection != null && feeConnection.getServerInfo() != null
                            && feeConnection.getServerInfo().isFee()) {
                        feeConnection.markValid();
                    }
                    break;
                default:
                    //no op
                    break;
            }
        } else {
            // A null response restarts the connection, whether it came from a parse failure or an
            // absent result code.
            Logger.d("EmPermissionManager",
                    "completed: illegal 5065 response=null, restartConnection()");
            restartConnection2();
        }
    }

    /**
     * Assigned in the static block above; this declaration deliberately has no initialiser (see
     * the note there).
     */
    private static AccountProvider accountProvider;

    /**
     * Exposes the provider loaded at class initialisation; the result is null if loading failed.
     */
    public static AccountProvider getAccountProvider() {
        return accountProvider;
    }

}
