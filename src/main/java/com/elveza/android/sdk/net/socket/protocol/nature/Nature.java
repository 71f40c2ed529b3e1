package com.elveza.android.sdk.net.socket.protocol.nature;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.parser.ParserUtil;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;
import com.elveza.android.sdk.net.socket.server.ServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a quote protocol is: its number and the kind of server that answers it. Each protocol
 * class of the SDK extends it and holds its fields as constants.
 */
public abstract class Nature {

    /** The kinds of quote server; the server list names each server's kind. */
    public enum ServerType {
        LINUX, LINUX_SUPER_L2, WINDOWS, HISTORY, PUSH, PASSPORT, NEWS;

        /** The servers of this kind in a list. */
        public List<ServerInfo> filterServers(List<ServerInfo> servers) {
            List<ServerInfo> result = new ArrayList<>();
            if (servers != null) {
                for (ServerInfo server : servers) {
                    if (server.type == this) {
                        result.add(server);
                    }
                }
            }
            return result;
        }
    }

    private final short id;
    private final ServerType serverType;

    protected Nature(int id, ServerType serverType) {
        this.id = (short) id;
        this.serverType = serverType;
    }

    public short getId() {
        return id;
    }

    public ServerType getServerType() {
        return serverType;
    }

    /** The result bundle of a reply's header and encoded body. */
    public DataBundle decode(ProtocolResponse header, byte[] body) {
        DataBundle result;
        try {
            Map<String, Object> values = body == null || body.length == 0 ? null : ParserUtil.decode(body);
            result = values == null ? new DataBundle() : new DataBundle(values);
        } catch (IOException e) {
            result = new DataBundle();
        }
        result.put(ResponseFieldKeys.RESPONSE, header);
        result.put(ResponseFieldKeys.INDEX_CACHE, body);
        return result;
    }

    @Override
    public String toString() {
        return "P" + id;
    }
}
