/*
 * Declares a presenter contract that takes a keyboard-state listener as its view, checks an
 * account string and can be cleared.
 */
package com.elveza.android.common.presenter;

import com.elveza.android.common.view.KeyboardStateListener;

public interface AccountPresenter2 {

    void setView(KeyboardStateListener keyboardStateListener);

    boolean checkAccount(String account);

    void clear();
}
