/*
 * Reads the target path, makes it start with a slash, and picks a title string and a fragment by
 * exact match. An unknown path keeps the placeholder title and shows the message view, and no
 * fragment is added. A known list is added in a runnable posted to the container. The runnable
 * replaces the container's content with commitNow and then activates the fragment if it implements
 * Activatable.
 */
package com.elveza.android.stocktable.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.BanKuaiType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.fragment.quote.Activatable;
import com.elveza.android.stocktable.ui.fragment.quotelist.linux.HSRankingListFragment;
import com.elveza.android.stocktable.ui.fragment.selfstock.RecentlyViewedFragment;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * 行情列表页：按 extra "target_path"（dfcft://quotelist/... 的路径）显示一个列表：沪深 A 股、行业/概念/地域/全部板块的排行，
 * 或最近浏览。其余路径显示"暂无该列表"。
 */
public class QuoteListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_list);
        String path = getIntent().getStringExtra("target_path");
        // A missing extra counts as an empty path, which becomes "/" below and reaches the default
        // case.
        if (path == null) {
            path = "";
        }
        // Paths with and without a leading slash match alike: "hsa" becomes "/hsa".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.quote_list_titlebar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Fragment fragment = null;
        // Kept when no case matches; "/recently" also keeps it but hides the title bar.
        int title = R.string.quote_list_unknown;
        // Matching is exact and case-sensitive, so "/hsa/" or "/HSA" reaches the default case.
        switch (path) {
            case "/hsa":
                title = R.string.quote_list_hs_a;
                // Every ranking case sorts descending by change rate; they differ only in the type
                // passed first.
                fragment = HSRankingListFragment.newInstance(StockType.T1_HU_SHEN_A, HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
                break;
            case "/bkindustry":
                title = R.string.quote_hs_industry_bk;
                fragment = HSRankingListFragment.newInstance(BanKuaiType.TRADE, HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
                break;
            case "/bkconcept":
                title = R.string.quote_hs_concept_bk;
                fragment = HSRankingListFragment.newInstance(BanKuaiType.CONCEPT, HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
                break;
            case "/bkregion":
                title = R.string.quote_hs_region_bk;
                fragment = HSRankingListFragment.newInstance(BanKuaiType.AREA, HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
                break;
            case "/bkall":
                title = R.string.quote_hs_all_bk;
                // Passes no board type for the all-boards list; the cast gives the null the
                // BanKuaiType type.
                fragment = HSRankingListFragment.newInstance((BanKuaiType) null, HeaderCell.SortType.DESC, StockListRequest.CHANGE_RATE);
                break;
            case "/recently":
                // The title is still set below but is not visible for this list.
                titleBar.setVisibility(View.GONE);
                fragment = new RecentlyViewedFragment();
                break;
            default:
                break;
        }
        // Runs for every path, the unknown one included.
        titleBar.setTitleText(getString(title));
        if (fragment == null) {
            TextView message = (TextView) findViewById(R.id.quote_list_message);
            message.setVisibility(View.VISIBLE);
            // Returns before posting, so no transaction is made for an unknown path.
            return;
        }
        // Lists size themselves to end above the page's bottom, so they are added once it is laid out.
        final Fragment list = fragment;
        findViewById(R.id.quote_list_container).post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the activity has started finishing, for
                // example after a quick back press; no fragment is added then.
                if (isFinishing()) {
                    return;
                }
                // commitNow applies the replace at once, so the fragment is attached before
                // setActive is called; replace also removes any fragment already in the container.
                getSupportFragmentManager().beginTransaction().replace(R.id.quote_list_container, list).commitNow();
                // Only fragments that implement Activatable are told they are active; others get
                // only the transaction.
                if (list instanceof Activatable) {
                    ((Activatable) list).setActive(true);
                }
            }
        });
    }
}
