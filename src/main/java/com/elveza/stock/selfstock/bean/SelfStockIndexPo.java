/*
 * Holds the two index slots shown at the top of one tab of a self-stock group for one user, and
 * gives the SQL for SelfStockIndexTable. The user, group and tab are fixed and make up the table
 * key. The four code and name fields can be changed in place before the object is written back.
 */
package com.elveza.stock.selfstock.bean;

import java.io.Serializable;

/**
 * 描述：分组在自选页顶部展示的两个指数，按 workSiteSubNo（自选页的 tab）区分，存于 SelfStockIndexTable
 */
@SuppressWarnings("serial")
public class SelfStockIndexPo implements Serializable {
    private String uid;
    private String groupId;
    private int workSiteSubNo;
    /**
     * Each slot's code and name are separate fields, so replacing a slot's index means setting
     * both of them.
     */
    private String indexCode1;
    private String indexName1;
    private String indexCode2;
    private String indexName2;

    public SelfStockIndexPo(String uid, String groupId, int workSiteSubNo, String indexCode1, String indexName1,
                            String indexCode2, String indexName2) {
        this.uid = uid;
        this.groupId = groupId;
        this.workSiteSubNo = workSiteSubNo;
        this.indexCode1 = indexCode1;
        this.indexName1 = indexName1;
        this.indexCode2 = indexCode2;
        this.indexName2 = indexName2;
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

    public String getIndexCode1() {
        return indexCode1;
    }

    public void setIndexCode1(String indexCode1) {
        this.indexCode1 = indexCode1;
    }

    public String getIndexName1() {
        return indexName1;
    }

    public void setIndexName1(String indexName1) {
        this.indexName1 = indexName1;
    }

    public String getIndexCode2() {
        return indexCode2;
    }

    public void setIndexCode2(String indexCode2) {
        this.indexCode2 = indexCode2;
    }

    public String getIndexName2() {
        return indexName2;
    }

    public void setIndexName2(String indexName2) {
        this.indexName2 = indexName2;
    }

    public static String createTableSql() {
        // With the key (uid, groupId, workSiteSubNo), each tab of a group keeps one pair of
        // indices, and writing the pair again replaces the row; the code and name columns may be
        // null.
        return "CREATE TABLE IF NOT EXISTS SelfStockIndexTable(uid VARCHAR NOT NULL,groupId VARCHAR NOT NULL,workSiteSubNo INTEGER NOT NULL,indexCode1 VARCHAR,indexName1 VARCHAR,indexCode2 VARCHAR,indexName2 VARCHAR,CONSTRAINT pk_t2 PRIMARY KEY (uid, groupId, workSiteSubNo));";
    }
}
