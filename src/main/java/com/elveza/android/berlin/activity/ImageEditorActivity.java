/*
 * Shows the image file named by the path of the intent's data URI, decoded straight from disk,
 * under a title bar whose left button closes the screen. The right share button appears only when
 * the share extra is true and a data URI exists. Otherwise it is hidden, so a share never starts
 * without a file.
 */
package com.elveza.android.berlin.activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.share.ShareUtils;
import com.elveza.android.ui.titlebar.EMTitleBar;

import java.io.File;

/**
 * Shows the picture in the intent's data (a screenshot); with the extra SHARE_ENABLED the title
 * bar shares it through the system's share sheet.
 */
public class ImageEditorActivity extends BaseActivity {

    public static final String EXTRA_SHARE_ENABLED = "com.elveza.android.berlin.extra.SHARE_ENABLED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_image_editor);
        // Read once and captured by the share listener; only its path is used, so the data is
        // treated as a local file path.
        final Uri image = getIntent().getData();
        if (image != null) {
            ((ImageView) findViewById(R.id.image_editor_image)).setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText(getString(R.string.screenshot_title));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both conditions are needed: with the extra set but no image, the button is still hidden.
        if (getIntent().getBooleanExtra(EXTRA_SHARE_ENABLED, false) && image != null) {
            titleBar.setRightText(getString(R.string.screenshot_share));
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareFile(ImageEditorActivity.this, "", getString(R.string.screenshot_title), "",
                            new File(image.getPath()), false, false);
                }
            });
        } else {
            titleBar.hideRightButton();
        }
    }
}
