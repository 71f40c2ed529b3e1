package com.elveza.android.berlin.ui.home.provider;

import android.content.Intent;

import skin.lib.SkinTheme;

/** A module of the home page, driven by the page's lifecycle. */
public interface HomeModule {

    void onResume();

    void onPause();

    void onDestroy();

    /** The user pulled to refresh the page. */
    void onRefresh();

    void onReSkin(SkinTheme skinTheme);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Whether the module shows content now. */
    boolean isContentVisible();

    /** True when the page should take the module's children in place of the module itself. */
    boolean isUnwrapChildren();
}
