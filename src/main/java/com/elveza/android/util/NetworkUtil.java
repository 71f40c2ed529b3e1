/*
 * Static helpers over ConnectivityManager, TelephonyManager and WifiManager: whether a network is
 * up, the active network's raw type and name, a coarse Wifi/2G/3G/4G classification and the
 * device's IPv4 address. Overloads without a Context use AppContext, and isAvailable,
 * isNetworkAvailable and isWifi only forward to them. getNetWorkType builds on
 * getActiveNetworkType, and getIpAddress uses that classification to choose between the Wi-Fi API
 * and walking the network interfaces.
 */
package com.elveza.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * The values are distinct powers of two, so several types can be combined in one int as bit
     * flags.
     */
    public enum NetType {
        // 0:无网 1:手机 2:wifi 3:其他
        None(0x01), Mobile(0x02), Wifi(0x04), Other(0x08);

        public int value;

        NetType(int value) {
            this.value = value;
        }
    }

    // 网络类型
    public enum NetWorkType {
        // 0:未知 1:wifi 2:2g 3:3g 4:4g
        UnKnown(-1), Wifi(1), G2(2), G3(3), G4(4);

        /**
         * -1 for UnKnown; each other constant carries the number in its name, and Wifi carries 1.
         */
        public int value;

        NetWorkType(int value) {
            this.value = value;
        }
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 检查网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        boolean net = false;

        NetworkInfo info = null;
        try {
            // Only the active network counts, and it must be fully connected; a null result or any
            // exception (printed) gives false.
            info = getConnectivityManager(context).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                net = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return net;
    }

    /**
     * 检查网络是否连接
     *
     * @return
     */
    public static boolean isConnected() {
        return isConnected(AppContext.getContext());
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isWifi() {
        return isWifiConnected();
    }

    /**
     * 获取当前的网络类型
     *
     * @param context
     * @return
     */
    public static String getActiveNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);

        String res = "";
        // Unlike isConnected this call is not wrapped in a try, so a failure here propagates to
        // the caller.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Lowercased framework type name of the active connected network; the empty string
            // when there is none.
            res = networkInfo.getTypeName().toLowerCase();
        }
        return res;
    }

    /**
     * 检查是否有网络
     *
     * @param context
     * @return
     */
    public static boolean isAnyNetworkConnected(Context context) {
        // Broader than isConnected: any network, active or not, in the connected or connecting
        // state counts.
        boolean result = false;
        ConnectivityManager connectivityManager = getConnectivityManager(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 以上的方法
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                // Stops at the first match; a null array leaves the result false.
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (null != networkInfo && networkInfo.isConnectedOrConnecting()) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            // API 21 之前的方法：
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.isConnectedOrConnecting()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断wifi网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        // False when there is no active network, when it is not Wi-Fi, or when it is not yet
        // connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /**
     * 判断wifi网络是否连接
     *
     * @return
     */
    public static boolean isWifiConnected() {
        return isWifiConnected(AppContext.getContext());
    }

    /**
     * 获取当前的网络类型
     *
     * @param context
     * @return
     */
    public static int getActiveNetworkType(Context context) {
        // -1 means no active network, which getNetWorkType maps to UnKnown.
        int type = -1;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            /**
             * 0:TYPE_MOBILE 1:TYPE_WIFI 2:TYPE_MOBILE_MMS
             * 3:TYPE_MOBILE_SUPL 4:TYPE_MOBILE_DUN 5:TYPE_MOBILE_HIPRI
             * 6:TYPE_WIMAX 7:TYPE_BLUETOOTH 8:TYPE_DUMMY
             * 9:TYPE_ETHERNET 10:TYPE_MAX 11:TYPE_MOBILE_FOTA
             * 12:TYPE_MOBILE_IMS 13:TYPE_MOBILE_CBS 14:TYPE_WIFI_P2P
             * 15:TYPE_MOBILE_IA 16:TYPE_MOBILE_EMERGENCY
             */
            Log.i(TAG, "NetworkInfo: " + networkInfo.toString());
            // Raw ConnectivityManager constant, returned even if the network is not connected yet.
            type = networkInfo.getType();
        }
        return type;
    }

    public static NetWorkType getNetworkType(Context context) {
        return getNetWorkType(context);
    }

    /**
     * 获取网络类型
     *
     * @param context
     * @return
     */
    public static NetWorkType getNetWorkType(Context context) {
        NetWorkType type;
        // Mobile connections are refined by the radio technology from TelephonyManager, e.g. LTE
        // gives G4, UMTS gives G3 and EDGE gives G2; Wi-Fi maps directly, and any other type,
        // including -1, gives UnKnown.
        switch (getActiveNetworkType(context)) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                switch (getTelephonyManager(context).getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = NetWorkType.G2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = NetWorkType.G3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = NetWorkType.G4;
                        break;
                    // Mobile radio types not listed above also fall back to UnKnown.
                    default:
                        type = NetWorkType.UnKnown;
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                type = NetWorkType.Wifi;
                break;
            default:
                type = NetWorkType.UnKnown;
                break;
        }

        return type;
    }

    /**
     * 获取IP地址
     *
     * @param context
     * @return
     */
    public static String getIpAddress(Context context) {
        String ip = "";
        try {
            NetWorkType netWorkType = NetworkUtil.getNetWorkType(context);
            switch (netWorkType) {
                case Wifi:
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // WifiManager packs the address with the first octet in the lowest byte, so
                    // the shifts read octets from low to high, e.g. 0x0101A8C0 formats as
                    // 192.168.1.1.
                    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                    ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
                    return ip;
                case G2:
                case G3:
                case G4:
                    try {
                        // Walks every interface and address and keeps overwriting ip, so with
                        // several non-loopback IPv4 addresses the last one enumerated is returned.
                        for (Enumeration<NetworkInterface> enNetI = NetworkInterface
                                .getNetworkInterfaces(); enNetI
                                     .hasMoreElements(); ) {
                            NetworkInterface netI = enNetI
                                    .nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress()
                                    && inetAddress instanceof Inet4Address) {
                                    ip = inetAddress.getHostAddress()
                                            .toString();
                                }
                            }
                        }
                        return ip;
                    } catch (Exception ex) {
                        // On an enumeration error the address found so far, possibly empty, is
                        // returned.
                        ex.printStackTrace();
                        return ip;
                    }
                default:
                    // UnKnown networks get an empty string without any lookup.
                    return "";
            }
        } catch (Throwable e) {
            // Any other throwable, such as a failed system-service call, returns the current ip
            // value.
            return ip;
        }

    }

}
