/*
 * Shows a dialog with a single-line name field. On OK, submit runs the create or rename request on
 * a worker thread and posts the outcome back to the main thread. There, a failure gets a toast,
 * and the listener gets the result either way. The group id passed to the listener is the new
 * group's id when the parser returns a group object, and otherwise the id given in.
 */
package com.elveza.stock.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.elveza.android.module.stock.api.R;
import com.elveza.android.util.ToastUtils;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.net.SelfStockRequester;
import com.elveza.stock.selfstock.parser.SelfStockGroupParser;
import com.elveza.threadpool.EMThreadFactory;

/**
 * 新建或重命名自选股分组的对话框：输入组名，确定后请求自选股服务器，成功时回调分组 id，失败时提示服务器给出的原因。
 */
public class CreateAndReNameStockGroupView {

    public interface OnSubmitListener {
        void onSubmit(boolean success, String newText, String groupId);
    }

    /**
     * With a null groupId a new group is created, otherwise that group is renamed.
     */
    public static void show(final Activity activity, final String groupId, String currentName, final OnSubmitListener listener) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(currentName);
        input.setHint(R.string.quote_group_name_hint);
        new AlertDialog.Builder(activity)
                .setTitle(groupId == null ? R.string.quote_group_create : R.string.quote_group_rename)
                .setView(input)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed of surrounding spaces before it is sent and before
                        // it is handed back to the listener.
                        submit(groupId, input.getText().toString().trim(), listener);
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();
    }

    static void submit(final String groupId, final String name, final OnSubmitListener listener) {
        // The Handler is bound to the main looper before the worker starts, so the toast and the
        // listener call run on the UI thread and not on the request thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    if (groupId == null) {
                        result = SelfStockGroupParser.parseCreateGroupResult(name,
                                SelfStockRequester.getInstance().get("creategroup", "name", name));
                    } else {
                        result = SelfStockGroupParser.parseRenameResult(groupId, name,
                                SelfStockRequester.getInstance().get("renamegroup", "gid", groupId, "name", name));
                    }
                } catch (Exception e) {
                    result = null;
                }
                final Object answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a group object (from a create) or Boolean.TRUE (from a rename)
                        // counts as success. A String answer is shown as the toast text, and
                        // anything else, null included, gets the fixed network message.
                        boolean success = answer instanceof SelfStockGroupPo || Boolean.TRUE.equals(answer);
                        if (!success) {
                            ToastUtils.showToastDefault(answer instanceof String ? (String) answer : "网络异常，请稍后再试");
                        }
                        // The listener is told on failure too, with success false.
                        if (listener != null) {
                            // A successful create passes the server's new group id. A rename, or
                            // any failure, passes the caller's groupId, which is null for a failed
                            // create.
                            listener.onSubmit(success, name, answer instanceof SelfStockGroupPo
                                    ? ((SelfStockGroupPo) answer).getGroupId() : groupId);
                        }
                    }
                });
            }
        });
    }
}
