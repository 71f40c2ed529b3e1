/*
 * Builds the screen for forwarding a post. The arguments name the post (TID, YID, HID), its author
 * label, title, text and picture, and may carry a draft whose words refill the edit box.
 * onActivityCreated reads the arguments, wires the input view's face and @ buttons, shows the
 * source box and caps the words at MAX. The hosting GubaInfoProjPostActivity calls refMainPost to
 * send, and dealDraft or saveDraft when the screen is left. A successful send broadcasts the new
 * post, deletes the draft it came from and closes the activity. Drafts go through one
 * DraftsDataCache, created lazily.
 */
package com.elveza.android.gubainfo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.activity.GubaInfoSearchAtFollowActivity;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.manager.GubaPostManager;
import com.elveza.android.gubainfo.model.GubaInfoResult;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.text.SpannableUtil;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.text.span.AtReplaceSpan;
import com.elveza.android.gubainfo.ui.FaceView;
import com.elveza.android.gubainfo.ui.GubaInfoInputView;
import com.elveza.android.gubainfo.util.db.DraftsDataCache;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.PrefsUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwarding a post: the writer's words above a box showing the post forwarded (its author, title,
 * text and picture). Sending writes a post whose source is that post; a forward sent without
 * words says "转发". Unsent words can be kept as a draft of type forward.
 */
public class ReferPostFragment extends ParentFragment {

    /** The most words a forward may have. */
    public static final int MAX = 30000;

    public EditText edtContent;
    /**
     * The draft being reopened, or null for a new forward; when it is set, saving updates it
     * instead of building a new one.
     */
    public DraftsData mDraftsData;
    public GubaInfoInputView gubaInputView;

