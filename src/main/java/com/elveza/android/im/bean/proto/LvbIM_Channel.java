package com.elveza.android.im.bean.proto;

/**
 * The room chat's message about a channel (its broadcast ended): the channel and the kind.
 */
public final class LvbIM_Channel {

    public static final Integer DEFAULT_TYPE = 0;

    public final Integer ChannelID;
    public final Integer Type;

    public LvbIM_Channel(Integer channelId, Integer type) {
        this.ChannelID = channelId;
        this.Type = type;
    }
}
