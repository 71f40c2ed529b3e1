package com.elveza.android.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elveza.android.kaihu.activity.KaihuFrameActivity;
import com.elveza.android.kaihu.ui.LoadingDialog;
import com.elveza.android.kaihu.util.KaihuUiUtil;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.kaihu.R;
import com.elveza.server.kaihu.api.KaihuApi;
import com.elveza.server.kaihu.api.KaihuApiImpl;
import com.elveza.server.kaihu.bean.GainedAccount;
import com.elveza.server.kaihu.event.KaihuEvent;
import com.elveza.server.kaihu.event.KaihuResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * A page of the account-opening screens: a title bar, the page's own layout
 * ({@link #getLayoutId()}) and a "next" button below it. The page's server calls
 * ({@link KaihuRequests}) answer on the event bus: {@link #complete} gets the answers,
 * {@link #error} the failures.
 */
public abstract class KaihuBaseFragment extends Fragment {

    /** A call of the page, known by its id. */
    public static class Request {
        public final int requestId;

        Request(int requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * The page's server calls, made through the account-opening API ({@link KaihuApiImpl}); each
     * call's kind, as the pages know it, is kept by its id (22002 code sent, 22003 accounts found,
     * 22004 picture code needed, 22005 phone bound, 22007 voice call).
     */
    public static class KaihuRequests {
        private final KaihuApi api = KaihuApiImpl.getInstance();
        private final Map<Integer, Integer> kinds = new HashMap<>();

        private Request kept(KaihuApi.Call call, int kind) {
            kinds.put(call.id, kind);
            return new Request(call.id);
        }

        public Request sendAuthCode(String baseUrl, String mobile, String sign, String a, String b, String randKey, String imageCode) {
            return kept(api.requestSmsCode(baseUrl, mobile, sign, a, b, randKey, imageCode), 22002);
        }

        public Request verifyAccount(String baseUrl, String mobile, String code, String platform, String deviceInfo, String reserved) {
            return kept(api.login(baseUrl, mobile, code, platform, deviceInfo, reserved), 22003);
        }

        public Request checkNeedPvCode(String baseUrl, String mobile) {
            return kept(api.checkNeedPvCode(baseUrl, mobile), 22004);
        }

        public Request bindMobile(String baseUrl, String mobile, String code, String type, String platform, String deviceInfo, String reserved) {
            return kept(api.bindMobile(baseUrl, mobile, code, type, platform, deviceInfo, reserved), 22005);
        }

        public Request requestVoiceCall(String baseUrl, String mobile) {
            return kept(api.requestVoiceCode(baseUrl, mobile), 22007);
        }

        /** The answer as the page's event, or null when it answers no call of the page. */
        KaihuEvent eventOf(KaihuResponse response) {
            Integer kind = kinds.remove(response.requestId);
            if (kind == null) {
                return null;
            }
            KaihuEvent event = new KaihuEvent(kind, response.requestId);
            event.errorCode = response.success ? 0 : (response.code != 0 ? response.code : KaihuEvent.NETWORK_ERROR);
            event.errorMsg = response.message;
            event.extra = response.ext;
            event.data = response.data;
            if (response.data instanceof List) {
                ArrayList<Bundle> accounts = new ArrayList<>();
                for (Object each : (List<?>) response.data) {
                    if (each instanceof GainedAccount) {
                        Bundle account = new Bundle();
                        account.putString("fundCode", ((GainedAccount) each).getmFundCode());
                        account.putString("name", ((GainedAccount) each).getmCustName());
                        accounts.add(account);
                    }
                }
                event.data = accounts;
            }
            return event;
        }
    }

    protected final String mLogTag = getClass().getSimpleName();
    protected Context mContext;
    protected View mParentView;
    protected Button mNextButton;
    protected final KaihuRequests mKaihuApi = new KaihuRequests();
    protected String mBaseUrl;
    private EMTitleBar titleBar;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    /** Binds the page's views (mParentView holds them). */
    protected abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_kaihu_base, container, false);
        titleBar = (EMTitleBar) mParentView.findViewById(R.id.kaihu_title_bar);
        mNextButton = (Button) mParentView.findViewById(R.id.kaihu_next);
        mNextButton.setEnabled(false);
        inflater.inflate(getLayoutId(), (FrameLayout) mParentView.findViewById(R.id.kaihu_content), true);
        mBaseUrl = HomeConfig2.getInstance().kaihuBaseUrl;
        initView();
        EventBus.getDefault().register(this);
        return mParentView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        hideLoadingDialog();
        super.onDestroyView();
    }

    /** A value the page was opened with. */
    protected Object getParameter(String key) {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.get(key);
    }

    protected void setTitleBarText(String title) {
        titleBar.setTitleText(title);
    }

    protected void setLeftAsBack(View.OnClickListener listener) {
        titleBar.setLeftClickListener(listener);
    }

    protected void showSoftInput() {
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, 0);
        }
    }

    protected void hideSoftInput() {
        if (mParentView != null) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mParentView.getWindowToken(), 0);
        }
    }

    protected void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setContentView(R.layout.dialog_kaihu_loding);
        }
        loadingDialog.show();
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The back key: true when the page took it. */
    public boolean onBackPressed() {
        return false;
    }

    public void onEventMainThread(KaihuResponse response) {
        KaihuEvent event = mKaihuApi.eventOf(response);
        if (event == null) {
            return;
        }
        if (event.isSuccess()) {
            complete(event);
        } else {
            error(event);
        }
    }

    protected void complete(KaihuEvent response) {
    }

    protected void error(KaihuEvent response) {
        hideLoadingDialog();
    }

    protected void printEvent(KaihuEvent event) {
        Logger.d(mLogTag, String.valueOf(event));
    }

    /** See {@link #checkNetError(KaihuEvent, boolean)}; the server's message is shown. */
    protected boolean checkNetError(KaihuEvent event) {
        return checkNetError(event, true);
    }

    /**
     * A failed call: when no answer came, says so and gives false; when the server answered with
     * an error, gives true (and shows the server's message when asked to).
     */
    protected boolean checkNetError(KaihuEvent event, boolean showServerMessage) {
        if (event.isNetworkError()) {
            KaihuUiUtil.showToast(mContext, event.errorMsg);
            return false;
        }
        if (showServerMessage) {
            KaihuUiUtil.showToast(mContext, event.errorMsg);
        }
        return true;
    }

    /** Opens the next page of the screen (the page gets the bundle as "kaihu_para_key"). */
    protected void openFragment(Class<? extends KaihuBaseFragment> page, Bundle bundle) {
        if (getActivity() instanceof KaihuFrameActivity) {
            ((KaihuFrameActivity) getActivity()).showPage(page, bundle, true);
        }
    }
}
