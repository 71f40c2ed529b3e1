/*
 * Binds each beginner's help entry's icon and title into a fixed help row layout. On tap it logs
 * the entry's label as a click event and opens the help page's jump URL.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.JumpUtil;
import com.elveza.home.bean.HomeModuleContent;

import java.util.List;

/** Beginner's help entries: icon and title; a tap opens the help page. */
public class HelpAdapter extends HomeItemAdapter<HomeModuleContent.HomeHelpData> {

    public HelpAdapter(Context context, List<HomeModuleContent.HomeHelpData> items) {
        // Uses the fixed help row layout rather than one passed in by the caller.
        super(R.layout.item_home_help, items);
    }

    @Override
    protected void bind(View itemView, final HomeModuleContent.HomeHelpData item, int position) {
        BitmapUtils.displayImage(item.getImgurl(), (ImageView) itemView.findViewById(R.id.help_icon));
        ((TextView) itemView.findViewById(R.id.help_title)).setText(item.getTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the help page opens.
                EMLogEvent.w(v, item.getLabel());
                JumpUtil.openUrl(v.getContext(), item.getJumpurl());
            }
        });
    }
}
