package com.elveza.android.gubainfo.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/** The order of a stock's forum list: by latest reply or by posting time; the active one is marked. */
public class SortPopWindow extends PopupWindow {

    private final TextView txtReply;
    private final TextView txtPost;

    public SortPopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.guba_pop_sort, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        txtReply = (TextView) getContentView().findViewById(R.id.txt_sort_reply);
        txtPost = (TextView) getContentView().findViewById(R.id.txt_sort_post);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setReplyOnClickListener(View.OnClickListener listener) {
        txtReply.setOnClickListener(listener);
    }

    public void setPostOnClickListener(View.OnClickListener listener) {
        txtPost.setOnClickListener(listener);
    }

    /** Opens under the anchor with posting time (true) or reply time marked as active. */
    public void show(View anchor, boolean byPostTime) {
        txtPost.setSelected(byPostTime);
        txtReply.setSelected(!byPostTime);
        showAsDropDown(anchor);
    }
}
