package com.elveza.android.trade.network;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the first trade server of a list that answers.
 */
public class ServerConnector {

    /** Told which server (index in the list) was connected, or why none was. */
    public interface ServerChangeListener {
        void onServerChanged(int serverIndex);

        void onServerFailed(String exception);
    }

    private final List<String> servers = new ArrayList<>();
    private int current = -1;

    /** Tries each server in turn on the calling thread; returns the index reached or -1. */
    public synchronized int connect(List<String> serverList) {
        servers.clear();
        current = -1;
        if (serverList != null) {
            servers.addAll(serverList);
        }
        for (int i = 0; i < servers.size(); i++) {
            if (reachable(servers.get(i))) {
                current = i;
                break;
            }
        }
        return current;
    }

    public synchronized String getCurrentServer() {
        return current < 0 ? null : servers.get(current);
    }

    public synchronized void reset() {
        servers.clear();
        current = -1;
    }

    private static boolean reachable(String server) {
        if (server == null || server.isEmpty()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
