/*
 * Shows a screenshot in a full-screen, focusable popup over an activity, with actions that open a
 * feedback screen or an image editor for the saved file. show attaches it to the activity's decor
 * view and schedules a dismiss after 5 seconds. A touch-down on the root area, either action, or
 * the timer closes it. Both actions build a file Uri from imagePath, so setImagePath must be
 * called before they are used.
 */
package com.elveza.android.berlin.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elveza.android.activity.settingactivity.FeedbackActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.ImageEditorActivity;
import com.elveza.android.util.AppContext;

import java.io.File;

public class ScreenshotPopup extends PopupWindow {

    /**
     * The window used by show and the starting point for both actions' activities.
     */
    private final Activity activity;
    private final View contentView;

    private String imagePath;
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());

    /**
     * A touch-down reaching the root view dismisses the popup and is consumed; other events are
     * left to normal handling.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            if (view.getId() == R.id.root
                    && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                ScreenshotPopup.this.dismiss();
                return true;
            }
            return false;
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            if (id == R.id.action_feedback) {
                openFeedback();
            } else if (id == R.id.action_share) {
                openImageEditor();
            }
        }
    };
    /**
     * When the timer fires, the dismiss is skipped if the activity is already finishing.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (!activity.isFinishing()) {
                ScreenshotPopup.this.dismiss();
            }
        }
    };

    public ScreenshotPopup(final Activity activity) {
        this.contentView = createContentView(activity);
        this.activity = activity;
        setupWindow();
    }

    private View createContentView(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.app_popup_screenshot_handler, null, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.findViewById(R.id.root).setOnTouchListener(touchListener);
        contentView.findViewById(R.id.action_feedback).setOnClickListener(clickListener);
        contentView.findViewById(R.id.action_share).setOnClickListener(clickListener);
        return contentView;
    }

    /**
     * Fills the screen with a transparent background; clipping is disabled so the window may
     * extend past the screen edges.
     */
    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Compares by identity, so only the constructor's activity matches.
     */
    public boolean isAttachedTo(final Activity activity) {
        return this.activity == activity;
    }

    public ScreenshotPopup setImagePath(final String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    /**
     * Ignored when the layout has no screenshot view; returns this for chaining.
     */
    public ScreenshotPopup setScreenshot(final Bitmap bitmap) {
        final ImageView imageView = (ImageView) contentView.findViewById(R.id.screenshot);
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        return this;
    }

    /**
     * Shows only when the decor view has a window token, and otherwise returns false without
     * scheduling anything. Each successful show restarts the 5-second timer.
     */
    public boolean show() {
        final Window window = activity.getWindow();
        if (window != null) {
            final View view = window.getDecorView();
            if (view != null && view.getWindowToken() != null) {
                showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, 5000);
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the pending timer, and any Throwable from the platform dismiss is swallowed so it
     * never reaches the caller.
     */
    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        try {
            super.dismiss();
        } catch (Throwable th) {
            // ignore.
        }
    }

    /**
     * A null imagePath makes new File throw NullPointerException.
     */
    private void openFeedback() {
        dismiss();
        final Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("com.elveza.android.activity.settingactivity.FeedbackActivity.extra.INITIAL_IMAGE_URI",
                Uri.fromFile(new File(imagePath)));
        activity.startActivity(intent);
    }

    /**
     * Passes the same file as the intent data, with the share flag extra set to true.
     */
    private void openImageEditor() {
        dismiss();
        final Intent intent = new Intent(activity, ImageEditorActivity.class);
        intent.setData(Uri.fromFile(new File(imagePath)));
        intent.putExtra("com.elveza.android.berlin.extra.SHARE_ENABLED", true);
        activity.startActivity(intent);
    }
}
