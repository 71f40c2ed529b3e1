package com.elveza.android.berlin.h5;

/**
 * A payment page: like any web page, but back closes it at once, so that a paid form is not
 * shown again.
 */
public class WebH5PayActivity extends WebH5Activity {

    @Override
    public void onBackPressed() {
        finish();
    }
}
