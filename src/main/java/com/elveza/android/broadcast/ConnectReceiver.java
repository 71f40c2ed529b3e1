package com.elveza.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elveza.android.util.NetworkUtil;

/**
 * Told of connectivity changes (CONNECTIVITY_ACTION): works out whether the device is connected,
 * whether that changed since the last broadcast, and whether Wi-Fi is up, and tells its listener.
 */
public class ConnectReceiver extends BroadcastReceiver {

    /** isConnected: connected now; isChanged: connected differs from the last broadcast. */
    public interface OnConnectChangedListener {
        void onConnectChanged(Context context, boolean isConnected, boolean isChanged);
    }

    /** doConnect: the state changed; isConnected: connected now. */
    public interface ConnectListener {
        void onConnectionChanged(Context context, boolean doConnect, boolean isConnected);
    }

    /** isConnecting: connected now; isWifiConnecting: on Wi-Fi now. */
    public interface OnConnectChangeListener {
        void onConnectChanged(Context context, boolean isConnecting, boolean isWifiConnecting);
    }

    private OnConnectChangedListener changedListener;
    private ConnectListener connectListener;
    private OnConnectChangeListener changeListener;
    private Boolean lastConnected;

    public ConnectReceiver(OnConnectChangedListener listener) {
        changedListener = listener;
    }

    public ConnectReceiver(ConnectListener listener) {
        connectListener = listener;
    }

    public ConnectReceiver(OnConnectChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtil.isConnected(context);
        boolean changed = lastConnected == null ? !connected : lastConnected != connected;
        lastConnected = connected;
        if (changedListener != null) {
            changedListener.onConnectChanged(context, connected, changed);
        }
        if (connectListener != null) {
            connectListener.onConnectionChanged(context, changed, connected);
        }
        if (changeListener != null) {
            changeListener.onConnectChanged(context, connected, NetworkUtil.isWifiConnected(context));
        }
    }
}
