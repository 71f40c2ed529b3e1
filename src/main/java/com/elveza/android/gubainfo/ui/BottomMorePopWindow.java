package com.elveza.android.gubainfo.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.gubalib.R;

/**
 * The "more" menu of a post's page: collect, only the author's replies, and for the author
 * delete, edit (a blog post) and close or open the replies; a reader reports instead.
 */
public class BottomMorePopWindow extends PopupWindow {

    private final TextView txtCollect;
    private final TextView txtLookAuthor;
    private final TextView txtDel;
    private final TextView txtSwitchReply;
    private final TextView txtEdit;

    public BottomMorePopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.guba_pop_content_more, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        txtCollect = (TextView) view.findViewById(R.id.txt_more_collect);
        txtLookAuthor = (TextView) view.findViewById(R.id.txt_more_look_author);
        txtDel = (TextView) view.findViewById(R.id.txt_more_delete);
        txtSwitchReply = (TextView) view.findViewById(R.id.txt_more_switch_reply);
        txtEdit = (TextView) view.findViewById(R.id.txt_more_edit);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public TextView getTxtCollect() {
        return txtCollect;
    }

    public TextView getTxtLookAuthor() {
        return txtLookAuthor;
    }

    public TextView getTxtDel() {
        return txtDel;
    }

    public TextView getTxtSwitchReply() {
        return txtSwitchReply;
    }

    public TextView getTxtEdit() {
        return txtEdit;
    }

    /** Opens above the bottom bar. */
    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }

    private static boolean isMe(String authorId) {
        return !TextUtils.isEmpty(authorId) && authorId.equals(AccountManager.AccountInfo.getUID());
    }

    public void setCollectView(boolean collected) {
        txtCollect.setText(collected ? R.string.guba_more_uncollect : R.string.guba_more_collect);
    }

    public void setLookAuthor(boolean lookAuthor) {
        txtLookAuthor.setText(lookAuthor ? R.string.guba_more_look_all : R.string.guba_more_look_author);
    }

    /** Only the author deletes. */
    public void initTxtDelete(String authorId) {
        txtDel.setVisibility(isMe(authorId) ? View.VISIBLE : View.GONE);
    }

    public void initTxtLookAuthor(String authorId) {
        setLookAuthor(false);
    }

    /** A post without an author (a bar's notice) has no author's replies to pick. */
    public void TxtLookAuthorVisibleOrGone(String authorId) {
        txtLookAuthor.setVisibility(TextUtils.isEmpty(authorId) ? View.GONE : View.VISIBLE);
    }

    /** The author edits a blog post (type 10). */
    public void initTxtEdit(String authorId, String postType) {
        txtEdit.setVisibility(isMe(authorId) && "10".equals(postType) ? View.VISIBLE : View.GONE);
    }

    /** The author closes or opens the replies; a reader reports the post here. */
    public void initTxtSwitchReply(String authorId, boolean replyOpen) {
        if (isMe(authorId)) {
            setSwitchReply(replyOpen);
        } else {
            txtSwitchReply.setText(R.string.guba_more_report);
        }
    }

    public void setSwitchReply(boolean replyOpen) {
        txtSwitchReply.setText(replyOpen ? R.string.guba_more_close_reply : R.string.guba_more_open_reply);
    }
}
