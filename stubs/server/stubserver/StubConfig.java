package stubserver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Points the app at the stand-in servers through its own config items, as its config page would:
 * every URL that a {@code com.elveza.config} item holds ({@code https://host/path}, or a bare
 * {@code host/path}) gets {@code ConfigurableItem.updateCurrentConfig} with the same host and path
 * under the stub server ({@code http://127.0.0.1:port/host/path}). The config classes are loaded
 * first so that each item is registered. No URL in the code is edited.
 */
public final class StubConfig {

    private StubConfig() {
    }

    public static void pointAppAt(StubServer server) throws Exception {
        Class<?> item;
        try {
            item = Class.forName("com.elveza.config.base.ConfigurableItem");
        } catch (ClassNotFoundException e) {
            System.out.println("[stub] ConfigurableItem is not compiled yet: the app is not pointed at the stand-ins");
            return;
        }
        loadConfigClasses(new File("target/classes/com/elveza/config"), "com.elveza.config");
        Map<?, ?> items = (Map<?, ?>) item.getField("sItemMap").get(null);
        Method get = item.getMethod("get");
        Method update = item.getMethod("updateCurrentConfig", java.io.Serializable.class);
        for (Object each : new ArrayList<>(items.values())) {
            Object value = get.invoke(each);
            if (value instanceof String) {
                String mapped = map((String) value, server.baseUrl());
                if (mapped != null) {
                    update.invoke(each, mapped);
                }
            } else if (value != null) {
                Object mapped = mapFields(value, server.baseUrl());
                if (mapped != null) {
                    update.invoke(each, mapped);
                }
            }
        }
        // the rooms' chat server, a socket server (tcp://host:port)
        update.invoke(items.get("直播聊天室地址"), "tcp://127.0.0.1:" + server.chat.port());
    }

    /**
     * A value that holds URLs (such as a main and a backup address): a copy with each field that
     * is an http(s) URL pointed at the stub, or null when it holds none.
     */
    static Object mapFields(Object value, String base) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.google.gson.JsonElement tree;
        try {
            tree = gson.toJsonTree(value);
        } catch (RuntimeException e) {
            return null;
        }
        if (!tree.isJsonObject()) {
            return null;
        }
        boolean changed = false;
        for (Map.Entry<String, com.google.gson.JsonElement> field : tree.getAsJsonObject().entrySet()) {
            com.google.gson.JsonElement v = field.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("https?://.*")) {
                field.setValue(new com.google.gson.JsonPrimitive(map(v.getAsString(), base)));
                changed = true;
            }
        }
        return changed ? gson.fromJson(tree, value.getClass()) : null;
    }

    /** The stub's URL for a configured URL, or null when the value is no URL. */
    static String map(String url, String base) {
        // A URL already pointed at an earlier stub server (a test class before this one, in the
        // same sandbox) is pointed again by the host and path it stands for.
        java.util.regex.Matcher earlier = java.util.regex.Pattern
                .compile("(http://)?127\\.0\\.0\\.1:\\d+/(.+)").matcher(url);
        if (earlier.matches()) {
            url = (earlier.group(1) != null ? "https://" : "") + earlier.group(2);
        }
        String rest;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            rest = url.substring(url.indexOf("://") + 3);
        } else if (url.matches("([a-z0-9-]+\\.)+[a-z]{2,}(:\\d+)?(/\\S*)?|\\d+(\\.\\d+){3}(:\\d+)?(/\\S*)?")) {
            rest = url;
            base = base.substring("http://".length());
        } else {
            return null;
        }
        return base + "/" + rest;
    }

    private static void loadConfigClasses(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                loadConfigClasses(f, pkg + "." + f.getName());
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                try {
                    Class.forName(pkg + "." + f.getName().replace(".class", ""));
                } catch (Throwable e) {
                    System.out.println("[stub] config class " + f.getName() + " failed to load: " + e);
                }
            }
        }
    }
}
