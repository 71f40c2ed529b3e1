package com.elveza.android.berlin.ui.home;

/** Shows its content again, for example after a skin change. */
public interface HomeRefreshListener {
    void refresh();
}
