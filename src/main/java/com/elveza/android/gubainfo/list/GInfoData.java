/*
 * Holds one post's row data in plain fields: PostDataAdapter fills them from a PostArticle, and
 * GListAdapter reads them into a NormalViewHolder. Some fields carry values other than their names
 * suggest, so check the note on a field before reusing it.
 */
package com.elveza.android.gubainfo.list;

import com.elveza.android.gubainfo.network.bean.PostArticle;

import java.io.Serializable;
import java.util.List;

/** A post as a list row shows it: each text ready to set, made by {@link PostDataAdapter}. */
public class GInfoData implements Serializable {

    /**
     * Fixed, so rows written with Java serialization stay readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The post the row was made from, kept next to the formatted texts.
     */
    private PostArticle sourceData;
    private String userName;
    private String profileImageUrl;
    /**
     * The user's raw user_v value; GListAdapter passes it through GubaUtils.getVLevel to the
     * avatar loader.
     */
    private String vUser1;
    private int influLevel;
    private String userAge;
    private String from;
    /**
     * Already formatted by DataDefaults; the row shows a review label instead while fackData is
     * true.
     */
    private String publishTime;
    private String title;
    private String text;
    /**
     * The source post's title and text, formatted the same way as title and text.
     */
    private String titleSource;
    private String textSource;
    /**
     * Picture urls for the nine-image grid; null or empty hides the grid.
     */
    private List<String> thumbnailPicList;
    private List<String> thumbnailPicListSource;
    /**
     * The post_type parsed as an int, or 0 when it is not a number.
     */
    private int articleType;
    /**
     * 1 for a pinned post, 0 otherwise.
     */
    private int isTop;
    /**
     * Holds the stock bar's name, not a time: GListAdapter shows it on the bar line, and it stays
     * null for list types 1 and 4.
     */
    private String lastReplyTime;
    /**
     * When true, the row hides the stock bar line.
     */
    private boolean stockNameGray;
    /**
     * The formatted comment count, shown in the reply part despite the name.
     */
    private String clcikCount;
    /**
     * The formatted click count, shown in the read part.
     */
    private String readCount;
    private String likeCount;
    /**
     * The formatted forward count, shown in the share part.
     */
    private String fowardCount;
    /**
     * Whether the user liked the post; GubaUtils.setLikeView styles the like count from it.
     */
    private boolean liked;
    /**
     * True for a post still under review, taken from PostArticle.isFackeData.
     */
    private boolean fackData;

    public PostArticle getSourceData() {
        return sourceData;
    }

    public void setSourceData(PostArticle sourceData) {
        this.sourceData = sourceData;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getvUser1() {
        return vUser1;
    }

    public void setvUser1(String vUser1) {
        this.vUser1 = vUser1;
    }

    public int getInfluLevel() {
        return influLevel;
    }

    public void setInfluLevel(int influLevel) {
        this.influLevel = influLevel;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitleSource() {
        return titleSource;
    }

    public void setTitleSource(String titleSource) {
        this.titleSource = titleSource;
    }

    public String getTextSource() {
        return textSource;
    }

    public void setTextSource(String textSource) {
        this.textSource = textSource;
    }

    public List<String> getThumbnailPicList() {
        return thumbnailPicList;
    }

    public void setThumbnailPicList(List<String> thumbnailPicList) {
        this.thumbnailPicList = thumbnailPicList;
    }

    public List<String> getThumbnailPicListSource() {
        return thumbnailPicListSource;
    }

    public void setThumbnailPicListSource(List<String> thumbnailPicListSource) {
        this.thumbnailPicListSource = thumbnailPicListSource;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(String lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public boolean isStockNameGray() {
        return stockNameGray;
    }

    public void setStockNameGray(boolean stockNameGray) {
        this.stockNameGray = stockNameGray;
    }

    public String getClcikCount() {
        return clcikCount;
    }

    public void setClcikCount(String clcikCount) {
        this.clcikCount = clcikCount;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getFowardCount() {
        return fowardCount;
    }

    public void setFowardCount(String fowardCount) {
        this.fowardCount = fowardCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isFackData() {
        return fackData;
    }

    public void setFackData(boolean fackData) {
        this.fackData = fackData;
    }
}
