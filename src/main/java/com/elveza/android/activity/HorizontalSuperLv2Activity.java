package com.elveza.android.activity;

import android.content.Intent;

/**
 * The super level-2 screen turned sideways: the same screen, whose switch button turns it back.
 */
public class HorizontalSuperLv2Activity extends SuperLv2Activity {

    @Override
    public void switchToHorizontal() {
        Intent intent = new Intent(this, SuperLv2Activity.class);
        intent.putExtra("stock", getIntent().getSerializableExtra("stock"));
        startActivity(intent);
        superFinish();
    }
}
