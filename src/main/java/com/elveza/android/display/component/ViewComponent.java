/*
 * Wraps a root view and its host (a Fragment or an Activity, plus an optional PageContext) so
 * subclasses can look up child views, toggle visibility and post work to the UI thread. It
 * implements LifecycleCallback with empty methods, so a subclass overrides only the events it
 * needs.
 */
package com.elveza.android.display.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.display.page.PageContext;
import com.elveza.android.display.lifecycle.LifecycleCallback;

/**
 * view的组件
 */
public class ViewComponent implements LifecycleCallback {
    private View rootView;
    private Fragment fragment;
    private Activity activity;
    private PageContext presenter;

    public ViewComponent(Fragment fragment, @NonNull View view) {
        this(fragment, view, null);
    }

    /**
     * Leaves activity null, while the Activity constructor below leaves fragment null, so at most
     * one of getFragment and getActivity returns a non-null value.
     */
    public ViewComponent(Fragment fragment, @NonNull View view, PageContext presenter) {
        this.rootView = view;
        this.fragment = fragment;
        this.presenter = presenter;
    }

    public ViewComponent(Activity activity, @NonNull View view, PageContext presenter) {
        this.rootView = view;
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * The cast is unchecked: asking for the wrong type throws ClassCastException where the result
     * is assigned, and an id that is not found yields null.
     */
    protected <T extends View> T findView(int id) {
        return (T)(rootView.findViewById(id));
    }

    protected Context getContext() {
        return rootView.getContext();
    }

    protected Resources getResources() {
        return rootView.getResources();
    }

    protected View getView() {
        return rootView;
    }

    protected PageContext getPresenter() {
        return presenter;
    }

    protected Fragment getFragment() {
        return this.fragment;
    }

    protected Activity getActivity() {
        return this.activity;
    }

    /**
     * Posts through the Activity found as the view's context. If that context is not an Activity
     * (a wrapper, for example) or the Activity is finishing, the runnable is dropped without
     * running.
     */
    public void runOnUiThread(Runnable runnable) {
        if (getView() != null && getView().getContext() instanceof Activity) {
            Activity activity = (Activity) getView().getContext();
            if(!activity.isFinishing()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Visibility is read first so a view that is already gone is not set again; show below does
     * the same for VISIBLE.
     */
    public void hide() {
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
