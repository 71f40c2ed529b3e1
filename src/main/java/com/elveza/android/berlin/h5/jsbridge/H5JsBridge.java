/*
 * Connects an H5 page hosted in H5View to native features: its interface methods parse JSON
 * strings from the page and act on accounts, stock data, sharing, title-bar buttons and network
 * status, then answer through executeCallBack or callJs. Results of native work come back in
 * several ways: EventBus onEvent handlers for share, SSO, back and account events; listeners
 * installed on the presenter's H5JsCallbacks for sharing, uploads and HTTP requests; and WebView
 * hooks for URL loading and downloads. The constructor registers with EventBus and onDestroy
 * unregisters it, recycles the owned bitmaps and removes the network receiver.
 */
package com.elveza.android.berlin.h5.jsbridge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import retrofit2.Call;
import retrofit2.Response;

import com.elveza.account.AccountManager;
import com.elveza.account.PassportManager;
import com.elveza.account.UserPermissionManager;
import com.elveza.account.callback.AccountCallback;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.LoginManager;
import com.elveza.account.response.ResponseHelper;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.h5.jsmethods.H5BaseJsMethods;
import com.elveza.android.berlin.h5.bean.H5PlusPopUpWindowItem;
import com.elveza.android.berlin.h5.util.H5IntegralHelper;
import com.elveza.android.berlin.h5.util.ScreenshotUtil;
import com.elveza.android.broadcast.ConnectReceiver;
import com.elveza.android.listener.ShareItemListener;
import com.elveza.android.h5.base.H5BaseEvent;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.h5.view.H5AttachView;
import com.elveza.android.lib.attachment.AttachmentOpener;
import com.elveza.android.lib.h5.H5Presenter;
import com.elveza.android.lib.h5.bridge.H5BaseBridge;
import com.elveza.android.lib.h5.bridge.H5JsCallbacks;
import com.elveza.android.lib.h5.listener.H5RequestHandler;
import com.elveza.android.lib.h5.listener.H5ShareListener;
import com.elveza.android.lib.h5.listener.H5UploadListener;
import com.elveza.android.lib.h5.log.H5Log;
import com.elveza.android.lib.h5.net.IH5Req;
import com.elveza.android.lib.h5.view.H5View;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountService;
import com.elveza.android.module.download.api.DownloadRequest;
import com.elveza.android.module.download.api.DownloadService;
import com.elveza.android.module.h5.R;
import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.share.ShareUtils;
import com.elveza.android.ui.ShareDialog;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.ActionMenu;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.bean.PlusPopWindowConfigItem;
import com.elveza.home.config.BitmapCache;
import com.elveza.plugin.factory.ActionMenuItemListener;
import com.elveza.plugin.factory.SecurityEnvService;
import com.elveza.sdk.net.http.HttpClient;
import com.elveza.sdk.net.http.UploadTask;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeUtil;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.lib.SkinManager;

public class H5JsBridge extends H5BaseBridge implements H5BaseJsMethods {

	/**
	 * Log tag for LogUtil.debug calls; it is the simple class name.
	 */
	private final String tag = H5JsBridge.class.getSimpleName();
	/**
	 * Set by emH5doLogin from the page's "callbackname"; each call overwrites it.
	 */
	private String callbackName;
	/**
	 * Created lazily by the first emGetNetStatus call and registered on the activity; a non-null
	 * value means onDestroy must unregister it.
	 */
	private ConnectReceiver netReceiver;
	/**
	 * JS function that notifyNetworkStatus answers; each emGetNetStatus call replaces it, so later
	 * connectivity changes report to the most recent name.
	 */
	private String netCallbackName;
	/**
	 * Image attached to shares; loadShareBitmap recycles the previous one before replacing it, and
	 * onDestroy recycles the last one.
	 */
	private Bitmap shareBitmap;
	/**
	 * Capture made by shareScreenShot; recycleScreenShot releases it before each new capture and
	 * on destroy.
	 */
	private Bitmap screenShotBitmap;

	/**
	 * Registering with the default EventBus is what delivers the onEvent overloads below;
	 * onDestroy must run to unregister, or the bus keeps this bridge alive.
	 */
	public H5JsBridge(H5View h5View) {
		super(h5View, H5BaseJsMethods.class);
		EventBus.getDefault().register(this);
	}

	/**
	 * Maps a share bus result onto the page callback: type 0 reports 0, and every other type
	 * reports 1.
	 */
	@SuppressWarnings("unused")
	public void onEvent(ShareBusEvent event) {
		if (event == null)
			return;
		if (event.getType() == 0) {
			webH5JSPresenter.getJsCallbacks().onShareResult(0);
		} else {
			webH5JSPresenter.getJsCallbacks().onShareResult(1);
		}
	}

	// 微信登录
	@SuppressWarnings("unused")
	public void onEvent(com.elbbbird.android.socialsdk.otto.SSOBusEvent event) {
		// Only SSO events for platform 2 are handled; events for other platforms return without
		// telling the page.
		if (event == null || event.getPlatform() != 2)
			return;
		if (event.getType() == 1) {// 成功
			// A successful event can still lack a stored user, which is reported the same way as a
			// failure: code -1 with four empty strings.
			com.elbbbird.android.socialsdk.model.SocialUser user = com.elbbbird.android.socialsdk.SocialSDK
					.getWeChatUser(AppContext.getContext());
			if (user == null) { // 失败
				webH5JSPresenter.getJsCallbacks().onShareResultWithData(-1, "", "", "", "");
				return;
			}
			String openid = user.getOpenId();
			String accessToken = user.getToken().getAccessToken();
			String refreshToken = user.getToken().getRefreshToken();
			String userid = user.getToken().getUnionId();
			// Argument order is accessToken, openid, refreshToken, then the union id, which
			// differs from the order the locals are read in.
			webH5JSPresenter.getJsCallbacks().onShareResultWithData(0, accessToken, openid, refreshToken, userid);
		} else {// 失败
			webH5JSPresenter.getJsCallbacks().onShareResultWithData(-1, "", "", "", "");
		}
	}

