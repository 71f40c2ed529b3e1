/*
 * Hosts a pull-to-refresh news list that the news tab fragments share. onCreateView inflates the
 * tab layout and runs initViews, which builds a PtrListPresenter around this fragment as its
 * EmptyStateView and binds it to the root view. Subclasses extend initViews after calling super,
 * so displayHelper exists before they use it. On each resume the read-news cache is reloaded and
 * the list redrawn, so adapters that ask NewsReadCache see the current read state.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.PtrListPresenter;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsItemAdapter;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.DividerDecoration;

import skin.lib.SkinTheme;

public abstract class TabBaseFragment<M extends DataModel, A extends NewsItemAdapter>
        extends NewsDsyEventBusBaseFragment implements EmptyStateView<M, A> {

  private static final String TAG = TabBaseFragment.class.getSimpleName();

  /**
   * Created in initViews and stays null until a view exists, which is why onCustomResumed checks
   * it.
   */
  protected PtrListPresenter<M, A> displayHelper;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The view that super returns is discarded; only the fragment_tab_base layout is used.
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_tab_base, container, false);
    initViews(view);
    return view;
  }

  protected void initViews(View view) {
    initDisplayHelper(view);
  }

  private void initDisplayHelper(View root) {
    displayHelper = new PtrListPresenter<>(this);
    displayHelper.initWithView(root);
  }

  @Override
  public void bindRecyclerView(RecyclerView recyclerView) {
    DividerDecoration dividerDecoration = new DividerDecoration(1);
    dividerDecoration.setColorRes(R.color.em_skin_color_10);
    dividerDecoration.setShowFirstDivider(false);
    // A divider is drawn after the last row but not before the first.
    dividerDecoration.setShowLastDivider(true);
    recyclerView.addItemDecoration(dividerDecoration);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setHasFixedSize(true);
  }

  @Override
  protected void onCustomResumed() {
    super.onCustomResumed();
    if (displayHelper != null) {
      // Read ids are reloaded before the notify so that each rebound row's isRead answer reflects
      // the cache's current contents.
      NewsReadCache.loadReadIds();
      displayHelper.notifyDataChanged();
    }
  }

  @Override
  public void reSkin(SkinTheme skinTheme) {
    super.reSkin(skinTheme);
    displayHelper.getAdapter().applySkin();
  }

  /**
   * Empty hooks; TabSelfNewsFragment overrides all three and calls super first.
   */
  @Override
  public void onSuccess(boolean isLoading, boolean hasLoadedAll, boolean isError) {

  }

  @Override
  public void onNoData() {

  }

  @Override
  public void onError(int code, String message, boolean isFirstInit) {

  }


}
