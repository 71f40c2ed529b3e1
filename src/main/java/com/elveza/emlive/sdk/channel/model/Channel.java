/*
 * Carries one channel's data for the screens that show it; every field is read through a getter,
 * and only the state can be changed afterwards. It is Serializable, as are its Anchor and
 * ChatMessageItem lines, so a whole channel can be stored or passed on at once. RecordEntity
 * reuses all of its fields for recorded broadcasts.
 */
package com.elveza.emlive.sdk.channel.model;

import com.elveza.emlive.sdk.im.model.ChatMessageItem;

import java.io.Serializable;
import java.util.List;

/**
 * A live channel: type 0 live, 1 recorded; state 0 and 2 waiting for the anchor, 1 live, 3 ended,
 * 4 trailer; view type 1 a protected (password) room. It carries its play address, the video's
 * size, its share texts, its operation banner (op*) and the latest lines of its chat.
 */
public class Channel implements Serializable {
    private int id;
    private String name;
    private int type;
    private int state;
    private int viewType;
    private int screenType;
    private int width;
    private int height;
    private String flvDownstreamAddress;
    private String trailerMessage;
    /**
     * The anchor's giftIdList can go to GiftItem.filterGifts, which splits it into gifts the
     * catalogue holds and ids still to fetch.
     */
    private Anchor anchor;
    private int onlineCount;
    private int likeCount;
    /**
     * A long, like the received-diamonds total that a gift answer returns in SendGiftResponseData.
     */
    private long coinTotal;
    private String shareTitle;
    private String shareIntro;
    private String shareUrl;
    private int opId;
    private int opType;
    private int opStyle;
    private int opVoteDuration;
    private String opImageUrl;
    private String opLinkUrl;
    private String opTitle;
    private String opSubTitle;
    /**
     * The latest chat lines, as ChatMessageItem objects whose type strings say how each line is
     * shown.
     */
    private List<ChatMessageItem> messages;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    /**
     * The only mutator, so a channel already held can move between the state codes, for example
     * from 1 (live) to 3 (ended), while every other field keeps its received value.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getViewType() {
        return viewType;
    }

    public int getScreenType() {
        return screenType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFlvDownstreamAddress() {
        return flvDownstreamAddress;
    }

    public String getTrailerMessage() {
        return trailerMessage;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getCoinTotal() {
        return coinTotal;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareIntro() {
        return shareIntro;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getOpId() {
        return opId;
    }

    public int getOpType() {
        return opType;
    }

    public int getOpStyle() {
        return opStyle;
    }

    public int getOpVoteDuration() {
        return opVoteDuration;
    }

    public String getOpImageUrl() {
        return opImageUrl;
    }

    public String getOpLinkUrl() {
        return opLinkUrl;
    }

    public String getOpTitle() {
        return opTitle;
    }

    public String getOpSubTitle() {
        return opSubTitle;
    }

    public List<ChatMessageItem> getMessages() {
        return messages;
    }
}
