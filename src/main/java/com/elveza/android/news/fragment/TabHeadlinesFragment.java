/*
 * Shows a column's headline list whose model, a NewsListAdLoader, reports the position where it
 * inserts an item. A second model, a LiveNewsLoader, then fetches news, and the first story's
 * title is written into the HomePageData at that position. The list is reloaded for the column on
 * resume when the model needs it. It is also reloaded whenever the return-to-app broadcast
 * arrives, through a receiver registered in onCreateView and unregistered in onDestroyView.
 */
package com.elveza.android.news.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.broadcast.ResumeToForegroundReceiver;
import com.elveza.android.display.presenter.RefreshListener;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.adapter.HeadlinesAdapter;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.list.LiveNewsLoader;
import com.elveza.android.news.list.NewsListAdLoader;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.util.StringUtils;
import com.elveza.home.bean.HomePageData;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.NewsListResp;

/**
 * des:头条tab
 */

public class TabHeadlinesFragment extends TabBaseFragment {

  private static final String TAG4 = TabHeadlinesFragment.class.getSimpleName();
  public NewsColumn column;
  /**
   * The LiveNewsLoader created in initViews, separate from the list model in displayHelper; its
   * tab index names the row to retitle.
   */
  private LiveNewsLoader presenter;
  private final ResponseCallback newsListCallback = new ResponseCallback() {

    @Override
    public void onSuccess(Object response) {
      handleNewsList((NewsListResp) response);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {

    }

    public void handleNewsList(NewsListResp response) {
      // With a tab index of -1 or an empty news list, the row keeps its current title.
      if (presenter.getTabIndex() == -1 || NewsListUtil.isEmpty(response.getNews())) {
        return;
      }
      NewsItem item = response.getNews().get(0);
      // The digest is used when the first item's title is empty; for example, a blank title with
      // digest "Markets open" makes "Markets open" the row title.
      String title = StringUtils.isEmpty(item.getTitle()) ? item.getDigest() : item.getTitle();
      ((HomePageData) displayHelper.getModel().getDataList().get(presenter.getTabIndex()))
          .setTitle(title);
      displayHelper.notifyDataChanged();

    }
  };
  /**
   * Each return-to-app broadcast reloads the column from scratch, the same path onCustomResumed
   * takes when the model needs refreshing.
   */
  private ResumeToForegroundReceiver resumeReceiver = new ResumeToForegroundReceiver(
      new ResumeToForegroundReceiver.OnForegroundCallback() {
        @Override
        public void onResumeToForeground() {
          loadColumnData();
        }
      });

  public HeadlinesAdapter createAdapter() {
    return new HeadlinesAdapter() {
      @Override
      protected boolean isRead(String id) {
        return NewsReadCache.isRead(id);
      }
    };
  }

  /**
   * The model must be a NewsListAdLoader, because initViews calls setAdListener on it.
   */
  public NewsListAdLoader createPresenter(DataCallback dataCallback) {
    // This local presenter is the list model, not the LiveNewsLoader field of the same name.
    NewsListAdLoader presenter = new NewsListAdLoader(true, dataCallback);
    getModelManager().register(presenter);
    return presenter;
  }

  @Override
  public DataModel createRequestModel(DataCallback newsListCallback) {
    return createPresenter(newsListCallback);
  }

  public ListAdapter2 onCreateAdapter() {
    return createAdapter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      column = (NewsColumn) bundle.getParcelable("mTabNewsColumn");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Registered before super.onCreateView so the receiver covers the view's lifetime;
    // onDestroyView unregisters it under the same checks.
    if (getActivity() != null && resumeReceiver != null) {
      IntentFilter filter = new IntentFilter(
          "com.elveza.android.berlin.action.broadcast.AUTO_REFRESH_WHEN_RETURN_TO_APP");
      getActivity().registerReceiver(resumeReceiver, filter);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected void initViews(View view) {
    super.initViews(view);
    displayHelper.setRefreshListener(new RefreshListener() {
      @Override
      public void onRefresh(EMPtrLayout mPtrFrame) {
        EMLogEvent.w(getView(), "zx.list.yaowen.sx");
      }
    });
    // loads the title for the list item at the reported position
    presenter = new LiveNewsLoader(newsListCallback);
    getModelManager().register(presenter);
    ((NewsListAdLoader) displayHelper.getModel()).setAdListener(new NewsListAdLoader.AdPositionListener() {
      @Override
      public void onAdInserted(int position) {
        presenter.setTabIndex(position);
        presenter.load();
      }
    });
  }

  @Override
  public String getEmptyText() {
    return null;
  }

  @Override
  protected void onCustomResumed() {
    super.onCustomResumed();
    // Only a model that reports needRefresh is reset and reloaded; otherwise the base resume just
    // redraws with fresh read ids.
    if (displayHelper.getModel().needRefresh()) {
      loadColumnData();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getActivity() != null && resumeReceiver != null) {
      getActivity().unregisterReceiver(resumeReceiver);
    }
  }

  private void loadColumnData() {
    ((NewsListAdLoader) displayHelper.getModel()).setCode(column.getId());
    displayHelper.getModel().reset();
    displayHelper.refresh();
  }
}
