package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the forum's Q&A service (not the real server), answering from
 * stubs/data/guba/qa.json and the forum's users: the Q&A home (hot questions, selected answers,
 * topics, popular answerers), the hot list and a user's questions and answers (paged by PageNo and
 * PageSize), a user's record, and asking and answering, which are kept while the server runs.
 */
final class QaStub {

    static final String PREFIX = "qaapi.quotes.example/api/";

    private final Map<String, String> names = new HashMap<>();
    private final List<JsonObject> questions = new ArrayList<>();
    private final List<JsonObject> answers = new ArrayList<>();
    private final JsonArray tags;
    private int nextId = 1;

    private QaStub(StubServer server) throws IOException {
        for (JsonElement each : JsonParser.parseString(server.read("guba/users.json")).getAsJsonObject().getAsJsonArray("users")) {
            names.put(each.getAsJsonObject().get("user_id").getAsString(), each.getAsJsonObject().get("user_nickname").getAsString());
        }
        JsonObject qa = JsonParser.parseString(server.read("guba/qa.json")).getAsJsonObject();
        for (JsonElement each : qa.getAsJsonArray("questions")) {
            questions.add(each.getAsJsonObject());
        }
        for (JsonElement each : qa.getAsJsonArray("answers")) {
            answers.add(each.getAsJsonObject());
        }
        tags = qa.getAsJsonArray("tags");
    }