	// 接收返回事件
	@SuppressWarnings("unused")
	public void onEvent(H5BaseEvent event) {
		if (event == null)
			return;
		// The back event reaches the page only when the launch bundle set isCFH; otherwise it is
		// ignored.
		if (mBundle.getBoolean("isCFH", false)) {
			H5Log.log("js:" + "window.webviewgoback()");
			mH5WebView.callJs("window.webviewgoback()");
		}
	}

	@Override
	public void setWebH5JSPresenter(H5Presenter presenter) {
		// The super call must come first because it sets webH5JSPresenter, which the next line
		// reads; if it has no callbacks, none of the three listeners are installed.
		super.setWebH5JSPresenter(presenter);
		H5JsCallbacks callbacks = webH5JSPresenter.getJsCallbacks();
		if (null != callbacks) {
			// 微信登录
			callbacks.setShareListener(new H5ShareListener() {
				@Override
				public void onWxLogin() {
					// When the SDK reports the app missing, a confirm dialog offers a download
					// page, and the page is told at once that login failed with -1, without
					// waiting for the dialog.
					if (!com.elbbbird.android.socialsdk.SocialSDK.isWeChatInstalled()) {
						ShareDialog.showConfirmDialog(
								AppContext.getContext(),
								"您还没有安装微信，可先下载",
								"安装提示",
								AppContext.getContext().getString(R.string.app_ok),
								AppContext.getContext().getString(R.string.app_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {// 立即安装
										Uri uri = Uri
												.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&fr=&lang=zh_CN&check=false&t=w_index");
										mH5WebView.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
									}
								}, null);
						webH5JSPresenter.getJsCallbacks().onShareResultWithData(-1, "", "", "", "");
						return;
					}
					// Starts the OAuth flow; its outcome arrives later through the SSOBusEvent
					// handler above.
					com.elbbbird.android.socialsdk.SocialSDK.oauthWeChat(AppContext.getContext());
					H5Log.log("openWxlogin:snsapi_userinfo");

				}

				@Override
				public void onShareToPlatforms(String channels, String title, String link, String content,
						String pictureUrl, JSONObject jsonObject) {
					// Note the argument reorder: the helper takes pictureUrl and content before
					// link.
					shareToPlatforms(webH5JSPresenter.getJsCallbacks(), channels, title, pictureUrl, content, link,
							jsonObject);
				}

				@Override
				public void onShareWebPage(String title, String content, String link, final String pictureUrl,
						JSONObject jsonObject) {
					// Loads the bitmap synchronously into shareBitmap before sharing, so the share
					// call reads the field that was just set.
					loadShareBitmap(pictureUrl);
					ShareUtils.shareWebPage(mH5WebView.getActivity(), link, title, content, false, shareBitmap);
				}

				@Override
				public void onShareWebPageTimeline(String title, String content, String link, final String pictureUrl,
						JSONObject jsonObject) {
					loadShareBitmap(pictureUrl);
					ShareUtils.shareWebPage(mH5WebView.getActivity(), link, title, content, true, shareBitmap);
				}

				@Override
				public void onShareImage(String title, String content, String link, String imageUrl,
						JSONObject jsonObject) {
					loadShareBitmap(imageUrl);
					ShareHelper.shareWithImage(
							mH5WebView.getActivity(),
							ShareHelper.buildShareText(mH5WebView.getActivity().getResources()
									.getString(com.elveza.android.base.R.string.app_name), title, link),
							shareBitmap);
				}

				@Override
				public void onShareNone(String pictureUrl, String title, String link, String channels,
						JSONObject jsonObject) {

				}

				@Override
				public void onShareLink(String pictureUrl, String title, String link, String content,
						JSONObject jsonObject) {
					// Link shares pass the picture URL straight through without loading
					// shareBitmap.
					ShareHelper.shareLink(mH5WebView.getActivity(), pictureUrl, title, link, content);
				}

			});
			// 上传文件
			callbacks.setUploadListener(new H5UploadListener() {
				// The same fixed message is sent on every failure; the server body is not
				// forwarded.
				final String failMessage = "上传失败，请稍后再试";

				@Override
				public void upload(String uploadUrl, String filePath, boolean isSync) {
					// An empty parameter map is sent, so the upload carries only the file.
					HashMap<String, Object> params = new HashMap<String, Object>();
					UploadTask.UploadListener listener = new UploadTask.UploadListener() {

						@Override
						public void onPreExecute() {
							// Tells the page the upload is starting by calling its global
							// onPreExecute() function.
							mH5WebView.callJs("onPreExecute()");
						}

						@Override
						public void onResult(boolean success, String body) {
							if (success) {
								webH5JSPresenter.getJsCallbacks().onUploadSuccess(body);
							} else {
								webH5JSPresenter.getJsCallbacks().onUploadFail(failMessage);
							}
						}
					};
					UploadTask task = new UploadTask(uploadUrl, params, filePath, listener);
					task.execute();
				}
			});
			// 请求处理
			callbacks.setRequestHandler(new H5RequestHandler() {

				@Override
				public void handleRequest(IH5Req req) {
					if (null == req)
						return;
					// Copies the request's Hashtable headers into a String map with toString on
					// keys and values, because HttpClient takes a HashMap<String, String>.
					String url = req.getUrl();
					HashMap<String, String> headers = new HashMap<String, String>();
					Hashtable reqHeaders = req.getHeaders();
					if (null != reqHeaders) {
						for (Object key : reqHeaders.keySet()) {
							headers.put(key.toString(), reqHeaders.get(key).toString());
						}
					}
					// Captured as a final local per request, so overlapping requests each answer
					// their own JS callback.
					final String callbackName = req.getCallbackName();
					// Only GET and POST are dispatched; any other method does nothing and the page
					// gets no answer.
					if (req.getMethod() == IH5Req.ReqMethod.GET) {
						HttpClient.get(url, headers, new EMCallback<String>() {

							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								H5Log.log("httpGetMethod onSuccess   " + response.body());
								// Success passes the raw response body, which may be null for an
								// empty or error response, to onHttpResult along with the captured
								// callback name.
								webH5JSPresenter.getJsCallbacks().onHttpResult(true, response.body(), callbackName);
							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								H5Log.log("httpGetMethod onFail   " + t.getMessage());
								webH5JSPresenter.getJsCallbacks().onHttpResult(false, t.getMessage(), callbackName);
							}
						});
					} else if (req.getMethod() == IH5Req.ReqMethod.POST) {
						String body = "";
						// A null or zero-length body becomes an empty string; otherwise the bytes
						// are decoded with the platform default charset.
						if (null != req.getBody() && req.getBody().length > 0) {
							body = new String(req.getBody());
						}
						final String callbackname = req.getCallbackName();
						HttpClient.post(url, headers, body, new EMCallback<String>() {

							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								H5Log.log("httpPostMethod onSuccess   " + response.body());
								webH5JSPresenter.getJsCallbacks().onHttpResult(true, response.body(), callbackname);
							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								H5Log.log("httpPostMethod onFail   " + t.getMessage());
								webH5JSPresenter.getJsCallbacks().onHttpResult(false, t.getMessage(), callbackname);
							}

						});
					}
				}

			});
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself; true means it is consumed here.
		if (!TextUtils.isEmpty(url)) {
			if (CustomURL.canHandle(url)) {
				// Example: a WebH5 URL without the theme flag and a bundle missing
				// supportThemeType gets "&emthemetype=d" appended.
				if (url.startsWith(CustomURL.WebH5.getUrlPattern()) && !url.contains("emthemetype")) { // web h5 增加日夜间模式参数
					url += "&emthemetype=" + mBundle.getString("supportThemeType", "d");
				}
				// The interceptor only dispatches the ActionEvent and returns false, so the result
				// comes from CustomURL.handle's own decision.
				boolean result = CustomURL.handle(url, new CustomURL.UrlInterceptor() {
					// true表示已经截获，不再处理 ，false表示継续处理该url
					@Override
					public boolean onHandle(CustomURL customURL, String url, CustomURL.UrlParams params) {
						params.put("CONTEXT_KEY_ACTIVITY_INSTANCE", AppContext.getContext());
						ActionEvent.dispatch(customURL, url);
						return false;
					}
				});
				return result;
			} else {
				// This exact scheme string is swallowed so the WebView never tries to navigate to
				// it.
				if (url.equals("requestjsgetbaseinfo:")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isHandledownloadFile(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Every download is handled natively: PDFs open in the attachment viewer, anything else
		// goes to the download service. The method therefore returns true on every path.
		H5Log.log("downloadFile    " + "mimetype=" + mimetype + ",length=" + contentLength);
		if (mimetype != null && mimetype.toLowerCase().contains("application/pdf")) {
			AttachmentOpener.open(mH5WebView.getActivity(), url);
		} else {
			try {
				// contentDisposition is passed as the file name; a request the service rejects as
				// invalid is dropped silently.
				ModuleRouter.getService(DownloadService.class).setUrl(url).setMimeType(mimetype)
						.setFileName(contentDisposition).start(AppContext.getContext());
			} catch (DownloadRequest.InvalidParamsException e) {
				// ignore
			}
		}
		return true;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		// Releases in order: base resources, the share bitmap, the network receiver, the
		// screenshot, the attach view reference, then the EventBus registration made in the
		// constructor.
		super.onDestroy();
		if (null != shareBitmap) {
			if (!shareBitmap.isRecycled()) {
				shareBitmap.recycle();
			}
		}
		if (netReceiver != null) {
			mH5WebView.getActivity().unregisterReceiver(netReceiver);
		}
		recycleScreenShot();
		attachView = null;
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 分享到多个渠道
	 * 
	 * @param callbacks
	 * @param channels
	 * @param title
	 * @param pictureUrl
	 * @param content
	 * @param link
	 * @param jsonObject
	 */
	private void shareToPlatforms(final H5JsCallbacks callbacks, String channels, final String title,
			final String pictureUrl, final String content, final String link, final JSONObject jsonObject) {

		// An empty channel list shows no share UI and does not load a bitmap.
		if (TextUtils.isEmpty(channels))
			return;
		loadShareBitmap(pictureUrl);

		boolean isPenyouquan = false;

		List<Integer> items = new ArrayList<Integer>();
		String[] itemarray = channels.split(",");
		// Only the single exact value "all" selects the full set 1, 2, 3, 5, 7, 0; "guba" (9) is
		// not in it.
		if (itemarray.length == 1 && channels.equals("all")) { // 全部
			items.add(1);
			items.add(2);
			items.add(3);
			items.add(5);
			items.add(7);
			items.add(0);
		} else {
			// Entries are trimmed, so "weixin, qq" becomes [1, 5]. Unknown names are skipped, and
			// only the two spellings of the timeline channel are kept from adding 2 twice.
			for (int j = 0; j < itemarray.length; j++) {
				String item = itemarray[j].trim();
				if (item.equals("weixin")) { // 微信好友
					items.add(1);
				} else if ((item.equals("penyouquan") || item.equals("pengyouquan")) && !isPenyouquan) { // 朋友圈
					isPenyouquan = true;
					items.add(2);
				} else if (item.equals("weibo")) { // 微博
					items.add(3);
				} else if (item.equals("qq")) {
					items.add(5);
				} else if (item.equals("message")) {
					items.add(7);
				} else if (item.equals("guba")) {
					items.add(9);
				} else if (item.equals("more")) {
					items.add(0);
				}
			}
		}
		ShareHelper.shareToItems(items, mH5WebView.getActivity(), content, title, link, shareBitmap, shareBitmap,
				pictureUrl, new ShareHelper.OnItemSharedListener() {
					@Override
					public void onItemShared(int itemId) {
						// Callback after the user picks an item: for the two chat targets, result
						// code 2 is reported only when the SDK says the app is not installed.
						switch (itemId) {
						case 1: // 微信好友
							if (!com.elbbbird.android.socialsdk.SocialSDK.isWeChatInstalled()) {
								callbacks.onShareResult(2);
							}
							return;
						case 2: // 朋友圈
							if (!com.elbbbird.android.socialsdk.SocialSDK.isWeChatInstalled()) {
								callbacks.onShareResult(2);
							}
							return;
						case 9: // 股吧
							// Each helper returns true when a dialog was shown instead of
							// proceeding, so the post is abandoned until the user is logged in and
							// authorised.
							if (ensureLoggedIn() || ensureAuthorized())
								return;
							// Without extra data there is nothing to post, so the forum item needs
							// the jsonObject from the page.
							if (jsonObject == null)
								return;
							Bundle bundle = new Bundle();
							bundle.putString("stockCode", jsonObject.optString("stockcode"));
							bundle.putString("yid", jsonObject.optString("id"));
							bundle.putString("atText", jsonObject.optString("nickname"));
							bundle.putString("postTitle", jsonObject.optString("title"));
							// Page fields map onto the post editor's bundle: stockcode, id,
							// nickname, title, formatted content and the avatar URL built from
							// userid.
							String zixunContent = NumberFormatUtil.formatContent(jsonObject.optString("content"));
							bundle.putString("postText", zixunContent);
							bundle.putString("imgUrl", AvatarLoader.getAvatarUrl(jsonObject.optString("userid")));
							ModuleRouter.open(AppContext.getContext(), AppModuleConstants.POST_MODULE, "refer", bundle);
							break;
						default:
							break;
						}
					}
				}, new ShareHelper.BitmapProvider() {
					@Override
					public Bitmap provide() {
						// Lets ShareHelper fetch the image again from the same cache key
						// (pictureUrl, size 4) that loadShareBitmap used.
						return BitmapCache.getInstance().getBitmap(pictureUrl, 4);
					}
				});

	}

	private void loadShareBitmap(String pictureUrl) {
		// Removes the cached entry first, so the next getBitmap call does not return the bitmap
		// that may be recycled just below.
		BitmapCache.getInstance().removeBitmap(pictureUrl, 4);
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
			shareBitmap = null;
		}
		shareBitmap = BitmapCache.getInstance().getBitmap(pictureUrl, 4);
		// If the cache yields nothing, the bundled default share image is used, so shareBitmap is
		// never null afterwards.
		if (null == shareBitmap) {
			shareBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
					com.elveza.android.base.R.drawable.wx_default_image);
		}
	}

	private boolean ensureLoggedIn() {
		// Returns whatever openLoginDialog reports. If the host is not a BaseActivity, it returns
		// true, which callers treat as "stop".
		if (mH5WebView.getActivity() != null && mH5WebView.getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) mH5WebView.getActivity();
			return activity.openLoginDialog();
		}
		return true;
	}

	private boolean ensureAuthorized() {
		// Same pattern as ensureLoggedIn, but for the authorisation dialog, and also true when the
		// host is not a BaseActivity.
		if (mH5WebView.getActivity() != null && mH5WebView.getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) mH5WebView.getActivity();
			return activity.openAuthDialog();
		}
		return true;
	}

