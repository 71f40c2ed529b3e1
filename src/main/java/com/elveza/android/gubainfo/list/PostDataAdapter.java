/*
 * Builds one GInfoData per post, formatting names, times, texts and counts. listType must be set
 * before converting, since it picks the bar line and the like count format at conversion time;
 * rows already made keep the earlier choice.
 */
package com.elveza.android.gubainfo.list;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.gubainfo.network.util.PostArticleUtils;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns posts into list rows ({@link GInfoData}). The list type decides how the stock bar line
 * reads: lists of one bar (type 1) and of one's own posts (type 4) leave it out.
 */
public class PostDataAdapter {

    private int listType;
    private int styleType;

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public ArrayList<GInfoData> changeDataTypeList(List<PostArticle> articles) {
        ArrayList<GInfoData> list = new ArrayList<GInfoData>();
        // A null list gives an empty result, not null.
        if (articles != null) {
            for (PostArticle article : articles) {
                list.add(changeDataType(article));
            }
        }
        return list;
    }

    /**
     * The post must not be null; its user may be, and then the avatar url, level, influence and
     * age stay null or 0.
     */
    public GInfoData changeDataType(PostArticle article) {
        GInfoData data = new GInfoData();
        data.setSourceData(article);
        UserInfo user = article.getPost_user();
        data.setUserName(PostArticleUtils.getPostUserNameFormat(article));
        if (user != null) {
            data.setProfileImageUrl(AvatarLoader.getAvatarUrl(user.getUser_id()));
            data.setvUser1(user.getUser_v());
            data.setInfluLevel(user.getUser_influ_level());
            data.setUserAge(user.getUser_age());
        }
        data.setFrom(article.getPost_from());
        data.setPublishTime(DataDefaults.formatPublishTime(article.getPost_publish_time()));
        data.setTitle(NumberFormatUtil.formatText(article.getPost_title()));
        data.setText(NumberFormatUtil.formatContent(article.getPost_content()));
        data.setTitleSource(NumberFormatUtil.formatText(article.getSource_post_title()));
        data.setTextSource(NumberFormatUtil.formatContent(article.getSource_post_content()));
        data.setThumbnailPicList(article.getPost_pic_url());
        data.setThumbnailPicListSource(article.getSource_post_pic_url());
        // A post_type of "2" gives 2; null or "abc" makes parseInt throw NumberFormatException,
        // which gives 0.
        try {
            data.setArticleType(Integer.parseInt(article.getPost_type()));
        } catch (NumberFormatException e) {
            data.setArticleType(0);
        }
        data.setIsTop(article.isTop() ? 1 : 0);
        data.setStockNameGray(article.getStockNameGray());
        // For a post that refers to another, the source post's bar is used; if that is null, the
        // bar line is left empty.
        Guba guba = article.getPost_guba();
        if (guba != null && guba.isRefer()) {
            guba = article.getSource_post_guba();
        }
        if (guba != null && listType != 1 && listType != 4) {
            data.setLastReplyTime(guba.getStockbar_name());
        }
        // The counts go into fields named otherwise: the comment count into clcikCount, the click
        // count into readCount.
        data.setClcikCount(article.getPostCommentCountFormat());
        data.setReadCount(article.getPostClickFormat());
        data.setFowardCount(article.getPostForwardFormat());
        // Type 4 lists use the black like count format, the others the plain one.
        data.setLikeCount(listType == 4 ? PostArticleUtils.getLikeCountFormatBlack(article)
                : PostArticleUtils.getLikeCountFormat(article));
        data.setLiked(article.getIsLikedFormat());
        data.setFackData(article.isFackeData());
        return data;
    }
}
