/*
 * Shows the head of a user's home page from one user-home request and keeps it current through
 * GubaEvents. onCreateView settles uid (the signed-in user when none is passed), wires the follow
 * button and the count links, and starts onRefresh. onEvent matches answers by request id, stores
 * the parsed UserInfo and redraws through show. Follow changes, and the menu's report, block and
 * nickname writes, go out as requests whose answers redraw or reread the head. A RefreshParent,
 * when set, is told each time the info request completes.
 */
package com.elveza.android.gubainfo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.display.DisplayDataCache;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.manager.BaseWriteManager;
import com.elveza.android.gubainfo.manager.GubaReportManager;
import com.elveza.android.gubainfo.manager.GubaUserBlackManager;
import com.elveza.android.gubainfo.manager.ModifyNameManager;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import org.json.JSONObject;

/**
 * The head of a user's home page: avatar, name, influence and forum age, introduction, following,
 * fans and post counts (the first two open the lists, the last the forum tab) and, on someone
 * else's page, the follow button. Its "more" menu edits the nickname on one's own page, and
 * reports or blocks the user on someone else's.
 */
public class UserTitleFragment extends ParentFragment implements RefreshListener {

    private String uid;
    private UserInfo user;
    /**
     * Read from the user-home answer's is_black; flipped locally after a successful block or
     * unblock write, then read again by the following refresh.
     */
    private boolean blocked;
    /**
     * The ids of the pending info and follow requests, -1 before the first one; each new request
     * replaces its id, so only the latest answer is taken.
     */
    private int infoRequest = -1;
    private int followRequest = -1;
    private RefreshParent refreshParent;
    private View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.guba_fragment_user_title, container, false);
        // With no uid argument the page shows the signed-in user; isMe(uid) then hides the follow
        // button.
        uid = getArguments() == null ? null : getArguments().getString("uid");
        if (TextUtils.isEmpty(uid)) {
            uid = AccountManager.AccountInfo.getUID();
        }
        root.findViewById(R.id.btn_user_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFollow();
            }
        });
        root.findViewById(R.id.txt_following_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startFollowList(v.getContext(), uid, false);
            }
        });
        root.findViewById(R.id.txt_fans_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startFollowList(v.getContext(), uid, true);
            }
        });
        root.findViewById(R.id.txt_post_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the ChangePage kept in DisplayDataCache for page 1; nothing happens when
                // none was stored.
                UserHomeHelper.ChangePage page = DisplayDataCache.with(v.getContext()).get(UserHomeHelper.$changePage);
                if (page != null) {
                    page.selectPage(1);
                }
            }
        });
        // The first request starts before the view is returned; show waits for its answer.
        onRefresh();
        return root;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onSetRefreshParent(RefreshParent parent) {
        refreshParent = parent;
    }

    @Override
    public void onRefresh() {
        // Only the id is kept; a newer refresh replaces it, so an older answer is ignored.
        infoRequest = GubaRequestManager.getInstance().requestUserHome(uid).requestId;
    }

    public UserInfo getUser() {
        return user;
    }

    @Override
    public void onEvent(GubaEvent event) {
        if (event.requestId == infoRequest) {
            UserInfo info = null;
            if (event.success) {
                try {
                    JSONObject json = new JSONObject((String) event.data);
                    // is_black is read before UserInfo parses the body, so blocked updates even
                    // when rc isn't 1.
                    blocked = json.optBoolean("is_black");
                    info = UserInfo.parse(json);
                } catch (Exception e) {
                    info = null;
                }
            }
            // Only an answer with rc 1 replaces the shown user; otherwise the last good user stays
            // on screen.
            if (info != null && info.getRc() == 1) {
                user = info;
                show();
            }
            if (refreshParent != null) {
                // The parent is told success whenever the body parsed, even if rc wasn't 1, and
                // failure after a network error or a parse exception.
                refreshParent.onRefreshCompleted(this, info != null);
            }
        } else if (event.requestId == followRequest) {
            if (event.success && user != null) {
                // The follow state comes from the event type: 88 sets it to followed, any other
                // type to not followed.
                user.setFollow(event.eventType == 88);
                show();
            } else if (mActivity != null) {
                Toast.makeText(mActivity, R.string.guba_user_follow_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void show() {
        if (root == null || user == null) {
            return;
        }
        // Stored on every redraw, so readers of $nickName get the name last shown.
        DisplayDataCache.with(root.getContext()).put(UserHomeHelper.$nickName, user.getUser_nickname());
        AvatarLoader.loadAvatar((ImageView) root.findViewById(R.id.img_user_head), 0, R.drawable.guba_icon_default_head,
                uid, 0, user.getV());
        ((TextView) root.findViewById(R.id.txt_user_name)).setText(user.getUser_nickname());
        ((TextView) root.findViewById(R.id.txt_user_level)).setText(getString(R.string.guba_user_level,
                user.getUser_influ_level(), user.getUser_age() == null ? "--" : user.getUser_age()));
        TextView intro = (TextView) root.findViewById(R.id.txt_user_intro);
        intro.setText(user.getUser_introduce());
        intro.setVisibility(TextUtils.isEmpty(user.getUser_introduce()) ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.txt_following_count)).setText(getString(R.string.guba_user_following_count,
                user.getFollowing_count()));
        ((TextView) root.findViewById(R.id.txt_fans_count)).setText(getString(R.string.guba_user_fans_count, user.getFans_count()));
        ((TextView) root.findViewById(R.id.txt_post_count)).setText(getString(R.string.guba_user_post_count, user.getPost_count()));
        TextView follow = (TextView) root.findViewById(R.id.btn_user_follow);
        // Hidden on one's own page; its text and alpha still follow isFollow.
        follow.setVisibility(UserHomeHelper.isMe(uid) ? View.GONE : View.VISIBLE);
        follow.setText(user.isFollow() ? R.string.guba_user_unfollow : R.string.guba_user_follow);
        // A followed user's button is dimmed to 0.6 alpha.
        follow.setAlpha(user.isFollow() ? 0.6f : 1f);
    }

    private void changeFollow() {
        // Does nothing before the user has loaded, or when openLoginDialog returns true.
        if (user == null || openLoginDialog()) {
            return;
        }
        // Sends unfollow or follow depending on the current state; the shown state changes only
        // when onEvent gets the answer.
        followRequest = (user.isFollow() ? GubaRequestManager.getInstance().unfollow(uid)
                : GubaRequestManager.getInstance().follow(uid)).requestId;
    }

    /** The "more" menu of one's own page: the nickname. */
    public void onMeHeadMoreClicked() {
        if (mActivity == null) {
            return;
        }
        new AlertDialog.Builder(mActivity).setItems(new CharSequence[]{getString(R.string.guba_user_modify_name)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askNickname();
                    }
                }).show();
    }

    /** The "more" menu of someone else's page: report, block or unblock. */
    public void onHeadMoreClicked() {
        if (mActivity == null) {
            return;
        }
        // Item 0 reports; item 1 blocks or unblocks, depending on blocked when the menu opens.
        CharSequence[] items = {getString(R.string.guba_user_report),
                getString(blocked ? R.string.guba_user_unblack : R.string.guba_user_black)};
        new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The login check runs when an item is chosen, not when the menu opens.
                if (openLoginDialog()) {
                    return;
                }
                if (which == 0) {
                    // The report carries only the uid, with empty texts and 0.
                    write(GubaReportManager.getInstanceReport(uid, "", "", "", "", 0), false);
                } else {
                    // Only this write passes flipsBlock, so a successful answer flips blocked.
                    write(blocked ? GubaUserBlackManager.getInstanceCanclePullBlack(uid)
                            : GubaUserBlackManager.getInstancePullBlack(uid), true);
                }
            }
        }).show();
    }

    private void askNickname() {
        // The box starts with the current nickname, or empty before the user has loaded.
        final EditText edit = new EditText(mActivity);
        edit.setText(user == null ? "" : user.getUser_nickname());
        new AlertDialog.Builder(mActivity).setTitle(R.string.guba_user_modify_name).setView(edit)
                .setNegativeButton(R.string.wenda_bounty_cancel, null)
                .setPositiveButton(R.string.wenda_bounty_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text is sent as the new name; the answer's message is shown
                        // and the head read again.
                        write(ModifyNameManager.getInstance(edit.getText().toString().trim()), false);
                    }
                }).show();
    }

    /** Sends the write; its answer is shown, and the head read again (block state or name changed). */
    private void write(BaseWriteManager manager, final boolean flipsBlock) {
        manager.send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = (Bundle) msg.obj;
                WriteRespData resp = (WriteRespData) bundle.getSerializable("WriteRespData");
                // blocked flips only when the answer reports isSuccess and flipsBlock is set; the
                // refresh below then reads is_black again.
                if (bundle.getBoolean("isSuccess") && flipsBlock) {
                    blocked = !blocked;
                }
                if (mActivity != null && resp != null && !TextUtils.isEmpty(resp.getMe())) {
                    Toast.makeText(mActivity, resp.getMe(), Toast.LENGTH_SHORT).show();
                }
                // Runs after every write, successful or not, so the head shows the server's
                // current state.
                onRefresh();
            }
        });
    }
}
