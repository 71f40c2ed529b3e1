package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the forum's backend (not the real server), answering from stubs/data/guba/: the
 * posts of a stock bar (newest or latest replied first, or the most read), likes and shares of
 * posts, and who follows whom. What the app posts or changes is kept while the server runs and
 * shows in the later answers. Lists are paged by p (from 1) and ps, or continue after lastid.
 * A request's uid is the user asking; a guest has none.
 */
final class GubaStub {

    static final String PREFIX = "gubaapi.quotes.example/v3/";
    private static final Map<StubServer, GubaStub> STUBS = new WeakHashMap<>();

    private final StubServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> bars = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> replies = new ArrayList<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();

    private GubaStub(StubServer server) throws IOException {
        this.server = server;
        JsonObject u = data("users.json");
        for (JsonElement each : u.getAsJsonArray("users")) {
            users.put(each.getAsJsonObject().get("user_id").getAsString(), each.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("follows").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                following(e.getKey()).add(id.getAsString());
            }
        }
        for (JsonElement each : data("bars.json").getAsJsonArray("bars")) {
            bars.put(each.getAsJsonObject().get("stockbar_code").getAsString(), each.getAsJsonObject());
        }
        JsonObject p = data("posts.json");
        for (JsonElement each : p.getAsJsonArray("posts")) {
            posts.add(each.getAsJsonObject());
        }
        for (JsonElement each : p.getAsJsonArray("replies")) {
            replies.add(each.getAsJsonObject());
        }
    }

    static void register(StubServer server) {
        GubaStub stub;
        try {
            stub = new GubaStub(server);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        synchronized (STUBS) {
            STUBS.put(server, stub);
        }
        server.route(PREFIX, stub::handle);
        server.route("guba/pic/", stub::picture);
    }

    /** The ids that the user follows, kept by the forum stand-in of the server (shared with the friends endpoint). */
    static Set<String> following(StubServer server, String uid) {
        synchronized (STUBS) {
            GubaStub stub = STUBS.get(server);
            return stub == null ? new LinkedHashSet<String>() : stub.following(uid);
        }
    }

    private JsonObject data(String name) throws IOException {
        return JsonParser.parseString(server.read("guba/" + name).replace("{stub}", server.baseUrl())).getAsJsonObject();
    }

    private synchronized Set<String> following(String uid) {
        Set<String> set = follows.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(uid, set);
        }
        return set;
    }

    private StubServer.Reply picture(StubServer.Request request) throws IOException {
        java.io.File file = new java.io.File(server.data, "guba/pic/" + request.path.substring(request.path.lastIndexOf('/') + 1));
        return file.isFile() ? new StubServer.Reply(200, "image/png", java.nio.file.Files.readAllBytes(file.toPath())) : null;
    }

    private synchronized StubServer.Reply handle(StubServer.Request request) throws IOException {
        String path = request.path.substring(PREFIX.length());
        String uid = request.param("uid") == null ? "" : request.param("uid");
        switch (path) {
            case "article/list":
                return page(request, barPosts(request.param("code"), "1".equals(request.param("sorttype")) ? "post_last_time" : "post_publish_time"), uid);
            case "article/hot":
                return page(request, barPosts(request.param("code"), "post_click_count"), uid);
            case "article/like":
            case "article/unlike":
                return like(request.param("postid"), uid, path.endsWith("/like"));
            case "article/share":
                return share(request.param("postid"));
            case "user/following":
                return users(request, new ArrayList<>(following(request.param("userid"))), uid);
            case "user/fans":
                return users(request, fans(request.param("userid")), uid);
            case "user/followeach":
                return followEach(uid);
            case "report/search":
                return reports(request);
            default:
                return null;
        }
    }

    // ------------------------------ posts ------------------------------

