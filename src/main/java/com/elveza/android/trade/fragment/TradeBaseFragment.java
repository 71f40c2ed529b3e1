package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elveza.android.trade.R;
import com.elveza.android.trade.model.BaseTradeRequest;
import com.elveza.android.trade.model.TradeMessage;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.event.TradeEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Base of the A-share trade pages: it sends trade requests and gets their replies on the main
 * thread ({@link #completed}, {@link #exception}), shows a progress dialog while a blocking
 * request waits, and switches child pages. While it lives it is on the event bus: the trade
 * service's events come to {@link #onEvent(TradeEvent)}, and a page's other onEvent methods get theirs.
 */
public abstract class TradeBaseFragment extends TBaseFragment implements TradeResponseListener {

    protected final String TAG = getClass().getSimpleName();
    protected View mRootView;
    /** The activity the page is attached to (kept from attachment on). */
    protected Activity mActivity;
    /** The scroll view of the page (id scroll_view), when it has one. */
    protected ScrollView mScrollView;
    protected ProgressDialogFragment progressDialog;
    private final List<TradeNetworkRequest> pending = new ArrayList<TradeNetworkRequest>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** An event of the trade service (an answer of its web services). */
    public void onEvent(TradeEvent event) {
    }

    /** The layout of a page that its base inflates; 0 when the page makes its view itself. */
    protected int getLayoutId() {
        return 0;
    }

    /** Inflates {@link #getLayoutId()}, then lets the page find its views. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initViewLastChance();
        return mRootView;
    }

    /** Finds the page's own views in {@link #mRootView}, once it is inflated. */
    protected void initViewLastChance() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View scroll = view.findViewById(R.id.scroll_view);
        if (scroll instanceof ScrollView) {
            mScrollView = (ScrollView) scroll;
        }
    }

    /** Sends a request; its reply comes to {@link #completed} or {@link #exception}. */
    protected void sendRequest(TradeNetworkRequest request) {
        synchronized (pending) {
            pending.add(request);
        }
        if (request.isBlocking()) {
            showProgressDialog(R.string.dlg_progress_loading);
        }
        NetworkManager.getInstance().send(request, false, this);
    }

    @Override
    public boolean accept(ResponseInterceptor request) {
        boolean mine;
        synchronized (pending) {
            mine = pending.remove(request);
        }
        if (mine && request instanceof TradeNetworkRequest && ((TradeNetworkRequest) request).isBlocking()) {
            hideProgressDialog();
        }
        return mine && isAdded();
    }

    @Override
    public void onResponse(TradeResponse response) {
        completed(response);
    }

    @Override
    public void onError(Exception exception, HttpHandler handler) {
        exception(exception, handler);
    }

    /** A reply of a request this page sent, on the main thread. */
    protected void completed(TradeResponse response) {
    }

    /** A request of this page failed. */
    protected void exception(Exception exception, HttpHandler handler) {
        exception(exception, (BaseTradeRequest) handler);
    }

    /** A request of this page failed. */
    protected void exception(Exception exception, BaseTradeRequest request) {
        exception(exception, (TradeMessage) request);
    }

    /** A request of this page failed; tells the user the network failed. */
    protected void exception(Exception exception, TradeMessage message) {
        hideProgressDialog();
        if (isAdded()) {
            DialogUtils.showToast(getString(R.string.network_connect_error));
        }
    }

    /** Shows a message in a dialog of one button. */
    protected void showToastDialog(String message) {
        showAlertDialog(message, null);
    }

    /** Shows a message in a dialog of one button; the listener hears when it closes. */
    protected void showToastDialog(String message, android.content.DialogInterface.OnDismissListener listener,
                                   boolean cancelable) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        android.app.Dialog dialog = DialogUtils.createAlertDialog(mActivity, getString(R.string.trade_dailog_title),
                message, getString(R.string.trade_confirm), null);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /** Puts a value the page is opened with into its arguments (before it is shown). */
    public void setParameter(String key, Object value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        if (value instanceof Integer) {
            args.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            args.putBoolean(key, (Boolean) value);
        } else if (value instanceof java.io.Serializable || value == null) {
            args.putSerializable(key, (java.io.Serializable) value);
        }
    }

    /** The page is shown again in its frame. */
    public void fragmentVisible() {
    }

    /** The page is hidden in its frame. */
    public void fragmentInvisible() {
        fragmentInvisibleBlocked();
    }

    /** What a page stops while it is hidden. */
    protected void fragmentInvisibleBlocked() {
    }

    /** Shows a message in a dialog of one button, which runs the listener given. */
    protected void showAlertDialog(String message, final android.content.DialogInterface.OnClickListener listener) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        DialogUtils.createAlertDialog(mActivity, getString(R.string.trade_dailog_title), message,
                getString(R.string.trade_confirm), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }).show();
    }

    /** Loads what the page shows again. */
    public void refresh() {
        refreshBlocked();
    }

    protected void refreshBlocked() {
    }

    /** Builds the presenters of the page. */
    public void initPresenter() {
    }

    /** Sets the page's trade side up (its presenters), as the credit quick panels call it. */
    protected void initTradeBase() {
        initPresenter();
    }

    public void showToast(int messageId) {
        DialogUtils.showToast(getString(messageId));
    }

    protected void showProgressDialog(int msgId) {
        try {
            hideProgressDialog();
            progressDialog = ProgressDialogFragment.newInstance("default", getResources().getString(msgId));
            progressDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /** Runs on the main thread what a reply shows, while the page is still attached (not once closed). */
    public void runOnUiThread(final Runnable action) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    action.run();
                }
            }
        });
    }

    /**
     * Shows the page of a class and tag in a container: the one already there, or a new one with
     * the arguments; the other pages of the container are hidden. An animation id of -1 means none.
     */
    public Fragment showOrCreateFragment(FragmentManager fm, int containerId, Class<? extends Fragment> cls, String tag,
                                         int animIn, int animOut, boolean addToBack, Bundle args) {
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction tran = fm.beginTransaction();
        if (animIn != -1 && animOut != -1) {
            tran.setCustomAnimations(animIn, animOut, animIn, animOut);
        }
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && (f != fragment || f.getClass() != cls) && f.getId() == containerId) {
                    tran.hide(f);
                }
            }
        }
        if (fragment == null || fragment.getClass() != cls) {
            fragment = Fragment.instantiate(getContext(), cls.getName(), args);
            tran.add(containerId, fragment, tag);
        } else {
            if (args != null) {
                Bundle old = fragment.getArguments();
                if (old != null) {
                    old.putAll(args);
                }
            }
            tran.show(fragment);
        }
        if (addToBack) {
            tran.addToBackStack(null);
        }
        tran.commitAllowingStateLoss();
        return fragment;
    }
}
