package com.elveza.android.h5.base;

/** The user pressed back on a web page that goes back by itself (a CFH page): the page is told. */
public class H5BaseEvent {
}
