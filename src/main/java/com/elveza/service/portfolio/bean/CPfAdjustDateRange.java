package com.elveza.service.portfolio.bean;

/** A stage of a contest portfolio: its portfolio account in that stage, its dates (yyyyMMdd) and title. */
public class CPfAdjustDateRange {

    private String zh; // 赛段组合账号
    private String startDate;
    private String endDate;
    private String sdbt; // 赛段标题

    public String getZh() {
        return zh;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSdbt() {
        return sdbt;
    }
}
