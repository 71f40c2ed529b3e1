package com.elveza.android.berlin.ui.home.provider;

/** The page that holds home modules: told when a module's shown content changes. */
public interface HomeModuleCallback {

    void onModuleStateChanged();

    /** A module's size or visibility changed: the page lays its modules out again. */
    default void refreshLayout() {
        onModuleStateChanged();
    }
}
