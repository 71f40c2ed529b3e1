/*
 * Runs one room with a second chat client in it. join opens a raw socket to the stub's chat port
 * and sends a join line. listen copies each line the socket receives into a queue on a daemon
 * thread. say and live make the other user act through the live stub's HTTP paths. The test waits
 * on the room's views for each effect, checks the grab dialog found by its fragment tag, and
 * drains the queue until the room's own chat line reaches the peer. Stopping the channel must
 * start the finish screen.
 */
package com.elveza.emlive.live;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elveza.emlive.R;
import com.elveza.emlive.live.view.activity.LiveFinishActivity;
import com.elveza.emlive.live.widget.GrabRedPacketDialog;
import com.elveza.emlive.sdk.account.AccountSession;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: a live room's chat, with a second client in the room (a chat connection and the live stand-in). */
public class LiveChatTest extends LiveTestSupport {

    @Test
    public void twoClientsInARoomSeeWhatTheOtherDoes() throws Exception {
        // The other user's displayName prefixes each chat line and notice that the room shows for
        // that user.
        JsonObject other = otherUser("ctoken-live-6");
        String name = other.get("displayName").getAsString();
        // The peer joins room 101 before the room opens, so the awaited member count of 2 is the
        // peer plus the room. Try-with-resources closes the socket at the end, which makes the
        // reader thread's readLine stop.
        try (Socket peer = join(101)) {
            BlockingQueue<String> heard = listen(peer);
            signIn("9005", "ctoken-live-7");
            final Activity room = openChannel(101, "live");
            assertTrue(await(AccountSession::isLoggedIn));
            assertTrue(awaitText(room, "老师早上好"));
            // the room joins the chat in the background: the second client and the room are its members
            assertTrue(await(() -> stub.chat.members(101) == 2));

            say(other, 101, "今天看好银行");
            assertTrue(awaitText(room, name + ": 今天看好银行"));
            // Sent to channel 102, so it must not show in room 101. It is checked only after the
            // later gift notice has appeared, which gives the room time to have shown it.
            say(other, 102, "回放不错");
            live("gift/send?gift=1&channel=101&count=2&uid=" + other.get("uid").getAsString());
            assertTrue(awaitText(room, name + " 送出 鲜花 x2"));
            assertFalse(shows(room.getWindow().getDecorView(), "回放不错"));
            live("channel/like?id=101&count=1&uid=" + other.get("uid").getAsString());
            assertTrue(awaitText(room, name + " 点亮了"));

            // A packet of money 30 split into count 3; the grab below expects 10, which is 30 / 3.
            live("redpacket/send?channel=101&money=30&count=3&uid=" + other.get("uid").getAsString());
            assertTrue(await(() -> grabDialog(room) != null && grabDialog(room).getView() != null));
            assertEquals(name + "发了一个红包", grabDialog(room).getMessage().toString());
            assertTrue(clickText(grabDialog(room).getView(), "开"));
            assertTrue(await(() -> grabDialog(room).getMessage().toString().equals("抢到 10 钻石")));

            // the chat button opens the text field; an empty line is not sent
            ViewGroup chat = (ViewGroup) room.findViewById(R.id.chat_layout);
            EditText input = (EditText) find(chat, EditText.class);
            assertFalse(input.isShown());
            room.findViewById(R.id.live_to_chat_btn).performClick();
            assertTrue(input.isShown());
            // A blank line. If it were sent, the peer would first hear the nickname prefix
            // followed by spaces. The loop below would stop on that line and the contains check
            // would fail.
            input.setText("  ");
            assertTrue(clickText(chat, "发送"));
            input.setText("我也看好");
            assertTrue(clickText(chat, "发送"));
            String me = com.elveza.emlive.sdk.user.UserSession.getUser().getNickname() + ": ";
            String line;
            // Waits up to 5 s per line and skips lines without this user's prefix, such as the
            // other user's notices. A timeout gives null, and the following contains call then
            // fails the test.
            do {
                line = heard.poll(5, TimeUnit.SECONDS);
            } while (line != null && !line.contains(me));
            assertTrue(line.contains(me + "我也看好"));

            live("channel/stop?id=101");
            // Stopping the channel makes the room start a screen by itself; follow starts that
            // screen.
            assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            assertTrue(follow() instanceof LiveFinishActivity);
        }
    }

    /** A second client's chat connection, in the room. */
    private Socket join(int room) throws Exception {
        // Connects on loopback and writes one newline-terminated JSON join op. The writer is only
        // flushed, not closed: closing it would close the socket's stream.
        Socket peer = new Socket("127.0.0.1", stub.chat.port());
        Writer out = new OutputStreamWriter(peer.getOutputStream(), StandardCharsets.UTF_8);
        out.write("{\"op\":\"join\",\"room\":" + room + "}\n");
        out.flush();
        return peer;
    }

    /** The lines that the connection hears, as they come. */
    private static BlockingQueue<String> listen(Socket peer) throws Exception {
        // The daemon thread keeps a blocked readLine from holding the JVM open. Any exception, as
        // when the socket closes, just ends the loop.
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    heard.add(line);
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return heard;
    }

    /** The other user's line in the room, through the live stand-in as the other client sends it. */
    private void say(JsonObject user, int channel, String text) throws Exception {
        // Posts the text as the other user through the stub's im/message path, using their IM id
        // and sign. The text is URL-encoded for the query. The answer's result must be 1.
        JsonObject answer = JsonParser.parseString(live("im/message?imUserId=" + user.get("imUserId").getAsString()
                + "&sign=" + user.get("imUserSign").getAsString() + "&channel=" + channel
                + "&text=" + URLEncoder.encode(text, "UTF-8"))).getAsJsonObject();
        assertEquals(1, answer.get("result").getAsInt());
    }

    /**
     * Finds the grab dialog by the fragment tag the room gives it; null until the room shows it.
     */
    private static GrabRedPacketDialog grabDialog(Activity room) {
        return (GrabRedPacketDialog) ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag("OpenGrabRedPacketDialogFromPlay");
    }

    /**
     * Depth-first search of root's children for the first instance of type; root itself is not
     * tested, and the result is null if nothing matches.
     */
    private static View find(ViewGroup root, Class<? extends View> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
