/*
 * Shows one row per Report found. onBindViewHolder fills the source post's title, its forum and
 * time, and wires both taps, while bindUser fills the person part and is the hook a subclass
 * overrides to show a different person. Each tap goes to its optional listener with the report and
 * the position at bind time. setData replaces the list without notifying.
 */
package com.elveza.android.gubainfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;
import com.elveza.service.guba.bean.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies found by the report search: the replier (a tap on the head opens their page), the
 * reply, and the report it answers (a tap on the row opens the report).
 */
public class ReportSearchReplyAdapter extends RecyclerView.Adapter<ReportSearchReplyAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(Report report, int position);
    }

    public interface OnItemHeadClickListener {
        void onItemHeadClick(Report report, int position);
    }

    private final Context context;
    /**
     * Starts empty, so the count is 0 until setData is called.
     */
    protected List<Report> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemHeadClickListener headClickListener;

    public ReportSearchReplyAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Report> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemHeadClickListener(OnItemHeadClickListener listener) {
        this.headClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_report_search, parent, false));
    }

    /** Who and what the row shows: the replier and the reply here. */
    protected void bindUser(Holder holder, Report report) {
        // With no reply user the name is empty and the avatar loader is given a null id.
        holder.name.setText(report.getReplyUser() == null ? "" : report.getReplyUser().getUserNickName());
        AvatarLoader.loadAvatar(holder.head, 10, R.drawable.guba_icon_default_head,
                report.getReplyUser() == null ? null : report.getReplyUser().getUserId(), 0, 0);
        holder.text.setText(report.getReplyText());
        // Shown explicitly because an override of bindUser may hide this view.
        holder.text.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final Report report = data.get(position);
        bindUser(holder, report);
        holder.title.setText(report.getSourcePostTitle());
        // Forum name and publish time are joined by two spaces.
        holder.meta.setText(report.getStockbarName() + "  " + report.getPublishTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is the one captured at bind time, not read at tap time.
                    itemClickListener.onItemClick(report, position);
                }
            }
        });
        // The head has its own tap listener, so a tap on it goes to the head listener and not to
        // the row's.
        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headClickListener != null) {
                    headClickListener.onItemHeadClick(report, position);
                }
            }
        });
    }

    /**
     * Public so that subclasses overriding bindUser can use its views.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView text;
        final TextView title;
        final TextView meta;

        Holder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.img_report_head);
            name = (TextView) itemView.findViewById(R.id.txt_report_name);
            text = (TextView) itemView.findViewById(R.id.txt_report_text);
            title = (TextView) itemView.findViewById(R.id.txt_report_title);
            meta = (TextView) itemView.findViewById(R.id.txt_report_meta);
        }
    }
}
