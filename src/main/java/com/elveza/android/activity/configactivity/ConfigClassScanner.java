/*
 * Asks the class loader for every resource root of the package path. Folder roots are walked
 * recursively and jar roots are read entry by entry, and each class file's path becomes a dotted
 * class name. Only when these give no names at all does it open the app's dex file and keep the
 * entries under the package. The names returned include nested classes containing "$", which
 * callers filter themselves.
 */
package com.elveza.android.activity.configactivity;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the app's config classes (package com.elveza.config) by name, from the class path the
 * app was loaded from (class folders and jars), else from the app's dex (on a device).
 */
public final class ConfigClassScanner {

    static final String PACKAGE = "com.elveza.config";

    private ConfigClassScanner() {
    }

    public static List<String> getClassNames(Context context) throws IOException {
        List<String> names = new ArrayList<>();
        // com.elveza.config becomes com/elveza/config, the form resource lookups expect.
        String path = PACKAGE.replace('.', '/');
        Enumeration<URL> roots = ConfigClassScanner.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                // The URL path is percent-encoded, so a space in a folder name arrives as %20 and
                // must be decoded before File can find the folder.
                scanDir(new File(URLDecoder.decode(url.getPath(), "UTF-8")), PACKAGE, names);
            } else if ("jar".equals(url.getProtocol())) {
                // A jar URL path has the form file:/libs/app.jar!/com/elveza/config, and the text
                // between "file:" and "!" is the jar's own path.
                String file = url.getPath().substring("file:".length(), url.getPath().indexOf('!'));
                try (JarFile jar = new JarFile(URLDecoder.decode(file, "UTF-8"))) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            // Drops the six characters of ".class" and turns slashes into dots:
                            // com/elveza/config/NetConfig.class becomes
                            // com.elveza.config.NetConfig.
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        // The dex fallback runs only when the class path produced no names.
        if (names.isEmpty()) {
            DexFile dex = new DexFile(context.getPackageCodePath());
            Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement();
                // The trailing dot keeps a package such as com.elveza.configx from matching.
                if (name.startsWith(PACKAGE + ".")) {
                    names.add(name);
                }
            }
            dex.close();
        }
        return names;
    }

    private static void scanDir(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Each subfolder extends the package name, so sub/Net.class under the root yields
                // com.elveza.config.sub.Net.
                scanDir(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                String name = pkg + "." + f.getName().substring(0, f.getName().length() - 6);
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
    }
}
