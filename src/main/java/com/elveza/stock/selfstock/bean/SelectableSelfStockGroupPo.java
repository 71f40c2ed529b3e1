/*
 * Holds one row of the group picker used when a stock is added to or removed from self-stock
 * groups: the group, its current and earlier tick, whether the group is full, and how many Hong
 * Kong stocks it has. These are plain fields with getters and setters and no logic.
 */
package com.elveza.stock.selfstock.bean;

/**
 * 描述：选择分组（加入/移出自选）时列表中的一项：分组、是否已选、操作前是否已选、是否已满、其中港股数
 */
public class SelectableSelfStockGroupPo {
    private SelfStockGroupPo selfStockGroupPo;
    private boolean groupSelected;
    /**
     * The tick as it stood before the action, kept apart from groupSelected so that both stay
     * readable after the user changes the tick.
     */
    private boolean groupSelectedAtBeforeAction;
    private boolean arriveMax;
    private int hKStockCount;

    public SelfStockGroupPo getSelfStockGroupPo() {
        return selfStockGroupPo;
    }

    public void setSelfStockGroupPo(SelfStockGroupPo selfStockGroupPo) {
        this.selfStockGroupPo = selfStockGroupPo;
    }

    public boolean isGroupSelected() {
        return groupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        this.groupSelected = groupSelected;
    }

    public boolean isGroupSelectedAtBeforeAction() {
        return groupSelectedAtBeforeAction;
    }

    public void setGroupSelectedAtBeforeAction(boolean groupSelectedAtBeforeAction) {
        this.groupSelectedAtBeforeAction = groupSelectedAtBeforeAction;
    }

    public boolean isArriveMax() {
        return arriveMax;
    }

    public void setArriveMax(boolean arriveMax) {
        this.arriveMax = arriveMax;
    }

    public int gethKStockCount() {
        return hKStockCount;
    }

    public void sethKStockCount(int hKStockCount) {
        this.hKStockCount = hKStockCount;
    }
}
