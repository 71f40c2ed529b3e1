package com.elveza.emlive.live.view;

import com.elveza.android.im.bean.SendGiftCache;
import com.elveza.emlive.sdk.channel.model.Channel;
import com.elveza.emlive.sdk.im.model.IntegratedUser;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;

import java.util.List;

/**
 * 播放界面View
 */
public interface LivePlayView {

    /**
     * 更新频道
     *
     * @param channel 频道
     */
    void onChannelUpdated(Channel channel);

    /**
     * 更新数量
     *
     * @param count 数量
     */
    void onCountChanged(int count);

    /**
     * 显示对应状态
     *
     * @param state 状态
     */
    void onStateChanged(int state);

    /**
     * 重新刷新数据
     */
    void onRefresh();

    /**
     * Passes the affected seat positions as integers; the list may hold several positions at once.
     */
    void onSeatsUpdated(List<Integer> positions);

    /**
     * Called when playback of the channel starts.
     */
    void onPlayerStart();

    /**
     * 更新用户
     *
     * @param user 用户
     */
    void onUserUpdated(IntegratedUser user);

    /**
     * 显示消息
     *
     * @param type       消息类型
     * @param message    消息内容
     * @param fromServer 是否来自服务器
     */
    void onMessageShown(String message, int type, boolean fromServer);

    /**
     * 显示错误码
     *
     * @param errorCode error code
     * @param message   message
     */
    void showErrorWithCode(int errorCode, String message);

    /**
     * 显示礼物是否发送成功
     */
    void onGiftSent(SendGiftCache gift, int errorGift, String tipMessage);

    /**
     * Reports gift sending progress for a batch: the starting count, the count sent so far, and a
     * status flag.
     */
    void onGiftProgress(SendGiftCache gift, long startNum, long sendedNum, boolean status);

    /**
     * Delivers the share reward response for display.
     */
    void onShareRewardLoaded(GetShareRewardResponse response);

}
