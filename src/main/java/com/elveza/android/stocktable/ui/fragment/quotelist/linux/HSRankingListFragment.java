/*
 * Ranks stocks in the same table as SBRankingListFragment and changes only the request:
 * setRequestParams keeps the parent's parameters, then adds the list type and, when one was given,
 * the board kind. Both factories set the fields directly on a new instance.
 */
package com.elveza.android.stocktable.ui.fragment.quotelist.linux;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.BanKuaiType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.thirdmarket.fragment.stocktable.quotelist.SBRankingListFragment;
import com.elveza.android.ui.tableview.HeaderCell;

/**
 * 沪深排行：与三板排行同样的表，请求的是给定的列表类型（如沪深 A 股），或给定种类（行业、概念、地域）的板块，不给种类时是全部板块。
 */
public class HSRankingListFragment extends SBRankingListFragment {
    private BanKuaiType banKuaiType;

    public static HSRankingListFragment newInstance(StockType stockType, HeaderCell.SortType sortType, SocketField sortField) {
        HSRankingListFragment frag = new HSRankingListFragment();
        frag.stockType = stockType;
        frag.sortType = sortType;
        frag.sortField = sortField;
        return frag;
    }

    /** The boards of one kind, ranked. */
    public static HSRankingListFragment newInstance(BanKuaiType banKuaiType, HeaderCell.SortType sortType, SocketField sortField) {
        // Boards are asked for as the list type T14_BAN_KUAI_ZHUI_ZONG. The kind is stored
        // separately until the request is built.
        HSRankingListFragment frag = newInstance(StockType.T14_BAN_KUAI_ZHUI_ZONG, sortType, sortField);
        frag.banKuaiType = banKuaiType;
        return frag;
    }

    @Override
    protected void setRequestParams() {
        super.setRequestParams();
        // This is put after super.setRequestParams(), so this stockType replaces any value already
        // stored under the same key.
        requestParams.put(StockListRequest.KEY_STOCK_TYPE, stockType);
        // The kind is null for the first factory, so a plain list-type request carries no board
        // key.
        if (banKuaiType != null) {
            requestParams.put(StockListRequest.REQUEST_BANKUAI_TYPE, banKuaiType);
        }
    }
}
