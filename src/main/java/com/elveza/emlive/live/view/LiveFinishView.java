package com.elveza.emlive.live.view;

import com.elveza.emlive.sdk.channel.model.Channel;
import com.elveza.emlive.sdk.channel.model.RecordEntity;
import com.elveza.emlive.sdk.statistics.model.GetShareRewardResponse;

import java.util.List;

/**
 * 直播结束界面视图接口
 */
public interface LiveFinishView {

    /**
     * 显示消息
     *
     * @param msg 消息
     */
    void showMessage(String msg);

    /**
     * 显示主播频道
     *
     * @param channel 频道对象
     */
    void onChannelLoaded(Channel channel);

    /**
     * 显示刷新频道
     *
     * @param channel 频道对象
     */
    void onChannelRefreshed(Channel channel);

    /**
     * 显示错误响应
     *
     * @param msg 消息
     */
    void showError(String msg);

    /**
     * 频道关闭，显示消息后finish当前Activity
     *
     * @param msg 消息
     */
    void onCloseWithMessage(String msg);

    /**
     * 显示提示消息
     *
     * @param msg 消息
     */
    void showWarning(String msg);

    /**
     * 主播频道状态改变
     *
     * @param channel 频道对象
     */
    void onAnchorChannelChanged(Channel channel);

    /**
     * 显示失败响应
     *
     * @param msg 消息
     */
    void showFailure(String msg);

    /**
     * 通知消息
     *
     * @param msg 消息内容
     */
    void onNoticeReceived(String msg);

    /**
     * 分享成功
     */
    void onShareSuccess(int type);

    /**
     * Share lifecycle callbacks: start, completion, error, cancel and interrupt are reported
     * separately, so each can be handled on its own.
     */
    void onShareStarted();

    void onShareCompleted();

    /**
     * The exception's type lets the view choose a specific message; some failures may get no
     * message at all.
     */
    void onShareError(Exception e);

    void onShareCancelled();

    /**
     * Share interrupted before a result; a loading indicator shown while sharing should be hidden
     * here.
     */
    void onShareInterrupted();

    /**
     * 开始加载
     */
    void onLoadingStart();

    /**
     * 显示提示
     */
    void showHint(String msg);

    /**
     * Loading finished or failed; implementations decide what to show.
     */
    void hideLoading();

    /**
     * 显示提示信息
     */
    void onTipReceived(String tipMessages);

    /**
     * 显示记录列表
     */
    void onRecordsLoaded(List<RecordEntity> recordsLoaded);

    /**
     * Data shown by the view has been cleared.
     */
    void onDataCleared();

    /**
     * 显示分享奖励消息
     */
    void onShareRewardReceived(GetShareRewardResponse shareReward);
}
