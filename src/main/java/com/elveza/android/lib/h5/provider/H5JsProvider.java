package com.elveza.android.lib.h5.provider;

import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.view.H5View;

/** Makes one handler for each web page, and names the interface of the methods it offers. */
public interface H5JsProvider {

    H5Handler create(H5View view);

    Class getH5JsMethodsClass();
}
