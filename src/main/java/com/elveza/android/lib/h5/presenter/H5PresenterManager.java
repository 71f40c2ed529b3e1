package com.elveza.android.lib.h5.presenter;

import android.content.Intent;

import com.elveza.android.lib.h5.H5Manager;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.view.WebViewHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenters of one page (the page's H5 handlers that are {@link WebPresenter}s): found by
 * their contract, and told of the screen's life and back key.
 */
public class H5PresenterManager {

    private final WebViewHost host;

    public H5PresenterManager(WebViewHost host) {
        this.host = host;
    }

    public List<WebPresenter> getPresenters() {
        List<WebPresenter> presenters = new ArrayList<WebPresenter>();
        for (H5Handler handler : H5Manager.getInstance().getHandlers(host)) {
            if (handler instanceof WebPresenter) {
                presenters.add((WebPresenter) handler);
            }
        }
        return presenters;
    }

    /** The page's presenter of the contract, or null. */
    public WebPresenter getPresenter(Class<?> contract) {
        for (WebPresenter presenter : getPresenters()) {
            if (presenter.getContract() == contract) {
                return presenter;
            }
        }
        return null;
    }

    public void onResume() {
        for (WebPresenter presenter : getPresenters()) {
            presenter.onResume();
        }
    }

    public void onPause() {
        for (WebPresenter presenter : getPresenters()) {
            presenter.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WebPresenter presenter : getPresenters()) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** True when a presenter took the back key. */
    public boolean handleBackPressed() {
        for (WebPresenter presenter : getPresenters()) {
            if (presenter.isHandleBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
