package com.elveza.android.message;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.util.AppContext;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The user's unread message counts by message type, and the badges that show them. A view asks
 * for a badge through its content description,
 * {@code eastmoney://message/count?type=a|b|c#x,y}: it shows the sum of those types' counts as a
 * red badge at (x, y) dp from its top right corner; {@link #refresh} updates the badges of a
 * screen or fragment.
 */
public final class MessageCountManager {

    static final String PREFIX = "eastmoney://message/count";
    private static final String PREFS = "usermsgcount";
    private static final Map<String, Integer> COUNTS = new HashMap<>();
    private static final Map<View, Badge> BADGES = new WeakHashMap<>();
    private static boolean loaded;

    private MessageCountManager() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    /** Reads the kept counts again. */
    public static synchronized void reload() {
        COUNTS.clear();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (e.getValue() instanceof Integer) {
                COUNTS.put(e.getKey(), (Integer) e.getValue());
            }
        }
        loaded = true;
    }

    public static synchronized void setCount(String type, int count) {
        ensureLoaded();
        COUNTS.put(type, count);
        prefs().edit().putInt(type, count).apply();
    }

    /** The sum of the types' counts. */
    public static synchronized int getCount(String... types) {
        ensureLoaded();
        int sum = 0;
        for (String type : types) {
            Integer n = COUNTS.get(type);
            sum += n == null ? 0 : n;
        }
        return sum;
    }

    /** Every count back to 0 (after sign-out). */
    public static synchronized void resetCounts() {
        COUNTS.clear();
        loaded = true;
    }

    public static void clearCache() {
        prefs().edit().clear().apply();
    }

    /** Updates the badges of a screen (an Activity, a Fragment or a View). */
    public static void refresh(Object page) {
        View root = null;
        if (page instanceof Activity) {
            root = ((Activity) page).getWindow().getDecorView();
        } else if (page instanceof Fragment) {
            root = ((Fragment) page).getView();
        } else if (page instanceof android.app.Fragment) {
            root = ((android.app.Fragment) page).getView();
        } else if (page instanceof View) {
            root = (View) page;
        }
        if (root != null) {
            bind(root);
        }
    }

    public static void update(Object page) {
        refresh(page);
    }

    public static void refreshCount(Object page) {
        refresh(page);
    }

    public static void requestCount(Object page) {
        refresh(page);
    }

    public static void onPageResumed(Object page) {
        refresh(page);
    }

    private static void bind(View view) {
        CharSequence desc = view.getContentDescription();
        if (desc != null && desc.toString().startsWith(PREFIX)) {
            Uri uri = Uri.parse(desc.toString());
            String types = uri.getQueryParameter("type");
            int count = types == null ? 0 : getCount(types.split("\\|"));
            float density = view.getResources().getDisplayMetrics().density;
            float[] offset = parseOffset(uri.getFragment());
            Badge badge = BADGES.get(view);
            if (badge == null) {
                badge = new Badge();
                BADGES.put(view, badge);
                view.getOverlay().add(badge);
            }
            badge.set(count, view.getWidth() - offset[0] * density, offset[1] * density, density);
            view.invalidate();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    private static float[] parseOffset(String fragment) {
        float[] offset = {0, 0};
        if (fragment != null) {
            String[] parts = fragment.split(",");
            for (int i = 0; i < 2 && i < parts.length; i++) {
                try {
                    offset[i] = Float.parseFloat(parts[i].trim());
                } catch (NumberFormatException e) {
                    // no offset
                }
            }
        }
        return offset;
    }

    /** A red circle with the count (99+ above 99); nothing at 0. */
    static final class Badge extends Drawable {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        int count;
        private float cx;
        private float cy;
        private float radius;

        Badge() {
            fill.setColor(Color.rgb(0xE5, 0x3A, 0x2F));
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        void set(int count, float cx, float cy, float density) {
            this.count = count;
            this.radius = 8 * density;
            this.cx = cx - radius;
            this.cy = cy + radius;
            text.setTextSize(10 * density);
            setBounds((int) (this.cx - radius), (int) (this.cy - radius), (int) (this.cx + radius), (int) (this.cy + radius));
        }

        @Override
        public void draw(Canvas canvas) {
            if (count <= 0) {
                return;
            }
            canvas.drawCircle(cx, cy, radius, fill);
            canvas.drawText(count > 99 ? "99+" : String.valueOf(count), cx, cy - (text.descent() + text.ascent()) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
