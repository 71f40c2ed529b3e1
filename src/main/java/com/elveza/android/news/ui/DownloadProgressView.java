/*
 * Shows the progress of a channel-by-channel news download and passes its outcome to a
 * DownloadControlListener. The constructor inflates the layout and creates a NewsDownloadThread
 * with this view as its DownloadCallback. checkNetworkAndStart must then be called to begin: on
 * Wi-Fi it starts the thread at once, and on mobile data it first asks the user through a dialog.
 * Progress callbacks update the widgets through a Handler. Finish, pause, fail and cancel go to
 * the listener, with the number of channels that reported progress without failure.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.download.DownloadCallback;
import com.elveza.android.news.download.NewsDownloadThread;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ResourceUtil;

/**
 * 下载进度条
 */
public class DownloadProgressView extends LinearLayout implements DownloadCallback {

    public interface DownloadControlListener {
        void onPaused(int downloadCount);

        void onCancelled(int downloadCount);

        void onFinished();

        void onFailed(int downloadCount);
    }

    private View rootView;
    private Button cancelButton;
    private TextView remainCountView;

    private TextView currentProgressView;
    private ProgressBar progressBar;
    private ImageView netStateIcon;

    private Context context;
    private NewsDownloadThread downloader;
    private DownloadControlListener listener;
    private Handler uiHandler;

    private boolean continueOffline;//继续离线下载
    /**
     * Counts onChannelProgress calls whose failed flag is false. It starts at 0 and is never
     * reset, and pause, cancel and fail report it: for example, three successful channel reports
     * and one failed one give 3.
     */
    private volatile int pausedCount = 0;//下载计数


    public DownloadProgressView(Context context, DownloadControlListener listener) {
        super(context);
        // Bound to the looper of the constructing thread, so the Runnables posted by the progress
        // callbacks touch the widgets there, whichever thread the downloader reports from.
        uiHandler = new Handler(Looper.myLooper());
        this.context = context;
        this.listener = listener;
        initViews();

        // 初始化下载器
        downloader = new NewsDownloadThread(this);
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_news_download, this);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        netStateIcon = (ImageView) rootView.findViewById(R.id.iv_net_state);
        remainCountView = (TextView) rootView.findViewById(R.id.tv_remain_channel_count);
        currentProgressView = (TextView) rootView.findViewById(R.id.tv_current_channel_progress);
        progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress_bar);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
    }

    /**
     *
     * 功能描述：取消下载，支持在dialog中调用
     *
     * @return void
     */
    public void cancelDownload() {
        // Stops the downloader, then reports the count so far. The cancel button, the dismissal of
        // the mobile-data dialog and the dialog cancel in NewsDialogs all end up here.
        downloader.cancel();
        listener.onCancelled(pausedCount);
    }

    @Override
    public void onRemainChannelCount(final int channelCount) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Concatenating with an empty string passes text to setText, not an int that would
                // be taken as a string resource id.
                remainCountView.setText(channelCount+"");
            }
        });
    }


    @Override
    public void onChannelProgress(final String channelName, final int progress, final int max, boolean failed) {
        // Only progress reported without failure adds to pausedCount; the widgets are updated
        // either way.
        if (!failed) {
            pausedCount++;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                currentProgressView.setText(String.format(ResourceUtil.getString(R.string.update_download_progress), channelName, progress, max));
                // setMax runs before setProgress so that the progress is clamped against the new
                // maximum rather than the previous one.
                progressBar.setMax(max);
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onDownloadFinished() {
        // Unlike the progress callbacks, these three are not posted through uiHandler, so the
        // listener runs on whatever thread the downloader calls them from.
        listener.onFinished();
    }

    @Override
    public void onDownloadPaused() {
        listener.onPaused(pausedCount);
    }

    @Override
    public void onDownloadFailed() {
        listener.onFailed(pausedCount);
    }

    /**
     * 功能描述：检查网络(是否可连接、是否wifi)
     * 决定是否开始下载
     *
     * @return void
     */
    public void checkNetworkAndStart() {
        // With no connection nothing starts, and onFailed gets -1, a value that pausedCount, which
        // starts at 0 and only grows, can never take.
        if (NetworkUtil.isNetworkAvailable()) {

            if (NetworkUtil.isWifi()) {//如果wifi
                netStateIcon.setImageResource(R.drawable.news_ic_net_state_wif);
                startDownload();
            } else {//如果流量
                netStateIcon.setImageResource(R.drawable.news_ic_net_state_2g);
                showMobileDataWarning();
            }
        } else {
            listener.onFailed(-1);
        }

    }

    private void startDownload() {
        downloader.start();
    }

    /**
     *
     * 功能描述：提示手机流量网络离线阅读，用户可以选择继续离线或取消
     *
     * @return void
     */
    private void showMobileDataWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceUtil.getString(R.string.offline_read));
        builder.setMessage(ResourceUtil.getString(R.string.mobile_net_notice));
        // The positive button only dismisses the dialog; continueOffline stays false, so the
        // dismiss listener below turns this into a cancel.
        builder.setPositiveButton(ResourceUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResourceUtil.getString(R.string.continue_offline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                continueOffline = true;
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Every way of closing the dialog, including the back key or a touch outside, passes
        // through this listener. Only the continue button leads to a download, and any other close
        // cancels it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!continueOffline) {//不继续，顺便就取消下载啦
                    // performClick runs the same listener as a tap on cancelButton, which calls
                    // cancelDownload.
                    cancelButton.performClick();//跟点击取消按钮一样
                } else {//继续,重开线程去下载
                    startDownload();
                }
            }
        });

        dialog.show();
    }
}