	/**
	 * 截屏分享
	 * 
	 * @param shareType
	 * @param pixel
	 */
	private void shareScreenShot(int[] shareType, final int pixel) {
		// Any earlier capture is recycled first. The share needs an H5AttachView with both a
		// WebView and a content view, or it returns silently.
		recycleScreenShot();
		if (attachView == null || !(attachView instanceof H5AttachView))
			return;
		final WebView webView = ((H5AttachView) attachView).getWebView();
		final View webViewContainer = ((H5AttachView) attachView).getContentView();
		if (webView == null || webViewContainer == null)
			return;
		ShareDialog.showShareDialog(mH5WebView.getActivity(), shareType, new ShareItemListener() {
			@Override
			public void onClick(final int shareType) {
				// Example: with a height of 800 and scrollY of 2500, the offset passes 2400, so
				// the view jumps to the top. The capture runs 50 ms later on mUIHandler, the
				// offset is restored, and the share is sent from inside the Runnable.
				final int webViewScrollY = webView.getScrollY();
				boolean hasMoved = false;
				// 超过3屏则移动到顶部截图
				if (webViewScrollY > webView.getHeight() * 3) {
					hasMoved = true;
					webView.scrollTo(0, 0);
					mUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							screenShotBitmap = ScreenshotUtil.capture(webView, webViewContainer, pixel);
							// 复原位置
							webView.scrollTo(0, webViewScrollY);
							shareByType(shareType);
						}
					}, 50);
				} else {
					screenShotBitmap = ScreenshotUtil.capture(webView, webViewContainer, pixel);
				}
				// hasMoved stops the immediate share when the delayed Runnable will share instead,
				// so each click shares exactly once.
				if (!hasMoved) {
					shareByType(shareType);
				}
			}
		});
	}

	/**
	 * 0     	更多  // 底部弹出其他分享方式
	 * 1  		微信
	 * 2  		朋友圈
	 * 3   		微博
	 * @param shareType
	 */
	private void shareByType(int shareType) {
		// Screenshots are shared with empty text; only the image carries content.
		String shareText = "";

		switch (shareType) {
		case 1:
			// Types 1 to 3 do nothing if the capture failed and left screenShotBitmap null.
			if (screenShotBitmap != null) {
				ShareUtils.shareImage(mH5WebView.getActivity(), screenShotBitmap, shareText, null, false);	// 微信
			}
			break;
		case 2:
			if (screenShotBitmap != null) {
				ShareUtils.shareImage(mH5WebView.getActivity(), screenShotBitmap, shareText, null, true);	// 朋友圈
			}
			break;
		case 3:
			if (screenShotBitmap != null) {
				// hashCode() of this bridge is the scene id given to the Weibo share.
				SocialShareScene item = new SocialShareScene(hashCode(), shareText, screenShotBitmap);
				com.elbbbird.android.socialsdk.SocialSDK.shareToWeibo(mH5WebView.getActivity(), item, false);				// 微博
			}
			break;
		case 0:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Type 0 opens a text/plain chooser without any extras, not the screenshot.
			mH5WebView.getActivity().startActivity(Intent.createChooser(intent, "分享到"));
		}
	}

	private void recycleScreenShot() {
		if (screenShotBitmap != null && !screenShotBitmap.isRecycled()) {
			screenShotBitmap.recycle();
		}
		// The field is cleared even when the bitmap was already recycled, so later null checks in
		// shareByType hold.
		screenShotBitmap = null;
	}

	/* ------------------------------------------------------------------------- */
	// js 回调方法
	@Override
	@JavascriptInterface
	public void emH5bind(String json) {
		// 绑定手机结果给app
		try {
			LogUtil.debug(tag, "emH5bind    json:" + json);
			JSONObject jo = new JSONObject(json);
			// Status 0 means success; a missing status defaults to 1 and counts as failure. Either
			// way the result is set (4097 success, 4098 failure) with the message under bind_msg,
			// and the page closes.
			boolean status = jo.optInt("status", 1) == 0;
			String message = jo.optString("message");
			Intent intent = new Intent();
			intent.putExtra("bind_msg", message);
			if (status) {
				mH5WebView.getActivity().setResult(4097, intent);// 成功回调
				mH5WebView.finish();// H5页面关闭
			} else {
				mH5WebView.getActivity().setResult(4098, intent);
				mH5WebView.finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emH5addV(String json) {

		try {
			LogUtil.debug(tag, "emH5addV    json:" + json);
			final JSONObject jo = new JSONObject(json);
			// Status 1 sets the add-V flag, 0 clears it, and any other value leaves it unchanged.
			// In every case, the title update and close are posted to mUIHandler, and any
			// exception is swallowed.
			int type = jo.optInt("status");
			final String message = jo.optString("message");
			if (type == 1) {// 成功
				AccountManager.setAddVStatus(true);
			} else if (type == 0) {// 失败
				AccountManager.setAddVStatus(false);
			}
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(message)) {
						mH5WebView.setTitle(message);
					}
					mH5WebView.finish();
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	@JavascriptInterface
	public void emactivation() {
		LogUtil.e(tag, "emactivation");
		// Called from a JavascriptInterface thread; it starts the permission activation with no
		// reply to the page.
		PermissionManager2.activatePermission2();
	}

	@Override
	@JavascriptInterface
	public void getUserPermissions() {
		UserPermissionManager.getInstance().refresh();
	}

	@Override
	@JavascriptInterface
	public void emH5ToNativePage(String json) {
		LogUtil.debug(tag, "emH5ToNativePage " + json);
		try {
			JSONObject jo = new JSONObject(json);
			// Missing keys become empty strings; openStockPage then opens nothing unless the local
			// stock database knows the code.
			String stockName = jo.has("stockName") ? jo.getString("stockName") : "";
			String stockCode = jo.has("stockCode") ? jo.getString("stockCode") : "";
			openStockPage(stockName, stockCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void bindPhoneSuccess(String json) {
		LogUtil.debug(tag, "bindPhoneSuccess " + json);
		try {
			JSONObject jo = new JSONObject(json);
			// Both keys are read with getString, so if either is missing a JSONException skips the
			// bind and the page stays open.
			String UMobPhone = jo.getString("phone");
			final String UMobPhoneActed = jo.getString("UMobPhoneActed");
			// Only the string "1" triggers the account bind; any other value still closes the
			// page.
			if (UMobPhoneActed.equals("1")) {
				/** 绑定手机成功给app的回调 */
				AccountManager.bindPhone(UMobPhone, UMobPhoneActed);
			}
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					mH5WebView.finish();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateinfoSuccess(String json) {
		LogUtil.debug(tag, "updateinfoSuccess " + json);
		try {
			JSONObject jo = new JSONObject(json);
			// A result of 1 refreshes the passport. When the launch bundle asks for it, the stored
			// phone is first marked as bound with "1".
			int result = jo.optInt("result", -1);
			if (result == 1) {
				if (mBundle != null && mBundle.getBoolean("bind_phone_no_activity", false)) {
					AccountManager.bindPhone(AccountManager.AccountInfo.getuMobPhone(), "1");
				}
				PassportManager.getInstance().refresh();
			}
			// Closing is controlled separately by closeview, whatever the result value.
			if (jo.optBoolean("closeview", false)) {
				mH5WebView.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void logEvent(String item) {
		try {
			// Empty items are not logged, and any failure in the logger is swallowed.
			if (!TextUtils.isEmpty(item)) {
				EMLogEvent.log(mH5WebView.getActivity(), item);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void emH5DisplayRemindBar(String json) {
		LogUtil.debug(tag, "emH5DisplayRemindBar " + json);
		try {
			JSONObject jo = new JSONObject(json);
			// Only isShow 1 shows the bar; text defaults to empty and url to the optString
			// default.
			boolean isShow = jo.optInt("isShow", 0) == 1;
			String text = jo.optString("content", "");
			String url = jo.optString("url");

			((H5AttachView) attachView).showRemindBar(isShow, text, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void emH5ReloadData(String json) {
		LogUtil.debug(tag, "emH5ReloadData " + json);
		try {
			JSONObject jo = new JSONObject(json);
			String module = jo.optString("module");
			// Each known module name refreshes one native cache; unknown names are ignored.
			if (module.equals("passport")) {// 为用户信息模块刷新
				PassportManager.getInstance().refresh();
			} else if (module.equals("dkPoint")) {// 为用户权限点信息模块刷新
				UserPermissionManager.getInstance().refresh();
			} else if (module.equals("optionalStock")) {// 为自选股刷新
				SelfStockManager.getInstance().initSelfStock();
			} else if (module.equals("pushCount")) {// 为消息刷新
				MessageCountService.refresh();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void onChangeL2Status(String json) {
		LogUtil.debug(tag, "onChangeL2Status " + json);
		try {
			JSONObject jo = new JSONObject(json);
			String type = jo.optString("type");
			int status = jo.optInt("status");
			String callbackname = jo.optString("callbackname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emH5doLogin(String json) {
		// A ct/ut pair takes priority over apicontext; with neither present, no login starts. The
		// outcome comes back through onEvent(AccountEvent).
		LogUtil.debug(tag, "eventh5Login " + json);
		try {
			JSONObject jo = new JSONObject(json);
			String token = jo.optString("ct");
			String userid = jo.optString("ut");
			String apicontext = jo.optString("apicontext");
			String uid = jo.optString("uid");
			callbackName = jo.optString("callbackname");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userid)) {
				LoginManager.getInstance().login(uid, token, userid);
			} else if (!TextUtils.isEmpty(apicontext)) {
				LoginManager.getInstance().loginWithApiContext(apicontext);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emOpenImages(String json) {
		LogUtil.debug(tag, "emOpenImages " + json);
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray jsonArray = jo.optJSONArray("images");
			int pos = jo.optInt("pos");
			// pos must be below the array length. The viewer gets parallel url and title arrays,
			// and null entries become empty strings.
			if (jsonArray != null && jsonArray.length() > 0 && pos < jsonArray.length()) {
				String[] urls = new String[jsonArray.length()];
				String[] titles = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					if (jsonArray.getJSONObject(i) != null) {
						titles[i] = jsonArray.getJSONObject(i).optString("title");
						urls[i] = jsonArray.getJSONObject(i).optString("url");
					} else {
						titles[i] = "";
						urls[i] = "";
					}
				}
				Intent intent = new Intent();
				intent.putExtra("imageUrls", urls);
				intent.putExtra("titles", titles);
				intent.putExtra("pos", pos);
				// The viewer activity is started by class name, so no compile-time dependency on
				// its module is needed.
				intent.setClassName(mH5WebView.getActivity(), "com.elveza.android.news.activity.NewsImageViewerActivity");
				mH5WebView.getActivity().startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emSetTitleRightBtn(String json) {
		H5Log.log("emSetTitleRightBtn json:" + json);
		try {
			JSONObject jo = new JSONObject(json);
			String type = jo.optString("type", "");
			final String callbackname = jo.optString("callbackname");
			// enable is read only when a type is given; any value other than 1 hides the button.
			int enable = 0;
			if (!TextUtils.isEmpty(type)) {
				enable = jo.optInt("enable", 0);
			}
			if ("refresh".equals(type)) {
				// Each type sets title-bar slot 1. Refresh and search call the page's callbackname
				// as a no-argument JS function, and get no click listener when it is empty.
				attachView.setTitleBarBtn(1, "刷新", "",
						SkinManager.getInstance().getId(R.drawable.shape_stock_refresh), enable == 1 ? View.VISIBLE
								: View.GONE, !TextUtils.isEmpty(callbackname) ? new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mH5WebView.callJs(callbackname + "()");
							}
						} : null);
			} else if ("search".equals(type)) {
				attachView.setTitleBarBtn(1, type, "", SkinManager.getInstance().getId(R.drawable.em_search_button),
						enable == 1 ? View.VISIBLE : View.GONE, !TextUtils.isEmpty(callbackname) ? new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mH5WebView.callJs(callbackname + "()");
							}
						} : null);
			} else if ("share".equals(type)) {
				// The share button is given no listener here, only visibility.
				attachView.setTitleBarBtn(1, "分享", "", -1, enable == 1 ? View.VISIBLE : View.GONE, null);
			} else if ("custom".equals(type)) {// 自定义弹出菜单
				JSONObject optJSONObject = jo.optJSONObject("options");
				setupTitleMenu(optJSONObject);
			} else if ("none".equals(type)) {
				// "none" hides slot 1; the label passed is the literal string "null".
				attachView.setTitleBarBtn(1, "null", "", -1, View.GONE, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emh5integral(String json) {
		LogUtil.debug(tag, "emh5integral " + json);
		try {
			JSONObject jo = new JSONObject(json);
			String callbackname = jo.optString("callbackname");
			String type = jo.optString("type");
			JSONObject integrals = new JSONObject();
			if (!TextUtils.isEmpty(type)) {
				// type is a comma list. For example, "zixun,share" fills keys zixun and share with
				// the OPEN_NEWS and SHARE integrals, and unmatched names are left out.
				String[] names = type.split(",");
				for (int i = 0; i < names.length; i++) {
					if ("zixun".equals(names[i])) {
						integrals.put(names[i],
								H5IntegralHelper.getInstance().getIntegral(IH5IntegralManager.TYPE.OPEN_NEWS));
					} else if ("mystock".equals(names[i])) {
						integrals.put(names[i],
								H5IntegralHelper.getInstance().getIntegral(IH5IntegralManager.TYPE.ADD_STOCK));
					} else if ("share".equals(names[i])) {
						integrals.put(names[i],
								H5IntegralHelper.getInstance().getIntegral(IH5IntegralManager.TYPE.SHARE));
					}
				}
				// The callback runs whenever type is non-empty, even if no name matched and the
				// object is empty.
				executeCallBack(callbackname, getCacllBackJson(true, "", integrals));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emToast(String json) {
		LogUtil.debug(tag, "emToast " + json);
		try {
			JSONObject jo = new JSONObject(json);
			String msg = jo.optString("msg");
			if (!TextUtils.isEmpty(msg)) {
				com.elbbbird.android.socialsdk.utils.ToastUtils.show(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void emGetSecurityEnvContent(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String callbackname = jo.optString("callbackname");
			// The content from the security service is passed to the callback unchanged.
			String content = ModuleRouter.getService(SecurityEnvService.class).getContent();
			executeCallBack(callbackname, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void tellAppBindResult(String json) {
		LogUtil.debug(tag, "tellAppBindResult " + json);
		try {
			JSONObject jo = new JSONObject(json);
			int status = jo.optInt("status");
			// Status 1 marks the trade account as bound; the page closes only when the launch
			// bundle sets bindtradeaccountcloase.
			if (status == 1) { // 绑定成功
				AccountManager.setBindTradeAccount(true);
				if (mBundle != null && mBundle.getBoolean("bindtradeaccountcloase", false)) {
					mH5WebView.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void tellAppUnBindResult(String json) {
		LogUtil.debug(tag, "tellAppUnBindResult " + json);
		try {
			JSONObject jo = new JSONObject(json);
			int status = jo.optInt("status");
			if (status == 1) { // 解绑成功
				// Status 1 clears the bound flag, and only if it is currently set.
				if (AccountManager.isBindTradeAccount()) {
					AccountManager.setBindTradeAccount(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ShowH5ErrorView(String event) {
		// 触发显示h5错误页面
		if (webH5JSPresenter != null) {
			// Reuses the presenter's load-error path with a null view and code -1, so the page's
			// own error view is shown.
			webH5JSPresenter.onReceivedError(null, -1, "", "");
		}
	}

	@Override
	@JavascriptInterface
	public void emShareScreenShotImage(String json) {
		H5Log.log("emShareScreenShotImage json:" + json);
		try {
			JSONObject jo = new JSONObject(json);
			// height is the pixel value given to the capture; zero or a missing type aborts before
			// any dialog.
			int pixels = jo.optInt("height", 0);
			String types = jo.optString("type");
			final String callbackname = jo.optString("callbackname");
			if (pixels == 0 || TextUtils.isEmpty(types))
				return;
			String[] itemarray = types.split(",");
			if (itemarray == null)
				return;
			int[] shareTypes;
			// Any type string containing "all" gives [1, 2, 3, 0]. Otherwise names map position by
			// position and are not trimmed. An unmatched name keeps the int default 0, so
			// "weixin,foo" becomes [1, 0].
			if (types.contains("all")) {
				shareTypes = new int[] { 1, 2, 3, 0 };
			} else {
				shareTypes = new int[itemarray.length];
				for (int i = 0; i < itemarray.length; i++) {
					String s = itemarray[i];
					// 截屏分享的类型：0更多 ，1微信，2朋友圈，3微博
					if (s.equals("weixin")) {
						shareTypes[i] = 1;
					} else if (s.equals("pengyouquan")) {
						shareTypes[i] = 2;
					} else if (s.equals("weibo")) {
						shareTypes[i] = 3;
					} else if (s.equals("more")) {
						shareTypes[i] = 0;
					}
				}
			}
			shareScreenShot(shareTypes, pixels);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void emh5menu(String json) {
		H5Log.log("emh5menu json:" + json);
		try {
			JSONObject jo = new JSONObject(json);
			// A missing type defaults to "none", which hides the title-bar button.
			String type = jo.optString("type", "none");
			if ("custom".equals(type)) {
				JSONObject optJSONObject = jo.optJSONObject("options");
				setupTitleMenu(optJSONObject);
			} else if ("none".equals(type)) {
				attachView.setTitleBarBtn(1, "null", "", 0, View.GONE, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void emGetNetStatus(String json) {
		H5Log.log("emGetNetStatus json:" + json);
		try {
			JSONObject jo = new JSONObject(json);
			// The default callback name applies when the page gives none; status is sent at once,
			// then again on each connectivity broadcast.
			netCallbackName = jo.optString("callbackname", "emGetNetStatusCallBackName");
			notifyNetworkStatus();
			// The receiver is registered only once per bridge; onDestroy unregisters it.
			if (netReceiver == null) {
				netReceiver = new ConnectReceiver(new ConnectReceiver.OnConnectChangeListener() {
					@Override
					public void onConnectChanged(Context context, boolean isConnecting, boolean isWifiConnecting) {
						notifyNetworkStatus();
					}
				});
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				mH5WebView.getActivity().registerReceiver(netReceiver, filter);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void notifyNetworkStatus() {
		boolean isconteted = false;
		boolean isinforeground = false;
		JSONObject json = new JSONObject();
		try {
			// Example payload: {"isconteted":true,"isinforeground":true,"type":"Wifi"}; the key
			// spelling is what the page reads.
			isconteted = NetworkUtil.isConnected(AppContext.getContext());
			json.put("isconteted", isconteted);
			isinforeground = DeviceInfo.isAppForeground(AppContext.getContext());
			json.put("isinforeground", isinforeground);
			NetworkUtil.NetWorkType netWorkType = NetworkUtil.getNetWorkType(AppContext.getContext());
			// Each network type maps to a label; a type without a case leaves "type" out of the
			// payload.
			switch (netWorkType) {
			case Wifi:
				json.put("type", "Wifi");
				break;
			case G2:
				json.put("type", "2G");
				break;
			case G3:
				json.put("type", "3G");
				break;
			case G4:
				json.put("type", "4G");
				break;
			case UnKnown:
				json.put("type", "unknown");
				break;
			}
			executeCallBack(netCallbackName, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setupTitleMenu(JSONObject jo) throws JSONException {
		if (jo == null)
			return;
		String showText = jo.optString("showText");
		final String callbackname = jo.optString("callbackname");
		// Items are read from the key "subitmes" as spelled; a missing array yields an empty menu
		// behind the button.
		JSONArray jsonArray = jo.optJSONArray("subitmes");
		// 自定义菜单
		final List<PlusPopWindowConfigItem> items = new ArrayList<>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			H5PlusPopUpWindowItem h5PlusPopUpWindowItem = new H5PlusPopUpWindowItem();
			h5PlusPopUpWindowItem.setTextViewGrivaty(Gravity.CENTER);// 配置文字居中
			h5PlusPopUpWindowItem.setTitle(jsonArray.getJSONObject(i).optString("text"));
			h5PlusPopUpWindowItem.setParam(jsonArray.getJSONObject(i).optString("param"));
			// Every item shares the menu's single callbackname; only text and param differ.
			h5PlusPopUpWindowItem.setCallbackname(callbackname);
			items.add(h5PlusPopUpWindowItem);
		}
		attachView.setTitleBarBtn(1, null, showText, -1, View.VISIBLE, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionMenu menu = new ActionMenu(mH5WebView.getActivity());
				menu.setItems(items, new ActionMenuItemListener() {
					@Override
					public void onItemClick(View v, PlusPopWindowConfigItem item, int position) {
						if (item instanceof PlusPopWindowConfigItem) {
							// Items with a param send it as the callback's argument through
							// executeCallBack; items without one call the callback as a
							// no-argument JS function.
							if (!TextUtils.isEmpty(((H5PlusPopUpWindowItem) item).getParam())) {
								executeCallBack(((H5PlusPopUpWindowItem) item).getCallbackname(),
										((H5PlusPopUpWindowItem) item).getParam());
							} else {
								mH5WebView.callJs(((H5PlusPopUpWindowItem) item).getCallbackname() + "()");
							}

						}
					}
				});
				menu.show(v);
			}
		});
	}

	/**
	 * 登录结果
	 * 
	 * @param event
	 */
	public void onEvent(AccountEvent event) {
		if (event == null)
			return;
		int code = event.getCode();
		// Only codes 1007 to 1010 are treated as login results. On success, AccountManager is
		// flagged to refresh, while failures and network errors are ignored here.
		if (code == 1007 || code == 1008 || code == 1009 || code == 1010) {
			ResponseHelper.handleLoginResult(event, new AccountCallback() {
				@Override
				public void success() {
					AccountManager.setNeedRefresh(true);
				}

				@Override
				public void fail(String stateCode, String errorDesc) {
				}

				@Override
				public void dealNetworkError() {

				}
			});
		}

	}

	private void openStockPage(final String stockName, final String stockCode) {
		// The database lookup and activity start run on mUIHandler. The stock page opens only when
		// the code resolves to a non-empty name, and it is tagged as coming from guba.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (StringUtils.isNotEmpty(StockDataBaseHelper.getInstance().queryNameByCode(stockCode))) {
					Intent intent = new Intent();
					intent.setClassName(AppContext.getContext(), "com.elveza.android.activity.StockActivity");
					intent.putExtra("stock", new Stock(stockCode, stockName));
					intent.putExtra("fromGuba", true);
					mH5WebView.getActivity().startActivity(intent);
				}
			}
		});

	}

	// 将值作为 SQL 字符串字面量写入过滤条件
	private static String quoteSqlValue(String value) {
		// Wraps the value in single quotes and doubles any inner quote, so O'K becomes 'O''K'.
		return "'" + value.replace("'", "''") + "'";
	}

	@Override
	@JavascriptInterface
	public void stockSearch(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			String key = jo.optString("input");
			int limit = jo.optInt("limit");
			String callbackName = jo.optString("callbackName");
			String[] filters = null;
			if (jo.has("filter")) {
				JSONArray filterArray = jo.getJSONArray("filter");
				if (null != filterArray) {
					int count = filterArray.length();
					if (count > 0) {
						// The array has one slot per filter, but a slot stays null when its entry
						// has a blank market.
						filters = new String[count];
						for (int i = 0; i < count; i++) {
							JSONObject filter = filterArray.getJSONObject(i);
							if (null != filter) {
								String stockMarket = filter.optString("market");
								if (!StringUtils.isBlank(stockMarket)) {
									// Example: market SH with types ["1","2"] builds "(market =
									// 'SH' AND type IN ('1','2'))"; with no non-blank types it is
									// just "(market = 'SH')".
									StringBuilder sb = new StringBuilder("(market = ");
									sb.append(quoteSqlValue(stockMarket));
									if (filter.has("type")) {// 有市场类型
										JSONArray typeArray = filter.getJSONArray("type");
										if (null != typeArray) {
											int len = typeArray.length();
											if (len > 0) {
												StringBuilder typebuilder = null;
												for (int j = 0; j < len; j++) {
													String stockType = typeArray.optString(j);
													if (!StringUtils.isBlank(stockType)) {
														if (null == typebuilder) {
															typebuilder = new StringBuilder(" AND type IN (");
														}
														typebuilder.append(quoteSqlValue(stockType));
														// The comma is decided by index, not by whether a
														// later type is blank, so ["1",""] leaves "('1',"
														// and the check below trims the trailing comma.
														if (j < len - 1) {
															typebuilder.append(",");
														}
													}
												}
												if (typebuilder != null) {
													String string = typebuilder.toString();
													if (string.endsWith(",")) {
														string = string.substring(0, string.lastIndexOf(","));
													}
													sb.append(string).append(")");
												}
											}
										}
									}
									sb.append(")");// 闭合括号
									filters[i] = sb.toString();
								}
							}
						}
					}
				}
			}

			// Uses the parsed limit and filter clauses; a missing limit is 0 from optInt.
			List<StockDataBaseHelper.StockRecord> records = StockDataBaseHelper.getInstance().queryStockList(key,
					filters, limit);
			JSONArray array = new JSONArray();
			if (null != records) {
				int count = records.size();
				for (int i = 0; i < count; i++) {
					StockDataBaseHelper.StockRecord record = records.get(i);
					JSONObject json2 = new JSONObject();
					json2.put("Name", record.name);
					json2.put("Code", record.code);
					json2.put("PinYin", record.pinyin);
					json2.put("MarketNum", record.market);
					// Each record is sent with the page's field names; MarketName is derived from
					// the market number through StockCodeUtil.
					json2.put("MarketName", StockCodeUtil.getMarketFlag(record.market, false));
					json2.put("JYS", record.type);
					array.put(json2);
				}
			}
			// The page always gets an array, empty when no records came back or the query returned
			// null.
			executeCallBack(callbackName, array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
