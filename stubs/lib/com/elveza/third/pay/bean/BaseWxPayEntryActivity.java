/*
 * Stand-in for the WeChat payment answer screen (billing is not rebuilt): no payment ever
 * succeeds; the screen reports the payment as failed and closes.
 */
package com.elveza.third.pay.bean;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class BaseWxPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
        finish();
    }
}
