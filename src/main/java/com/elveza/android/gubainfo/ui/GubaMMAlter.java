/*
 * A static helper that shows the action menu for a user's avatar "more" button, offering report
 * and either unblock or block depending on self. Unblock sends its request at once, while block
 * first shows an explanation dialog and sends only on the positive button. Block results come back
 * on a Handler as a Bundle holding "isSuccess" and a WriteRespData; on success a local broadcast
 * is sent, and any response message is toasted. Report requires login through BaseActivity, after
 * which MyLoginCallBack either opens a web report page or runs the reason picker, then a
 * confirmation, then sends the report. The target uid lives in static mUid, so opening the menu
 * for another user changes which user a pending report targets.
 */
package com.elveza.android.gubainfo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.manager.GubaReportManager;
import com.elveza.android.gubainfo.manager.GubaUserBlackManager;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.android.gubainfo.util.GubaDialogUtil;
import com.elveza.android.gubalib.R;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.config.GubaConfig;
import com.elveza.config.JuBaoConfig;

/**
 * 用户头像更多按钮弹出的操作菜单
 *
 */
public class GubaMMAlter {
	private static final String BLACKLIST_OUT = "解除屏蔽";
	private static final String BLACKLIST_IN = "加入黑名单";
    private static final String JUBAO = "举报";

	/**
	 * Written on each menu open and read later by the login callback and by the report request.
	 */
	private static String mUid;
	private static int selectedIndex = 0;

    public static void onHeadMoreClicked(final Context context, boolean self, final String uid){
    	mUid = uid;
    	// Report is always the first item; the switch matches on the label, not on its position.
    	final String[] items = new String[]{ JUBAO ,(self ? BLACKLIST_OUT : BLACKLIST_IN)};
    	GubaDialogUtil.getInstance().showBottomDialog(context, items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (items[which]) {
					case BLACKLIST_OUT:
						EMLogEvent.w(context, "gb.gr.heimingdan");
						GubaUserBlackManager.getInstanceCanclePullBlack(uid).send (new Handler() {
						public void handleMessage(android.os.Message msg) {
							// The request handlers expect msg.obj to be a Bundle; the result and
							// the response object are read from it independently.
							Bundle data = (Bundle)msg.obj;
							boolean result = data.getBoolean("isSuccess");
							WriteRespData resp = (WriteRespData)data.getSerializable("WriteRespData");

							if(result){
							   Intent local = new Intent ("com.gubainfo.user_cancel_black");
							   LocalBroadcastUtil.sendBroadcast(context, local);
								}
							if(resp != null){
								Toast.makeText(context, resp.getMe(), Toast.LENGTH_SHORT).show();
								}
							};
						});
						break;
					case BLACKLIST_IN:
						// Inflated without a parent because the dialog utility hosts the view.
						View layout = LayoutInflater.from(context).inflate(R.layout.ui_guba_custom_dialog_blacklist_view, null) ;
						GubaDialogUtil.getInstance().showCustomDialog(context, "屏蔽说明", layout, "确定", null, "暂不屏蔽", true, new GubaDialogUtil.DialogClikListener() {
							@Override
							public void onPositiveClick(DialogInterface dialog1, int which) {
								super.onPositiveClick(dialog1, which);
								EMLogEvent.w(context, "gb.gr.heimingdan");
								GubaUserBlackManager.getInstancePullBlack(uid).send(new Handler() {
									public void handleMessage(android.os.Message msg) {
										Bundle data = (Bundle)msg.obj;
										boolean result = data.getBoolean("isSuccess");
										WriteRespData resp = (WriteRespData)data.getSerializable("WriteRespData");

										if(result){
											Intent local = new Intent ("com.gubainfo.user_is_black");
											LocalBroadcastUtil.sendBroadcast(context, local);
										}
										if(resp != null){
											Toast.makeText(context, resp.getMe(), Toast.LENGTH_SHORT).show();
										}
									};
								});
							}

							@Override
							public void onNegativeClick(DialogInterface dialog, int which) {
								super.onNegativeClick(dialog, which);
								// Dismisses the dialog on "暂不屏蔽" as well as calling the parent
								// handler.
								dialog.dismiss();
							}
						});
						break;
					case JUBAO:
							onReportClicked(context);
						break;
					default:
						break;
				}
			}
		});
    }

	private static void onReportClicked(Context context){
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		BaseActivity baseActivity = (BaseActivity)context;
		baseActivity.openLoginDialog(new MyLoginCallBack(context));
	}

	/**
	 * 选择理由
	 */
	private static void selectedReason(Context context) {
		// Reset so that the stored index matches the default checked item 0 on every open.
		selectedIndex = 0;
		final String[] items = new String[]{getStrResoure(context, R.string.frg_content_report_reason1),
				context.getResources().getString(R.string.frg_content_report_reason2),
				context.getResources().getString(R.string.frg_content_report_reason3)};
		new AlertDialog.Builder(context, R.style.EMDialogListTheme).setTitle(getStrResoure(context, R.string.frg_content_report_selected_report_reason))
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				})
				.setPositiveButton(getStrResoure(context, R.string.gubainfo_double_dialog_tv_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Maps the picked index 0..2 to report type 1..3; for example, the second
						// reason sends type 2.
						int type = selectedIndex + 1;
						makeSure(context, type);
						dialog.dismiss();
					}
				})
				.setNegativeButton(getStrResoure(context, R.string.gubainfo_btn_cancel), null)
				.create().show();
	}

	/**
	 * 最后确认
	 */
	private static void makeSure(final Context context , final int type) {
		// The context must be an Activity here.
		DialogUtils.showTwoButtonDialog((Activity)context, "", getStrResoure(context, R.string.frg_content_report_someone), getStrResoure(context,R.string.frg_content_report_someone),
				getStrResoure(context,R.string.gubainfo_double_dialog_tv_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EMLogEvent.w(context, "gb.gr.heimingdan");
						// The four text arguments are single spaces, and the reply message is not
						// read.
						GubaReportManager.getInstanceReport(mUid, " ", " ", " ", " ", type).send((new Handler() {
							@Override
							public void handleMessage(android.os.Message msg) {
							};
						}));
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}


	private static String getStrResoure(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	private static class MyLoginCallBack implements LoginCallback{
		private Context context;

		MyLoginCallBack(Context context) {
			this.context = context;
		}

		@Override
		public void onFinish() {
			// For example, with uid "123" the page opened is the configured report URL plus
			// "?report_type=person&uid=123".
			if(JuBaoConfig.isNewPage.get()){
				String url=GubaConfig.reportH5Url.get()+"?report_type=person&uid=" + mUid;
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				// Navigation uses the application context, not the context this callback was built
				// with.
				ModuleRouter.navigate(AppContext.getContext(),AppModuleConstants.WEB_VIEW, bundle);
			}else{
				selectedReason(context);
			}
		}
	}
}
