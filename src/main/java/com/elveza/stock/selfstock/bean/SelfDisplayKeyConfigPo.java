/*
 * Describes one column of the self-stock quote table for one user, group and tab, and gives the
 * SQL that creates SelfDisplayKeyTable, where such rows are stored. Only the display flag and the
 * sort state can change after construction. Everything else, including the five key columns, is
 * set once in the constructor.
 */
package com.elveza.stock.selfstock.bean;

import java.io.Serializable;

/**
 * 描述：自选页行情表的一列（字段 keyId 及名称）、是否展示、排序状态（clickState 0:不排序 1:降序 2:升序），
 * 按 workSiteSubNo（自选页的 tab）区分，存于 SelfDisplayKeyTable
 */
@SuppressWarnings("serial")
public class SelfDisplayKeyConfigPo implements Serializable, Cloneable {
    public static final int CLICK_NONE = 0;
    public static final int CLICK_DESC = 1;
    public static final int CLICK_ASC = 2;

    private String psId;
    private String uid;
    private String groupId;
    private int workSiteSubNo;
    private int keyId;
    private String keyName;
    private boolean isDisplay;
    private int clickState;
    private int sortIndex;

    public SelfDisplayKeyConfigPo(String psId, String uid, String groupId, int workSiteSubNo, int keyId,
                                  String keyName, boolean isDisplay, int clickState, int sortIndex) {
        this.psId = psId;
        this.uid = uid;
        this.groupId = groupId;
        this.workSiteSubNo = workSiteSubNo;
        this.keyId = keyId;
        this.keyName = keyName;
        this.isDisplay = isDisplay;
        this.clickState = clickState;
        this.sortIndex = sortIndex;
    }

    public String getPsId() {
        return psId;
    }

    public String getUid() {
        return uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getWorkSiteSubNo() {
        return workSiteSubNo;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean display) {
        isDisplay = display;
    }

    public int getClickState() {
        return clickState;
    }

    public void setClickState(int clickState) {
        this.clickState = clickState;
    }

    /**
     * True for any non-zero clickState, so both sort directions count as sorted.
     */
    public boolean isSortState() {
        return clickState != CLICK_NONE;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public static String createTableSql() {
        // The key of psId, uid, groupId, tab and keyId allows one row per column per tab of a
        // group, so a replace with the same five values overwrites that row. isDisplay is kept as
        // 1 or 0, and a new row defaults to shown and unsorted.
        return "CREATE TABLE IF NOT EXISTS SelfDisplayKeyTable(psId VARCHAR NOT NULL,uid VARCHAR NOT NULL,groupId VARCHAR NOT NULL,workSiteSubNo INTEGER NOT NULL,keyId INTEGER NOT NULL,keyName VARCHAR,isDisplay INTEGER DEFAULT 1,clickState INTEGER DEFAULT 0,sortIndex INTEGER,CONSTRAINT pk_t3 PRIMARY KEY (psId, uid, groupId, workSiteSubNo, keyId));";
    }
}
