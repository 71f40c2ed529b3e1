package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.DigDNA;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The stocks of good limit-up genes as of a day, in the order of a sort field (0 descending,
 * 1 ascending; none: the service's order). With sprint set, the stocks in their sprint instead.
 */
public class DnaDataModel extends InvestListModel<DigDNA> {

    private int sortType;
    private boolean sprint;

    public DnaDataModel(boolean paged, DataCallback callback) {
        super(paged, DigDNA.class, callback);
    }

    public void setSprint(boolean sprint) {
        this.sprint = sprint;
    }

    public void setSort(String sort, int sortType) {
        this.sort = sort;
        this.sortType = sortType;
    }

    public void setFirstVisible(int first) {
        setStartIndex(first);
    }

    /** How many rows from the first visible one the next request asks for. */
    public void setLastVisible(int count) {
        setEndIndex(count);
    }

    /** The 1-based position of the first row asked for. */
    public int getOffset() {
        return getStartIndex();
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        return sprint ? InvestRequests.getDigSprint(start, count, date, sort, sortType, callback)
                : InvestRequests.getDigDna(start, count, date, sort, sortType, callback);
    }
}
