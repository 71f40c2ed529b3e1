package com.elveza.android.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares from the app's screens: text and files through the system's share sheet, pictures and
 * web pages to WeChat or Weibo through {@link ShareHelper}; and pictures of the screen to share.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /** Text to WeChat's moments or to Weibo when asked, else through the system's share sheet. */
    public static void shareText(Activity activity, String packageName, String subject, String text, boolean toMoments, boolean toWeibo) {
        if (toWeibo) {
            ShareHelper.shareToWeibo(text, null, null, activity);
            return;
        }
        if (toMoments) {
            ShareHelper.shareToWeChat(activity, null, text, subject, null, true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** A file through the system's share sheet (WeChat's moments and Weibo take no files: its text goes there). */
    public static void shareFile(Activity activity, String packageName, String subject, String text, File file, boolean toMoments, boolean toWeibo) {
        if (toMoments || toWeibo) {
            shareText(activity, packageName, subject, text, toMoments, toWeibo);
            return;
        }
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** A picture to WeChat (to a friend, or to the moments when timeline is set). */
    public static void shareImage(Activity activity, Bitmap image, String text, Object about, boolean timeline) {
        ShareHelper.shareToWeChat(activity, null, text, text, image, timeline);
    }

    /** A web page to WeChat (to a friend, or to the moments when timeline is set). */
    public static void shareWebPage(Activity activity, String link, String title, String content, boolean timeline, Bitmap thumb) {
        ShareHelper.shareToWeChat(activity, link, content, title, thumb, timeline);
    }

    /** The views one under the other, drawn into one picture (views that are not shown are left out). */
    public static Bitmap captureScreen(Activity activity, View... views) {
        List<View> shown = new ArrayList<>();
        for (View view : views) {
            if (view != null && view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0) {
                shown.add(view);
            }
        }
        int width = 0;
        int height = 0;
        for (View view : shown) {
            width = Math.max(width, view.getWidth());
            height += view.getHeight();
        }
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View view : shown) {
            view.draw(canvas);
            canvas.translate(0, view.getHeight());
        }
        return bitmap;
    }

    /** Like {@link #captureScreen(Activity, View...)}, with the extra views drawn below the others. */
    public static Bitmap captureScreen(Activity activity, View title, View content, View bottom, View bar, List<View> extra) {
        List<View> all = new ArrayList<>();
        all.add(title);
        all.add(content);
        all.add(bottom);
        if (extra != null) {
            all.addAll(extra);
        }
        all.add(bar);
        return captureScreen(activity, all.toArray(new View[0]));
    }

    public static Bitmap captureBitmap(Activity activity, View title, View content) {
        return captureScreen(activity, title, content);
    }

    /** The views inside the container that a share picture shows: its visible children. */
    public static List<View> collectShareViews(View container) {
        List<View> views = new ArrayList<>();
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    views.add(group.getChildAt(i));
                }
            }
        }
        return views;
    }
}
