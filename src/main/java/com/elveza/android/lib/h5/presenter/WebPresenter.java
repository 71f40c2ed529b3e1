package com.elveza.android.lib.h5.presenter;

import android.content.Intent;
import android.os.Bundle;

/**
 * A page's native side for one set of JS methods (its contract): it lives as long as the page's
 * screen, takes more arguments while the page is open, and may take the back key.
 */
public interface WebPresenter {

    /** The interface of the JS methods this presenter answers. */
    Class<?> getContract();

    /** Adds to the arguments the page was opened with. */
    void setBundle(Bundle bundle);

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** True when the presenter took the back key. */
    boolean isHandleBackPressed();
}
