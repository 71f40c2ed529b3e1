/*
 * Fills a recycled or newly inflated row from each UserInfo and wires its follow button to a
 * GubaFollowPersonManager request. The answer arrives on a Handler bound to the main looper. On
 * success the user's follow flag is flipped in the shared list and the list is redrawn; on failure
 * a toast shows. When not logged in, the tap opens the login dialog instead, and only if the
 * context is an Activity.
 */
package com.elveza.android.gubainfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.manager.GubaFollowPersonManager;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;

import java.util.List;

/**
 * The rows of a following or fans list: avatar, name, introduction and the follow button (not on
 * one's own row), which follows or unfollows the user in place.
 */
public class FollowingAndFollowerAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserInfo> users;

    public FollowingAndFollowerAdapter(Context context, List<UserInfo> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field of the row is set below, so a reused row keeps nothing of its former user.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_gubainfo_follow_user, parent, false);
        final UserInfo user = users.get(position);
        AvatarLoader.loadAvatar((ImageView) view.findViewById(R.id.img_follow_head), 0, R.drawable.guba_icon_default_head,
                user.getUser_id(), 0, user.getV());
        ((TextView) view.findViewById(R.id.txt_follow_name)).setText(user.getUser_nickname());
        ((TextView) view.findViewById(R.id.txt_follow_intro)).setText(user.getUser_introduce());
        final TextView button = (TextView) view.findViewById(R.id.btn_follow_state);
        // Visibility is set on every bind, since a reused row may have been one's own.
        button.setVisibility(UserHomeHelper.isMe(user.getUser_id()) ? View.GONE : View.VISIBLE);
        // The label names the action a tap takes: unfollow when the user is already followed.
        button.setText(user.isFollow() ? R.string.guba_user_unfollow : R.string.guba_user_follow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.isLogin()) {
                    // With a context that is not an Activity, the tap does nothing at all.
                    if (context instanceof Activity) {
                        BaseActivity.openLoginDialog((Activity) context, 0);
                    }
                    return;
                }
                // The follow state at tap time tells the manager which way to go; the main looper
                // lets handleMessage touch views.
                GubaFollowPersonManager.getInatance(user.getUser_id(), user.isFollow()).send(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // A Bundle without "isSuccess" reads false and counts as a failure.
                        if (((Bundle) msg.obj).getBoolean("isSuccess")) {
                            // Flipping the flag and redrawing changes this row's label to the
                            // opposite action.
                            user.setFollow(!user.isFollow());
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, R.string.guba_user_follow_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }
}
