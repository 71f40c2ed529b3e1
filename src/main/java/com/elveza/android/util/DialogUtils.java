/*
 * Builds and shows the app's dialogs, toasts and popups through static helpers. The helpers wrap
 * the support AlertDialog, Toast, PopupWindow and a separate DialogActivity. Most show* methods
 * build and show at once, while the create* family returns an AlertDialog that is not yet shown.
 * Most create* overloads funnel through createAlertDialogWithGravityTwoButtons into
 * createMessageDialog, which renders the message as HTML in its own TextView. The dialog-activity
 * paths hand their ViewBinder over in the static DialogActivity.viewBinder field before starting
 * that activity, and toasts are built on the application context from AppContext.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.activity.DialogActivity;

public class DialogUtils {
	// 列表对话框（带关闭按钮，竖屏时使用普通标题，否则使用横屏标题布局）
	public static void showListDialog(Activity activity, String title,
			String[] choices, OnClickListener onClickListener,
			String closeContent, OnClickListener closeOnClickListener) {
		// A return of 1 from getOrientation keeps the stock title and a real positive button. Any
		// other value goes to the custom landscape title, whose close control is an ordinary
		// TextView. Tapping a list item dismisses the dialog in both branches, because that is
		// AlertDialog's setItems behaviour.
		if (DeviceInfoUtil.getOrientation(activity) == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EMDialogListTheme);
			builder.setTitle(title);
			builder.setPositiveButton(closeContent, closeOnClickListener);
			builder.setItems(choices, onClickListener);
			builder.show();
		} else {
			showLandscapeListDialog(activity, title, choices, onClickListener,
					closeContent, closeOnClickListener);
		}
	}

	/**
	 * The fixed cancel label comes with a listener that only dismisses. In the landscape branch
	 * that dismiss call is what closes the dialog, because the close control there is not a dialog
	 * button and does not close anything by itself.
	 */
	public static void showListDialogWithCancel(Activity activity,
			String title, String[] choices, OnClickListener onClickListener) {
		showListDialog(activity, title, choices, onClickListener, "取消",
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * The dialog is created before the close view is wired, so the click handler can capture the
	 * final dialog reference. The title layout is inflated with a null parent, so it is attached
	 * only through setCustomTitle.
	 */
	private static void showLandscapeListDialog(Activity activity,
			String title, String[] choices, OnClickListener onClickListener,
			String closeContent, final OnClickListener closeOnClickListener) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.dialog_title_landscape_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EMDialogListTheme);
		builder.setCustomTitle(v);
		builder.setItems(choices, onClickListener);
		final AlertDialog dialog = builder.create();
		TextView closeBtn = (TextView) v
				.findViewById(R.id.btn_close_landscape);
		// With a null close listener the close view gets no click handler. The dialog can then be
		// left only by picking an item or by Back.
		if (closeOnClickListener != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close tap is reported as BUTTON_POSITIVE, the same which value the
					// portrait branch's positive button delivers, so one listener serves both
					// layouts.
					closeOnClickListener.onClick(dialog,
							android.app.AlertDialog.BUTTON_POSITIVE);
				}
			});
		}
		// An empty label keeps whatever text the layout gives the close view.
		if (!TextUtils.isEmpty(closeContent)) {
			closeBtn.setText(closeContent);
		}
		TextView titleTv = (TextView) v
				.findViewById(R.id.title_close_landscape);
		titleTv.setText(title);
		dialog.show();
	}

	/**
	 * 显示消息框：一个按钮的对话框。
	 */
	public static void showMessageDialog(Activity activity, String title,
			String message) {

		// This uses the activity's default dialog theme, not EMDialogListTheme, and the caller
		// gets no callback when the dialog closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 显示确认框：两个按钮的对话框。
	 */
	public static void showConfirmDialog(Activity activity, String title,
			String message, final DialogInterface.OnClickListener okListener,
			final DialogInterface.OnClickListener cancleListener) {

		// Labels are fixed here. showTwoButtonDialog skips a button whose listener is null, so
		// passing null for either listener removes that button.
		showTwoButtonDialog(activity, title, message, "确定", "取消", okListener,
				cancleListener);
	}

	/**
	 * 显示双按钮对话框
	 */
	public static void showTwoButtonDialog(Activity activity, String title,
			String message, String btnOkLabel, String btnCancleLabel,
			final DialogInterface.OnClickListener okListener,
			final DialogInterface.OnClickListener cancleListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// An empty title or message is left unset rather than set to an empty string.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		// A button is added only when both its listener and its label are present. With neither
		// button, the dialog can still be closed with Back.
		if (okListener != null && !TextUtils.isEmpty(btnOkLabel)) {
			builder.setPositiveButton(btnOkLabel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The caller's listener runs first and the dismiss comes after it, so
							// the listener still sees the dialog open.
							okListener.onClick(dialog, which);
							dialog.dismiss();
						}
					});
		}

		if (cancleListener != null && !TextUtils.isEmpty(btnCancleLabel)) {
			builder.setNegativeButton(btnCancleLabel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancleListener.onClick(dialog, which);
							dialog.dismiss();
						}
					});
		}
		builder.show();
	}

	/**
	 * 显示对话框（内容自定义，从DialogActivity中实现）
	 */
	public static void showTemplateDialog(final String title,
			final String message, final String positiveBtnLabel,
			final String negtiveBtnLabel,
			final OnClickListener positiveClickListener,
			final OnClickListener negativeClickListener) {

		// The dialog is hosted in DialogActivity rather than in a caller's activity, which is why
		// no Activity argument is taken. The binder fills the alert_dialog2_em_supportv7 layout
		// once that activity hands it its root view.
		DialogUtils.showDialogActivity(R.layout.alert_dialog2_em_supportv7,
				new ViewBinder<Activity>() {

					@Override
					public void bind(View rootView,
							final Activity activity) {
						TextView titleView = findView(rootView,
								R.id.alertTitle);
						TextView messageView = findView(rootView,
								android.R.id.message);
						Button positiveBtn = findView(rootView,
								android.R.id.button1);
						Button negativeBtn = findView(rootView,
								android.R.id.button2);

						titleView.setText(title);
						messageView.setText(message);

						// Only the neutral button and the icon are null-checked. The title, the
						// message and the two main buttons are used unchecked, so the layout must
						// contain them.
						View btn3 = findView(rootView, android.R.id.button3);
						View icon = findView(rootView, android.R.id.icon);

						if (btn3 != null) {
							btn3.setVisibility(View.GONE);
						}

						if (icon != null) {
							icon.setVisibility(View.GONE);
						}

						// An empty label hides that button. Its click handler is still attached
						// below, but it cannot be reached.
						if (!TextUtils.isEmpty(positiveBtnLabel)) {
							positiveBtn.setText(positiveBtnLabel);
						} else {
							positiveBtn.setVisibility(View.GONE);
						}

						if (!TextUtils.isEmpty(negtiveBtnLabel)) {
							negativeBtn.setText(negtiveBtnLabel);
						} else {
							negativeBtn.setVisibility(View.GONE);
						}

						positiveBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener receives a minimal DialogInterface whose dismiss
								// and cancel both finish the host activity, so the screen stays
								// open unless the listener calls one of them. The which value is 0
								// here and 1 for the negative button, not AlertDialog's BUTTON_*
								// constants.
								positiveClickListener
										.onClick(
												new DialogInterface() {

													@Override
													public void dismiss() {
														activity.finish();

													}

													@Override
													public void cancel() {
														activity.finish();
													}
												}, 0);
							}
						});

						negativeBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								negativeClickListener
										.onClick(
												new DialogInterface() {

													@Override
													public void dismiss() {
														activity.finish();

													}

													@Override
													public void cancel() {
														activity.finish();
													}
												}, 1);
							}
						});
					}
				});
	}

	/**
	 * 显示自定义的对话框View.
	 * 
	 * @param activity
	 *            已有界面Activity
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框消息内容
	 * @param ok
	 *            确定按钮标签
	 * @param cancle
	 *            取消按钮标签
	 * @param customView
	 *            自定义对话框视图
	 * @param okListener
	 *            点击确定按钮的监听器，可为null。
	 * 
	 */
	public static void showViewDialog(Activity activity, String title,
			String message, String ok, String cancle, View customView,
			final OnClickListener okListener) {
		// The title and message are set even when null or empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		if (customView != null) {
			builder.setView(customView);

		}
		// A label that is null or only whitespace drops the button. Because of the trim, "  "
		// counts as empty here, whereas TextUtils.isEmpty elsewhere in this class would accept it.
		if (ok != null && !ok.trim().equals("")) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// okListener may be null, and the button then only dismisses.
					if (okListener != null) {
						okListener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
		// The cancel button never calls back to the caller; it only dismisses.
		if (cancle != null && !cancle.trim().equals("")) {
			builder.setNegativeButton(cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		builder.show();
	}

	public static void showMessage(final String message) {
		// Same as showToast, with a long duration and the default position.
		showToast(message);
	}

	/**
	 * 显示Toast.
	 */
	public static void showToast(final String message) {

		// NO_GRAVITY serves as the marker for keeping the toast's default placement.
		showToastWithGravity(message, Gravity.NO_GRAVITY,
				Toast.LENGTH_LONG);
	}

	/**
	 * 设置位置，显示Toast.
	 * 
	 * @param message
	 *            消息内容
	 * @param gravity
	 *            Toast出现的位置，值为Gravity类中的常量
	 * @param duration
	 *            Toast持续时间长度，取值为 {@link Toast#LENGTH_LONG } or
	 *            {@link Toast#LENGTH_SHORT }
	 * 
	 * @see Gravity#TOP
	 * @see Gravity#CENTER
	 */
	public static void showToastWithGravity(final String message,
			final int gravity, final int duration) {
		// Null or empty text shows nothing and posts nothing.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// Toast creation is handed to DeviceInfo.postToMainThread instead of running on the
		// caller's thread, and it uses the application context rather than an activity.
		DeviceInfo.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// Any Throwable from building or showing the toast is swallowed, so a failed toast
				// never reaches the caller.
				try {

					Toast toast = Toast.makeText(AppContext.getContext(), message,
							duration);
					// The x and y offsets are 0, so only the gravity moves the toast.
					if (gravity!= Gravity.NO_GRAVITY) {
						toast.setGravity(gravity, 0, 0);
					}
					toast.show();
				} catch (Throwable e) {
				}
			}
		});

	}

	/**
	 * 显示一个弹出窗口
	 */
	public static void showPopupWindow(Activity activity, int layoutResID,
			ViewBinder<PopupWindow> viewBinder) {
		// The layout is inflated with a null root, so the popup's MATCH_PARENT size, not the
		// layout's root params, decides the content size.
		showPopupWindowView(activity, View.inflate(activity, layoutResID, null),
				viewBinder);
	}

	/**
	 * 显示一个弹出窗口
	 */
	public static void showPopupWindowView(Activity activity, View view,
			ViewBinder<PopupWindow> viewBinder) {
		// The popup is built on the application context but anchored to the activity's decor view,
		// so the activity's window must already be attached.
		Context context = AppContext.getContext();
		final Window window = activity.getWindow();

		final PopupWindow window2 = new PopupWindow(context, null, 0);
		// Being focusable and outside-touchable lets the popup take key input such as Back and
		// react to taps outside it.
		window2.setOutsideTouchable(true);
		window2.setFocusable(true);
		window2.setWidth(LayoutParams.MATCH_PARENT);
		window2.setHeight(LayoutParams.MATCH_PARENT);
		// The ARGB colour gives a translucent black backdrop behind the content.
		window2.setBackgroundDrawable(new ColorDrawable(0x99000000));
		window2.setContentView(view);
		window2.showAtLocation(window.getDecorView(), Gravity.CENTER, 0, 0);

		// The status bar height is read as the top of the activity's visible frame. It is read
		// after showAtLocation, and it becomes the content's top padding below.
		Rect frame = new Rect();
		window.getDecorView().getRootView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		window2.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		// 重置view的padding值，顶部留出状态栏高度
		view.setPadding(0, statusBarHeight, 0, 0);

		// The binder runs last, after the popup is shown and padded. It receives the PopupWindow
		// so it can dismiss it.
		if (viewBinder != null) {
			viewBinder.bind(view,
					window2);
		}
	}

	public static void startDialogActivity(int layoutResID,
			boolean isNormalActivityTheme, ViewBinder<Activity> viewBinder) {
		Context context = AppContext.getContext();
		Intent i = new Intent();
		i.setClass(context, DialogActivity.class);
		// The binder goes through the static DialogActivity.viewBinder field, not the Intent, so a
		// second call made before the first is used overwrites it. The layout id and the theme
		// flag travel as extras.
		DialogActivity.viewBinder = viewBinder;
		i.putExtra("KEY_CONTENT_LAYOUT_ID", layoutResID);
		i.putExtra("KEY_IS_NORMAL_ACTIVITY_THEME",
				isNormalActivityTheme);
		// NEW_TASK is required because the start goes through the application context rather than
		// an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * 在界面上显示弹出对话框，并设置该对话框的内容呈现形式
	 * 
	 * @param layoutResID
	 *            内容布局文件资源ID值
	 * @param viewBinder
	 *            内容绑定界面对象
	 */
	public static void showDialogActivity(int layoutResID,
			ViewBinder<Activity> viewBinder) {
		startDialogActivity(layoutResID, false, viewBinder);
	}

	/**
	 * 在界面上显示弹出对话框，并设置该对话框的内容呈现形式(使用普通Activity主题)
	 * 
	 * @param layoutResID
	 *            内容布局文件资源ID值
	 * @param viewBinder
	 *            内容绑定界面对象
	 */
	public static void showThemedDialogActivity(int layoutResID,
			ViewBinder<Activity> viewBinder) {
		startDialogActivity(layoutResID, true, viewBinder);
	}

	/**
	 * A callback that fills an inflated root view. T is the host passed along, which is an
	 * Activity or a PopupWindow in this class.
	 */
	public abstract static class ViewBinder<T> {
		/**
		 * The unchecked cast takes whatever type the caller assigns to. A mismatched view type
		 * fails with ClassCastException at the assignment, and a missing id yields null.
		 */
		public static <V> V findView(View rootView, int resId) {
			return (V) rootView.findViewById(resId);
		}

		public abstract void bind(View rootView, T data);
	}

	/**
	 * Binds a dialog screen's layout in steps: its views are found (onInitView), filled
	 * (onBindView), then it shows (onShow).
	 */
	public abstract static class ThemedDialogViewBinder<T> extends ViewBinder<Activity> {

		protected abstract boolean onInitView(View parent, T dialog);

		protected abstract boolean onBindView(View parent, T dialog);

		protected void onShow(View parent, T dialog) {
		}

		@Override
		public void bind(View rootView, Activity activity) {
			// The activity given to bind is not forwarded, so each step receives null as its
			// dialog argument. The boolean results of onInitView and onBindView are ignored, so
			// the three steps always run in order.
			onInitView(rootView, null);
			onBindView(rootView, null);
			onShow(rootView, null);
		}
	}

	public static void showChoiceDialog(Activity activity, String title,
			String message, CharSequence[] items, OnClickListener appListener,
			String qd, OnClickListener onClickListener) {
		// The dialog is shown before the title and message views are filled. This works because v
		// is the same view object the dialog already displays.
		View v = LayoutInflater.from(activity).inflate(
				R.layout.alert_dialog_title, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.EMDialogListTheme);
		builder.setCustomTitle(v)
				.setItems(items, appListener)
				.setPositiveButton(qd, onClickListener)
				.show();
		TextView titleView = (TextView) v.findViewById(R.id.title1);
		TextView messageView = (TextView) v.findViewById(R.id.message1);

		// A null or whitespace-only message or title hides its view instead of leaving an empty
		// row.
		if (message == null || "".equals(message.trim())) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		if (title == null || "".equals(title.trim())) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
	}

	/**
	 * 创建自定义view的弹窗，未传入按钮监听器时点击按钮关闭弹窗；customView为null时返回null
	 */
	public static AlertDialog createViewDialog(Context context,
			boolean proximityCancelable, String title, View customView,
			String okContent, String cancelContent,
			View.OnClickListener okocl, View.OnClickListener ccl) {

		// With a null customView, nothing is built and null is returned. Otherwise the dialog is
		// already showing on return.
		AlertDialog dialog = null;
		if (customView != null) {

			// The buttons are registered with null listeners and show() is called first, because
			// getButton finds the buttons only after the dialog has been created. Their handlers
			// are then replaced on the button views directly.
			dialog = new AlertDialog.Builder(context).setTitle(title)
					.setView(customView).setCancelable(proximityCancelable)
					.setPositiveButton(okContent, null)
					.setNegativeButton(cancelContent, null).show();

			Button btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (btnOK != null) {
				// Setting a View.OnClickListener on the button replaces AlertDialog's own handler,
				// so the dialog no longer closes itself. Without okocl, a dismissing handler is
				// installed; a caller's okocl must dismiss on its own if it wants the dialog
				// closed.
				if (okocl == null) {
					final AlertDialog alertDialog = dialog;
					btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
						}
					});
				} else {
					btnOK.setOnClickListener(okocl);
				}
			}

			Button btnCan = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (btnCan != null) {
				// The same rule applies to the negative button: a caller's ccl replaces the
				// automatic close.
				if (ccl == null) {
					final AlertDialog alertDialog = dialog;
					btnCan.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
						}
					});
				} else {
					btnCan.setOnClickListener(ccl);
				}
			}
		}

		return dialog;
	}

	public static AlertDialog createAlertDialog(Activity activity,
			String title, String message, String buttonText,
			DialogInterface.OnClickListener buttonListener) {
		// A gravity of -1 centres the message, and the empty second label leaves out the negative
		// button.
		return createAlertDialogWithGravityTwoButtons(activity, title, message,
				-1, buttonText, buttonListener, "", null);
	}

	/** A dialog of one confirm button (not shown yet). */
	public static AlertDialog createConfirmDialog(Activity activity, String title, String message,
			String okText, DialogInterface.OnClickListener okListener) {
		// This passes straight through to createAlertDialog with the same arguments.
		return createAlertDialog(activity, title, message, okText, okListener);
	}

	/** A dialog of two choices (not shown yet). */
	public static AlertDialog createChoiceDialog(Activity activity, String title, String message,
			String leftText, DialogInterface.OnClickListener leftListener,
			String rightText, DialogInterface.OnClickListener rightListener) {
		// The left text and listener become the positive button, and the right ones become the
		// negative button.
		return createAlertDialogTwoButtons(activity, title, message, leftText, leftListener, rightText, rightListener);
	}

	public static AlertDialog buildDialog(Activity activity, String title, String message,
			String leftText, DialogInterface.OnClickListener leftListener,
			String rightText, DialogInterface.OnClickListener rightListener) {
		// This is the same as createChoiceDialog.
		return createChoiceDialog(activity, title, message, leftText, leftListener, rightText, rightListener);
	}

	public static AlertDialog buildDialog(Activity activity, String title, int messageId, String okText,
			DialogInterface.OnClickListener okListener) {
		// The message comes from a string resource via createAlertDialogByResId.
		return createAlertDialogByResId(activity, title, messageId, okText, okListener);
	}

	/** A dialog of two buttons with the message laid out by the gravity given (not shown yet). */
	public static AlertDialog createDialog(Activity activity, String title, String message, int gravity,
			String okText, DialogInterface.OnClickListener okListener,
			String cancelText, DialogInterface.OnClickListener cancelListener) {
		return createAlertDialogWithGravityTwoButtons(activity, title, message, gravity, okText, okListener,
				cancelText, cancelListener);
	}

	/** A dialog of two buttons, the right (confirming) one first (not shown yet). */
	public static AlertDialog createDialog(Activity activity, String title, String message,
			String rightText, DialogInterface.OnClickListener rightListener,
			String leftText, DialogInterface.OnClickListener leftListener) {
		// The first label and listener become the positive button, and the second become the
		// negative button.
		return createAlertDialogTwoButtons(activity, title, message, rightText, rightListener, leftText, leftListener);
	}

	public static AlertDialog createAlertDialogByResId(Activity activity,
			String title, int msgresid, String buttonText,
			DialogInterface.OnClickListener buttonListener) {
		// A resource id of 0 or below gives an empty message instead of a lookup.
		String message = msgresid > 0 ? activity.getResources().getString(
				msgresid) : "";
		return createAlertDialogWithGravityTwoButtons(activity, title, message,
				-1, buttonText, buttonListener, "", null);
	}

	public static AlertDialog createAlertDialogWithGravity(Activity activity,
			String title, String message, int gravity, String buttonText,
			DialogInterface.OnClickListener buttonListener) {
		// A single positive button with the caller's gravity; the negative button is dropped by
		// its empty label.
		return createAlertDialogWithGravityTwoButtons(activity, title, message, gravity,
				buttonText, buttonListener, "", null);
	}

	public static AlertDialog createAlertDialogTwoButtons(
			Activity activity,
			String title,
			String message,
			String okButtonText,
			DialogInterface.OnClickListener okButtonListener,
			String cancleButtenText,
			DialogInterface.OnClickListener cancleButtenListener) {

		return createAlertDialogWithGravityTwoButtons(activity, title, message,
				-1, okButtonText, okButtonListener,
				cancleButtenText, cancleButtenListener);
	}

	public static AlertDialog createAlertDialogByResIdTwoButtons(
			Activity activity,
			String title,
			int msgresid,
			String okButtonText,
			DialogInterface.OnClickListener okButtonListener,
			String cancleButtenText,
			DialogInterface.OnClickListener cancleButtenListener) {
		String message = msgresid > 0 ? activity.getResources().getString(msgresid) : "";
		// A message id of 0 or below again falls back to an empty message.
		return createAlertDialogWithGravityTwoButtons(activity, title, message,
				-1, okButtonText, okButtonListener,
				cancleButtenText, cancleButtenListener);
	}

	public static AlertDialog createAlertDialogWithGravityTwoButtons(
			Activity activity,
			String title,
			String message,
			int gravity,
			String okButtonText,
			DialogInterface.OnClickListener okButtonListener,
			String cancleButtenText,
			DialogInterface.OnClickListener cancleButtenListener) {
		// An empty neutral label means there is no third button.
		return createMessageDialog(activity, title, message, gravity,
				okButtonText, okButtonListener, cancleButtenText,
				cancleButtenListener, "", null);
	}

	public static AlertDialog createMessageDialog(
			Activity activity,
			String title,
			String message,
			int gravity,
			String okButtonText,
			DialogInterface.OnClickListener okButtonListener,
			String cancleButtenText,
			DialogInterface.OnClickListener cancleButtenListener,
			String isWorkButtonText,
			DialogInterface.OnClickListener isWorkListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.EMDialogTheme);
		// An empty title falls back to a fixed default title, so this dialog always shows a title.
		if (TextUtils.isEmpty(title)) {
			builder.setTitle("温馨提示");
		} else {
			builder.setTitle(title);
		}
		// The message is set as the dialog's view rather than through setMessage, so its gravity,
		// colour, size and padding can be controlled.
		TextView messageView = new TextView(activity);
		// gravity为-1时居中显示
		if (gravity == -1) {
			messageView.setGravity(Gravity.CENTER);
		} else {
			messageView.setGravity(gravity);
		}
		// Newlines become <br> before Html.fromHtml, which would otherwise collapse them. For
		// example, "a\nb" shows as two lines, and any HTML tags in the message are rendered too.
		message = message == null ? "" : message.replace("\n", "<br>");
		Spanned spanned = Html.fromHtml(message);
		messageView.setText(spanned);
		messageView.setTextColor(activity.getResources().getColor(
				R.color.dialog_title_dark2));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		int px5 = activity.getResources().getDimensionPixelSize(
				R.dimen.dimen_5dp);

		// Only an exact LEFT or RIGHT gets 24dp side padding instead of 5dp. A combined value such
		// as LEFT|TOP does not equal LEFT, so it keeps 5dp, as do -1 and CENTER.
		if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {

			px5 = activity.getResources().getDimensionPixelSize(
					R.dimen.dimen_24dp);
		}

		messageView.setPadding(px5, 0, px5, 0);
		messageView.setLineSpacing(0, 1.2f);

		builder.setView(messageView);
		// Each button is added only when its label is non-empty. A listener may be null, and the
		// button then just closes the dialog.
		if (!TextUtils.isEmpty(okButtonText)) {
			builder.setPositiveButton(okButtonText, okButtonListener);
		}

		if (!TextUtils.isEmpty(cancleButtenText)) {
			builder.setNegativeButton(cancleButtenText, cancleButtenListener);
		}
		if (!TextUtils.isEmpty(isWorkButtonText)) {
			builder.setNeutralButton(isWorkButtonText, isWorkListener);
		}
		// The dialog is created but not shown; the caller must call show().
		return builder.create();
	}

	/**
	 * 创建自定义view的dialog，有确认和取消两个按钮
	 */
	public static AlertDialog createViewDialogTwoButtons(Activity activity,
			String title, View view, String okButtonText,
			DialogInterface.OnClickListener okButtonListener,
			String cancleButtenText,
			DialogInterface.OnClickListener cancleButtenListener) {
		return createViewDialogThreeButtons(activity, title, view,
				okButtonText, okButtonListener, cancleButtenText,
				cancleButtenListener, "", null);
	}

	/**
	 * 创建自定义view的dialog，有三个按钮
	 */
	public static AlertDialog createViewDialogThreeButtons(Activity activity,
			String title, View view, String okButtonText,
			DialogInterface.OnClickListener okButtonListener,
			String cancleButtenText,
			DialogInterface.OnClickListener cancleButtenListener,
			String isWorkButtonText,
			DialogInterface.OnClickListener isWorkListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.EMDialogTheme);
		if (TextUtils.isEmpty(title)) {
			builder.setTitle("");
		} else {
			builder.setTitle(title);
		}
		// Unlike createViewDialog, a null view is not rejected here.
		builder.setView(view);
		if (!TextUtils.isEmpty(okButtonText)) {
			builder.setPositiveButton(okButtonText, okButtonListener);
		}

		if (!TextUtils.isEmpty(cancleButtenText)) {
			builder.setNegativeButton(cancleButtenText, cancleButtenListener);
		}
		if (!TextUtils.isEmpty(isWorkButtonText)) {
			builder.setNeutralButton(isWorkButtonText, isWorkListener);
		}
		return builder.create();
	}

	public static AlertDialog createThemedViewDialog(Activity activity,
			View cntView, int themeResId) {
		// Only the theme and the view are set: there is no title and no buttons, so the view must
		// supply its own controls and a way to dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				themeResId);

		builder.setView(cntView);

		return builder.create();
	}

	public static AlertDialog createViewDialogDefault(Activity activity,
			View cntView) {
		// The same as createThemedViewDialog with EMDialogTheme fixed.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.EMDialogTheme);

		builder.setView(cntView);

		return builder.create();
	}
}
