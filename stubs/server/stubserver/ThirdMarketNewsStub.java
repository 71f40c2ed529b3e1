package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Stand-in for the third market's news servers (not the real ones), from
 * stubs/data/thirdmarket/news.json: the column lists (NewsConfig.sbNewsBaseUrl /web/webapi, type
 * a column id, or ntbNoticeList / ntbReportList for notices and reports; paged by count and
 * page), an item's text (/web/ntbDownload, infoCode), the investor-reading lists
 * (NewsConfig.thirdmarketInvestmentURL, type 7 to 9, limit items after the one whose id is given)
 * and their article (NewsConfig.thirdmarketNewsURL, id the info code, as jQueryContent(...)). A
 * notice or report comes with its attachment, a PDF that this server makes of it (/web/attach/).
 */
final class ThirdMarketNewsStub {

    private final StubServer server;

    private ThirdMarketNewsStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ThirdMarketNewsStub stub = new ThirdMarketNewsStub(server);
        server.route("203.0.113.14:8080/web/webapi", stub::columnList);
        server.route("203.0.113.14:8080/web/ntbDownload", stub::itemText);
        server.route("203.0.113.14:8080/web/attach/", stub::attachment);
        server.route("mainbody.jg.quotes.example/nrsweb/xsb.action", stub::investmentList);
        server.route("mainbody.jg.quotes.example/nrsweb/service.action", stub::investmentArticle);
    }

    private JsonObject data() throws IOException {
        return JsonParser.parseString(server.read("thirdmarket/news.json")).getAsJsonObject();
    }

    private StubServer.Reply columnList(StubServer.Request request) throws IOException {
        String type = String.valueOf(request.param("type"));
        boolean ggyb = type.startsWith("ntb");
        String wanted = "ntbNoticeList".equals(type) ? "5" : "ntbReportList".equals(type) ? "6" : type;
        JsonArray matching = new JsonArray();
        for (JsonElement item : data().getAsJsonArray(ggyb ? "ggyb" : "sbnews")) {
            if (wanted.equals(item.getAsJsonObject().get(ggyb ? "kind" : "column").getAsString())) {
                matching.add(item);
            }
        }
        int count = Math.max(1, request.intParam("count", 20));
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray records = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(matching.size(), page * count); i++) {
            records.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matching.size());
        answer.add("records", records);
        return StubServer.Reply.json(answer.toString());
    }

    private StubServer.Reply itemText(StubServer.Request request) throws IOException {
        String code = request.param("infoCode");
        JsonObject data = data();
        for (String list : new String[]{"sbnews", "ggyb"}) {
            for (JsonElement element : data.getAsJsonArray(list)) {
                JsonObject item = element.getAsJsonObject();
                String id = item.has("infoCode") ? item.get("infoCode").getAsString() : item.get("id").getAsString();
                if (id.equals(code)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", id);
                    answer.add("title", item.get("title"));
                    answer.add("date", item.has("datetime") ? item.get("datetime") : item.get("date"));
                    answer.add("text", item.get("text"));
                    answer.addProperty("org", "");
                    JsonArray attach = new JsonArray();
                    if ("ggyb".equals(list)) {
                        // a notice or report comes with its original: a PDF at this server
                        JsonObject pdf = new JsonObject();
                        pdf.addProperty("name", id + ".pdf");
                        pdf.addProperty("url", server.baseUrl() + "/203.0.113.14:8080/web/attach/" + id + ".pdf");
                        attach.add(pdf);
                    }
                    answer.add("attach", attach);
                    return StubServer.Reply.json(answer.toString());
                }
            }
        }
        return StubServer.Reply.json("{}");
    }

    /** A notice's or report's attachment: a one-page PDF of its title and text, in the reader's own Chinese font. */
    private StubServer.Reply attachment(StubServer.Request request) throws IOException {
        String id = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".pdf", "");
        for (JsonElement element : data().getAsJsonArray("ggyb")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("id").getAsString().equals(id)) {
                return new StubServer.Reply(200, "application/pdf", pdf(item.get("title").getAsString(), item.get("text").getAsString()));
            }
        }
        return null;
    }

    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 18 TL");
        for (String line : lines) {
            text.append(" <");
            for (char c : line.toCharArray()) {
                text.append(String.format("%04X", (int) c));
            }
            text.append("> Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type0/BaseFont/STSong-Light/Encoding/UniGB-UCS2-H/DescendantFonts[6 0 R]>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/CIDFontType0/BaseFont/STSong-Light/CIDSystemInfo<</Registry(Adobe)/Ordering(GB1)/Supplement 2>>/FontDescriptor 7 0 R>>",
                "<</Type/FontDescriptor/FontName/STSong-Light/Flags 6/FontBBox[-25 -254 1000 880]/ItalicAngle 0/Ascent 880/Descent -120/CapHeight 880/StemV 93>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private StubServer.Reply investmentList(StubServer.Request request) throws IOException {
        String type = String.valueOf(request.param("type"));
        String after = request.param("id");
        int limit = Math.max(1, request.intParam("limit", 20));
        JsonArray all = new JsonArray();
        for (JsonElement item : data().getAsJsonArray("investment")) {
            if (type.equals(item.getAsJsonObject().get("type").getAsString())) {
                all.add(item);
            }
        }
        JsonArray records = new JsonArray();
        boolean started = after == null || after.isEmpty();
        for (JsonElement item : all) {
            if (started && records.size() < limit) {
                records.add(item);
            }
            started |= item.getAsJsonObject().get("id").getAsString().equals(after);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", all.size());
        answer.add("records", records);
        return StubServer.Reply.json(answer.toString());
    }

    private StubServer.Reply investmentArticle(StubServer.Request request) throws IOException {
        String code = request.param("id");
        for (JsonElement element : data().getAsJsonArray("investment")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("infoCode").getAsString().equals(code)) {
                JsonObject answer = new JsonObject();
                answer.add("Title", item.get("title"));
                answer.add("From", item.get("from"));
                answer.add("Date", item.get("datetime"));
                answer.add("text", item.get("text"));
                answer.addProperty("url", "");
                answer.add("attach", new JsonArray());
                return new StubServer.Reply(200, "text/plain; charset=utf-8",
                        ("jQueryContent(" + answer + ")").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return StubServer.Reply.text(200, "jQueryContent({})");
    }
}
