package com.elveza.android.gubainfo.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elveza.android.gubalib.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The faces that posts and replies can hold: each is written as its name in brackets ("[微笑]")
 * and shown as its picture, FACE_SIZE pixels square.
 */
public final class FaceDataManager {

    public static final int FACE_SIZE = 48;
    public static final String[] FACES = {"微笑", "大笑", "鼓掌", "加油", "赞", "看多", "看空", "滴汗", "哭", "怒"};

    /** The faces' pictures, in the order of FACES. */
    private static final int[] PICTURES = {R.drawable.guba_face_0, R.drawable.guba_face_1, R.drawable.guba_face_2,
            R.drawable.guba_face_3, R.drawable.guba_face_4, R.drawable.guba_face_5, R.drawable.guba_face_6,
            R.drawable.guba_face_7, R.drawable.guba_face_8, R.drawable.guba_face_9};

    private static final Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();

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

    /** The face's picture (a name that is no face gets the default one). */
    public static synchronized Bitmap getFaceBitmap(Context context, String face) {
        Bitmap picture = pictures.get(face);
        if (picture == null) {
            int index = Arrays.asList(FACES).indexOf(face);
            picture = BitmapFactory.decodeResource(context.getResources(),
                    index < 0 ? R.drawable.guba_face_default : PICTURES[index]);
            pictures.put(face, picture);
        }
        return picture;
    }
}
