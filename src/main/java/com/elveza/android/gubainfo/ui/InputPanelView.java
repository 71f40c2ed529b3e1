/*
 * Inflates a subclass's layout into itself and keeps two bottom views, the face grid and the
 * keyboard blank. Any show or hide call leaves at most one of them visible. Subclasses wire their
 * own buttons through onClick, and callers size the two bottom views in pixels before showing
 * them.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elveza.android.gubalib.R;

/**
 * The bar under a text being written: its buttons (from the layout given) over a bottom panel
 * that holds the faces or, while the keyboard comes up, a blank of the keyboard's height.
 * The layout names its buttons btn_at, btn_face and the others each view adds.
 */
public class InputPanelView extends LinearLayout {

    protected final FaceView faceView;
    protected final View keyboardBack;

    public InputPanelView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view lets findViewById below find face_view and keyboard_back; the
        // layout must contain both, and face_view must be a FaceView.
        LayoutInflater.from(context).inflate(layout, this, true);
        faceView = (FaceView) findViewById(R.id.face_view);
        keyboardBack = findViewById(R.id.keyboard_back);
    }

    /**
     * Ids the layout lacks are skipped rather than failing, so a layout may leave out btn_at or
     * btn_face.
     */
    protected void onClick(int id, OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnBtnAtClickListener(OnClickListener listener) {
        onClick(R.id.btn_at, listener);
    }

    public void setOnBtnFaceClickListener(OnClickListener listener) {
        onClick(R.id.btn_face, listener);
    }

    public void setOnItemFaceClickListener(FaceView.OnItemFaceClickListener listener) {
        faceView.setOnItemFaceClickListener(listener);
    }

    /**
     * Setting the params again is what makes the view lay itself out anew with the new height.
     */
    private static void height(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public void setFaceViewHeight(int height) {
        height(faceView, height);
    }

    public void setKeyboardBackHeight(int height) {
        height(keyboardBack, height);
    }

    public void showFace() {
        keyboardBack.setVisibility(GONE);
        faceView.setVisibility(VISIBLE);
    }

    public void showKeyBoardBack() {
        faceView.setVisibility(GONE);
        keyboardBack.setVisibility(VISIBLE);
    }

    public void hideBottom() {
        faceView.setVisibility(GONE);
        keyboardBack.setVisibility(GONE);
    }

    public boolean isFaceShowing() {
        return faceView.getVisibility() == VISIBLE;
    }

    public boolean isFaceShown() {
        return isFaceShowing();
    }

    public boolean isBottomShowing() {
        return isFaceShowing() || keyboardBack.getVisibility() == VISIBLE;
    }

    public boolean isBottomShown() {
        return isBottomShowing();
    }
}
