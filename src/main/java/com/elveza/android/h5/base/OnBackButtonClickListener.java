package com.elveza.android.h5.base;

/**
 * Told when the user leaves a web page by its back button; returns true when it handled that.
 */
public interface OnBackButtonClickListener {
    boolean onBack();
}
