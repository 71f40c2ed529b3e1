package com.elveza.android.news.navigation;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.news.R;

import java.util.Collection;

/**
 * Small helpers of the news lists.
 */
public class NewsListUtil {

    /** How long a tip stays over a list (ms). */
    private static final long TIP_DURATION = 2000;

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** Whether a news type is a research report ("2") rather than a news article. */
    public static boolean isReport(String newsType) {
        return "2".equals(newsType);
    }

    /** Shows the message at the top of the layout for a moment. */
    public static void showTips(final RelativeLayout layout, String message) {
        final TextView tip = new TextView(layout.getContext());
        tip.setText(message);
        tip.setGravity(Gravity.CENTER);
        tip.setBackgroundColor(layout.getResources().getColor(R.color.news_tab_text_selected_whitemode));
        tip.setTextColor(layout.getResources().getColor(R.color.white));
        int padding = (int) (8 * layout.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(tip, params);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.removeView(tip);
            }
        }, TIP_DURATION);
    }
}