    /**
     * Empty rather than null when no stock is given; it is sent with the forward and stored in new
     * drafts.
     */
    private String stockId = "";
    /**
     * The ids of the forwarded post as passed in; yid falls back to tid and is the id refMainPost
     * forwards.
     */
    private String tid;
    private String hid;
    private String yid;
    private String atText;
    private String postTitle;
    private String postText;
    private String imgUrl;
    /**
     * Created on first use by draftsCache().
     */
    private DraftsDataCache mDraftsDataCache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; the views are wired in onActivityCreated, once mActivity is available.
        return inflater.inflate(R.layout.fragment_gubainfo_refer_post, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read first, because the source box and the draft text below depend on
        // them.
        readArguments();
        View root = getView();
        edtContent = (EditText) root.findViewById(R.id.edt_post_content);
        gubaInputView = (GubaInfoInputView) root.findViewById(R.id.inputview_guba_refer_post);
        gubaInputView.setCbReplyVisivable(View.GONE);
        // A tapped face is inserted as its text at the cursor, subject to the MAX check in
        // insertFace.
        gubaInputView.setOnItemFaceClickListener(new FaceView.OnItemFaceClickListener() {
            @Override
            public void onItemClick(View v, Bitmap faceBmp, String faceText) {
                insertFace(faceText);
            }
        });
        // The face button toggles the face panel: it hides it when shown and shows it otherwise.
        gubaInputView.setOnBtnFaceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gubaInputView.isFaceShowing()) {
                    gubaInputView.hideBottom();
                } else {
                    gubaInputView.showFace();
                }
            }
        });
        gubaInputView.setOnBtnAtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101; onActivityResult adds the chosen user as an @ mention.
                startActivityForResult(new Intent(mActivity, GubaInfoSearchAtFollowActivity.class), 101);
            }
        });
        showSource(root);
        // A reopened draft refills the box, rendered through handPostText, with the cursor placed
        // at its end.
        if (mDraftsData != null && mDraftsData.getText() != null) {
            CharSequence content = SpannableUtil.handPostText(mDraftsData.getText());
            edtContent.setText(content);
            edtContent.setSelection(content.length());
        }
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length counts characters, so pasting 30010 characters keeps the first 30000
                // and shows the limit toast. The delete makes this watcher run again, and that
                // second run finds the length within MAX.
                if (s.length() > MAX) {
                    s.delete(MAX, s.length());
                    Toast.makeText(mActivity, getString(R.string.ac_post_post_words_limits), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A forward needs no words of its own, so it can always be sent.
        ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(true);
    }

    private void readArguments() {
        // Missing arguments are read from an empty Bundle, so stockId becomes "" and the other
        // fields null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mDraftsData = (DraftsData) args.getSerializable("DraftData");
        stockId = args.getString("stockId", "");
        tid = args.getString("TID");
        hid = args.getString("HID");
        yid = args.getString("YID");
        atText = args.getString("AT_TEXT");
        postTitle = args.getString("POST_TITLE");
        postText = args.getString("POST_TEXT");
        imgUrl = args.getString("IMG_URL");
        // For example, TID "123" with no YID makes yid "123".
        if (TextUtils.isEmpty(yid)) {
            yid = tid;
        }
    }

    /** The box of the post forwarded: its author, its title (when it differs from its text) and text. */
    private void showSource(View root) {
        ((TextView) root.findViewById(R.id.txt_refer_name)).setText(atText == null ? "" : atText);
        TextView title = (TextView) root.findViewById(R.id.txt_refer_title);
        TextView text = (TextView) root.findViewById(R.id.txt_refer_text);
        // The title shows only when it is set and the text doesn't start with it; title "Note"
        // with text "Note: rates" hides it, so it isn't shown twice.
        boolean hasTitle = !TextUtils.isEmpty(postTitle) && (postText == null || !postText.startsWith(postTitle));
        title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        title.setText(hasTitle ? postTitle : "");
        text.setText(postText == null ? "" : SpannableUtil.handPostText(postText));
        ImageView image = (ImageView) root.findViewById(R.id.img_refer_source);
        // Without a picture URL the image view is left as the layout defines it.
        if (!TextUtils.isEmpty(imgUrl)) {
            AvatarLoader.display(imgUrl, image, 0, R.drawable.guba_icon_default_head, 0);
        }
    }

    private void insertFace(String faceText) {
        if (faceText == null) {
            return;
        }
        // getSelectionStart returns -1 when there is no selection, so the face then goes in at
        // position 0.
        int start = Math.max(edtContent.getSelectionStart(), 0);
        // A face that would push the length past MAX is dropped whole, not cut; the check counts
        // the face's raw text.
        if (edtContent.length() + faceText.length() <= MAX) {
            edtContent.getEditableText().insert(start, SpannableUtil.handPostText(faceText));
        }
    }

    /** Sends the forward of post yid (the picture list is unused: a forward carries none of its own). */
    public void refMainPost(String yid, String pictures) {
        final GubaInfoProjPostActivity activity = (GubaInfoProjPostActivity) mActivity;
        // A non-empty yid from the caller replaces the stored one; an empty one keeps the yid
        // taken from the arguments.
        if (!TextUtils.isEmpty(yid)) {
            this.yid = yid;
        }
        // With no post id to forward, nothing is sent and the guba_refer_default text is shown.
        if (TextUtils.isEmpty(this.yid)) {
            Toast.makeText(mActivity, getString(R.string.guba_refer_default), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(mActivity, getString(R.string.ac_post_net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The words are trimmed; an empty result is still sent.
        final String text = edtContent.getText().toString().trim();
        // isSending and the progress are set before the request and cleared first in the handler,
        // whatever the outcome.
        activity.isSending = true;
        activity.startProgress();
        // The handler uses the application context, which stays usable after the activity finishes
        // below.
        final android.content.Context appContext = mActivity.getApplicationContext();
        // The Handler runs on the main looper, so the toasts and finish below run on the UI
        // thread.
        GubaPostManager.forward(stockId, this.yid, text).send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.isSending = false;
                activity.closeProgress();
                Bundle bundle = (Bundle) msg.obj;
                GubaInfoResult result = bundle == null ? null : (GubaInfoResult) bundle.getSerializable("GubaInfoResult");
                // rc 1 counts as success: the new post (main_post) is broadcast, the opened draft
                // is deleted, the server's message or the default text is shown, and the activity
                // closes.
                if (result != null && result.rc == 1) {
                    Intent intent = new Intent("com.eastmonet.android.gubainfo.success");
                    intent.putExtra("ARTICLE", result.main_post);
                    LocalBroadcastUtil.sendBroadcast(appContext, intent);
                    // Only a stored draft (id above 0) is deleted, and a second broadcast
                    // announces the deletion.
                    if (mDraftsData != null && mDraftsData.getId() > 0) {
                        draftsCache().deleteCache(String.valueOf(mDraftsData.getId()));
                        LocalBroadcastUtil.sendBroadcast(appContext, new Intent("com.eastmonet.android.deletdraft.success"));
                    }
                    Toast.makeText(appContext, TextUtils.isEmpty(result.me) ? getString(R.string.guba_refer_default) : result.me,
                            Toast.LENGTH_SHORT).show();
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    // On failure the server's message is shown, or the network error text when
                    // there is none; the activity stays open, so the words can be sent again.
                    String message = result == null || TextUtils.isEmpty(result.me)
                            ? getString(R.string.ac_post_net_error) : result.me;
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 101 and 107 both add a mention, and only for RESULT_OK with data.
        if ((requestCode == 101 || requestCode == 107) && resultCode == Activity.RESULT_OK && data != null) {
            // Mentions are counted as the distinct texts under AtReplaceSpan spans, so the same
            // text mentioned twice counts once.
            Set<String> names = new HashSet<>();
            Editable text = edtContent.getEditableText();
            for (AtReplaceSpan span : text.getSpans(0, text.length(), AtReplaceSpan.class)) {
                names.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            }
            // With three or more distinct mentions, a user whose AT_USER extra matches none of the
            // span texts is refused with a toast; a matching one is still inserted.
            if (names.size() >= 3 && !names.contains(data.getStringExtra("AT_USER"))) {
                Toast.makeText(mActivity, getString(R.string.guba_refer_at_limit), Toast.LENGTH_SHORT).show();
            } else {
                AtUserTextHandler.onActivityResult(requestCode, resultCode, data, edtContent);
            }
        }
    }

    /** Leaving an opened draft: unchanged words just close; changed ones are saved first. */
    public void dealDraft() {
        // Expects mDraftsData to be set, as for a reopened draft. It saves when the box differs
        // from the stored words or the draft had none; RESULT_OK is set only then, and the
        // activity closes either way.
        if (mDraftsData.getText() == null || !mDraftsData.getText().equals(edtContent.getText().toString())) {
            saveDraftsData();
            mActivity.setResult(Activity.RESULT_OK);
        }
        mActivity.finish();
    }

    public boolean isCanSaveDraft() {
        // Words made only of spaces don't count as something to save.
        return edtContent != null && !TextUtils.isEmpty(edtContent.getText().toString().trim());
    }

    public void saveDraft() {
        if (isCanSaveDraft()) {
            saveDraftsData();
        }
    }

    private DraftsDataCache draftsCache() {
        if (mDraftsDataCache == null) {
            mDraftsDataCache = new DraftsDataCache(mActivity);
        }
        return mDraftsDataCache;
    }

    private void saveDraftsData() {
        // An opened draft is updated in place and keeps its source fields; a new draft copies the
        // forwarded post's fields from the arguments.
        DraftsData draft = mDraftsData != null ? mDraftsData : new DraftsData();
        if (mDraftsData == null) {
            draft.setCode(stockId);
            draft.setYid(yid);
            draft.setTid(tid);
            draft.setHuifuid(hid);
            draft.setAtText(atText);
            draft.setPostTitle(postTitle);
            draft.setPostText(postText);
            draft.setImgUrl(imgUrl);
        }
        // Time, words and type are set on every save, so a reopened draft gets the current time.
        draft.setPublishTime(DataDefaults.getCurrentTime());
        draft.setText(edtContent.getText().toString());
        draft.setPostType(GubaInfoProjPostActivity.TYPE_POST_REFER);
        // The uid is taken now and keys both the cache entry and the has_new_draf flag.
        final String uid = AccountManager.AccountInfo.getUID();
        final android.content.Context appContext = mActivity.getApplicationContext();
        draftsCache().saveCache(uid, draft, new DraftsDataCache.Completed() {
            @Override
            public void onCompleted(boolean isSuccess) {
                // On success a per-user flag records a new draft and a broadcast announces the
                // save; a failed save shows nothing.
                if (isSuccess) {
                    PrefsUtil.putBoolean("has_new_draf" + uid, true);
                    LocalBroadcastUtil.sendBroadcast(appContext, new Intent("com.elveza.android.draft.save.action"));
                }
            }
        });
    }
}
