package com.elveza.android.tradefp.activity;

import com.elveza.android.base.BaseActivity;

/**
 * The fingerprint or gesture unlock of the trade login. The device's fingerprint reader is not
 * rebuilt: the page is only known by name, to tell whether a login page is on top.
 */
public class FingerprintGestureActivity extends BaseActivity {
}
