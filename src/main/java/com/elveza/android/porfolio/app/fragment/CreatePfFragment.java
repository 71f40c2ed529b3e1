/*
 * Offers two ways to create a portfolio, verified and unverified. Each click sends a signed-out
 * user to login with its own request code. onActivityResult replays the matching action once login
 * returns OK. The verified path also passes through the real-name flow of RealNameAuthHelper,
 * which ends in realNameCallback opening the verified creation screen.
 */
package com.elveza.android.porfolio.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.account.AccountManager;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.app.base.PfBaseFragment;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.porfolio.ui.PfFollowHintView;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.config.PortfolioConfig;
import com.elveza.home.config.RemoteConfigManager;

public class CreatePfFragment extends PfBaseFragment implements PfFollowHintView.OnHintClickListener {

	private PfFollowHintView followHintView;
	private final int requestRealName = 1001;
	private final int requestIdentity = 1002;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pf_fragment_create, container, false);
		followHintView = (PfFollowHintView) rootView.findViewById(R.id.v_hint);
		followHintView.setOnHintClickListener(this);
		return rootView;
	}

	@Override
	public void initTitleBar(EMTitleBar titleBar) {
		super.initTitleBar(titleBar);
		titleBar.setTitle("创建组合");
	}

	@Override
	protected void onCustomResumed() {
		super.onCustomResumed();
		// The hint type is set again on every resume.
		followHintView.setHintType(4);
	}

	@Override
	public boolean onCreateVerifiedClick() {
		if (AccountManager.isLogin()) {
			// When beginAuthFlowForFragment returns false, the callback is called right away and
			// verified creation opens without an auth step.
			if (!RealNameAuthHelper.beginAuthFlowForFragment(this, PortfolioConfig.userRealNameVerify.getCurrentConfig(),
					RemoteConfigManager.getInstance().getUserGroupText(), realNameCallback)) {
				realNameCallback.dealSelfEvent();
			}
		} else {
			PfNavigator.startLoginForResult(this, requestRealName);
		}
		return true;
	}

	@Override
	public boolean onCreateUnverifiedClick() {
		if (AccountManager.isLogin()) {
			PfNavigator.startCreateUnverifiedPf(activity);
		} else {
			PfNavigator.startLoginForResult(this, requestIdentity);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the real-name helper before the login codes are checked.
		RealNameAuthHelper.handleAuthResult(requestCode, realNameCallback);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestRealName) {
				// After login succeeds, the verified click is run again, now taking the logged-in
				// branch.
				onCreateVerifiedClick();
			} else if (requestCode == requestIdentity) {
				PfNavigator.startCreateUnverifiedPf(activity);
			}
		}
	}

	RealNameAuthHelper.SelfEventListener realNameCallback = new RealNameAuthHelper.SelfEventListener() {
		@Override
		public void dealSelfEvent() {
			PfNavigator.startCreateVerifiedPf(CreatePfFragment.this.activity);
		}
	};

}
