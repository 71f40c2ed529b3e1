/*
 * Builds a grid of every face in FaceDataManager when constructed, each cell showing the face's
 * bitmap above its name, and passes taps to the single listener that was set.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.gubainfo.manager.FaceDataManager;

/** The faces to put into a text, five a row; a tap gives the face's picture and name. */
public class FaceView extends LinearLayout {

    public interface OnItemFaceClickListener {
        void onItemClick(View view, Bitmap bitmap, String face);
    }

    private static final int PER_ROW = 5;
    private OnItemFaceClickListener listener;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < FaceDataManager.FACES.length; i++) {
            // A new row starts at every fifth face, and the first face always starts one, so row
            // is set before it is used.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                // A height of 0 with weight 1 divides the view's height evenly among the rows.
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // A width of 0 with weight 1 divides a row among its cells, so a last row with two
            // faces gives each of them half the width.
            row.addView(item(context, FaceDataManager.FACES[i]), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View item(Context context, final String face) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        // The bitmap is loaded once per cell and passed to the listener on every tap.
        final Bitmap bitmap = FaceDataManager.getFaceBitmap(context, face);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        item.addView(image, new LayoutParams(FaceDataManager.FACE_SIZE, FaceDataManager.FACE_SIZE));
        TextView name = new TextView(context);
        name.setText(face);
        name.setTextSize(10);
        item.addView(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set after construction; when none
                // is set, a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(v, bitmap, face);
                }
            }
        });
        return item;
    }

    public void setOnItemFaceClickListener(OnItemFaceClickListener listener) {
        this.listener = listener;
    }
}