    /** The posts of the bar (all bars when no code), the one given by key first. */
    private List<JsonObject> barPosts(String code, final String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts) {
            if (code == null || code.isEmpty() || code.equals(post.get("stockbar_code").getAsString())) {
                list.add(post);
            }
        }
        list.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return key.endsWith("count") ? Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong())
                        : b.get(key).getAsString().compareTo(a.get(key).getAsString());
            }
        });
        return list;
    }

    /** The post as the app reads it: with its author, its bar and, if it forwards one, the source post. */
    JsonObject view(JsonObject post, String uid) {
        JsonObject out = post.deepCopy();
        String id = post.get("post_id").getAsString();
        out.add("post_user", user(post.get("user_id").getAsString(), uid));
        out.add("post_guba", bar(post.get("stockbar_code").getAsString()));
        out.addProperty("post_is_like", likes.containsKey(id) && likes.get(id).contains(uid));
        out.addProperty("post_like_count", post.get("post_like_count").getAsInt() + (likes.containsKey(id) ? likes.get(id).size() : 0));
        JsonObject source = post.has("source_post_id") ? find(post.get("source_post_id").getAsString()) : null;
        if (source != null) {
            out.addProperty("source_post_title", source.get("post_title").getAsString());
            out.addProperty("source_post_content", source.get("post_content").getAsString());
            out.add("source_post_guba", bar(source.get("stockbar_code").getAsString()));
            if (source.has("post_pic_url")) {
                out.add("source_post_pic_url", source.get("post_pic_url"));
            }
        }
        return out;
    }

    JsonObject find(String postId) {
        for (JsonObject post : posts) {
            if (post.get("post_id").getAsString().equals(postId)) {
                return post;
            }
        }
        return null;
    }

    private JsonElement bar(String code) {
        return bars.containsKey(code) ? bars.get(code) : new JsonObject();
    }

    private StubServer.Reply page(StubServer.Request request, List<JsonObject> list, String uid) {
        int ps = Math.max(1, request.intParam("ps", 20));
        int p = Math.max(1, request.intParam("p", 1));
        JsonArray re = new JsonArray();
        for (int i = (p - 1) * ps; i < list.size() && i < p * ps; i++) {
            re.add(view(list.get(i), uid));
        }
        JsonObject body = ok();
        body.addProperty("count", list.size());
        if (re.size() == 0) {
            body.addProperty("me", "没有更多帖子了");
        }
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply like(String postId, String uid, boolean like) {
        if (uid.isEmpty() || find(postId) == null) {
            return fail(uid.isEmpty() ? "请先登录" : "帖子不存在");
        }
        Set<String> set = likes.get(postId);
        if (set == null) {
            set = new LinkedHashSet<>();
            likes.put(postId, set);
        }
        if (like) {
            set.add(uid);
        } else {
            set.remove(uid);
        }
        return StubServer.Reply.json(ok().toString());
    }

    private StubServer.Reply share(String postId) {
        JsonObject post = find(postId);
        if (post == null) {
            return fail("帖子不存在");
        }
        post.addProperty("post_forward_count", post.get("post_forward_count").getAsInt() + 1);
        return StubServer.Reply.json(ok().toString());
    }

    /**
     * The research reports (posts of type 1): with type 2 the replies to them, newest first, with
     * type 3 the reports themselves by their authors; paged by p and ps.
     */
    private StubServer.Reply reports(StubServer.Request request) {
        boolean replies = request.intParam("type", 2) == 2;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject post : barPosts(null, "post_publish_time")) {
            if (!"1".equals(post.get("post_type").getAsString())) {
                continue;
            }
            JsonObject hit = new JsonObject();
            hit.addProperty("source_post_id", post.get("post_id").getAsString());
            hit.addProperty("source_post_type", 1);
            hit.addProperty("source_post_title", post.get("post_title").getAsString());
            hit.addProperty("stockbar_name", bar(post.get("stockbar_code").getAsString()).getAsJsonObject().get("stockbar_name").getAsString());
            hit.addProperty("publish_time", post.get("post_publish_time").getAsString());
            hit.add("post_user", user(post.get("user_id").getAsString(), ""));
            if (!replies) {
                hits.add(hit);
                continue;
            }
            for (JsonObject reply : replies(post.get("post_id").getAsString())) {
                JsonObject one = hit.deepCopy();
                one.add("reply_user", user(reply.get("user_id").getAsString(), ""));
                one.addProperty("reply_text", reply.get("reply_text").getAsString());
                hits.add(one);
            }
        }
        int ps = Math.max(1, request.intParam("ps", 20));
        int p = Math.max(1, request.intParam("p", 1));
        JsonArray re = new JsonArray();
        for (int i = (p - 1) * ps; i < hits.size() && i < p * ps; i++) {
            re.add(hits.get(i));
        }
        JsonObject body = ok();
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    /** The replies to the post, oldest first. */
    List<JsonObject> replies(String postId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject reply : replies) {
            if (reply.get("post_id").getAsString().equals(postId)) {
                list.add(reply);
            }
        }
        return list;
    }

    // ------------------------------ users ------------------------------

    /** The user as the app reads it, with whether the asker follows them and their counts. */
    JsonObject user(String id, String asker) {
        JsonObject user = users.containsKey(id) ? users.get(id).deepCopy() : new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("user_is_following", following(asker).contains(id));
        user.addProperty("following_count", following(id).size());
        user.addProperty("fans_count", fans(id).size());
        int count = 0;
        for (JsonObject post : posts) {
            if (post.get("user_id").getAsString().equals(id)) {
                count++;
            }
        }
        user.addProperty("post_count", count);
        return user;
    }

    private List<String> fans(String id) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            if (e.getValue().contains(id)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    private StubServer.Reply users(StubServer.Request request, List<String> ids, String asker) {
        int ps = Math.max(1, request.intParam("ps", 20));
        int from = (Math.max(1, request.intParam("p", 1)) - 1) * ps;
        String last = request.param("lastid");
        if (last != null) {
            from = ids.indexOf(last) + 1;
        }
        JsonArray re = new JsonArray();
        for (int i = from; i < ids.size() && i < from + ps; i++) {
            re.add(user(ids.get(i), asker));
        }
        JsonObject body = ok();
        body.addProperty("count", ids.size());
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    /** The users who follow the asker and whom the asker follows, in the discover lists' form. */
    private StubServer.Reply followEach(String uid) {
        JsonArray re = new JsonArray();
        for (String id : following(uid)) {
            if (following(id).contains(uid)) {
                re.add(user(id, uid));
            }
        }
        JsonObject body = ok();
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("rc", 1);
        body.addProperty("me", "");
        return body;
    }

    static StubServer.Reply fail(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("rc", 0);
        body.addProperty("me", message);
        return StubServer.Reply.json(body.toString());
    }
}
