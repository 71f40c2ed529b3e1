package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The forum's picture services: the picture upload (gubaimg: a multipart form with the picture,
 * kept in memory and served back at the address it answers) and the stock recognition of a
 * picture (emocr). The stand-in cannot read pictures, so it "recognises" the six-digit codes
 * written as text inside the file (a PNG text chunk such as the one in
 * stubs/data/guba/pic/holdings.png): 6 and 9 codes are Shanghai (market 1), the others Shenzhen
 * (market 0). A picture with no code gets ResultStatus 1.
 */
final class GubaUploadStub {

    private static final String IMG = "gubaimg.quotes.example/";
    private static final String OCR = "emocr.quotes.example/api/Stock/StockPick";
    private static final Pattern CODE = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");

    private final StubServer server;
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1;

    private GubaUploadStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        GubaUploadStub stub = new GubaUploadStub(server);
        server.route(IMG, stub::image);
        server.route(OCR, stub::recognize);
    }

    private synchronized StubServer.Reply image(StubServer.Request request) {
        String path = request.path.substring(IMG.length());
        if (path.equals("upload")) {
            byte[] picture = filePart(request);
            JsonObject body = new JsonObject();
            if (picture == null || picture.length == 0) {
                body.addProperty("rc", 0);
                body.addProperty("me", "没有收到图片");
            } else {
                String name = "P" + nextId++ + ".jpg";
                pictures.put(name, picture);
                body.addProperty("rc", 1);
                body.addProperty("me", "");
                body.addProperty("url", server.baseUrl() + "/" + IMG + "pic/" + name);
            }
            return StubServer.Reply.json(body.toString());
        }
        if (path.startsWith("pic/") && pictures.containsKey(path.substring(4))) {
            return new StubServer.Reply(200, "image/jpeg", pictures.get(path.substring(4)));
        }
        return null;
    }

    private StubServer.Reply recognize(StubServer.Request request) {
        byte[] picture = filePart(request);
        Set<String> codes = new LinkedHashSet<>();
        if (picture != null) {
            Matcher m = CODE.matcher(new String(picture, StandardCharsets.ISO_8859_1));
            while (m.find()) {
                codes.add(m.group(1));
            }
        }
        JsonArray found = new JsonArray();
        for (String code : codes) {
            JsonObject stock = new JsonObject();
            stock.addProperty("Code", code);
            stock.addProperty("Market", code.startsWith("6") || code.startsWith("9") ? "1" : "0");
            found.add(stock);
        }
        JsonObject body = new JsonObject();
        body.addProperty("ResultStatus", found.size() > 0 ? 0 : 1);
        body.addProperty("Message", found.size() > 0 ? "" : "图片中没有识别到股票");
        body.add("ResultObj", found);
        return StubServer.Reply.json(body.toString());
    }

    /** The bytes of the form's file part (the first part with a file name), or null. */
    static byte[] filePart(StubServer.Request request) {
        String type = request.headers.get("content-type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(boundary, at)) >= 0) {
            int head = at + boundary.length();
            int headEnd = text.indexOf("\r\n\r\n", head);
            if (headEnd < 0) {
                return null;
            }
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (next < 0) {
                return null;
            }
            if (text.substring(head, headEnd).contains("filename=")) {
                return text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }
}
