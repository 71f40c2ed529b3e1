/*
 * Shows a hint text and two create buttons where a list of portfolios is empty. A click goes first
 * to the optional OnHintClickListener; if none is set or it returns false, the view handles the
 * click itself. The simulated button asks for sign-in and then opens PfNavigator's create dialog.
 * The real button also starts RealNameAuthHelper's check with the fragment given to setFragment
 * and with onCreateVPfCallback as its callback.
 */
package com.elveza.android.porfolio.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.config.PortfolioConfig;
import com.elveza.home.config.RemoteConfigManager;

/**
 * A hint in place of an empty list of portfolios (or on the creation page), with the buttons that
 * create a real (verified) or a simulated portfolio. A listener may take the clicks; else the view
 * asks for the sign-in and the real-name check itself, for its fragment.
 */
public class PfFollowHintView extends LinearLayout {

    /**
     * Each method returns true when it handled the click, and that skips the view's own sign-in
     * and creation steps.
     */
    public interface OnHintClickListener {
        boolean onCreateVerifiedClick();

        boolean onCreateUnverifiedClick();
    }

    private final TextView hintText;
    private OnHintClickListener listener;
    private Fragment fragment;

    /**
     * Used by the direct path and handed to the real-name flow as its callback, and exposed by
     * getOnCreateVPfCallback. It casts the context to Activity, so the view must be inflated in an
     * Activity.
     */
    private final RealNameAuthHelper.SelfEventListener onCreateVPfCallback = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            PfNavigator.startCreateVerifiedPf((Activity) getContext());
        }
    };

    public PfFollowHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pf_view_follow_hint, this, true);
        hintText = (TextView) findViewById(R.id.tv_pf_hint);
        findViewById(R.id.tv_pf_create_verified).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || !listener.onCreateVerifiedClick()) {
                    // A true from openLoginDialog ends the click here, and a true from
                    // beginAuthFlowForFragment leaves the creation to the callback; the create
                    // dialog opens directly only when both return false.
                    if (!BaseActivity.openLoginDialog((Activity) getContext(), 0)
                            && !RealNameAuthHelper.beginAuthFlowForFragment(fragment, PortfolioConfig.userRealNameVerify.getCurrentConfig(),
                            RemoteConfigManager.getInstance().getUserGroupText(), onCreateVPfCallback)) {
                        onCreateVPfCallback.dealSelfEvent();
                    }
                }
            }
        });
        findViewById(R.id.tv_pf_create_unverified).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || !listener.onCreateUnverifiedClick()) {
                    // Same sign-in gate as the real button, but with no real-name check.
                    if (!BaseActivity.openLoginDialog((Activity) getContext(), 0)) {
                        PfNavigator.startCreateUnverifiedPf((Activity) getContext());
                    }
                }
            }
        });
    }

    public void setOnHintClickListener(OnHintClickListener listener) {
        this.listener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public RealNameAuthHelper.SelfEventListener getOnCreateVPfCallback() {
        return onCreateVPfCallback;
    }

    /** The hint's text: 0 no followed portfolio, 1 none created, other values the creation page's. */
    public void setHintType(int type) {
        // For example, show(1) sets the not-created text; any type other than 0 or 1 gets the
        // creation-page text.
        hintText.setText(type == 0 ? "您还没有自选组合，创建一个组合试试吧" : type == 1 ? "您还没有创建组合" : "创建组合，记录和分享您的投资");
    }

    public void show(int type) {
        setHintType(type);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
