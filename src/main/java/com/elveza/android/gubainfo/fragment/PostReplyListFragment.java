/*
 * Shows a post's replies as rows in a plain LinearLayout, loaded page by page with the reply-list
 * request and filled in when the matching GubaEvent arrives. onCreateView reads the post id, post
 * type and counts from the arguments and asks for page 1. Through invoke, the hosting page can set
 * a listener, the author filter and the author id, set the counts, refresh, or add a reply just
 * written; the ReplyListFragment methods do the same for a news article. The fragment keeps the
 * current page, the pending request (whose id decides which event is accepted) and the counts last
 * shown. load starts the listener's progress and onEvent closes it.
 */
package com.elveza.android.gubainfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.network.bean.ReplyComment;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.JsonUtil;
import com.elveza.modules.api.ReplyListFragment;
import com.elveza.service.guba.api.GubaFunction;
import com.elveza.service.guba.api.GubaInvoker;
import com.elveza.service.guba.api.commands.Command;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post's replies under its page (the page scrolls them): the counts, the replies oldest first
 * (only the author's when asked), more on demand; a tap on a reply answers it. Driven by the
 * page through the {@link Command}s, or as a news article's comments ({@link ReplyListFragment}).
 */
public class PostReplyListFragment extends ParentFragment implements GubaInvoker, ReplyListFragment {

    /**
     * Passed as the page size of every requestReplyList call; it is the number of rows asked for
     * per page.
     */
    private static final int PAGE_SIZE = 20;

    private View root;
    private LinearLayout list;
    private TextView txtCounts;
    private TextView txtEmpty;
    private TextView txtMore;
    /**
     * The hosting page, told START_PROGRESS and CLOSE_PROGRESS around each load; null until
     * SET_LISTENER, and loads then run with no progress shown.
     */
    private GubaInvoker listener;
    private String postId;
    /**
     * Taken from the "type" argument and passed on when a reply row opens the reply dialog.
     */
    private int postType;
    /**
     * Used only while lookAuthor is true; otherwise requests pass null as the author, so all
     * replies come back.
     */
    private String authorId;
    private boolean lookAuthor;
    /**
     * The last page asked for: the "more" link asks for page + 1, and when page is 1 its answer
     * clears the list first.
     */
    private int page = 1;
    /**
     * Each load replaces this, so the answer to an earlier, superseded load no longer matches and
     * is dropped.
     */
    private HttpRequest request;
    /**
     * Kept so setShareCount can replace the forward count and leave the comment count unchanged.
     */
    private Command.CountsData counts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_gubainfo_reply_list, container, false);
        list = (LinearLayout) root.findViewById(R.id.ll_reply_list);
        txtCounts = (TextView) root.findViewById(R.id.txt_reply_counts);
        txtEmpty = (TextView) root.findViewById(R.id.txt_reply_empty);
        txtMore = (TextView) root.findViewById(R.id.txt_reply_more);
        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows from earlier pages stay, because only a page-1 answer clears the list.
                load(page + 1);
            }
        });
        Bundle args = getArguments();
        if (args != null) {
            postId = args.getString("mainpostid");
            try {
                // A missing "type" gives parseInt a null, which also throws NumberFormatException,
                // so both a missing and a non-numeric type become 0.
                postType = Integer.parseInt(args.getString("type"));
            } catch (NumberFormatException e) {
                postType = 0;
            }
            // The counts arrive as strings; missing ones are shown as "0" by setCounts.
            setCounts(new Command.CountsData(args.getString("commen_tcount"),
                    args.getString("forward_count")));
        }
        // Runs after the views are found; load returns at once while list is null or postId is
        // empty.
        load(1);
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <I, O> O invoke(GubaFunction<I, O> function, I input) {
        // Commands are matched by identity against the Command constants; commands that return
        // nothing fall through to null.
        if (function == Command.FRAGMENT) {
            return (O) this;
        } else if (function == Command.SET_LISTENER) {
            listener = (GubaInvoker) input;
        } else if (function == Command.SET_LOOK_AUTHOR) {
            // Changing the author filter restarts from page 1, so the answer replaces every row.
            lookAuthor = (Boolean) input;
            load(1);
        } else if (function == Command.REFRESH) {
            load(1);
        } else if (function == Command.SET_AUTHOR_ID) {
            // Setting the author id alone starts no load; it takes effect on the next load made
            // with lookAuthor set.
            authorId = (String) input;
        } else if (function == Command.SET_COUNTS) {
            setCounts((Command.CountsData) input);
        } else if (function == Command.ADD_REPLY) {
            // TRUE only when the intent carried a reply and the list view exists.
            return (O) Boolean.valueOf(addReply((Intent) input));
        }
        return null;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void addFakeData(Intent data) {
        // Same as ADD_REPLY, with the result ignored.
        addReply(data);
    }

    @Override
    public void setShareCount(int count) {
        // For example, counts ("12", "3") and count 5 become ("12", "5"). With no counts yet, the
        // comment count is null and is shown as 0.
        setCounts(new Command.CountsData(counts == null ? null : counts.commentCount, String.valueOf(count)));
    }

    private void setCounts(Command.CountsData counts) {
        this.counts = counts;
        // Before the view exists the counts are only stored.
        if (txtCounts != null && counts != null) {
            txtCounts.setText(getString(R.string.guba_reply_counts,
                    TextUtils.isEmpty(counts.commentCount) ? "0" : counts.commentCount,
                    TextUtils.isEmpty(counts.forwardCount) ? "0" : counts.forwardCount));
        }
    }

    private void load(int page) {
        if (list == null || TextUtils.isEmpty(postId)) {
            return;
        }
        this.page = page;
        // Reads lookAuthor and authorId at the moment of the call, so a filter change affects only
        // later loads.
        request = GubaRequestManager.getInstance().requestReplyList(postId, lookAuthor ? authorId : null, page, PAGE_SIZE);
        if (listener != null) {
            listener.invoke(Command.START_PROGRESS, (Void) null);
        }
    }

    @Override
    public void onEvent(GubaEvent event) {
        // Drops events for other requests, for a superseded load, or arriving before the view
        // exists.
        if (request == null || event.requestId != request.requestId || list == null) {
            return;
        }
        if (listener != null) {
            listener.invoke(Command.CLOSE_PROGRESS, (Void) null);
        }
        // A first-page answer replaces every row, including a reply that addReply put at the top.
        if (page == 1) {
            list.removeAllViews();
        }
        int count = 0;
        int total = 0;
        if (event.success) {
            try {
                // The body's "count" is compared with the rows shown, and its "re" array holds
                // this page's replies.
                JSONObject body = new JSONObject((String) event.data);
                total = body.optInt("count");
                JSONArray re = body.optJSONArray("re");
                for (int i = 0; re != null && i < re.length(); i++) {
                    // Index -1 appends, so rows keep the order of the answer.
                    addRow(JsonUtil.fromJson(re.getJSONObject(i).toString(), ReplyComment.Reply.class), -1);
                    count++;
                }
            } catch (Exception e) {
                // A parse failure part-way keeps, and counts, the rows added before it.
                e.printStackTrace();
            }
        }
        // After a successful answer the empty text says there are no replies, otherwise it says
        // network error; it shows only while the list has no rows.
        txtEmpty.setText(event.success ? R.string.guba_reply_none : R.string.guba_net_error);
        txtEmpty.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        // For example, total 45 after pages 1 and 2 leaves 40 rows, so "more" stays; after page 3
        // there are 45 rows and it hides. A page that adds no rows also hides it.
        txtMore.setVisibility(event.success && count > 0 && list.getChildCount() < total ? View.VISIBLE : View.GONE);
    }

    /** Shows the reply just written at the top of the list; true when there was one. */
    private boolean addReply(Intent data) {
        ReplyComment.Reply reply = data == null ? null : (ReplyComment.Reply) data.getSerializableExtra("REPLY_DATA");
        if (reply == null || list == null) {
            return false;
        }
        // Index 0 puts the new reply above the loaded rows.
        addRow(reply, 0);
        txtEmpty.setVisibility(View.GONE);
        return true;
    }

    private void addRow(final ReplyComment.Reply reply, int index) {
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.item_gubainfo_reply, list, false);
        // A reply without a user shows an empty name and loads the default head with a null id.
        final String name = reply.reply_user == null ? "" : reply.reply_user.getUser_nickname();
        ((TextView) row.findViewById(R.id.txt_reply_name)).setText(name);
        ((TextView) row.findViewById(R.id.txt_reply_time)).setText(DataDefaults.formatPublishTime(reply.reply_time));
        ((TextView) row.findViewById(R.id.txt_reply_text)).setText(reply.reply_text);
        AvatarLoader.loadAvatar((ImageView) row.findViewById(R.id.img_reply_head), 10, R.drawable.guba_icon_default_head,
                reply.reply_user == null ? null : reply.reply_user.getUser_id(), 0,
                GubaUtils.getVLevel(reply.reply_user == null ? null : reply.reply_user.getUser_v()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply dialog aimed at this reply, with its author's name.
                Intent intent = StartActivityUtils.getStartReplyDialogIntent(getActivity(), postId, postType, reply.reply_id,
                        name, null, false);
                // Started from the parent fragment when this one is nested, so the result for
                // request code 100 reaches the parent; otherwise this fragment receives it.
                Fragment parent = getParentFragment();
                (parent != null ? parent : PostReplyListFragment.this).startActivityForResult(intent, 100);
            }
        });
        list.addView(row, index);
    }
}
