package com.elveza.android.lib.h5.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elveza.android.h5.view.WebH5View;
import com.elveza.android.lib.h5.base.H5AttachedView;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.log.H5Log;
import com.elveza.android.lib.h5.view.H5View;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A page's presenter of one contract (the interface of its JS methods). The page reaches the
 * contract's methods through the JS object named after the contract, or by a prompt: the method's
 * name, and as default value its argument, or a JSON array of its arguments when it takes several.
 * Subclasses drive the page through {@link #mH5WebView}.
 */
public abstract class BaseH5Presenter extends H5Handler implements WebPresenter {

    /** The page as the presenter drives it (hides the plain view of {@link H5Handler}). */
    protected final WebH5View mH5WebView;
    protected final H5AttachedView attachView;
    protected final Bundle mBundle;
    protected final Handler mUIHandler = new Handler(Looper.getMainLooper());

    protected BaseH5Presenter(H5View view, Class<?> contract) {
        super(view, contract);
        mH5WebView = new WebH5View(view);
        attachView = mH5WebView;
        Bundle arguments = view.getArguments();
        mBundle = arguments == null ? new Bundle() : arguments;
    }

    @Override
    public String getName() {
        return getContract().getSimpleName();
    }

    @Override
    public Class<?> getContract() {
        return getMethodsClass();
    }

    @Override
    public void setBundle(Bundle bundle) {
        if (bundle != null) {
            mBundle.putAll(bundle);
        }
    }

    @Override
    public boolean offers(String method) {
        return super.offers(method) || find(method) != null;
    }

    @Override
    public boolean invoke(String method, String argument) {
        if (super.invoke(method, argument)) {
            return true;
        }
        Method m = find(method);
        if (m == null) {
            return false;
        }
        try {
            Class<?>[] types = m.getParameterTypes();
            JSONArray values = types.length == 1
                    ? new JSONArray().put(argument)
                    : new JSONArray(argument == null ? "[]" : argument);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = value(types[i], values, i);
            }
            m.invoke(this, args);
        } catch (JSONException e) {
            H5Log.log("js call " + method + " has no argument array: " + argument);
        } catch (IllegalAccessException e) {
            H5Log.log("js call " + method + " refused: " + e);
        } catch (InvocationTargetException e) {
            H5Log.log("js call " + method + " failed: " + e.getCause());
        }
        return true;
    }

    /** The contract's method of that name that takes something other than one text. */
    private Method find(String name) {
        for (Method m : getContract().getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static Object value(Class<?> type, JSONArray values, int i) {
        if (type == int.class) {
            return values.optInt(i);
        } else if (type == long.class) {
            return values.optLong(i);
        } else if (type == boolean.class) {
            return values.optBoolean(i);
        } else if (type == double.class) {
            return values.optDouble(i, 0);
        }
        return values.isNull(i) ? null : values.optString(i);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean isHandleBackPressed() {
        return false;
    }
}
