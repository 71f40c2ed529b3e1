package com.elveza.android.gubainfo.adapter;

import android.content.Context;
import android.view.View;

import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;
import com.elveza.service.guba.bean.Report;

/** The reports found by the report search, by their authors: a tap on a row opens the author's page. */
public class ReportSearchUserAdapter extends ReportSearchReplyAdapter {

    public ReportSearchUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindUser(Holder holder, Report report) {
        holder.name.setText(report.getPostUser() == null ? "" : report.getPostUser().getUserNickName());
        AvatarLoader.loadAvatar(holder.head, 10, R.drawable.guba_icon_default_head,
                report.getPostUser() == null ? null : report.getPostUser().getUserId(), 0, 0);
        holder.text.setVisibility(View.GONE);
    }
}
