package com.elveza.android.kaihu.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The "get the code" button of a phone login: once a code is asked for it counts down the
 * seconds before another may be asked ("60s后重新获取"), disabled meanwhile, then shows its text
 * again and tells the {@link OnTimeOverListener}.
 */
public class SendAuthCodeView extends TextView {

    /** Told when a countdown ends (finished) or is stopped. */
    public interface OnTimeOverListener {
        void onTimeOver(boolean finished);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int countdownSeconds = 60;
    private int left;
    private String countdownTip = "%ds";
    private String againText;
    private OnTimeOverListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                stop(true, againText);
                return;
            }
            setText(format(left--));
            handler.postDelayed(this, 1000L);
        }
    };

    public SendAuthCodeView(Context context) {
        this(context, null);
    }

    public SendAuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
    }

    /** The text while counting: "%d" (or "%s") takes the seconds left. */
    public void setCountdownTip(String tip) {
        this.countdownTip = tip;
    }

    public void setOnTimeOverListener(OnTimeOverListener listener) {
        this.listener = listener;
    }

    public boolean isCountingDown() {
        return left > 0;
    }

    /** Starts counting; the text given is shown once it ends. */
    public void startCountdown(String textAfter) {
        againText = textAfter;
        left = countdownSeconds;
        setEnabled(false);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** Stops counting and shows the text given. */
    public void resetCountdown(String text) {
        stop(false, text);
    }

    /** Stops counting for good (the page is going). */
    public void release() {
        handler.removeCallbacks(tick);
        left = 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && !isCountingDown());
        setTextColor(isEnabled() ? Color.parseColor("#4A90E2") : Color.GRAY);
    }

    private void stop(boolean finished, String text) {
        handler.removeCallbacks(tick);
        left = 0;
        if (text != null) {
            setText(text);
        }
        if (listener != null) {
            listener.onTimeOver(finished);
        }
    }

    private String format(int seconds) {
        try {
            return String.format(countdownTip.replace("%s", "%d"), seconds);
        } catch (RuntimeException e) {
            return seconds + "s";
        }
    }
}
