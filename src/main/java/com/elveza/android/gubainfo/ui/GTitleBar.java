package com.elveza.android.gubainfo.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/**
 * The title bar of the forum's screens: back (closes the activity given, unless another action is
 * set), a title of one or two lines, a progress spinner, a refresh button and a right text button.
 */
public class GTitleBar extends RelativeLayout {

    public final TextView mLeftButton;
    public final TextView mTitle;
    public final TextView mSubTitle;
    public final ProgressBar mProgress;
    public final TextView mSecondToRightButton;
    public final TextView mRightButton;
    private boolean progressInTitle = true;
    private Activity activity;

    public GTitleBar(Context context) {
        this(context, null);
    }

    public GTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_gtitle_bar, this, true);
        mLeftButton = (TextView) findViewById(R.id.gtitle_left);
        mTitle = (TextView) findViewById(R.id.gtitle_title);
        mSubTitle = (TextView) findViewById(R.id.gtitle_sub_title);
        mProgress = (ProgressBar) findViewById(R.id.gtitle_progress);
        mSecondToRightButton = (TextView) findViewById(R.id.gtitle_second_right);
        mRightButton = (TextView) findViewById(R.id.gtitle_right);
        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /** The activity that back closes. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Back runs this instead of closing the activity. */
    public void setLeftSpecialButtonClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setTitleName(String title) {
        mTitle.setText(title);
        mSubTitle.setVisibility(GONE);
    }

    public void setTitleNameCenter(String title) {
        setTitleName(title);
    }

    /** A title with a second, smaller line under it (none when empty). */
    public void setTitleName2Line(String title, String subTitle) {
        mTitle.setText(title);
        mSubTitle.setText(subTitle);
        mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    /** Whether the spinner replaces the refresh button (true) or shows beside the title. */
    public void setProgressBarInTitle(boolean inTitle) {
        this.progressInTitle = inTitle;
    }

    public void startTitleProgress() {
        mProgress.setVisibility(VISIBLE);
        if (!progressInTitle) {
            mSecondToRightButton.setVisibility(INVISIBLE);
        }
    }

    public void closeTitleProgress() {
        mProgress.setVisibility(GONE);
        if (!progressInTitle && mSecondToRightButton.hasOnClickListeners()) {
            mSecondToRightButton.setVisibility(VISIBLE);
        }
    }

    public void setTitleBarProgressVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }

    /** The refresh button, shown with its action. */
    public void setSecondToRightButtonListener(OnClickListener listener) {
        mSecondToRightButton.setOnClickListener(listener);
        mSecondToRightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    /** The right button with its text, background colour and action. */
    public void setCustomRightButton(int backgroundColor, String text, OnClickListener listener) {
        mRightButton.setBackgroundResource(backgroundColor);
        mRightButton.setText(text);
        mRightButton.setOnClickListener(listener);
        mRightButton.setVisibility(VISIBLE);
    }

    /** The right button as text of the colour and size (sp), with its action. */
    public void setCustomRightText(int color, String text, int sizeSp, OnClickListener listener) {
        mRightButton.setTextColor(color);
        mRightButton.setText(text);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        mRightButton.setOnClickListener(listener);
        mRightButton.setVisibility(VISIBLE);
    }

    /** Whether the right button can be pressed (greyed when not). */
    public void setCustomRightButtonENable(boolean enable) {
        mRightButton.setEnabled(enable);
        mRightButton.setAlpha(enable ? 1f : 0.4f);
    }
}
