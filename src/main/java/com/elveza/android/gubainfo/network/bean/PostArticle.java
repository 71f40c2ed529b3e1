/*
 * Holds one forum post with its author, stock bar, texts, counts and pictures and, when it
 * forwards another post, that source post's id, title, text, bar and pictures. Most getters hand
 * back the stored values as they are, but a few fill in defaults so views need no null checks: the
 * like count and the type both fall back to "0". Counts kept as strings go through countFormat for
 * display. Whether the bar name shows grey depends on the post's own bar or, when that bar refers
 * on, on the source post's bar.
 */
package com.elveza.android.gubainfo.network.bean;

import android.text.TextUtils;

import com.elveza.android.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post as the forum lists send it: its author and stock bar, its texts and counts, its pictures
 * and, for a forwarded post, the source post's. A post that the user just wrote and the server
 * still checks is shown from local data ({@link #isFackeData()}).
 */
public class PostArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String post_id;
    private String post_title;
    private String post_content;
    private UserInfo post_user;
    private Guba post_guba;
    private String post_publish_time;
    private String post_last_time;
    private String post_from;
    private String post_click_count;
    private String post_forward_count;
    /**
     * Kept as text; ArticleContentPost.incPostComment parses it to count a reply just written, so
     * a value that is no number restarts the count at one.
     */
    private String post_comment_count;
    private String post_like_count;
    private String post_is_like;
    private String post_type;
    private String post_top_status;
    private ArrayList<String> post_pic_url;
    private String source_post_id;
    private String source_post_title;
    private String source_post_content;
    private Guba source_post_guba;
    private ArrayList<String> source_post_pic_url;
    private Banner banner;
    /**
     * Read through isFackeData and set through setFackeData; false when nothing sets it.
     */
    private boolean fake_data;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public UserInfo getPost_user() {
        return post_user;
    }

    public void setPost_user(UserInfo post_user) {
        this.post_user = post_user;
    }

    public Guba getPost_guba() {
        return post_guba;
    }

    public void setPost_guba(Guba post_guba) {
        this.post_guba = post_guba;
    }

    public String getPost_publish_time() {
        return post_publish_time;
    }

    public void setPost_publish_time(String post_publish_time) {
        this.post_publish_time = post_publish_time;
    }

    public String getPost_last_time() {
        return post_last_time;
    }

    public String getPost_from() {
        return post_from;
    }

    public String getPost_click_count() {
        return post_click_count;
    }

    public String getPost_forward_count() {
        return post_forward_count;
    }

    public String getPost_comment_count() {
        return post_comment_count;
    }

    public void setPost_comment_count(String post_comment_count) {
        this.post_comment_count = post_comment_count;
    }

    /**
     * An empty or missing count reads as "0", so a post nobody liked still shows a number.
     */
    public String getPost_like_count() {
        return TextUtils.isEmpty(post_like_count) ? "0" : post_like_count;
    }

    public void setPost_like_count(String post_like_count) {
        this.post_like_count = post_like_count;
    }

    public String getPost_is_like() {
        return post_is_like;
    }

    public void setPost_is_like(String post_is_like) {
        this.post_is_like = post_is_like;
    }

    /**
     * The flag comes either as a boolean's text or as a digit: "TRUE" and "1" give true, while
     * "0", "false" and null give false.
     */
    public boolean getIsLikedFormat() {
        return "true".equalsIgnoreCase(post_is_like) || "1".equals(post_is_like);
    }

    /**
     * A missing or empty type reads as "0", the plain type that ArticleContentPost.isNormalType
     * tests for.
     */
    public String getPost_type() {
        return TextUtils.isEmpty(post_type) ? "0" : post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    /**
     * Only the exact text "1" counts; null or any other status gives false.
     */
    public boolean isTop() {
        return "1".equals(post_top_status);
    }

    public ArrayList<String> getPost_pic_url() {
        return post_pic_url;
    }

    public void setPost_pic_url(ArrayList<String> post_pic_url) {
        this.post_pic_url = post_pic_url;
    }

    public String getSource_post_id() {
        return source_post_id;
    }

    public String getSource_post_title() {
        return source_post_title;
    }

    public String getSource_post_content() {
        return source_post_content;
    }

    public Guba getSource_post_guba() {
        return source_post_guba;
    }

    public ArrayList<String> getSource_post_pic_url() {
        return source_post_pic_url;
    }

    public Banner getBanner() {
        return banner;
    }

    public boolean isFackeData() {
        return fake_data;
    }

    public void setFackeData(boolean fake) {
        this.fake_data = fake;
    }

    /** A post outside any stock bar (its bar has no code) shows its bar name greyed, not linked. */
    public boolean getStockNameGray() {
        // When the post's bar reports isRefer, the source post's bar decides instead; with no bar
        // to ask, the name is grey, so a null post_guba gives true.
        Guba guba = post_guba != null && post_guba.isRefer() ? source_post_guba : post_guba;
        return guba == null || guba.isGray();
    }

    public String getStockBarNameFormat() {
        // Unlike getStockNameGray, this looks only at the post's own bar and never at the source
        // post's, giving null when there is none.
        return post_guba == null ? null : post_guba.getStockBarNameFormat();
    }

    public String getPostCommentCountFormat() {
        // These three format the raw strings, so an empty or non-number count is left to
        // NumberFormatUtil to show.
        return countFormat(post_comment_count);
    }

    public String getPostForwardFormat() {
        return countFormat(post_forward_count);
    }

    public String getPostClickFormat() {
        return countFormat(post_click_count);
    }

    /** A count as shown: "0" for none, 10000 and more in 万 ("1.2万"). */
    public static String countFormat(String count) {
        return NumberFormatUtil.formatNumber(count);
    }
}
