/*
 * Serves an optional banner view as position 0 and the live channels after it, with two view
 * types. bannerCount is 1 only when a banner was given and is set visible, and every position and
 * index maths goes through it. For example, with the banner shown and 3 channels the count is 4:
 * position 0 is the banner, and positions 1 to 3 map to channels 0 to 2. Taps on channels go to
 * the listener if one is set.
 */
package com.elveza.android.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsImageLoader;
import com.elveza.service.live.bean.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The live channels, a picture and name each, after the banner row when it is shown.
 */
public class NewsChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first argument is the tapped item view, not a ViewHolder.
     */
    public interface OnChannelClickListener {
        void onChannelClick(View holder, Channel channel, int position);
    }

    private static final int TYPE_BANNER = 1;
    private static final int TYPE_CHANNEL = 2;

    private final LayoutInflater inflater;
    /**
     * The caller's single banner view. The adapter never inflates it; it wraps it as is.
     */
    private final View banner;
    private boolean bannerVisible;
    /**
     * Never null: setChannels turns null into an empty list, so getItemCount can call size safely.
     */
    private List<Channel> channels = new ArrayList<>();
    private OnChannelClickListener listener;

    public NewsChannelAdapter(LayoutInflater inflater, View banner) {
        this.inflater = inflater;
        this.banner = banner;
    }

    public void setBannerVisible(boolean visible) {
        this.bannerVisible = visible;
        // The count changes by one, so the whole list is redrawn rather than a single item being
        // moved.
        notifyDataSetChanged();
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels == null ? new ArrayList<Channel>() : channels;
        notifyDataSetChanged();
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    private int bannerCount() {
        return banner != null && bannerVisible ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return bannerCount() + channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < bannerCount() ? TYPE_BANNER : TYPE_CHANNEL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one banner row can exist, so the same banner View goes into the one banner holder.
        View view = viewType == TYPE_BANNER ? banner : inflater.inflate(R.layout.item_live_channel, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BANNER) {
            // The banner's content belongs to whoever built it, so there is nothing to bind here.
            return;
        }
        // The banner's slot is removed from the position. For example, with the banner shown,
        // position 1 is channel index 0.
        final int index = position - bannerCount();
        final Channel channel = channels.get(index);
        ((TextView) holder.itemView.findViewById(R.id.live_channel_name)).setText(channel.getName());
        NewsImageLoader.displayImage(channel.getImage(), (ImageView) holder.itemView.findViewById(R.id.live_channel_image),
                R.drawable.news_topic_banner_default, R.drawable.news_topic_banner_default);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (listener != null) {
                    listener.onChannelClick(v, channel, index);
                }
            }
        });
    }
}
