package com.elveza.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.PrefsUtil;
import com.elveza.home.bean.SilenceUpdateData;
import com.elveza.home.bean.UpGradeVersionInfo;
import com.elveza.service.more.bean.UpdateInfoResponse;

/**
 * Offers an upgrade: keeps the last update check's answer, and shows the dialog that downloads
 * the new package (strategy 1 is a forced upgrade: the dialog cannot be put off).
 */
public final class UpdateHelper {

    private static final String KEY_UPDATE_INFO = "update_info";

    private UpdateHelper() {
    }

    public static void saveUpdateInfo(UpdateInfoResponse info) {
        PrefsUtil.putString(KEY_UPDATE_INFO, JsonUtil.toJson(info));
    }

    /** No upgrade is offered: the kept answer is dropped. */
    public static void clearUpdate() {
        PrefsUtil.putString(KEY_UPDATE_INFO, "");
    }

    public static void onCheckFailed() {
        LogHelper.info("UpdateHelper", "update check failed");
    }

    /** Shows the upgrade dialog; manual is true when the user asked for the check. */
    public static void showUpdate(Activity activity, final SilenceUpdateData data, boolean manual) {
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }
        boolean forced = data.getStrategyType() == 1;
        StringBuilder message = new StringBuilder();
        if (data.getDetails() != null) {
            message.append(data.getDetails());
        }
        if (data.getSize() != null) {
            message.append("\n\n安装包大小：").append(data.getSize());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (data.getVersionName() == null ? "" : data.getVersionName()))
                .setMessage(message.toString())
                .setCancelable(!forced)
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpGradeVersionInfo info = new UpGradeVersionInfo();
                        info.setVersionName(data.getVersionName());
                        info.setDetails(data.getDetails());
                        info.setUpGradeUrl(data.getUpGradeUrl());
                        info.setMd5(data.getMd5());
                        ApkUpdater.getInstance().prepareNotification(info);
                        ApkUpdater.getInstance().startUpdate();
                    }
                });
        if (!forced) {
            builder.setNegativeButton(data.getDisplayHint() == null ? "以后再说" : data.getDisplayHint(), null);
        }
        builder.show();
    }
}
