package com.elveza.android.lib.h5.handler;

import android.webkit.WebView;

import com.elveza.android.lib.h5.H5Presenter;
import com.elveza.android.lib.h5.core.JsBridge;
import com.elveza.android.lib.h5.log.H5Log;
import com.elveza.android.lib.h5.view.H5View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One set of the page's native methods (those its methods interface declares), with a say in the
 * page's links and downloads. The page reaches a method through the JS object of
 * {@link #getName()}, or by a prompt whose message is the method's name and whose default value is
 * its argument ({@link #invoke}); only the interface's methods can be reached that way.
 */
public abstract class H5Handler extends JsBridge {

    protected final H5View mH5WebView;
    private final Class<?> methodsClass;

    protected H5Handler(H5View view, Class<?> methodsClass) {
        super(view);
        this.mH5WebView = view;
        this.methodsClass = methodsClass;
    }

    public Class<?> getMethodsClass() {
        return methodsClass;
    }

    /** Whether the methods interface declares the method (one String argument, or none). */
    public boolean offers(String method) {
        return find(method) != null;
    }

    private Method find(String name) {
        if (methodsClass == null || name == null) {
            return null;
        }
        for (Method m : methodsClass.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length <= 1
                    && (m.getParameterTypes().length == 0 || m.getParameterTypes()[0] == String.class)) {
                return m;
            }
        }
        return null;
    }

    /** Runs the page's call of a method; false when the interface has no such method. */
    public boolean invoke(String method, String argument) {
        Method m = find(method);
        if (m == null) {
            return false;
        }
        try {
            if (m.getParameterTypes().length == 0) {
                m.invoke(this);
            } else {
                m.invoke(this, argument);
            }
        } catch (IllegalAccessException e) {
            H5Log.log("js call " + method + " refused: " + e);
        } catch (InvocationTargetException e) {
            H5Log.log("js call " + method + " failed: " + e.getCause());
        }
        return true;
    }

    /** The page's presenter, handed to each handler when the page starts. */
    public void setWebH5JSPresenter(H5Presenter presenter) {
    }

    /** A link the page follows: true when this handler took it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** A download the page starts: true when this handler took it. */
    public boolean isHandledownloadFile(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        return false;
    }

    /** The page is gone. */
    public void onDestroy() {
    }
}
