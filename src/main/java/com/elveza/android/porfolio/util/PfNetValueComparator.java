package com.elveza.android.porfolio.util;

import com.elveza.service.portfolio.bean.RPfDetailInfo;

import java.util.Comparator;

/** Orders portfolios by their latest net value, highest first when descending; one without a number goes last. */
public class PfNetValueComparator implements Comparator<RPfDetailInfo> {

    private final boolean isDesc;

    public PfNetValueComparator(boolean isDesc) {
        this.isDesc = isDesc;
    }

    @Override
    public int compare(RPfDetailInfo a, RPfDetailInfo b) {
        return PfRateComparator.compareNumbers(a.getJz(), b.getJz(), isDesc);
    }
}
