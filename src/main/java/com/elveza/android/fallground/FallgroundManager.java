package com.elveza.android.fallground;

/**
 * The landing packages under the name the splash screen uses; see {@link FallGroundManager}.
 */
public class FallgroundManager extends FallGroundManager {

    private FallgroundManager() {
    }
}
