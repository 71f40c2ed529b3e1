package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the self-stock sync server (not the real one): keeps each user's groups of stocks,
 * seeded from stubs/data/quote/selfstock.json, and answers the app's RefreshScheduler and
 * SelfStockRequester: read the groups and their stocks, add and remove stocks, sort, create,
 * rename and delete groups. Every change raises the group's version, as the app expects.
 */
final class SelfStockStub implements StubServer.Handler {
    static final String PREFIX = "selfstock.quotes.example/api/";

    private static final class Group {
        final String id;
        String name;
        int version;
        final String source;
        final List<String> stocks = new ArrayList<>();

        Group(String id, String name, int version, String source) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.source = source;
        }
    }

    private static final class User {
        String holdId = "";
        final List<Group> groups = new ArrayList<>();
        int nextId = 100;
    }

    private final StubServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private JsonObject seed;

    SelfStockStub(StubServer server) {
        this.server = server;
    }

    private synchronized User user(String uid) throws IOException {
        if (seed == null) {
            seed = JsonParser.parseString(server.read("quote/selfstock.json")).getAsJsonObject().getAsJsonObject("users");
        }
        String key = uid == null ? "" : uid;
        User user = users.get(key);
        if (user == null) {
            JsonObject data = seed.has(key) ? seed.getAsJsonObject(key) : seed.getAsJsonObject("*");
            user = new User();
            user.holdId = data.get("horder").getAsString();
            for (JsonElement e : data.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                Group group = new Group(g.get("id").getAsString(), g.get("name").getAsString(),
                        g.get("version").getAsInt(), g.get("source").getAsString());
                for (JsonElement s : g.getAsJsonArray("stocks")) {
                    group.stocks.add(s.getAsString());
                }
                user.groups.add(group);
            }
            users.put(key, user);
        }
        return user;
    }

    private static Group find(User user, String id) {
        for (Group g : user.groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private static List<String> list(String csv) {
        List<String> result = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    result.add(s.trim());
                }
            }
        }
        return result;
    }

    private static JsonObject ret(int ret) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        return o;
    }

    /** Adds the code at the top or the end; true when the group changed. */
    private static boolean add(Group g, String code, String pos) {
        if (code == null || code.isEmpty() || g.stocks.contains(code)) {
            return false;
        }
        if ("end".equals(pos)) {
            g.stocks.add(code);
        } else {
            g.stocks.add(0, code);
        }
        g.version++;
        return true;
    }

    private static boolean remove(Group g, List<String> codes) {
        if (g.stocks.removeAll(codes)) {
            g.version++;
            return true;
        }
        return false;
    }

    /** The error of a new group name, as the app's messages number them, or 0 when it is fine. */
    private static int nameError(User user, String name, String except, int duplicate) {
        if (name == null || !name.matches("[\\p{IsHan}A-Za-z0-9]+")) {
            return -3;
        }
        if ("自选股".equals(name)) {
            return -20;
        }
        if (name.length() > 10) {
            return -19;
        }
        for (Group g : user.groups) {
            if (g.name.equals(name) && !g.id.equals(except)) {
                return duplicate;
            }
        }
        return 0;
    }

    @Override
    public synchronized StubServer.Reply handle(StubServer.Request request) throws IOException {
        String action = request.path.substring(PREFIX.length());
        User user = user(request.param("uid"));
        JsonObject out;
        switch (action) {
            case "getgroups": {
                out = new JsonObject();
                JsonArray groups = new JsonArray();
                for (Group g : user.groups) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("name", g.name);
                    o.addProperty("version", String.valueOf(g.version));
                    o.addProperty("source", g.source);
                    groups.add(o);
                }
                out.add("groups", groups);
                out.addProperty("horder", user.holdId);
                out.addProperty("pushstock", false);
                break;
            }
            case "getgroupstocks": {
                out = new JsonObject();
                JsonArray arr = new JsonArray();
                for (String id : list(request.param("gids"))) {
                    Group g = find(user, id);
                    JsonObject o = new JsonObject();
                    o.addProperty("gid", id);
                    o.addProperty("ret", g == null ? 0 : 1);
                    o.addProperty("order", g == null ? "" : String.join(",", g.stocks));
                    arr.add(o);
                }
                out.add("groupstocks", arr);
                break;
            }
            case "getstocks": {
                Group g = find(user, request.param("gid"));
                out = ret(g == null ? 0 : 1);
                out.addProperty("order", g == null ? "" : String.join(",", g.stocks));
                break;
            }
            case "usergroups": {
                out = new JsonObject();
                List<String> ids = new ArrayList<>();
                for (Group g : user.groups) {
                    if (!g.id.equals(user.holdId)) {
                        ids.add(g.id);
                        JsonArray name = new JsonArray();
                        name.add(g.name);
                        out.add(g.id, name);
                    }
                }
                out.addProperty("order", String.join(",", ids));
                break;
            }
            case "addstock": {
                Group g = find(user, request.param("gid"));
                if (g == null) {
                    out = ret(0);
                    break;
                }
                add(g, request.param("code"), request.param("pos"));
                out = ret(1);
                out.addProperty("ver", String.valueOf(g.version));
                break;
            }
            case "delstock": {
                Group g = find(user, request.param("gid"));
                if (g == null) {
                    out = ret(0);
                    break;
                }
                List<String> codes = list(request.param("codes"));
                remove(g, codes);
                out = ret(1);
                out.addProperty(g.id, String.valueOf(g.version));
                out.addProperty("ver", String.valueOf(g.version));
                Group hold = find(user, request.param("hgid"));
                if (hold != null && hold != g) {
                    remove(hold, codes);
                    out.addProperty(hold.id, String.valueOf(hold.version));
                }
                break;
            }
            case "addstockongroups":
            case "delstockongroups": {
                out = new JsonObject();
                JsonArray arr = new JsonArray();
                for (String id : list(request.param("gids"))) {
                    Group g = find(user, id);
                    JsonObject o = new JsonObject();
                    o.addProperty("gid", id);
                    if (g != null) {
                        if (action.startsWith("add")) {
                            add(g, request.param("code"), request.param("pos"));
                        } else {
                            remove(g, Arrays.asList(request.param("code")));
                        }
                        o.addProperty("ver", String.valueOf(g.version));
                    }
                    o.addProperty("ret", g == null ? 0 : 1);
                    arr.add(o);
                }
                out.add("multigrpret", arr);
                break;
            }
            case "sortgroups": {
                List<Group> sorted = new ArrayList<>();
                for (String id : list(request.param("gids"))) {
                    Group g = find(user, id);
                    if (g != null) {
                        sorted.add(g);
                    }
                }
                user.groups.removeAll(sorted);
                sorted.addAll(user.groups);
                user.groups.clear();
                user.groups.addAll(sorted);
                out = ret(1);
                break;
            }
            case "delgroup": {
                Group g = find(user, request.param("gid"));
                boolean removable = g != null && !"自选股".equals(g.name) && !g.id.equals(user.holdId);
                if (removable) {
                    user.groups.remove(g);
                }
                out = ret(removable ? 1 : 0);
                break;
            }
            case "creategroup": {
                String name = request.param("name");
                int error = user.groups.size() >= 20 ? -2 : nameError(user, name, null, -4);
                if (error != 0) {
                    out = ret(error);
                    break;
                }
                Group g = new Group(String.valueOf(user.nextId++), name, 1, "mobile");
                user.groups.add(g);
                out = new JsonObject();
                out.addProperty("ret", g.id);
                out.addProperty("ver", "1");
                break;
            }
            case "renamegroup": {
                Group g = find(user, request.param("gid"));
                String name = request.param("name");
                int error = g == null ? 0 : "自选股".equals(g.name) ? -5 : nameError(user, name, g.id, -6);
                if (g == null || error != 0) {
                    out = ret(error);
                    break;
                }
                g.name = name;
                g.version++;
                out = ret(1);
                out.addProperty("ver", String.valueOf(g.version));
                break;
            }
            default:
                return null;
        }
        return StubServer.Reply.json(out.toString());
    }
}
