package com.elveza.android.porfolio;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elveza.android.lib.modules.Module;
import com.elveza.android.lib.modules.navigator.Navigator;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.CreatePfFragment;
import com.elveza.android.porfolio.app.fragment.UserAllPfListFragment;
import com.elveza.android.porfolio.app.fragment.UserCreatePfListFragment;
import com.elveza.android.porfolio.app.fragment.UserHomePfListFragment;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.provider.CombinationFragmentProvider;
import com.elveza.android.urlbuild.AppModuleConstants;

/**
 * The portfolio module: its screens by view name, as the app's URLs open them: its home (no view
 * name: the followed portfolios, as entered from the home page), "createPF", "userCreatePFList",
 * "userAllPFList", and "detail", a portfolio's adjustments by "zjzh" and "pf_type"; and the
 * portfolio tab of a user's home page.
 */
public class PfModule extends Module {

    @Override
    protected void onCreate(Application application) {
        registerNavigator(AppModuleConstants.PORTFOLIO, new Navigator() {
            @Override
            public boolean onStart(Context context, String viewName, Bundle extras) {
                if ("detail".equals(viewName)) {
                    PfNavigator.openDetail(context, extras.getInt("pf_type"), extras.getString("zjzh"));
                    return true;
                }
                if (viewName.isEmpty()) {
                    extras.putBoolean("arg_from_home", true);
                }
                Class<? extends Fragment> page = pageOf(viewName);
                if (page == null) {
                    return false;
                }
                PfFrameActivity.start(context, page, null, extras);
                return true;
            }
        });
        registerService(CombinationFragmentProvider.class, new CombinationFragmentProvider() {
            @Override
            public Fragment getRefreshListener() {
                return new UserHomePfListFragment();
            }
        });
    }

    static Class<? extends Fragment> pageOf(String viewName) {
        if ("createPF".equals(viewName)) {
            return CreatePfFragment.class;
        } else if ("userCreatePFList".equals(viewName)) {
            return UserCreatePfListFragment.class;
        } else if ("userAllPFList".equals(viewName) || viewName.isEmpty()) {
            return UserAllPfListFragment.class;
        }
        return null;
    }
}
