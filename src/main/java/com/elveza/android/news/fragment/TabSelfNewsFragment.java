/*
 * Shows news for the user's own stock list, with the tab index and a fromType for logging taken
 * from the arguments. Each resume rebuilds a comma-separated code string from SelfStockManager. An
 * empty string swaps the list for a tips text, while a changed string or a model needing refresh
 * pushes the codes into the TabSelfListLoader and refreshes it. The load callbacks then choose
 * what is shown: success and error show the list, and no data shows a no-message tip.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.presenter.RefreshListener;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.SelfNewsAdapter;
import com.elveza.android.news.list.TabSelfListLoader;
import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.util.ResourceUtil;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;

public class TabSelfNewsFragment extends TabBaseFragment {

  private static final String TAG = TabSelfNewsFragment.class.getSimpleName();
  /**
   * Codes last sent to the loader; comparing against them on resume avoids reloading an unchanged
   * stock list.
   */
  private String lastSelfStockCodes = "";
  private boolean fromSelfStock = false;
  private int fromType;
  private TextView tipsView;
  /**
   * Taken from the "mIndex" argument; both the adapter and the loader's info type are built from
   * it.
   */
  private int tabIndex = 0;

  public SelfNewsAdapter createAdapter() {
    return new SelfNewsAdapter(tabIndex) {
      @Override
      protected boolean isRead(String id) {
        return NewsReadCache.isRead(id);
      }
    };
  }

  public TabSelfListLoader createPresenter(DataCallback dataCallback) {
    TabSelfListLoader presenter = new TabSelfListLoader(true, dataCallback);
    presenter.setSecurities(lastSelfStockCodes);
    presenter.setInfoType(tabIndex);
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
      tabIndex = bundle.getInt("mIndex");
      fromType = bundle.getInt("fromType");
      fromSelfStock = getArguments().getBoolean("fromSelfStock", false);
    }
  }

  @Override
  protected void initViews(View view) {
    super.initViews(view);
    displayHelper.setRefreshListener(new RefreshListener() {
      @Override
      public void onRefresh(EMPtrLayout mPtrFrame) {
        reportRefreshLog();
      }
    });

    // vs_center is made visible before tipsView is looked up inside news_center_info_inflate.
    view.findViewById(R.id.vs_center).setVisibility(View.VISIBLE);
    tipsView = (TextView) ((LinearLayout) view.findViewById(R.id.news_center_info_inflate))
        .findViewById(R.id.self_news_tips);
  }

  @Override
  public String getEmptyText() {
    return null;
  }

  @Override
  protected void onCustomResumed() {
    super.onCustomResumed();
    String currentSelfCodes = getSelfStockCodes();
    if (TextUtils.isEmpty(currentSelfCodes)) {
      // With no codes, the list is hidden and load-more is reset; clearing lastSelfStockCodes
      // makes the next non-empty list count as changed.
      showTips(ResourceUtil.getString(R.string.unadd_self_stock));
      displayHelper.resetLoadMore();
      lastSelfStockCodes = "";
    } else if (displayHelper.getModel().needRefresh() || !lastSelfStockCodes.equals(currentSelfCodes)) {
      showList();
      lastSelfStockCodes = currentSelfCodes;
      ((TabSelfListLoader) displayHelper.getModel()).setSecurities(lastSelfStockCodes);
      displayHelper.refresh();
    }
  }

  private void showTips(String str) {
    tipsView.setVisibility(View.VISIBLE);
    tipsView.setText(str);
    // Tips replace the list: the loading indicator and rows are hidden and pull-to-refresh is
    // disabled. showList restores the last two but leaves the loading view alone.
    displayHelper.getLoadingView().hide();
    displayHelper.getRecyclerView().setVisibility(View.GONE);
    displayHelper.getPtrLayout().setRefreshEnabled(false);
  }

  private void showList() {
    tipsView.setVisibility(View.GONE);
    displayHelper.getRecyclerView().setVisibility(View.VISIBLE);
    displayHelper.getPtrLayout().setRefreshEnabled(true);
  }

  private void reportRefreshLog() {
    String id = getLogEventId();
    EMLogEvent.w(getView(), id + ".sx");
  }

  @NonNull
  private String getLogEventId() {
    String id = "";
    switch (fromType) {
      case 1:
        id = "zx.list.zixuan.all";
        break;
      case 2:
        id = "zx.list.zixuan.xw";
        break;
      case 3:
        id = "zx.list.zixuan.gg";
        break;
      case 4:
        id = "zx.list.zixuan.yb";
        break;
      default:
        break;
    }
    return id;
  }

  /**
   * Builds entries of code, underscore and market type joined by commas, so two supported stocks
   * give, say, "600000_1,000001_0". Unsupported codes are skipped, and so are excluded ones when
   * fromSelfStock is set; an empty list yields an empty string.
   */
  private String getSelfStockCodes() {
    ArrayList<SelfStockPo> selfs = SelfStockManager.getInstance()
        .getCopySelfStockList(!fromSelfStock);
    String st = "";
    if (NewsListUtil.isEmpty(selfs)) {
      return st;
    }
    StringBuilder sb = new StringBuilder();
    int size = selfs.size();
    for (int i = 0; i < size; i++) {
      SelfStockPo self = selfs.get(i);
      if (self != null) {
        String codeWithMarket = self.getCodeWithMarket();
        if (fromSelfStock && SelfStockConfig.isExcluded((codeWithMarket))) {
          continue;
        }
        if (StockCodeUtil.isSupported(codeWithMarket)) {
          String[] code = StockCodeUtil.splitCodeWithMarket(codeWithMarket);
          int market = StockCodeUtil.getMarketType(code[0]);
          // The comma is added only once the builder holds an entry, so the result has no leading
          // comma.
          sb.append(sb.length() > 0 ? "," : "")
              .append(code[1])
              .append("_")
              .append(String.valueOf(market));
        }
      }
    }
    st = sb.toString();
    return st;
  }

  @Override
  public void onSuccess(boolean isLoading, boolean hasLoadedAll, boolean isError) {
    super.onSuccess(isLoading, hasLoadedAll, isError);
    // Success and error both bring the list back, undoing any tips view shown earlier.
    showList();
  }

  @Override
  public void onNoData() {
    super.onNoData();
    showTips(ResourceUtil.getString(R.string.self_stock_no_message));
  }

  @Override
  public void onError(int code, String message, boolean isFirstInit) {
    super.onError(code, message, isFirstInit);
    showList();
  }


}
