/*
 * Decodes the picture named by the "cropFilePath" extra, cuts the largest centred square from it,
 * writes that square as a PNG into the app's cache folder and returns to the caller at once. The
 * caller must read "CROP_RESULT_FLAG", which becomes true only once the file has been written.
 */
package com.elveza.android.account.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.elveza.android.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cuts the picture at "cropFilePath" to its centred square for the avatar and returns the saved
 * square ("CROP_SAVE_PATH_FLAG"), with "CROP_RESULT_FLAG" telling whether it worked.
 */
public class CropActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("cropFilePath");
        Intent result = new Intent().putExtra("CROP_RESULT_FLAG", false);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source != null) {
            // The square's side is the shorter edge, and the offsets centre it: a 1200 by 800
            // picture gives side 800, left (1200 - 800) / 2 = 200 and top 0.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            File out = new File(getCacheDir(), "avatar_crop.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                square.compress(Bitmap.CompressFormat.PNG, 100, stream);
                result.putExtra("CROP_RESULT_FLAG", true).putExtra("CROP_SAVE_PATH_FLAG", out.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // RESULT_OK is sent whether or not the crop worked, so the caller tells failure apart by
        // the false flag put in before decoding.
        setResult(RESULT_OK, result);
        finish();
    }
}
