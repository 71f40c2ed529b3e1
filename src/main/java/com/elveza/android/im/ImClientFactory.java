package com.elveza.android.im;

import android.os.Handler;
import android.os.Looper;

import com.elveza.config.ZhiboConfig;
import com.elveza.emlive.sdk.im.ImSession;
import com.elveza.emlive.sdk.im.ManagerStatusEvent;
import com.elveza.emlive.sdk.im.RoomEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * Makes the room screens' chat clients and keeps the chat service they share: one connection to
 * the chat server ({@code ZhiboConfig.imServerURL}, tcp://host:port), lines of JSON each way. A
 * client joins ({"op":"join","room"}) and leaves ({"op":"leave","room"}) its room; the server sends the room's messages ({"kind":"message","room","user","content","redPacketId"}), the
 * channel's end ({"kind":"channel","room","type"}), kicks ({"kind":"kick","room","code","message"})
 * and manager changes ({"kind":"manager","user","status"}). Messages go to the clients of their
 * room on the main thread, but for the user's own, which the room shows already; kicks and manager
 * changes go to the event bus.
 */
public final class ImClientFactory {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    /** The clients in a room. */
    private static final Set<ImClient> clients = new CopyOnWriteArraySet<>();
    private static boolean serviceRunning;
    private static volatile Socket socket;
    private static Writer out;

    private ImClientFactory() {
    }

    public static ImClient create(ImClient.Listener listener) {
        return new ImClient(listener);
    }

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    public static boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    /** The chat service has started: it connects. */
    public static void onServiceStarted() {
        serviceRunning = true;
        reconnect();
    }

    public static void reconnect() {
        if (serviceRunning) {
            send(null);
        }
    }

    static void join(ImClient client, int roomId) {
        clients.add(client);
        send(line("join", roomId));
    }

    static void leave(ImClient client, int roomId) {
        clients.remove(client);
        send(line("leave", roomId));
    }

    private static JsonObject line(String op, int roomId) {
        JsonObject line = new JsonObject();
        line.addProperty("op", op);
        line.addProperty("room", roomId);
        return line;
    }

    /** Sends the line in the background, connecting first if need be (which joins the clients' rooms again). */
    private static void send(final JsonObject line) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isConnected()) {
                        connect();
                    }
                    if (line != null) {
                        write(line);
                    }
                } catch (IOException | RuntimeException e) {
                    close(socket);
                }
            }
        });
    }

    private static void connect() throws IOException {
        URI address = URI.create(ZhiboConfig.imServerURL.get());
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(address.getHost(), address.getPort()), 10000);
        out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        socket = s;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, "im-reader");
        reader.setDaemon(true);
        reader.start();
        for (ImClient client : clients) {
            write(line("join", client.getRoomId()));
        }
    }

    private static void write(JsonObject line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }

    private static void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                final JsonObject message = JsonParser.parseString(line).getAsJsonObject();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(message);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            // the connection is gone: reconnect() or the next join connects again
        } finally {
            close(s);
        }
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private static void dispatch(JsonObject message) {
        String kind = message.get("kind").getAsString();
        String user = message.has("user") && !message.get("user").isJsonNull() ? message.get("user").getAsString() : null;
        if ("kick".equals(kind)) {
            EventBus.getDefault().post(new RoomEvent(message.get("code").getAsInt(), message.get("room").getAsInt(),
                    message.get("message").getAsString()));
        } else if ("manager".equals(kind)) {
            EventBus.getDefault().post(new ManagerStatusEvent(user, message.get("status").getAsInt()));
        } else if (user == null || !user.equals(ImSession.getImUserId())) {
            for (ImClient client : clients) {
                client.onMessage(kind, message);
            }
        }
    }
}
