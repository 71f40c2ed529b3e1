package com.elveza.android.gubainfo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elveza.android.gubainfo.fragment.FollowingAndFollowerListFragment;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.config.QAConfig;

/**
 * Opens the forum's screens: a post, the reply box, a user's home page, a stock's page, forwarding,
 * the Q&A boxes. The screens are named by class name, as the app's modules name each other's.
 */
public class StartActivityUtils {

    private static final String ACTIVITY = "com.elveza.android.gubainfo.activity.";

    private static Intent screen(Context context, String name) {
        return new Intent().setClassName(context, ACTIVITY + name);
    }

    /** The request code of a post opened for a result (the post may be deleted there). */
    public static final int REQUEST_CODE_CONTENT = 888;

    private static Intent contentIntent(Context context, String postId, String postType, boolean isComment, boolean isFake) {
        Intent intent = screen(context, "GubaContentActivity");
        intent.putExtra("mainpostid", postId);
        intent.putExtra("type", postType);
        intent.putExtra("isComment", isComment);
        intent.putExtra("isFakePost", isFake);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startGubaContent(Context context, String postId, String postType) {
        startGubaContent(context, postId, postType, false, false);
    }

    public static void startGubaContent(Context context, String postId, String postType, boolean isComment) {
        startGubaContent(context, postId, postType, isComment, false);
    }

    /** The post (at its replies when isComment); a post that the server still checks is shown from local data. */
    public static void startGubaContent(Context context, String postId, String postType, boolean isComment, boolean isFake) {
        context.startActivity(contentIntent(context, postId, postType, isComment, isFake));
    }

    public static void startGubaContentForResult(Fragment fragment, String postId, String postType, boolean isComment) {
        startGubaContentForResult(fragment, postId, postType, isComment, false);
    }

    public static void startGubaContentForResult(Fragment fragment, String postId, String postType, boolean isComment, boolean isFake) {
        fragment.startActivityForResult(contentIntent(fragment.getActivity(), postId, postType, isComment, isFake), REQUEST_CODE_CONTENT);
    }

    /**
     * The reply box for the post (or for the reply replyId in it), addressed to name, with the
     * drafts data; isReferVisible offers forwarding the reply as a post.
     */
    public static Intent getStartReplyDialogIntent(Context context, String postId, int postType, String replyId,
                                                   String name, DraftsData draftsData, boolean isReferVisible) {
        Intent intent = screen(context, "ReplyDialogActivity");
        intent.putExtra("intent_tid", postId);
        intent.putExtra("intent_t_type", postType);
        intent.putExtra("intent_hid", replyId);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("intent_hint_text", "回复 " + name);
        }
        intent.putExtra("intent_draftsdata", draftsData);
        intent.putExtra("intent_is_refer_visible", isReferVisible);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startReplyDialog(Context context, String postId, String replyId, String name, DraftsData draftsData) {
        context.startActivity(getStartReplyDialogIntent(context, postId, 0, replyId, name, draftsData, true));
    }

    /** The home page of the user (one's own for an empty id); 0 once it was opened. */
    public static int startUserHome(Context context, String uid) {
        startUserHome(context, uid, 0);
        return 0;
    }

    /** The home page of the user at the tab of the anchor (0 dynamic, 1 forum, 3 portfolio, 4 Q&A). */
    public static void startUserHome(Context context, String uid, int anchor) {
        Intent intent = screen(context, "UserHomePageActivity");
        intent.putExtra("uid", uid);
        intent.putExtra("anchor", anchor);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The stock's page, at its forum tab; 0 once it was opened, -1 for a bar of no stock. */
    public static int startStockHome(Context context, Guba guba) {
        if (guba == null || guba.isGray()) {
            return -1;
        }
        openStock(context, "dfcft://stock?stockcode=" + Uri.encode(guba.getStockCodeWithMarket())
                + "&stockname=" + Uri.encode(guba.getStockBarName()) + "&anchor=0");
        return 0;
    }

    /** The stock's page. */
    public static void openStockActivity(Context context, String stockCode, String stockName) {
        openStock(context, "dfcft://stock?stockcode=" + Uri.encode(stockCode) + "&stockname=" + Uri.encode(stockName));
    }

    /** The stock page's link, opened as the app's router opens it (a view intent of this app, from the forum). */
    private static void openStock(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("fromGuba", true);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Writes a post that forwards the post (in the stock bar code), showing what is forwarded. */
    public static void startRefer(Context context, String code, String postId, String name, String title, String content,
                                  String imgUrl) {
        Intent intent = screen(context, "GubaInfoProjPostActivity");
        intent.putExtra("intent_type_post", 2);
        intent.putExtra("intent_guba_code", code);
        intent.putExtra("intent_arti_tid", postId);
        intent.putExtra("intent_arti_yid", postId);
        intent.putExtra("intent_at_text", name);
        intent.putExtra("intent_post_title", title);
        intent.putExtra("intent_post_text", content);
        intent.putExtra("intent_img_url", imgUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The users that the user follows, or (fans) that follow the user. */
    public static void startFollowList(Context context, String uid, boolean fans) {
        Intent intent = screen(context, "GubaFragmentActivity");
        intent.putExtra("uid", uid);
        intent.putExtra("type", fans ? FollowingAndFollowerListFragment.FOLLOWER : FollowingAndFollowerListFragment.FOLLOWING);
        intent.putExtra("fragment", "com.elveza.android.gubainfo.fragment.FollowingAndFollowerListFragment");
        intent.putExtra("title", fans ? "粉丝" : "关注");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Answers the question (its text shown above the answer box). */
    public static void startQAReply(Context context, String questionId, String summary) {
        Intent intent = screen(context, "QAReplyActivity");
        intent.putExtra("questionId", questionId);
        intent.putExtra("summary", summary);
        intent.putExtra("api", NumberFormatUtil.formatUrl(QAConfig.qaBaseUrl.get()) + "api/answer/add");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Asks a question to everyone. */
    public static void startAskQuestion(Context context) {
        Intent intent = screen(context, "WenDaAddQuestionActivity");
        intent.putExtra("QuestionType", "0");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
