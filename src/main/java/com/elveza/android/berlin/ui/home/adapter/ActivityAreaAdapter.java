/*
 * Binds each activity item's image and title into its row. On tap it logs the item's label as a
 * click event, then opens the item's jump URL. The row layout and item list come from the caller
 * through HomeItemAdapter.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.HomeModuleContent;

import java.util.List;

/** Activities: picture and title; a tap opens the activity's page. */
public class ActivityAreaAdapter extends HomeItemAdapter<HomeModuleContent.ActivityAreaData> {

    public ActivityAreaAdapter(int layoutRes, List<HomeModuleContent.ActivityAreaData> items) {
        super(layoutRes, items);
    }

    @Override
    protected void bind(View itemView, final HomeModuleContent.ActivityAreaData item, int position) {
        // The image is loaded from the item's URL by BitmapUtils into the row's image view.
        BitmapUtils.displayImage(item.getImgurl(), (ImageView) itemView.findViewById(R.id.activity_image));
        ((TextView) itemView.findViewById(R.id.activity_title)).setText(item.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before the page opens, named by the item's own label.
                EMLogEvent.w(v, item.getLabel());
                JumpUtil.openUrl(v.getContext(), item.getJumpurl());
            }
        });
    }
}
