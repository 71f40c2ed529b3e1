/*
 * Looks up a post row's views once, when GListAdapter inflates item_gubainfo_listview, and keeps
 * them in final fields, so recycled rows skip repeated lookups.
 */
package com.elveza.android.gubainfo.list.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.gubainfo.ui.NineGridLayout;
import com.elveza.android.gubalib.R;

/** The views of a post row of {@link com.elveza.android.gubainfo.list.GListAdapter}. */
public class NormalViewHolder {

    public final ImageView imgProfile;
    public final TextView txtName;
    public final TextView txtTime;
    public final TextView txtFrom;
    public final TextView txtIsTop;
    public final TextView txtTitle;
    public final TextView txtContent;
    public final NineGridLayout nineGrid;
    /**
     * Both the bar name text and a tap target of its own.
     */
    public final TextView txtGuba;
    /**
     * The share, reply, like and read containers; GListAdapter makes them the tap targets, while
     * the count text views inside them show the numbers.
     */
    public final View llShare;
    public final View llReply;
    public final View llLike;
    public final View llRead;
    public final TextView txtShare;
    public final TextView txtReply;
    /** The like count; the like button of the row. */
    public final TextView txtLookAll;
    public final TextView txtRead;

    /**
     * Each id must be in the row layout with the cast type: a missing id leaves its field null,
     * and a view of another type throws ClassCastException here.
     */
    public NormalViewHolder(View row) {
        imgProfile = (ImageView) row.findViewById(R.id.img_profile);
        txtName = (TextView) row.findViewById(R.id.txt_name);
        txtTime = (TextView) row.findViewById(R.id.txt_time);
        txtFrom = (TextView) row.findViewById(R.id.txt_from);
        txtIsTop = (TextView) row.findViewById(R.id.txt_istop);
        txtTitle = (TextView) row.findViewById(R.id.txt_title);
        txtContent = (TextView) row.findViewById(R.id.txt_content);
        // A custom grid for the post's pictures, filled only when there are some.
        nineGrid = (NineGridLayout) row.findViewById(R.id.view_nine_grid);
        txtGuba = (TextView) row.findViewById(R.id.txt_guba);
        llShare = row.findViewById(R.id.ll_share);
        llReply = row.findViewById(R.id.ll_reply);
        llLike = row.findViewById(R.id.ll_like);
        llRead = row.findViewById(R.id.ll_read);
        txtShare = (TextView) row.findViewById(R.id.txt_share_count);
        txtReply = (TextView) row.findViewById(R.id.txt_reply_count);
        txtLookAll = (TextView) row.findViewById(R.id.txt_like_count);
        txtRead = (TextView) row.findViewById(R.id.txt_read_count);
    }
}
