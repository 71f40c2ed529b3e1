/*
 * Base for the HK trade pages: it inflates the subclass layout, registers the fragment on the
 * default EventBus from onCreate to onDestroy, and looks up the title bar before calling
 * initViews. Refresh and invisible requests that arrive before onActivityCreated are parked in
 * flags behind initLatch and replayed once the views exist. Later requests go through a
 * main-looper Handler to refreshBlocked or invisibleBlocked, which subclasses override. It also
 * offers a progress dialog on the child fragment manager and a switchFragment helper that shows
 * one fragment in a container while hiding the others there.
 */
package com.elveza.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.base.BaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.ProgressDialogFragment;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.AppContext;
import com.elveza.service.hk.trade.event.HkTradeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 港股基础Fragment
 *
 */
public abstract class HkTradeBaseFragment extends BaseFragment {

    protected String logTag = getClass().getSimpleName();

    protected Activity hostActivity;
    protected Context appContext;
    protected TradeTitleBar titleBar;
    protected View rootView;
    protected final String marketCodes = "116,107,105,106";
    /**
     * Count 1 means the views are not built yet. onActivityCreated counts it down to 0 once, after
     * initViews, and nothing resets it, so from then on refresh2 and onFragmentInvisible act at
     * once.
     */
    protected CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * These two flags are set when refresh2 or onFragmentInvisible is called while initLatch is
     * still 1, and onActivityCreated reads them once.
     */
    private boolean refreshPending = false;
    private boolean invisiblePending = false;

    protected ProgressDialogFragment progressDialog;

    protected abstract void initViews();

    /** Finds the views every HK page has (a page with more adds to it). */
    protected void initBaseView() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to container.
        // rootView is kept for the lookups in onActivityCreated and in subclasses.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }


    /**
     * Before the views exist only the flag is set, and onActivityCreated replays the call.
     * Afterwards a REFRESH message is posted, so refreshBlocked runs later on the main thread, not
     * inside this call.
     */
    public void refresh2() {
        if (initLatch.getCount() == 1) {
            Logger.debug(logTag, "hk refresh block start");
            refreshPending = true;
            Logger.debug(logTag, "hk refresh block end");
        } else {
            Logger.debug(logTag, "hk refresh at once");
            postMessage(REFRESH, null);
        }
    }

    protected void refreshBlocked() {
    }

    /**
     * Same deferral as refresh2, but it sends the INVISIBLE message, which ends in
     * invisibleBlocked.
     */
    public void onFragmentInvisible() {
        if (initLatch.getCount() == 1) {
            Logger.debug(logTag, "hk fragmentInvisible block start");
            invisiblePending = true;
            Logger.debug(logTag, "hk fragmentInvisible block end");
        } else {
            Logger.debug(logTag, "hk fragmentInvisible  at once");
            handler.sendEmptyMessage(INVISIBLE);
        }
    }

    protected void invisibleBlocked() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onAttach and onCreateView, so hostActivity and rootView are already set
        // here.
        appContext = hostActivity.getApplicationContext();
        titleBar = rootView.findViewById(R.id.tradeTitleBar);
        // A clickable root consumes touches, so taps on empty areas do not fall through to views
        // stacked underneath.
        rootView.setClickable(true);

        initViews();

        // The latch is counted down before replaying, so the replayed call takes its immediate
        // branch. When both flags are set, only the refresh is replayed.
        initLatch.countDown();
        if (refreshPending) {
            refresh2();
        } else if (invisiblePending) {
            onFragmentInvisible();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus注册
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // EventBus注销
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void onAfterCreate() {

    }

    /**
     * Builds a fresh dialog with the string resource msgId and shows it on the child fragment
     * manager. Any exception, for example getResources on a detached fragment, is caught and no
     * dialog is shown.
     */
    protected void showProgressDialog(int msgId) {
        try {
            progressDialog = ProgressDialogFragment.newInstance("default",
                    getResources().getString(msgId));
            FragmentManager f = getFragmentManager();
            Logger.debug(logTag, "showProgressDialog " + f + ",child=" + getChildFragmentManager());
            progressDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {
        }
    }

    /**
     * Only the most recently created dialog is dismissed. Allowing state loss lets this run after
     * onSaveInstanceState.
     */
    protected void hideProgressDialog() {
        Logger.debug(logTag, "hideProgressDialog " + progressDialog);
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();
    }


    /**
     * Default handler, so every subclass has a public onEvent for the EventBus registration made
     * in onCreate. List subclasses override it and filter events by type and request id.
     */
    public void onEvent(HkTradeEvent event) {

    }


    protected abstract int getLayoutId();

    protected abstract String getMarketCode();

    protected static final int REFRESH = 0;
    protected static final int INVISIBLE = 1;

    /**
     * Bound to the main looper, so refreshBlocked and invisibleBlocked always run on the UI
     * thread, whatever thread called refresh2 or onFragmentInvisible.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    refreshBlocked();
                    break;
                case INVISIBLE:
                    invisibleBlocked();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps what and obj in a Message for the handler, and handleMessage switches only on what.
     */
    private void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    //子模块处理返回键的方法，如果自定义了返回键，那么返回true，否则返回false
    public boolean onBackPressed() {
        return false;
    }



    /**
     * Shows the fragment of class tClass tagged fragTag in container resId, adding it if it is
     * absent, and hides every other fragment whose view sits in that container. A fragment counts
     * as in the container only when its view's parent has id resId, so fragments without a view
     * are skipped. Passing -1 for animIn or animOut skips animations. addToBack uses commit with a
     * back-stack entry, and otherwise commitAllowingStateLoss is used. The fragment shown is
     * returned.
     */
    public Fragment switchFragment(FragmentManager fm, int resId, Class<? extends Fragment> tClass, String fragTag,
                                      int animIn, int animOut, boolean addToBack, Bundle args) {


        // 遍历查找
        List<Fragment> list = fm.getFragments();
        List<Fragment> notShow = new ArrayList<Fragment>();
        Fragment fragment = null;
        Fragment f = null;
        // getFragments may return null, and a null list is treated as empty.
        list = list != null ? list : new ArrayList<Fragment>();
        for (Iterator<Fragment> iterator = list.iterator(); iterator.hasNext(); ){
            f = iterator.next();
            if (f != null && f.getView() != null && f.getView().getParent() != null && ((ViewGroup) f.getView().getParent()).getId() == resId) {
                if (f.getClass() == tClass && fragTag.equals(f.getTag()))
                    fragment = f;
                else {
                    notShow.add(f);
                }
            }
        }
        boolean isAdd = false;
        if (fragment == null) {
            // A new instance is built from the class name with args as its arguments, using the
            // application context.
            fragment = args == null ? Fragment.instantiate(AppContext.getContext(), tClass.getCanonicalName())
                    : Fragment.instantiate(AppContext.getContext(), tClass.getCanonicalName(), args);
            isAdd = true;
        }
        FragmentTransaction tran = fm.beginTransaction();
        // Both ids serve for enter/exit and again for the pop animations.
        if (!(animIn == -1 || animOut == -1)) {
            tran.setCustomAnimations(animIn, animOut, animIn, animOut);
        }

        for (Fragment f2 : notShow) {
            tran.hide(f2);
        }

        if (isAdd)
            tran.add(resId, fragment, fragTag);
        else
            tran.show(fragment);
        if (addToBack) {
            tran.addToBackStack(null);
            tran.commit();
        } else
            tran.commitAllowingStateLoss();
        return fragment;
    }

}
