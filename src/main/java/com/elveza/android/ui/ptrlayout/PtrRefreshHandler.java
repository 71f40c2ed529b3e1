package com.elveza.android.ui.ptrlayout;

/**
 * The refresh handler under the name that most screens use.
 */
public abstract class PtrRefreshHandler extends com.elveza.android.ui.ptrlayout.base.PtrRefreshHandler {
}
