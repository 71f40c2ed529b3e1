package com.elveza.android.gubainfo.network.bean;

import android.text.TextUtils;

/**
 * A post as its page shows it: the list's post with its abstract, whether the user collected it,
 * who may reply (comment authority), and the forwarded post's type.
 */
public class ArticleContentPost extends PostArticle {

    private static final long serialVersionUID = 1L;

    private String post_abstract;
    private String post_is_collected;
    private String post_comment_authority;
    private String source_post_type;

    public String getPost_abstract() {
        return TextUtils.isEmpty(post_abstract) ? getPost_content() : post_abstract;
    }

    public String getPost_is_collected() {
        return post_is_collected;
    }

    public void setPost_is_collected(String post_is_collected) {
        this.post_is_collected = post_is_collected;
    }

    public String getPost_comment_authority() {
        return post_comment_authority;
    }

    public void setPost_comment_authority(String post_comment_authority) {
        this.post_comment_authority = post_comment_authority;
    }

    public String getSource_post_type() {
        return source_post_type;
    }

    /** Authority 3: the author closed the replies. */
    public boolean cannotReply() {
        return "3".equals(post_comment_authority);
    }

    /** A plain post (type 0), whose page changes little and is kept longer. */
    public boolean isNormalType() {
        return "0".equals(getPost_type());
    }

    /** Counts one more reply (one just written). */
    public void incPostComment() {
        int count;
        try {
            count = Integer.parseInt(getPost_comment_count());
        } catch (NumberFormatException e) {
            count = 0;
        }
        setPost_comment_count(String.valueOf(count + 1));
    }

    public String getUserId() {
        return getPost_user() == null ? null : getPost_user().getUser_id();
    }

    public boolean getUserIsMaJia() {
        return getPost_user() != null && getPost_user().getUserIsMajia();
    }

    public String getUserAge() {
        return getPost_user() == null ? null : getPost_user().getUser_age();
    }

    public int getUserInfluLevel() {
        return getPost_user() == null ? 0 : getPost_user().getUser_influ_level();
    }
}
