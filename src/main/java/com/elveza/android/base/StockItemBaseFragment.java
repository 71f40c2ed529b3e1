package com.elveza.android.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.util.FragmentUtil;
import com.elveza.stock.bean.Stock;

/**
 * A page of a stock's screen below its charts (deals, order book, company data, forum): bound to
 * a stock and switched on and off like a chart.
 */
public abstract class StockItemBaseFragment extends ChartFragment {

    protected final android.os.Handler uiThreadHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** What a stock's screen asks of its page: 发帖 (write a post in the stock's bar). */
    public enum ServiceID {
        GUBA_NEW_POST
    }

    /** Binds the stock and starts the page. */
    public void load(Stock stock) {
        inactivate();
        bindStock(stock);
        if (getView() == null) {
            onLoad(stock);
        }
        activate();
    }

    /** A page that has its views loads each stock that it is bound to (as the stock screen binds it). */
    @Override
    protected void onBindStock(Stock stock) {
        if (getView() != null) {
            onLoad(stock);
        }
    }

    /** The page got its stock (a new one, or the same again). */
    protected void onLoad(Stock stock) {
    }

    /** Does what the screen asks; false when the page can't do it now. */
    public boolean invokeFragmentService(ServiceID id) {
        return false;
    }

    /** Shows the child page under the tag in the container, hiding the others there. */
    public Fragment showOrCreateFragment(int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return FragmentUtil.showOrCreateFragment(getChildFragmentManager(), containerViewId, clazz, tag);
    }

    /** The views above the page's list that a screenshot shows (a forum page's tabs); none by default. */
    public View[] getGubaTopViewFroScreenShot() {
        return new View[0];
    }

    /** The views that show the page in a screenshot of the given height: by default the page. */
    public View[] getListItemForScreenshot(int height) {
        return getView() == null || height <= 0 ? new View[0] : new View[]{getView()};
    }
}
