package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live rooms' chat (IM) server (not the real one): one TCP server on 127.0.0.1
 * (on a free port) speaking lines of JSON. A client joins
 * a room ({"op":"join","room":101}) and leaves it ({"op":"leave","room":101}). It
 * keeps each room's members and passes on to them what the live stand-in records
 * ({@link #publish}): lines, likes, gifts and red packets ({"kind":"message"}) and the channel's end
 * ({"kind":"channel"}). The stub server starts and stops it; StubConfig points the app's chat
 * address ({@code ZhiboConfig.imServerURL}) at it.
 */
public final class ChatStub {

    private final ServerSocket socket;
    /** The connections in each room. */
    private final Map<Integer, List<Writer>> rooms = new HashMap<>();
    private final List<Socket> clients = new ArrayList<>();

    private ChatStub(ServerSocket socket) {
        this.socket = socket;
    }

    static ChatStub start() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress("127.0.0.1", 0));
        ChatStub chat = new ChatStub(socket);
        Thread accept = new Thread(chat::accept, "chat-stub");
        accept.setDaemon(true);
        accept.start();
        return chat;
    }

    public int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
            clients.clear();
        }
    }

    /** How many connections are in the room. */
    public synchronized int members(int room) {
        return rooms.getOrDefault(room, new ArrayList<>()).size();
    }

    /** Hands the message (its "kind" and what it holds) to the members of the room. */
    synchronized void publish(int room, JsonObject message) {
        message.addProperty("room", room);
        for (Writer member : rooms.getOrDefault(room, new ArrayList<>())) {
            send(member, message);
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread reader = new Thread(() -> serve(client), "chat-stub-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Writer out = null;
        try (Socket c = client) {
            out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                enter(request.get("room").getAsInt(), out, "join".equals(request.get("op").getAsString()));
            }
        } catch (IOException | RuntimeException e) {
            // the client is gone
        } finally {
            synchronized (this) {
                for (List<Writer> members : rooms.values()) {
                    members.remove(out);
                }
            }
        }
    }

    /** Puts the connection in the room (once), or takes it out. */
    private synchronized void enter(int room, Writer out, boolean join) {
        List<Writer> members = rooms.computeIfAbsent(room, r -> new ArrayList<>());
        members.remove(out);
        if (join) {
            members.add(out);
        }
    }

    private static void send(Writer out, JsonObject message) {
        try {
            out.write(message + "\n");
            out.flush();
        } catch (IOException e) {
            // the member is gone; its reader takes it out of its rooms
        }
    }
}
