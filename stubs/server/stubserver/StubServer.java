package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's HTTP backends (not the real servers): one small server on 127.0.0.1,
 * started by the start command and by the tests. The app is pointed at it through its own config
 * items ({@link StubConfig}), so a configured URL {@code https://host/path} arrives here as
 * {@code /host/path}. Each stand-in registers its endpoints in {@link #routes()}; they answer from the
 * data files under stubs/data/ (setting {@code stub.data}), filtered and paged by the request's
 * parameters, and keep what the app posts for as long as the server runs.
 * The port is the setting {@code stub.port} (0, the default, takes a free one).
 */
public final class StubServer {

    /** One endpoint: answers a request, or returns null to pass it on. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    /** A request as the endpoints see it: the path without the leading '/', and its parameters. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The app's own backends: what the app posted to them. */
    StartStub start;
    /** The live rooms' chat server, a socket server beside this one. */
    public ChatStub chat;
    private final HttpServer http;
    private final List<String> prefixes = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    public final File data = new File(System.getProperty("stub.data", "stubs/data"));

    private StubServer(HttpServer http) {
        this.http = http;
    }

    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
        StubServer server = new StubServer(http);
        server.routes();
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    /** Each stand-in adds the registration of its endpoints here. */
    private void routes() {
        start = StartStub.register(this);
        HomeStub.register(this);
        NewsStub.register(this);
        ThirdMarketDataStub.register(this);
        ThirdMarketNewsStub.register(this);
        ThirdMarketIndexStub.register(this);
        QuoteStub.register(this);
        F10Stub.register(this);
        TradeStub trade = TradeStub.register(this);
        CreditTradeStub.register(this, trade);
        HkTradeStub.register(this);
        GgtTradeStub.register(this, trade);
        GubaStub.register(this);
        QaStub.register(this);
        GubaUploadStub.register(this);
        StockPickStub.register(this);
        try {
            chat = ChatStub.start();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        LiveStub.register(this, chat);
        PortfolioStub.register(this);
    }

    /** Answers requests whose path (host and path of the configured URL) starts with the prefix. */
    public void route(String prefix, Handler handler) {
        prefixes.add(prefix);
        handlers.add(handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * Makes this server the JVM's HTTP proxy, so that a fixed http address that the code names (no
     * config item holds it) reaches it; requests to 127.0.0.1 go direct (http.nonProxyHosts).
     */
    public void proxyHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        http.stop(0);
        try {
            chat.stop();
        } catch (IOException e) {
            // closed already
        }
    }

    /** The text of a data file under stubs/data/. */
    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = request(exchange);
            reply = null;
            for (int i = 0; i < handlers.size() && reply == null; i++) {
                if (request.path.startsWith(prefixes.get(i))) {
                    reply = handlers.get(i).handle(request);
                }
            }
            if (reply == null) {
                reply = Reply.text(404, "no stand-in endpoint for " + request.path);
            }
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request request(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        // a request sent through this server as the JVM's HTTP proxy (http.proxyHost) names its
        // host: it is routed by host and path, as those pointed here by the config items
        String host = exchange.getRequestURI().getRawAuthority();
        String path = (host == null ? "" : host + "/") + exchange.getRequestURI().getRawPath().substring(1);
        Request request = new Request(exchange.getRequestMethod(), URLDecoder.decode(path, "UTF-8"), buffer.toByteArray());
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.bodyText(), request.params);
        }
        return request;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
