/*
 * Sends passport requests as form posts. Each public method fills a field map and calls post with
 * a numeric type, a config key and optional params that come back on the event. post looks up the
 * URL, builds the form and headers, enqueues the call on the shared OkHttp client and returns the
 * HttpRequest at once; its requestId lets a subscriber match the later AccountEvent. Each path
 * through post ends in a single deliver call, whether the URL is missing, the call fails, the body
 * can't be read, or an answer arrives. Only types 1018 and 1020 get parsed data; the rest carry
 * the raw body.
 */
package com.elveza.account.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.elveza.account.AccountInfo;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.response.ResponseHelper;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.passport.PassportConfigManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The passport's account requests. Each is a form posted to the address the passport config
 * gives for its key, with the app's headers; it returns at once and the answer is posted on the
 * main thread as an {@link AccountEvent} of the request's type.
 */
public class AccountApi {

    private static final AccountApi instance = new AccountApi();
    /**
     * Bound to the main looper, so subscribers always get events on the UI thread, even when the
     * event is raised on OkHttp's callback thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AccountApi getInstance() {
        return instance;
    }

    /**
     * Starts a field map that already holds both tokens through ResponseHelper.addTokensWith; each
     * caller then adds its own fields on top.
     */
    private static Map<String, String> tokens(String cToken, String uToken) {
        Map<String, String> fields = new HashMap<>();
        ResponseHelper.addTokensWith(fields, cToken, uToken);
        return fields;
    }

    public HttpRequest refreshToken(String uid, String cToken, String uToken) {
        Map<String, String> fields = tokens(cToken, uToken);
        fields.put("UID", uid);
        return post(1007, "AutoLoginByCToken", fields, null);
    }

    public HttpRequest verifyPassword(String userName, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("UserName", userName);
        fields.put("Password", password);
        // The name and password go back as params, so a subscriber can read them from the event's
        // getParams.
        return post(1008, "GetUserCredentialForMobile", fields, new String[]{userName, password});
    }

    public HttpRequest loginWithPi(String pi) {
        Map<String, String> fields = new HashMap<>();
        fields.put("PI", pi);
        return post(1009, "AutoLoginByMPI", fields, null);
    }

    public HttpRequest loginWithPassword(String userName, String password, String c1, String c2) {
        Map<String, String> fields = new HashMap<>();
        fields.put("UserName", userName);
        fields.put("Password", password);
        fields.put("C1", c1 == null ? "" : c1);
        fields.put("C2", c2 == null ? "" : c2);
        return post(1010, "LoginMobileV2", fields, new String[]{userName, password});
    }

    public HttpRequest requestUserInfo(String cToken, String uToken, String pi) {
        Map<String, String> fields = tokens(cToken, uToken);
        fields.put("PI", pi == null ? "" : pi);
        return post(1015, "GetUserSimpleInfo", fields, null);
    }

    /** The account's status: the user's profile, and (as the event's data) whether a phone is bound. */
    public HttpRequest requestAuthInfo() {
        // Tokens are read from the shared current user at call time, so they must already be
        // loaded, for example by AccountCache.load.
        return post(1018, "CheckUserStatus", tokens(AccountInfo.currentUser.getCToken(), AccountInfo.currentUser.getUToken()), null);
    }

    public HttpRequest loginWithApiContext(String apiContext) {
        Map<String, String> fields = new HashMap<>();
        fields.put("ApiContext", apiContext);
        return post(1019, "AutoLoginMobile", fields, null);
    }

    /** Sets the account's nickname (type 1011). */
    public HttpRequest updateAlias(String nickname) {
        Map<String, String> fields = tokens(AccountInfo.currentUser.getCToken(), AccountInfo.currentUser.getUToken());
        fields.put("Alias", nickname);
        return post(1011, "UpdateAlias", fields, null);
    }

    /** Sets the account's introduction (type 1012). */
    public HttpRequest updateIntro(String intro) {
        Map<String, String> fields = tokens(AccountInfo.currentUser.getCToken(), AccountInfo.currentUser.getUToken());
        fields.put("Intro", intro);
        return post(1012, "UpdateIntro", fields, null);
    }

    /** The event's data: the passport's return code and message. */
    public HttpRequest uploadAvatar(Bitmap avatar) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, String> fields = tokens(AccountInfo.currentUser.getCToken(), AccountInfo.currentUser.getUToken());
        // NO_WRAP gives one line with no newlines, so the image goes as a single form value.
        fields.put("Image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        return post(1020, "UploadAvatar", fields, null);
    }

    private HttpRequest post(final int type, String key, Map<String, String> fields, final Object params) {
        final HttpRequest request = new HttpRequest();
        String url = PassportConfigManager.getInstance().getUrlForKey(key, null);
        // No address for this key: no call is made, and the subscriber still gets an event with
        // networkError true.
        if (url == null) {
            deliver(new AccountEvent(type, request.requestId, null, params, true));
            return request;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Null field values are sent as empty strings.
            form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : ResponseHelper.buildRequestHeaders(DeviceIdProvider.getUniqueId()).entrySet()) {
            // Headers are built for each request from the device id, and a null header value is
            // sent as "".
            builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        // enqueue runs the call off this thread and calls back on OkHttp's thread, so results go
        // through deliver.
        HttpClientProvider.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new AccountEvent(type, request.requestId, null, params, true));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body can be read only once. A read failure is reported like a transport
                    // failure.
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    deliver(new AccountEvent(type, request.requestId, null, params, true));
                    return;
                }
                // networkError is true only for a missing body. A passport error answer still
                // counts as a normal answer. For types other than 1018 and 1020, resultCode stays
                // at its default 0 and data stays null, so a code of 0 alone doesn't mean anything
                // was parsed.
                AccountEvent event = new AccountEvent(type, request.requestId, body, params, body == null);
                if (type == 1018 && body != null) {
                    try {
                        JSONObject data = ResponseHelper.getData(new JSONObject(body));
                        // With Data present, the result is 0 plus Boolean UMobPhoneActed (false
                        // when the key is absent). Without Data, the result is -1 and null.
                        event.result(data == null ? -1 : 0, data == null ? null : data.optBoolean("UMobPhoneActed"));
                    } catch (Exception e) {
                        event.result(-1, null);
                    }
                }
                if (type == 1020 && body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // Code 0 here only means the JSON was read. Whether the upload succeeded
                        // is element 0, the passport's return code.
                        event.result(0, new String[]{ResponseHelper.getReturnCode(json), ResponseHelper.getMsg(json)});
                    } catch (Exception e) {
                        event.result(-1, null);
                    }
                }
                deliver(event);
            }
        });
        // Returned before any answer arrives, so the caller can keep requestId and match it
        // against the event.
        return request;
    }

    private void deliver(final AccountEvent event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }
}
