/*
 * Binds recommended forum users: avatar by user id, nickname, introduction, and a follow button
 * whose selected state and text follow the user's follow flag. The button and the row report to
 * two separate listeners. The list is swapped in through setData, and refreshItem redraws the rows
 * of one user after their follow state changes.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.OnItemClickListener;
import com.elveza.android.util.AvatarLoader;
import com.elveza.service.guba.bean.UserInfo;

import java.util.List;

/**
 * Recommended forum users: avatar, name, introduction and a follow button that shows whether
 * the user is followed. A tap on the row goes to the item listener, on the button to the module.
 */
public class GubaFriendsAdapter extends HomeItemAdapter<UserInfo> {

    /** Follows or unfollows the user at the position. */
    public interface GubaFriendsListener {
        void setFollowing(int position);
    }

    /**
     * Receives follow button taps; set once in the constructor.
     */
    private final GubaFriendsListener listener;
    /**
     * Receives row taps; may stay null.
     */
    private OnItemClickListener onItemClickListener;

    public GubaFriendsAdapter(Context context, GubaFriendsListener listener) {
        // Starts with no items, which HomeItemAdapter counts as an empty list until setData
        // supplies one.
        super(R.layout.item_home_guba_friend, null);
        this.listener = listener;
    }

    public void setData(List<UserInfo> friends) {
        // The list is kept as given, not copied, and every row is redrawn.
        this.items = friends;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Shows the user's row again (its follow state changed). */
    public void refreshItem(String userId) {
        // A null list or a null id does nothing.
        if (items != null && userId != null) {
            for (int i = 0; i < items.size(); i++) {
                if (userId.equals(items.get(i).getUserId())) {
                    // Notifies each matching index, so duplicate rows of the same user are all
                    // covered.
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    protected void bind(View itemView, UserInfo user, final int position) {
        // The avatar is looked up by user id, with the default head drawable used by AvatarLoader
        // as its placeholder.
        AvatarLoader.loadAvatar((ImageView) itemView.findViewById(R.id.friend_avatar), 0, R.drawable.home_default_head, user.getUserId(), AvatarLoader.getAvatarSize(), 0);
        ((TextView) itemView.findViewById(R.id.friend_name)).setText(user.getUserNickName());
        ((TextView) itemView.findViewById(R.id.friend_intro)).setText(user.getUserIntroduce());
        TextView follow = (TextView) itemView.findViewById(R.id.friend_follow);
        // Selected state and text follow the same flag, so the button's look and label switch
        // together.
        follow.setSelected(user.isUserIsFollowing());
        follow.setText(user.isUserIsFollowing() ? R.string.home_followed : R.string.home_follow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the position; the follow change itself is left to the listener.
                listener.setFollowing(position);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are ignored until an item listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v, position);
                }
            }
        });
    }
}
