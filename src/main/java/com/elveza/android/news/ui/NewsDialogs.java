/*
 * Builds and shows two dialogs anchored to the bottom of the screen, one holding a FontSizeBar and
 * one holding a DownloadProgressView, and returns each after show(). Both wrap the caller's
 * listener: the caller is told first, when the listener is not null, and the dialog is dismissed
 * afterwards. The download dialog also waits until it is visible before checking the network, and
 * turns a back-key cancel into a download cancel.
 */
package com.elveza.android.news.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.elveza.android.news.R;

/**
 * 新闻弹窗
 */
public class NewsDialogs {
    /**
     * 功能描述：显示字号调节
     */
    public static Dialog showFontSizeDialog(Context context, final FontSizeBar.OnFontChangeListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        FontSizeBar fontSizeBar = new FontSizeBar(context);
        fontSizeBar.setFontChangeListener(new FontSizeBar.OnFontChangeListener() {
            @Override
            public void onFontChange(int newFontSize) {
                if (listener != null) {
                    listener.onFontChange(newFontSize);
                }
                // The dialog closes after the first font change, whether or not a listener was
                // given.
                dialog.dismiss();
            }
        });
        // A minimum width far beyond any screen makes the content fill the full width the window
        // allows.
        fontSizeBar.setMinimumWidth(10000);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.x = 0; // 新位置X坐标
        // With bottom gravity, y is an offset from the bottom edge, so a large negative value
        // pushes the window down against that edge.
        layoutParams.y = -1000; // 新位置Y坐标
        layoutParams.gravity = Gravity.BOTTOM;
        // Hands the edited attributes back to the window so the new position and gravity take
        // effect before show().
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true); // 设置点击屏幕Dialog消失
        dialog.setContentView(fontSizeBar);
        dialog.show();
        return dialog;
    }

    /**
     * 功能描述：显示下载对话框
     */
    public static Dialog showDownloadDialog(Context context, final DownloadProgressView.DownloadControlListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        final DownloadProgressView downloadView = new DownloadProgressView(context,
                new DownloadProgressView.DownloadControlListener() {

                    @Override
                    public void onPaused(int downloadCount) {
                        if (listener != null) {
                            listener.onPaused(downloadCount);
                        }

                        // Each outcome callback forwards to the caller's listener first and closes
                        // the dialog only after that.
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelled(int downloadCount) {
                        if (listener != null) {
                            listener.onCancelled(downloadCount);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onFinished() {
                        if (listener != null) {
                            listener.onFinished();
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onFailed(int downloadCount) {
                        if (listener != null) {
                            listener.onFailed(downloadCount);
                        }
                        dialog.dismiss();
                    }
                });
        downloadView.setMinimumWidth(10000);

        // 设置窗口在底部
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.x = 0; // 新位置X坐标
        layoutParams.y = -1000; // 新位置Y坐标
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(layoutParams);
        // Outside touches are ignored, but the back key still cancels. The cancel listener maps
        // that to cancelDownload, and from there to onCancelled and dismiss.
        dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadView.cancelDownload();
            }
        });

        dialog.setContentView(downloadView);
        // Waiting for onShow lets any mobile-data AlertDialog that checkNetworkAndStart opens
        // appear above this dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                downloadView.checkNetworkAndStart();// dialog显示出来再去检查是否能开启下载
            }
        });
        dialog.show();
        return dialog;
    }
}
