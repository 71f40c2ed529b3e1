package com.elveza.android.sdk.net.socket;

import com.elveza.android.data.IniData;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.server.ServerConfigParser;
import com.elveza.android.sdk.net.socket.server.ServerConnection;
import com.elveza.android.sdk.net.socket.server.ServerInfo;
import com.elveza.config.ServerListConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one connection per kind of quote server, to a server of the current server list: the
 * list last set, or the app's server list config ({@link ServerListConfig#serverListIniData}) as
 * soon as that changes. A kind without a server of its own uses the
 * {@link Nature.ServerType#LINUX} servers. Each kind keeps a log of its connections.
 */
public class EmSocketManager {

    public static final Nature.ServerType LINUX_SERVER = Nature.ServerType.LINUX;
    public static final Nature.ServerType LINUX_SUPER_L2_SERVER = Nature.ServerType.LINUX_SUPER_L2;
    public static final Nature.ServerType WINDOWS_SERVER = Nature.ServerType.WINDOWS;
    public static final Nature.ServerType HISTORY_SERVER = Nature.ServerType.HISTORY;
    public static final Nature.ServerType PUSH_SERVER = Nature.ServerType.PUSH;
    public static final Nature.ServerType PASSPORT_SERVER = Nature.ServerType.PASSPORT;
    public static final Nature.ServerType NEWS_SERVER = Nature.ServerType.NEWS;

    /** A log of timestamped lines. */
    public static class ServerLog {
        private final StringBuilder history = new StringBuilder();

        public synchronized ServerLog append(String line) {
            if (history.length() > 20000) {
                history.delete(0, history.length() / 2);
            }
            history.append('[').append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                    .append("] ").append(line).append('\n');
            return this;
        }

        public synchronized String getHistory() {
            return history.toString();
        }
    }

    public static final ServerLog debugLog = new ServerLog();
    public static final ServerLog LINUX_SERVER_LOG = new ServerLog();
    public static final ServerLog WINDOWS_SERVER_LOG = new ServerLog();

    /** Where a server list comes from, and the list. */
    public static class ServerListSource {
        public enum SourceType {
            OLD_LIST, CONFIG
        }

        public final SourceType type;
        public final List<ServerInfo> servers;

        public ServerListSource(SourceType type, List<ServerInfo> servers) {
            this.type = type;
            this.servers = servers;
        }
    }

    /** Picks the push servers of a list. */
    public static class PushServerFilter {
        public static List<ServerInfo> filter(List<ServerInfo> servers) {
            return PUSH_SERVER.filterServers(servers);
        }
    }

    private static final EmSocketManager instance = new EmSocketManager();

    private volatile ServerListSource source = new ServerListSource(ServerListSource.SourceType.OLD_LIST,
            Collections.<ServerInfo>emptyList());
    private IniData configured;
    private final Map<Nature.ServerType, ServerConnection> connections = new EnumMap<>(Nature.ServerType.class);

    public static EmSocketManager getInstance() {
        return instance;
    }

    public static ServerLog logOf(Nature.ServerType type) {
        return type == WINDOWS_SERVER ? WINDOWS_SERVER_LOG : type == LINUX_SERVER ? LINUX_SERVER_LOG : debugLog;
    }

    /** Takes a new server list; open connections to servers no longer listed are closed. */
    public void setServerListSource(ServerListSource source) {
        this.source = source;
        debugLog.append("server list " + source.type + ": " + source.servers);
        restart(Nature.ServerType.values());
    }

    public List<ServerInfo> getServerList() {
        return new ArrayList<>(servers());
    }

    /** The current list; read again from the config when the config has changed. */
    private List<ServerInfo> servers() {
        synchronized (connections) {
            IniData config = ServerListConfig.serverListIniData.get();
            if (config != configured) {
                configured = config;
                setServerListSource(new ServerListSource(ServerListSource.SourceType.CONFIG,
                        ServerConfigParser.parse(config).getServers()));
            }
            return source.servers;
        }
    }

    /** The open connection of a kind, or null. */
    public ServerConnection getConnection(Nature.ServerType type) {
        synchronized (connections) {
            ServerConnection connection = connections.get(type);
            return connection != null && !connection.isClosed() ? connection : null;
        }
    }

    /** The open connection of a kind, or a new one to the first of its servers that answers. */
    public ServerConnection openConnection(Nature.ServerType type) throws IOException {
        synchronized (connections) {
            ServerConnection connection = getConnection(type);
            if (connection != null) {
                return connection;
            }
            List<ServerInfo> servers = type.filterServers(servers());
            if (servers.isEmpty()) {
                servers = LINUX_SERVER.filterServers(servers());
            }
            IOException failure = new IOException("no " + type + " server in the server list");
            for (ServerInfo server : servers) {
                connection = new ServerConnection(server);
                try {
                    connection.connect(5000);
                    connections.put(type, connection);
                    // a signed-in user's level-2 permission is asked for on each new quote connection
                    if (type == LINUX_SERVER && PermissionManager2.getAccountProvider() != null
                            && PermissionManager2.getAccountProvider().isLogin()) {
                        PermissionManager2.sendPermissionRequest(connection);
                    }
                    return connection;
                } catch (IOException e) {
                    logOf(type).append("connect " + server + " failed: " + e);
                    failure = e;
                }
            }
            throw failure;
        }
    }

    /** Closes the connections of the given kinds; the next requests connect again. */
    public void restart(Nature.ServerType[] types) {
        synchronized (connections) {
            for (Nature.ServerType type : types) {
                ServerConnection connection = connections.remove(type);
                if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    /** Whether the connection to the {@link Nature.ServerType#LINUX} servers is to a fee server. */
    public static boolean isFeeServerSelected() {
        ServerConnection connection = instance.getConnection(LINUX_SERVER);
        return connection != null && connection.getServerInfo().isFee();
    }

    /** An IPv4 address as dotted text. */
    public static String formatIp(byte[] ip) {
        if (ip == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (byte b : ip) {
            text.append(text.length() == 0 ? "" : ".").append(b & 0xff);
        }
        return text.toString();
    }
}
