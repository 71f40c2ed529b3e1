package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own backends (not the real servers), answering from stubs/data/start/:
 * the remote config files (main config, landing-package config, config defaults), the landing
 * packages (zipped from their folders on request), the server list's digests and quote remarks,
 * the quote data tables, the speed measurement's control and uploads, event tracking's config
 * (the views it tracks, by page), and the receivers of usage events, tracked events and reports,
 * which keep what the app posts (see {@link #posted}). "{stub}" in a data file stands for this
 * server's address; simple web pages are made from page.html.
 */
final class StartStub {

    private final StubServer server;
    /** What the app posted, by endpoint path, in order. */
    final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    private StartStub(StubServer server) {
        this.server = server;
    }

    static StartStub register(StubServer server) {
        StartStub stub = new StartStub(server);
        server.route("mobappconfig.securities.quotes.example/phone_android_", r -> stub.text("main_config.json"));
        server.route("mobappconfig.securities.quotes.example/phone_fallground.txt", r -> stub.text("fallground.json"));
        server.route("mobappconfig.quotes.example/phone_android_global.json", r -> stub.text("global_config.json"));
        server.route("fallground.quotes.example/zip/", stub::zip);
        server.route("fallground.quotes.example/online/", r -> stub.page("在线页面", r.path));
        server.route("serverlist.quotes.example/android/filesum.json", stub::fileSum);
        server.route("serverlist.quotes.example/android/phone_quote_remark.xml",
                r -> new StubServer.Reply(200, "text/xml; charset=utf-8", stub.bytes("phone_quote_remark.xml")));
        server.route("hqdata.quotes.example/", r -> stub.text(r.path.substring(r.path.lastIndexOf('/') + 1)));
        server.route("speedmeasure.quotes.example/control", stub::control);
        server.route("speedmeasure.quotes.example/upload", r -> stub.keep(r, "{\"received\":1}"));
        server.route("analysis.quotes.example/", r -> stub.keep(r, "{\"rc\":1}"));
        server.route("analysistest.quotes.example/", r -> stub.keep(r, "{\"rc\":1}"));
        server.route("emse.quotes.example/api/applist", r -> stub.keep(r, "{\"rc\":1}"));
        server.route("emwap.quotes.example/apprecommend/", r -> stub.page("应用推荐", "示例财经出品的应用"));
        server.route("emwap.quotes.example/announce/", r -> stub.page("用户协议与声明", r.path));
        server.route("emwap.quotes.example/help/", r -> stub.page("帮助中心", "常见问题与意见反馈"));
        server.route("appdownload.quotes.example/", stub::apk);
        server.route("track.quotes.example/config", r -> stub.text("track_config.json"));
        server.route("track.quotes.example/", stub::tracked);
        return stub;
    }

    /** The update package: fixed bytes made from its name, served whole or by byte range. */
    private StubServer.Reply apk(StubServer.Request request) {
        byte[] apk = apkBytes(request.path);
        String range = request.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new StubServer.Reply(200, "application/vnd.android.package-archive", apk);
        }
        String[] bounds = range.substring(6).split("-");
        int from = Integer.parseInt(bounds[0]);
        int to = bounds.length > 1 && !bounds[1].isEmpty() ? Math.min(Integer.parseInt(bounds[1]), apk.length - 1) : apk.length - 1;
        return new StubServer.Reply(206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(apk, from, to + 1));
    }

    /** 64 KB of bytes that follow from the package's name. */
    static byte[] apkBytes(String name) {
        byte[] bytes = new byte[64 * 1024];
        new java.util.Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    byte[] bytes(String name) throws IOException {
        return Files.readAllBytes(new File(server.data, "start/" + name).toPath());
    }

    private StubServer.Reply text(String name) throws IOException {
        File file = new File(server.data, "start/" + name);
        if (!file.isFile()) {
            return StubServer.Reply.text(404, "no stand-in data " + name);
        }
        return StubServer.Reply.json(server.read("start/" + name).replace("{stub}", server.baseUrl()));
    }

    private StubServer.Reply page(String title, String text) throws IOException {
        String html = server.read("start/page.html").replace("{title}", title).replace("{text}", text);
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A landing package: the files of its folder under fallground/, zipped. */
    private StubServer.Reply zip(StubServer.Request request) throws IOException {
        File dir = new File(server.data, "start/fallground/" + request.path.substring(request.path.lastIndexOf('/') + 1));
        File[] files = dir.listFiles();
        if (files == null) {
            return StubServer.Reply.text(404, "no landing package " + dir.getName());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return new StubServer.Reply(200, "application/zip", out.toByteArray());
    }

    /** The digests: the quote remarks' MD5; no server list digest, so the list the app has stays. */
    private StubServer.Reply fileSum(StubServer.Request request) throws IOException {
        return StubServer.Reply.json("{\"serverlist\":\"\",\"phonequoteremark\":\"" + md5(bytes("phone_quote_remark.xml"))
                + "\",\"interval\":300}");
    }

    /** Sampling on, intervals (minutes, minutes, seconds) and this server's time. */
    private StubServer.Reply control(StubServer.Request request) {
        posted.add(request.path + " " + request.bodyText());
        return StubServer.Reply.json("{\"sampling\":1,\"intervals\":{\"ctrl\":30,\"ntp\":60,\"post\":60,\"servertime\":"
                + System.currentTimeMillis() + "}}");
    }

    /** Tracked events: a POST is kept; a GET shows what was posted to its path, as a JSON array. */
    private StubServer.Reply tracked(StubServer.Request request) {
        if (!"GET".equals(request.method)) {
            System.out.println("[stub] tracking received " + request.bodyText().replaceFirst(".*\"eventList\":", ""));
            return keep(request, "{\"rc\":1}");
        }
        StringBuilder json = new StringBuilder("[");
        synchronized (posted) {
            for (String post : posted) {
                if (post.startsWith(request.path + " ")) {
                    json.append(json.length() > 1 ? "," : "").append(post.substring(request.path.length() + 1));
                }
            }
        }
        return StubServer.Reply.json(json.append("]").toString());
    }

    private StubServer.Reply keep(StubServer.Request request, String answer) {
        posted.add(request.path + " " + request.bodyText());
        return StubServer.Reply.json(answer);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
