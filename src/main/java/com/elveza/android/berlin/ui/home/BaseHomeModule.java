package com.elveza.android.berlin.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.provider.HomeModule;
import com.elveza.android.berlin.ui.home.provider.HomeModuleCallback;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.home.bean.HomeModuleData;

import de.greenrobot.event.EventBus;
import skin.lib.SkinTheme;

/**
 * A module of the home page: a vertical view built from its data (a header and a list by
 * default). A module that loads its own content (auto load) listens on the event bus from its
 * creation until it is detached.
 */
public abstract class BaseHomeModule<T> extends LinearLayout implements HomeModule {

    protected T data;
    protected T moduleData;
    protected View rootView;
    protected RecyclerView recyclerView;
    protected ModuleProvider moduleProvider;
    private HomeModuleCallback container;

    public BaseHomeModule(Context context, T data) {
        super(context);
        setOrientation(VERTICAL);
        this.data = data;
        this.moduleData = data;
        rootView = createView();
        if (isAutoLoad() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The module's views, inflated into the module; by default a header line and a list. */
    protected View createView() {
        return inflate(getContext(), R.layout.view_home_module, this);
    }

    /** Binds the views to the data; by default the module's header. */
    public void initViews() {
        if (data instanceof HomeModuleData) {
            HomeViewUtils.bindModuleHeader(this, (HomeModuleData) data);
        }
    }

    public void init() {
        initViews();
    }

    public void setContainer(HomeModuleCallback container) {
        this.container = container;
    }

    public HomeModuleCallback getContainer() {
        return container;
    }

    /** Whether the module loads its own content (and so listens for it on the event bus). */
    public boolean isAutoLoad() {
        return false;
    }

    /** Whether the module's list scrolls with the page. */
    public boolean isScrollable() {
        return false;
    }

    /** Asks for the module's content again. */
    public void requestData() {
    }

    public void applySkin(SkinTheme skinTheme) {
        if (moduleProvider != null) {
            moduleProvider.updateSkin(skinTheme);
        }
    }

    public void updateSkin(SkinTheme skinTheme) {
    }

    public void onSkinChanged(SkinTheme skinTheme) {
    }

    /** The module leaves the page: it stops listening for content. */
    public void onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        onDetach();
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onReSkin(SkinTheme skinTheme) {
        applySkin(skinTheme);
        onSkinChanged(skinTheme);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean isContentVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isUnwrapChildren() {
        return false;
    }
}