    static void register(StubServer server) {
        try {
            server.route(PREFIX, new QaStub(server)::handle);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private synchronized StubServer.Reply handle(StubServer.Request request) {
        String path = request.path.substring(PREFIX.length());
        String user = request.param("OtherUserId") != null ? request.param("OtherUserId") : request.param("UserId");
        switch (path) {
            case "question/add":
            case "question/addprivate":
                return ask(request, path.endsWith("private"));
            case "answer/add":
                return answer(request);
            case "answer/total":
                return total(request.param("OtherUserId"));
            case "qa/reddot":
                return redDot(request.param("UserId"));
            case "qa/home":
                return home();
            case "qa/dz":
                return record(request.param("UserId"));
            case "qa/hotlist":
                return page(request, hot(null, false));
            case "qa/userlist":
                return page(request, hot(user, true));
            case "qa/useranswers":
                return page(request, hot(user, false));
            case "qa/userquestions":
                return page(request, asked(user));
            case "qa/nativelist":
                JsonObject body = result(null);
                body.add("data", tags);
                return StubServer.Reply.json(body.toString());
            default:
                return null;
        }
    }

    private static JsonObject result(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("rc", 1);
        body.addProperty("msg", "");
        if (data != null) {
            body.add("data", data);
        }
        return body;
    }

    private static StubServer.Reply status(int status, String message, JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("result", result);
        return StubServer.Reply.json(body.toString());
    }

    private String name(String id) {
        return names.containsKey(id) ? names.get(id) : "用户" + id;
    }

    private List<JsonObject> answersOf(String qId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : answers) {
            if (a.get("qId").getAsString().equals(qId)) {
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject question(JsonObject q) {
        JsonObject out = q.deepCopy();
        out.addProperty("askerName", name(q.get("askerId").getAsString()));
        out.addProperty("answerCount", answersOf(q.get("qId").getAsString()).size());
        return out;
    }

    /** A question with its answer (the best liked, or the given one) as a list row. */
    private JsonObject row(JsonObject q, JsonObject a) {
        JsonObject out = question(q);
        if (a != null) {
            out.addProperty("aId", a.get("aId").getAsString());
            out.addProperty("aContent", a.get("aContent").getAsString());
            out.addProperty("answererId", a.get("answererId").getAsString());
            out.addProperty("answererName", name(a.get("answererId").getAsString()));
            out.addProperty("likeCount", a.get("likeCount").getAsInt());
        }
        return out;
    }

    private JsonObject best(String qId) {
        JsonObject best = null;
        for (JsonObject a : answersOf(qId)) {
            if (best == null || a.get("likeCount").getAsInt() > best.get("likeCount").getAsInt()) {
                best = a;
            }
        }
        return best;
    }

    private JsonObject findQuestion(String qId) {
        for (JsonObject q : questions) {
            if (q.get("qId").getAsString().equals(qId)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Rows newest first: all questions with their best answer (user null), the user's questions
     * and answers (withAsked), or only the questions the user answered, each with that answer.
     */
    private List<JsonObject> hot(String user, boolean withAsked) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = questions.size() - 1; i >= 0; i--) {
            JsonObject q = questions.get(i);
            String qId = q.get("qId").getAsString();
            JsonObject mine = null;
            for (JsonObject a : answersOf(qId)) {
                if (a.get("answererId").getAsString().equals(user)) {
                    mine = a;
                }
            }
            if (user == null || mine != null || withAsked && q.get("askerId").getAsString().equals(user)) {
                rows.add(row(q, user == null ? best(qId) : mine));
            }
        }
        return rows;
    }

    private List<JsonObject> asked(String user) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = questions.size() - 1; i >= 0; i--) {
            JsonObject q = questions.get(i);
            if (q.get("askerId").getAsString().equals(user)) {
                JsonObject out = question(q);
                out.addProperty("state", out.get("answerCount").getAsInt() > 0 ? "已回答" : "待回答");
                rows.add(out);
            }
        }
        return rows;
    }

    private StubServer.Reply page(StubServer.Request request, List<JsonObject> rows) {
        int size = Math.max(1, request.intParam("PageSize", 20));
        int from = (Math.max(1, request.intParam("PageNo", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            data.add(rows.get(i));
        }
        JsonObject body = result(data);
        if (from + size >= rows.size()) {
            body.addProperty("msg", "没有更多问答了");
        }
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply home() {
        JsonObject data = new JsonObject();
        JsonArray hot = new JsonArray();
        JsonArray selected = new JsonArray();
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject q : questions) {
            hot.add(question(q));
            JsonObject best = best(q.get("qId").getAsString());
            if (best != null) {
                JsonObject row = row(q, best);
                selected.add(row);
            }
        }
        for (JsonObject a : answers) {
            String id = a.get("answererId").getAsString();
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
        }
        JsonArray dz = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("userId", e.getKey());
            info.addProperty("nickName", name(e.getKey()));
            info.addProperty("answerCount", e.getValue());
            dz.add(info);
        }
        JsonArray tagRows = new JsonArray();
        for (JsonElement each : tags) {
            JsonObject tag = each.getAsJsonObject().deepCopy();
            int n = 0;
            for (JsonObject q : questions) {
                if (tag.get("tagId").getAsString().equals(q.has("tagId") ? q.get("tagId").getAsString() : "")) {
                    n++;
                }
            }
            tag.addProperty("questionCount", n);
            tagRows.add(tag);
        }
        JsonObject dzList = new JsonObject();
        dzList.add("list", dz);
        data.add("questionList", hot);
        data.add("answerList", selected);
        data.add("tagList", tagRows);
        data.add("dzList", dzList);
        return StubServer.Reply.json(result(data).toString());
    }

    private StubServer.Reply record(String user) {
        JsonObject data = new JsonObject();
        int asked = asked(user).size();
        int answered = 0;
        int best = 0;
        int liked = 0;
        for (JsonObject a : answers) {
            if (a.get("answererId").getAsString().equals(user)) {
                answered++;
                liked += a.get("likeCount").getAsInt();
                if (a == best(a.get("qId").getAsString())) {
                    best++;
                }
            }
        }
        data.addProperty("userId", user);
        data.addProperty("questionCount", asked);
        data.addProperty("answerCount", answered);
        data.addProperty("bestCount", best);
        data.addProperty("likeCount", liked);
        return StubServer.Reply.json(result(data).toString());
    }

    private StubServer.Reply total(String user) {
        JsonObject body = result(null);
        int count = 0;
        int money = 0;
        for (JsonObject a : answers) {
            if (a.get("answererId").getAsString().equals(user)) {
                count++;
                JsonObject q = findQuestion(a.get("qId").getAsString());
                money += q != null && a == best(q.get("qId").getAsString()) ? q.get("money").getAsInt() : 0;
            }
        }
        body.addProperty("answerCount", count);
        body.addProperty("earnedMoney", money);
        return StubServer.Reply.json(body.toString());
    }

    /** How many answers the user's questions got. */
    private StubServer.Reply redDot(String user) {
        int count = 0;
        for (JsonObject q : asked(user)) {
            count += q.get("answerCount").getAsInt();
        }
        JsonObject body = result(null);
        body.addProperty("count", count);
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply ask(StubServer.Request request, boolean privately) {
        String content = request.param("QuestContent");
        String user = request.param("UserId");
        if (content == null || content.trim().isEmpty()) {
            return status(1, "问题内容不能为空", new JsonObject());
        }
        if (user == null || !user.matches("\\d+")) {
            return status(2, "请先登录", new JsonObject());
        }
        JsonObject q = new JsonObject();
        String id = "QN" + nextId++;
        q.addProperty("qId", id);
        q.addProperty("qContent", content.trim());
        q.addProperty("askerId", user);
        q.addProperty("money", request.intParam("Money", 0));
        q.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        if (privately) {
            q.addProperty("answererId", request.param("AnswererID"));
        }
        questions.add(q);
        JsonObject result = new JsonObject();
        result.addProperty(privately ? "qId" : "id", id);
        return status(0, "", result);
    }

    private StubServer.Reply answer(StubServer.Request request) {
        String content = request.param("AnswerContent");
        String user = request.param("UserId");
        if (findQuestion(request.param("QId")) == null) {
            return status(1, "问题不存在", new JsonObject());
        }
        if (content == null || content.trim().isEmpty()) {
            return status(1, "回答内容不能为空", new JsonObject());
        }
        JsonObject a = new JsonObject();
        String id = "AN" + nextId++;
        a.addProperty("aId", id);
        a.addProperty("qId", request.param("QId"));
        a.addProperty("answererId", user == null ? "" : user);
        a.addProperty("aContent", content.trim());
        a.addProperty("likeCount", 0);
        a.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        answers.add(a);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        return status(0, "", result);
    }
}
