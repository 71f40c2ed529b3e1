/*
 * Binds each icon child of a "me" page entry: its image loaded from its icon URL, its title, and a
 * tap handler. On tap, the app link is preferred and the web link is the fallback.
 */
package com.elveza.android.berlin.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.adapter.HomeItemAdapter;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.MeConfigData;

import java.util.List;

/** The small icons under an entry of the "me" page; a tap opens the icon's link. */
public class SubRecyclerAdapter extends HomeItemAdapter<MeConfigData.IconChild> {

    public SubRecyclerAdapter(int layoutRes, List<MeConfigData.IconChild> children) {
        super(layoutRes, children);
    }

    @Override
    protected void bind(View itemView, final MeConfigData.IconChild child, int position) {
        BitmapUtils.loadImage(child.getIconurl(), (ImageView) itemView.findViewById(R.id.sub_icon));
        ((TextView) itemView.findViewById(R.id.sub_title)).setText(child.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty app link falls back to the web link, whatever that holds.
                JumpUtil.jump(v.getContext(), TextUtils.isEmpty(child.getJumpappurl()) ? child.getJumpweburl() : child.getJumpappurl());
            }
        });
    }
}
