package com.elveza.android.gubainfo.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elveza.android.gubalib.R;

/**
 * The faces that posts and replies can hold: each is written as its name in brackets ("[微笑]")
 * and shown as its picture, FACE_SIZE pixels square.
 */
public final class FaceDataManager {

    public static final int FACE_SIZE = 48;
    public static final String[] FACES = {"微笑", "大笑", "鼓掌", "加油", "赞", "看多", "看空", "滴汗", "哭", "怒"};

    private static Bitmap picture;

    private FaceDataManager() {
    }

    /** The face's text in a post: its name in brackets. */
    public static String getFaceText(String face) {
        return "[" + face + "]";
    }

    public static boolean isFace(String name) {
        for (String face : FACES) {
            if (face.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The face's picture. */
    public static synchronized Bitmap getFaceBitmap(Context context, String face) {
        if (picture == null) {
            picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.guba_face_default);
        }
        return picture;
    }
}
