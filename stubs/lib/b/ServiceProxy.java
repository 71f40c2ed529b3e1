package b;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for the obfuscated Retrofit builder: makes the service interfaces annotated with the
 * {@code retrofit2.http} annotations and runs their calls on a served
 * {@link OkHttpClient}, bodies read and written with Gson ({@code String} results as plain text).
 * Callbacks run on the main thread, as Retrofit's do on Android.
 */
public final class ServiceProxy {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final Gson gson;

    public ServiceProxy(OkHttpClient client, Gson gson) {
        this.client = client;
        this.gson = gson;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                return new OkCall<>(request(method, args == null ? new Object[0] : args), type);
            }
        });
    }

    private Request request(Method method, Object[] args) throws IOException {
        String httpMethod = null;
        String template = "";
        boolean form = false;
        Headers.Builder headers = new Headers.Builder();
        for (Annotation a : method.getAnnotations()) {
            if (a instanceof retrofit2.http.GET) {
                httpMethod = "GET";
                template = ((retrofit2.http.GET) a).value();
            } else if (a instanceof retrofit2.http.POST) {
                httpMethod = "POST";
                template = ((retrofit2.http.POST) a).value();
            } else if (a instanceof retrofit2.http.Headers) {
                for (String line : ((retrofit2.http.Headers) a).value()) {
                    headers.add(line);
                }
            } else if (a instanceof retrofit2.http.FormUrlEncoded) {
                form = true;
            }
        }
        if (httpMethod == null) {
            throw new IllegalArgumentException("no HTTP method annotation on " + method);
        }
        Annotation[][] annotations = method.getParameterAnnotations();
        String url = template;
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof retrofit2.http.HeaderMap) {
                    for (Map.Entry<String, Object> e : entries(args[i], method)) {
                        headers.add(e.getKey(), String.valueOf(e.getValue()));
                    }
                } else if (a instanceof retrofit2.http.Path) {
                    retrofit2.http.Path path = (retrofit2.http.Path) a;
                    String value = String.valueOf(args[i]);
                    url = url.replace("{" + path.value() + "}", path.encoded() ? value : URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
                }
            }
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("not an absolute URL: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        RequestBody body = null;
        FormBody.Builder formBody = form ? new FormBody.Builder() : null;
        for (int i = 0; i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof retrofit2.http.QueryMap) {
                    for (Map.Entry<String, Object> e : entries(args[i], method)) {
                        if (((retrofit2.http.QueryMap) a).encoded()) {
                            urlBuilder.addEncodedQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                        } else {
                            urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                } else if (a instanceof retrofit2.http.FieldMap && formBody != null) {
                    for (Map.Entry<String, Object> e : entries(args[i], method)) {
                        if (((retrofit2.http.FieldMap) a).encoded()) {
                            formBody.addEncoded(e.getKey(), String.valueOf(e.getValue()));
                        } else {
                            formBody.add(e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                } else if (a instanceof retrofit2.http.Body) {
                    String type = headers.get("Content-Type");
                    String text = args[i] instanceof String ? (String) args[i] : gson.toJson(args[i]);
                    body = RequestBody.create(type == null ? JSON : MediaType.parse(type), text);
                }
            }
        }
        if (formBody != null) {
            body = formBody.build();
        }
        if (body == null && "POST".equals(httpMethod)) {
            body = RequestBody.create(null, new byte[0]);
        }
        return new Request.Builder().url(urlBuilder.build()).headers(headers.build()).method(httpMethod, body).build();
    }

    /** A map's entries; like Retrofit, a null map, key or value is refused. */
    @SuppressWarnings("unchecked")
    private static Iterable<Map.Entry<String, Object>> entries(Object map, Method method) {
        if (map == null) {
            throw new IllegalArgumentException("map was null in " + method);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) map).entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                throw new IllegalArgumentException("null key or value '" + e.getKey() + "' in map of " + method);
            }
        }
        return ((Map<String, Object>) map).entrySet();
    }

    /** One call: an okhttp call whose body becomes the declared result type. */
    private final class OkCall<T> implements retrofit2.Call<T> {
        private final Request request;
        private final Type type;
        private final okhttp3.Call raw;

        OkCall(Request request, Type type) {
            this.request = request;
            this.type = type;
            this.raw = client.newCall(request);
        }

        @Override
        public Response<T> execute() throws IOException {
            return parse(raw.execute());
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            raw.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(OkCall.this, e);
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    Response<T> parsed;
                    try {
                        parsed = parse(response);
                    } catch (final Exception e) {
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                        return;
                    }
                    final Response<T> result = parsed;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(OkCall.this, result);
                        }
                    });
                }
            });
        }

        @SuppressWarnings("unchecked")
        private Response<T> parse(okhttp3.Response response) throws IOException {
            try (ResponseBody body = response.body()) {
                String text = body == null ? "" : body.string();
                okhttp3.Response stripped = response.newBuilder().body(null).build();
                if (!response.isSuccessful()) {
                    return Response.error(ResponseBody.create(body == null ? null : body.contentType(), text), stripped);
                }
                T value = type == String.class ? (T) text : (T) gson.fromJson(text, type);
                return Response.success(value, stripped);
            }
        }

        @Override
        public boolean isExecuted() {
            return raw.isExecuted();
        }

        @Override
        public void cancel() {
            raw.cancel();
        }

        @Override
        public boolean isCanceled() {
            return raw.isCanceled();
        }

        @Override
        public retrofit2.Call<T> clone() {
            return new OkCall<>(request, type);
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Timeout timeout() {
            return raw.timeout();
        }
    }
}
