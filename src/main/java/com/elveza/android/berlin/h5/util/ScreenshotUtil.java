package com.elveza.android.berlin.h5.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

/** Pictures of a web page for sharing. */
public final class ScreenshotUtil {

    private ScreenshotUtil() {
    }

    /**
     * The page from its top as the container shows it, at most maxHeight pixels high (the page's
     * content height when smaller); null when the page has no size yet.
     */
    public static Bitmap capture(WebView webView, View container, int maxHeight) {
        int width = container.getWidth();
        int content = (int) (webView.getContentHeight() * webView.getScale());
        int height = Math.min(maxHeight, Math.max(container.getHeight(), content));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, webView.getScrollY());
        container.draw(canvas);
        return bitmap;
    }
}
