package com.elveza.android.sdk.net.socket.server;

import com.elveza.android.data.IniData;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the server list config. Its {@code [server]} section holds one quote server a line,
 * {@code name=KIND,host,port} with {@code ,fee} after a level-2 server, KIND being a
 * {@link Nature.ServerType}; its other sections ({@code [web_url]}, {@code [config]}) are
 * handed on as they are.
 */
public class ServerConfigParser {

    private final IniData data;
    private final List<ServerInfo> servers = new ArrayList<>();

    private ServerConfigParser(IniData data) {
        this.data = data;
    }

    public static ServerConfigParser parse(IniData data) {
        ServerConfigParser parser = new ServerConfigParser(data);
        Map<String, String> section = data == null ? null : data.getSection("[server]");
        if (section != null) {
            for (Map.Entry<String, String> line : section.entrySet()) {
                String[] parts = line.getValue().split("\\s*,\\s*");
                try {
                    parser.servers.add(new ServerInfo(line.getKey(), Nature.ServerType.valueOf(parts[0]), parts[1],
                            Integer.parseInt(parts[2]), parts.length > 3 && "fee".equals(parts[3])));
                } catch (RuntimeException e) {
                    // a line that names no server is skipped
                }
            }
        }
        return parser;
    }

    public List<ServerInfo> getServers() {
        return servers;
    }

    public Map<String, String> getSection(String header) {
        Map<String, String> section = data == null ? null : data.getSection(header);
        return section == null ? null : Collections.unmodifiableMap(section);
    }
}
