package com.elveza.android.fallground;

import java.io.File;

/**
 * A landing package: a module's web pages, kept on the device so that they open without the
 * network. Its online address serves until the package of its version is unpacked locally.
 */
public class FallGroundModuleInfo {

    private String name;
    private String version;
    private String onlineurl;
    private String zipurl;
    private String index;
    private transient File root;

    /** The folder the package of this version is unpacked into. */
    public File getLocalDir() {
        return new File(root, name + File.separator + version);
    }

    void setRoot(File root) {
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getOnlineUrl() {
        return onlineurl;
    }

    public String getZipUrl() {
        return zipurl;
    }

    public String getIndex() {
        return index == null || index.isEmpty() ? "index.html" : index;
    }

    public boolean isFallGroundReady() {
        return root != null && new File(getLocalDir(), getIndex()).isFile();
    }

    /** The local page (file:// URL) of the module. */
    public String getFallGroundPath() {
        return "file://" + new File(getLocalDir(), getIndex()).getAbsolutePath();
    }
}
