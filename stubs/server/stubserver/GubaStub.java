/*
 * Serves forum JSON from memory: the constructor loads users, follow lists, per-user page extras,
 * bars, posts and replies from the guba data files, with {stub} in them replaced by the server's
 * base URL, and register routes the API prefix to handle and a picture path to picture. handle
 * dispatches on the path after the prefix; lists are built from the shared post list, sorted by a
 * field, then paged, and each post goes through view, which adds its author, its bar and live like
 * counts. Writes such as replies, new posts, likes, collects, blocks and deletes change these maps
 * and lists in place, so later reads see them until the server stops. handle and following are
 * synchronized on the instance, and the static STUBS map, locked on itself, lets other code reach
 * a server's follow sets through following(server, uid).
 */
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
 * posts of a stock bar (newest or latest replied first, or the most read, of a type), the posts of
 * the users whom a user follows, likes and shares of posts, and who follows whom. What the app
 * posts or changes is kept while the server runs and shows in the later answers. Lists are paged
 * by p (from 1) and ps, or continue after lastid. A request's uid is the user asking; a guest has none.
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
    private final Map<String, Set<String>> collects = new HashMap<>();
    private final Map<String, Set<String>> blacks = new HashMap<>();
    private final JsonObject extras;
    private int nextId = 1;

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
        extras = u.getAsJsonObject("pages");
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
                return page(request, barPosts(barCode(request), "1".equals(request.param("sorttype")) ? "post_last_time" : "post_publish_time"), uid);
            case "article/hot":
                return page(request, ofType(barPosts(barCode(request), "post_click_count"), request.param("type")), uid);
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
            case "msg/list":
                return messages(request, uid);
            case "report/search":
                return reports(request);
            case "article/content":
                return content(request.param("postid"), uid);
            case "article/html":
                return html(request.param("postid"), request.param("theme"));
            case "reply/list":
                return replyList(request, uid);
            case "reply/add":
                return reply(request, uid);
            case "article/post":
                return newPost(request, uid);
            case "askdm/add":
                return askDm(request, uid);
            case "article/delete":
            case "article/collect":
            case "article/uncollect":
            case "article/replyauthority":
            case "article/vote":
            case "article/report":
                return postWrite(path.substring("article/".length()), request, uid);
            case "user/report":
            case "user/black":
            case "user/unblack":
            case "user/nickname":
                return userWrite(path.substring("user/".length()), request, uid);
            case "topic/search":
                return topics(request.param("keyword"));
            case "user/posts":
                return page(request, userPosts(request.param("userid")), uid);
            case "user/followingposts":
                return page(request, followingPosts(request.param("userid")), uid);
            case "user/home":
                return userInfo(request.param("userid"), uid);
            case "user/dynamic":
                return dynamic(request.param("userid"), uid);
            case "discover/banner":
            case "discover/hotposts":
            case "discover/hotgubas":
            case "discover/hottopics":
            case "discover/hotusers":
            case "discover/favusers":
                return discover(path.substring("discover/".length()), request, uid);
            default:
                return null;
        }
    }

    // ------------------------------ posts ------------------------------

    /** The posts of the bar (all bars when no code), the one given by key first. */
    /** The request's bar code; a stock's code with its market (SH600000, HK|00700) names the stock's bar. */
    private String barCode(StubServer.Request request) {
        String code = request.param("code");
        String bare = code == null ? null : code.replaceFirst("^[A-Za-z]+\\|?", "");
        return code == null || bars.containsKey(code) || !bars.containsKey(bare) ? code : bare;
    }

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

    /** The posts of the type (post_type; all when none is asked), in their order. */
    private static List<JsonObject> ofType(List<JsonObject> list, String type) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject post : list) {
            if (type == null || type.equals(post.get("post_type").getAsString())) {
                kept.add(post);
            }
        }
        return kept;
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

    // ------------------------------ a post's page ------------------------------

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }

    private StubServer.Reply content(String postId, String uid) {
        JsonObject post = find(postId);
        if (post == null) {
            return fail("该帖子已被删除");
        }
        post.addProperty("post_click_count", post.get("post_click_count").getAsInt() + 1);
        JsonObject view = view(post, uid);
        view.addProperty("post_is_collected", set(collects, uid).contains(postId));
        JsonObject body = ok();
        body.addProperty("rc", "1");
        body.add("post", view);
        return StubServer.Reply.json(body.toString());
    }

    /** The post's body as a page: title, text and pictures (a tap on one opens the picture viewer). */
    private StubServer.Reply html(String postId, String theme) {
        JsonObject post = find(postId);
        if (post == null) {
            return StubServer.Reply.text(404, "no post " + postId);
        }
        StringBuilder page = new StringBuilder("<html><body class=\"").append(theme).append("\"><h3>")
                .append(escape(post.get("post_title").getAsString())).append("</h3><p>")
                .append(escape(post.get("post_content").getAsString())).append("</p>");
        if (post.has("post_pic_url")) {
            JsonArray pics = post.getAsJsonArray("post_pic_url");
            for (int i = 0; i < pics.size(); i++) {
                page.append("<a href=\"EastMoneyApp:image(position=").append(i).append(" url=")
                        .append(pics.get(i).getAsString()).append(")\"><img src=\"").append(pics.get(i).getAsString())
                        .append("\"/></a>");
            }
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8", page.append("</body></html>").toString()
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The post's replies, oldest first (only the author's with authorid), paged. */
    private StubServer.Reply replyList(StubServer.Request request, String uid) {
        String author = request.param("authorid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject reply : replies(request.param("postid"))) {
            if ((author == null || author.isEmpty() || author.equals(reply.get("user_id").getAsString()))
                    && !set(blacks, uid).contains(reply.get("user_id").getAsString())) {
                JsonObject out = reply.deepCopy();
                out.add("reply_user", user(reply.get("user_id").getAsString(), uid));
                list.add(out);
            }
        }
        int ps = Math.max(1, request.intParam("ps", 20));
        int p = Math.max(1, request.intParam("p", 1));
        JsonArray re = new JsonArray();
        for (int i = (p - 1) * ps; i < list.size() && i < p * ps; i++) {
            re.add(list.get(i));
        }
        JsonObject body = ok();
        body.addProperty("count", list.size());
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private StubServer.Reply reply(StubServer.Request request, String uid) {
        String text = request.param("text");
        JsonObject post = find(request.param("postid"));
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        if (post == null) {
            return fail("该帖子已被删除");
        }
        if ("3".equals(post.has("post_comment_authority") ? post.get("post_comment_authority").getAsString() : "")) {
            return fail("作者已关闭评论");
        }
        if (text == null || text.trim().isEmpty()) {
            return fail("回复内容不能为空");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("reply_id", "R" + nextId++);
        reply.addProperty("post_id", post.get("post_id").getAsString());
        reply.addProperty("user_id", uid);
        reply.addProperty("reply_text", text.trim());
        reply.addProperty("reply_time", now());
        replies.add(reply);
        post.addProperty("post_comment_count", post.get("post_comment_count").getAsInt() + 1);
        post.addProperty("post_last_time", reply.get("reply_time").getAsString());
        JsonObject re = reply.deepCopy();
        re.add("reply_user", user(uid, uid));
        JsonObject body = ok();
        body.addProperty("me", "回复成功");
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    /** A new post of the user in the bar (with no bar, the user's own post): kept first in the bar's list, its pictures as given. */
    private StubServer.Reply newPost(StubServer.Request request, String uid) {
        String text = request.param("text");
        String code = barCode(request);
        JsonObject source = request.param("sourceid") == null ? null : find(request.param("sourceid"));
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        if (request.param("sourceid") != null && source == null) {
            return fail("原帖已删除");
        }
        if (source != null && (text == null || text.trim().isEmpty())) {
            text = "转发";
        }
        if (text == null || text.trim().isEmpty()) {
            return fail("帖子内容不能为空");
        }
        if (source == null && code != null && !code.isEmpty() && !bars.containsKey(code)) {
            return fail("该股吧不存在");
        }
        JsonObject post = new JsonObject();
        String title = request.param("title");
        post.addProperty("post_id", "P" + nextId++);
        post.addProperty("user_id", uid);
        post.addProperty("stockbar_code", code == null ? "" : code);
        post.addProperty("post_title", title == null ? "" : title.trim());
        post.addProperty("post_content", text.trim());
        post.addProperty("post_publish_time", now());
        post.addProperty("post_last_time", now());
        post.addProperty("post_click_count", 0);
        post.addProperty("post_forward_count", 0);
        post.addProperty("post_comment_count", 0);
        post.addProperty("post_like_count", 0);
        post.addProperty("post_from", "手机客户端");
        post.addProperty("post_type", request.param("type") == null ? "0" : request.param("type"));
        String pics = request.param("pic");
        if (pics != null && !pics.isEmpty()) {
            JsonArray array = new JsonArray();
            for (String pic : pics.split(",")) {
                array.add(pic);
            }
            post.add("post_pic_url", array);
        }
        if (source != null) {
            post.addProperty("source_post_id", source.get("post_id").getAsString());
            post.addProperty("stockbar_code", "zf");
            source.addProperty("post_forward_count", (source.has("post_forward_count") ? source.get("post_forward_count").getAsInt() : 0) + 1);
        }
        String topicId = request.param("topicid");
        if (topicId != null && bars.containsKey("ht" + topicId)) {
            post.addProperty("post_topic_id", topicId);
        }
        posts.add(0, post);
        JsonObject body = ok();
        body.addProperty("me", "发帖成功");
        body.add("main_post", view(post, uid));
        return StubServer.Reply.json(body.toString());
    }

    /** The topics whose name holds the keyword (all when none), with how many posts each has. */
    private StubServer.Reply topics(String keyword) {
        JsonArray re = new JsonArray();
        List<String> codes = new ArrayList<>(bars.keySet());
        java.util.Collections.sort(codes);
        for (String code : codes) {
            JsonObject bar = bars.get(code);
            String name = bar.get("stockbar_name").getAsString();
            if (!"201".equals(bar.get("stockbar_type").getAsString())
                    || (keyword != null && !keyword.trim().isEmpty() && !name.contains(keyword.trim()))) {
                continue;
            }
            String id = bar.get("topic_id").getAsString();
            int count = 0;
            for (JsonObject post : posts) {
                if (post.has("post_topic_id") && id.equals(post.get("post_topic_id").getAsString())) {
                    count++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("topic_id", id);
            row.addProperty("topic_name", name);
            row.addProperty("topic_desc", bar.get("topic_desc").getAsString());
            row.addProperty("topic_post_count", count);
            re.add(row);
        }
        JsonObject body = ok();
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    /** A question to the stock's board secretary, kept as a reply under the bar's notice. */
    private StubServer.Reply askDm(StubServer.Request request, String uid) {
        String text = request.param("text");
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        if (text == null || text.trim().isEmpty() || !bars.containsKey(barCode(request))) {
            return fail(text == null || text.trim().isEmpty() ? "提问内容不能为空" : "该股票不支持问董秘");
        }
        JsonObject body = ok();
        body.addProperty("me", "提问成功，董秘回复后会通知你");
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply postWrite(String action, StubServer.Request request, String uid) {
        String postId = request.param("postid");
        JsonObject post = find(postId);
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        if (post == null) {
            return fail("该帖子已被删除");
        }
        boolean author = uid.equals(post.get("user_id").getAsString());
        JsonObject body = ok();
        switch (action) {
            case "delete":
                if (!author) {
                    return fail("只能删除自己的帖子");
                }
                posts.remove(post);
                body.addProperty("me", "删除成功");
                break;
            case "collect":
                set(collects, uid).add(postId);
                body.addProperty("me", "收藏成功");
                break;
            case "uncollect":
                set(collects, uid).remove(postId);
                body.addProperty("me", "已取消收藏");
                break;
            case "replyauthority":
                if (!author) {
                    return fail("只有作者可以设置");
                }
                post.addProperty("post_comment_authority", request.param("authority"));
                body.addProperty("me", "3".equals(request.param("authority")) ? "已关闭评论" : "已开启评论");
                break;
            case "vote":
                body.addProperty("me", "投票成功");
                JsonObject re = new JsonObject();
                re.addProperty("votereplytext", "");
                body.add("re", re);
                break;
            default:
                body.addProperty("me", "举报成功，我们会尽快处理");
                break;
        }
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply userWrite(String action, StubServer.Request request, String uid) {
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        JsonObject body = ok();
        switch (action) {
            case "black":
                set(blacks, uid).add(request.param("blackuid"));
                body.addProperty("me", "已加入黑名单");
                break;
            case "unblack":
                set(blacks, uid).remove(request.param("blackuid"));
                body.addProperty("me", "已解除屏蔽");
                break;
            case "nickname":
                String name = request.param("nickname");
                if (name == null || name.trim().isEmpty()) {
                    return fail("昵称不能为空");
                }
                if (!users.containsKey(uid)) {
                    JsonObject user = new JsonObject();
                    user.addProperty("user_id", uid);
                    users.put(uid, user);
                }
                users.get(uid).addProperty("user_nickname", name.trim());
                body.addProperty("me", "昵称已保存");
                break;
            default:
                body.addProperty("me", "举报成功，我们会尽快处理");
                break;
        }
        return StubServer.Reply.json(body.toString());
    }

    // ------------------------------ a user's pages ------------------------------

    /** The user's posts, newest first. */
    private List<JsonObject> userPosts(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : barPosts(null, "post_publish_time")) {
            if (post.get("user_id").getAsString().equals(id)) {
                list.add(post);
            }
        }
        return list;
    }

    /** The posts of the users whom the user follows, newest first. */
    private List<JsonObject> followingPosts(String id) {
        Set<String> followed = following(id);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : barPosts(null, "post_publish_time")) {
            if (followed.contains(post.get("user_id").getAsString())) {
                list.add(post);
            }
        }
        return list;
    }

    /** The head of a user's page: the profile with counts, whether the asker follows and blocks them. */
    private StubServer.Reply userInfo(String id, String uid) {
        if (id == null || id.isEmpty()) {
            return fail("用户不存在");
        }
        JsonObject body = ok();
        body.add("user", user(id, uid));
        body.addProperty("is_black", set(blacks, uid).contains(id));
        return StubServer.Reply.json(body.toString());
    }

    /** The user's page: their portfolio change and self stocks (from users.json), column articles, hot posts. */
    private StubServer.Reply dynamic(String id, String uid) {
        JsonObject re = extras.has(id) ? extras.getAsJsonObject(id).deepCopy() : new JsonObject();
        List<JsonObject> theirs = new ArrayList<>();
        for (JsonObject post : barPosts(null, "post_click_count")) {
            if (post.get("user_id").getAsString().equals(id) && theirs.size() < 3) {
                theirs.add(view(post, uid));
            }
        }
        JsonArray hot = new JsonArray();
        for (JsonObject post : theirs) {
            hot.add(post);
        }
        re.add("hot_post_list", hot);
        JsonObject body = ok();
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    // ------------------------------ the discover page ------------------------------

    private StubServer.Reply discover(String what, StubServer.Request request, String uid) {
        int ps = Math.max(1, request.intParam("ps", 5));
        JsonArray re = new JsonArray();
        switch (what) {
            case "banner":
                for (JsonObject post : barPosts(null, "post_like_count")) {
                    if (post.has("post_pic_url") && re.size() < 3) {
                        JsonObject slide = new JsonObject();
                        slide.addProperty("pic_url", post.getAsJsonArray("post_pic_url").get(0).getAsString());
                        slide.addProperty("title", post.get("post_title").getAsString());
                        slide.addProperty("post_id", post.get("post_id").getAsString());
                        re.add(slide);
                    }
                }
                break;
            case "hotposts":
                for (JsonObject post : barPosts(null, "post_click_count")) {
                    if (re.size() < ps) {
                        re.add(view(post, uid));
                    }
                }
                break;
            case "hotgubas":
            case "hottopics":
                final Map<String, Long> reads = new HashMap<>();
                for (JsonObject bar : bars.values()) {
                    if ("201".equals(bar.get("stockbar_type").getAsString())) {
                        reads.put(bar.get("stockbar_code").getAsString(), 0L);
                    }
                }
                for (JsonObject post : posts) {
                    String code = post.has("post_topic_id") ? "ht" + post.get("post_topic_id").getAsString()
                            : post.get("stockbar_code").getAsString();
                    reads.put(code, (reads.containsKey(code) ? reads.get(code) : 0L) + post.get("post_click_count").getAsLong());
                }
                List<String> codes = new ArrayList<>(reads.keySet());
                codes.sort((a, b) -> Long.compare(reads.get(b), reads.get(a)));
                boolean topics = what.equals("hottopics");
                for (String code : codes) {
                    JsonObject bar = bars.get(code);
                    if (bar != null && re.size() < ps && topics == "201".equals(bar.get("stockbar_type").getAsString())) {
                        JsonObject row = bar.deepCopy();
                        row.addProperty("post_click_count", reads.get(code));
                        row.addProperty("stockbar_description", "阅读 " + reads.get(code));
                        re.add(row);
                    }
                }
                break;
            default:
                List<String> ids = new ArrayList<>(users.keySet());
                if (what.equals("hotusers")) {
                    ids.sort((a, b) -> Integer.compare(fans(b).size(), fans(a).size()));
                    String last = request.param("lastid");
                    if (last != null && ids.contains(last)) {
                        ids = ids.subList(ids.indexOf(last) + 1, ids.size());
                    }
                } else {
                    ids.removeAll(following(uid));
                    ids.remove(uid);
                    if (request.param("random") != null) {
                        java.util.Collections.shuffle(ids);
                    }
                }
                for (String id : ids) {
                    if (re.size() < ps) {
                        re.add(user(id, uid));
                    }
                }
                break;
        }
        JsonObject body = ok();
        if (re.size() == 0) {
            body.addProperty("me", "暂无数据");
        }
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    /**
     * The user's forum messages, newest first: others' replies to the user's posts, and others' posts
     * and replies that mention the user (@nickname). Paged by p and ps.
     */
    private StubServer.Reply messages(StubServer.Request request, String uid) {
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        String at = users.containsKey(uid) ? "@" + users.get(uid).get("user_nickname").getAsString() : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : posts) {
            String author = post.get("user_id").getAsString();
            String text = post.has("post_content") ? post.get("post_content").getAsString() : "";
            if (at != null && !author.equals(uid) && text.contains(at)) {
                list.add(message("at", author, post, text, post.get("post_publish_time").getAsString(), uid));
            }
        }
        for (JsonObject reply : replies) {
            String author = reply.get("user_id").getAsString();
            JsonObject post = find(reply.get("post_id").getAsString());
            String text = reply.get("reply_text").getAsString();
            boolean atMe = at != null && text.contains(at);
            if (post != null && !author.equals(uid) && (atMe || uid.equals(post.get("user_id").getAsString()))) {
                list.add(message(atMe ? "at" : "reply", author, post, text, reply.get("reply_time").getAsString(), uid));
            }
        }
        list.sort(Comparator.comparing((JsonObject m) -> m.get("time").getAsString()).reversed());
        int ps = Math.max(1, request.intParam("ps", 20));
        int p = Math.max(1, request.intParam("p", 1));
        JsonArray re = new JsonArray();
        for (int i = (p - 1) * ps; i < list.size() && i < p * ps; i++) {
            re.add(list.get(i));
        }
        JsonObject body = ok();
        body.addProperty("count", list.size());
        body.add("re", re);
        return StubServer.Reply.json(body.toString());
    }

    private JsonObject message(String kind, String author, JsonObject post, String text, String time, String uid) {
        JsonObject message = new JsonObject();
        message.addProperty("kind", kind);
        message.addProperty("text", text);
        message.addProperty("time", time);
        message.addProperty("post_id", post.get("post_id").getAsString());
        message.addProperty("post_type", post.has("post_type") ? post.get("post_type").getAsString() : "0");
        message.add("user", user(author, uid));
        return message;
    }
}
