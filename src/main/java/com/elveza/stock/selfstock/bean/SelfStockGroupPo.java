/*
 * Holds one user's watchlist group for storage in a database table and in files, and decides when
 * the group must be fetched again from the server. A group is identified by the pair of uid and
 * groupId, which equals compares and which also forms the primary key in createTableSql. The stock
 * list, fetch state, hold state and stored app version feed isWantUpdate. For the default group,
 * index info and display keys are kept per tag in maps; for any other group they are kept as
 * single values. updateTableSql returns one ALTER statement per old schema version, and each adds
 * a column that createTableSql already declares.
 */
package com.elveza.stock.selfstock.bean;

import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：用户自选股分组po，主要用于本地化（包括数据库和文件）数据和数据处理
 */
@SuppressWarnings("serial")
public class SelfStockGroupPo implements Serializable {
    /**
     * Marks the group used before login; isAnonymousGroup compares the raw groupId against this
     * value.
     */
    public static final String ANONYMOUS_GROUP_ID = "eastmoneyAnonymousGroupId";
    public static final String LOGIN_GROUP_ID_SUFFIX = "GroupId";
    public static final String ANONYMOUS_UID = "eastmoneyAnonymousUid";
    public static final String DEFAULT_GROUP_NAME = "自选股";
    /** holdState = 1 */
    public static final int HAVE_STATE_VALUE = 1;
    public static final int NOT_HAVE_STATE_VALUE = 0;

    private String uid;                             // 用户id
    private String groupId;                         // 分组id
    private String groupName;                       // 分组名称
    private String groupVersion;                    // 分组版本号，用于比较是否需要更替本地分组
    /**
     * 分组原始来源
     */
    private String groupSource;
    private boolean isUsing = false;
    private int getStockState;                      // 是否已经从服务器获取股票数据,1：有数据，0:没有数据
    private int holdState;                          // 是否持有股票,1：代表有股票，0：代表没有股票

    private int sortIndex;

    private ArrayList<SelfStockPo> selfStockPos;    // 股票列表
    /**
     * Starts at "-1", the same as the table default, so the first increaseLocalVersion call turns
     * it into "0".
     */
    private String localVersion = "-1";                   // 本地版本号，用于与服务器端版本号比较
    private boolean isHavedSynServerData;           // 是否有从服务器同步过自选股
    private String appVersionName;                  // app版本号，如2.3.1

    /**
     * Used by groups other than the default group; the default group looks up indexMap by tag
     * instead.
     */
    private SelfStockIndexPo indexPo;
    private Map<Integer, SelfStockIndexPo> indexMap;

    // 自选页中展示字段的List或Map
    private List<SelfDisplayKeyConfigPo> displayKeyList;
    private Map<Integer, List<SelfDisplayKeyConfigPo>> displayKeyMap;

    /**
     * Leaves groupSource null, localVersion "-1", both states 0 and the stock list null, so
     * isGetStock is false until a list is set.
     */
    public SelfStockGroupPo(String uid, String groupId, String groupName, String groupVersion, String appVersionName) {
        this.uid = uid;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupVersion = groupVersion;
        this.appVersionName = appVersionName;
    }

    public SelfStockGroupPo(String uid, String groupId, String groupName, String groupVersion, String groupSource, String appVersionName) {
        this(uid, groupId, groupName, groupVersion, appVersionName);
        this.groupSource = groupSource;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        // Null becomes an empty string here, but isAnonymousGroup and equals read the field itself
        // rather than this getter.
        return groupId == null ? "" : groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public String getGroupSource() {
        return groupSource;
    }

    public void setGroupSource(String groupSource) {
        this.groupSource = groupSource;
    }

    public boolean isHold() {
        return holdState == HAVE_STATE_VALUE;
    }

    public int getHoldState() {
        return holdState;
    }

    public void setHoldState(int holdState) {
        this.holdState = holdState;
    }

    /**
     * 描述：是否为默认分组，分组名称为"自选股"时，为默认分组
     * 返回：true：是，false:否
     */
    public boolean isDefaultGroup() {
        // Default status depends only on the name, so a group renamed to DEFAULT_GROUP_NAME
        // switches index and display-key lookups over to the per-tag maps.
        return !StringUtils.isEmpty(groupName) && groupName.equals(DEFAULT_GROUP_NAME);
    }

    /**
     * 描述：是否为匿名的分组
     * 返回：true：是，false:否
     */
    public boolean isAnonymousGroup() {
        return !StringUtils.isEmpty(groupId) && groupId.equals(ANONYMOUS_GROUP_ID);
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean isUsing) {
        this.isUsing = isUsing;
    }

    /**
     * 描述：是否需要从服务器重新获取自选股
     * 参数：version：要请求的自选股分组的版本号
     */
    public boolean isWantUpdate(String version) {
        // A null stored app version always forces a refetch. Otherwise a change of app version
        // forces one too. The method returns false only when the group is held or has stocks and
        // version, localVersion and groupVersion are all non-empty and equal. Example: "5", "5",
        // "5" with holdState 1 gives false, while localVersion "-1" gives true.
        boolean isWant = appVersionName != null;
        if (isWant) {
            // If the running version name is null, the app-version comparison is skipped and the
            // decision rests on the version strings alone.
            String curVersion = DeviceInfo.getVersionName();
            /** 版本发生变化 */
            if (curVersion != null && !appVersionName.equals(curVersion)) {
                return true;
            }
            // isGetStock can set getStockState to 1 as a side effect when a stock list is present.
            isWant = isHold() || isGetStock();
            if (isWant && !StringUtils.isEmpty(version) && !StringUtils.isEmpty(localVersion) && !StringUtils.isEmpty(groupVersion)
                    && version.equals(groupVersion) && localVersion.equals(groupVersion)) {
                return false;
            }
        }
        return true;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    /** 自增 */
    public void increaseLocalVersion() {
        try {
            // Example: "-1" becomes "0" and "7" becomes "8". A non-numeric value throws inside the
            // try and leaves localVersion unchanged. "2147483647" wraps to "-2147483648".
            String version = String.valueOf(Integer.valueOf(localVersion).intValue() + 1);
            setLocalVersion(version);
        } catch (Exception e) {
        }
    }

    public int getStockCount() {
        return selfStockPos != null ? selfStockPos.size() : 0;
    }

    public ArrayList<SelfStockPo> getSelfStockPos() {
        return selfStockPos;
    }

    public void setSelfStockPos(ArrayList<SelfStockPo> selfStockPos) {
        // A null list is ignored, so the previous list and state remain. A non-null list also
        // marks the group as fetched.
        if (selfStockPos != null) {
            setGetStockState(1);
            this.selfStockPos = selfStockPos;
        }
    }

    public boolean isGetStock() {
        // A list held in memory forces the state back to 1, even if setGetStockState set it to 0
        // earlier.
        if (selfStockPos != null) {
            setGetStockState(1);
        }
        return getStockState == 1;
    }

    public int getGetStockState() {
        return getStockState;
    }

    public void setGetStockState(int getStockState) {
        this.getStockState = getStockState;
    }

    public boolean isHavedSynServerData() {
        return isHavedSynServerData;
    }

    public void setIsHavedSynServerData(boolean isHavedSynServerData) {
        this.isHavedSynServerData = isHavedSynServerData;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    /**
     * 设置单一的SelfStockIndexPo(自选指数信息类)，非默认分组使用
     */
    public void setSelfStockIndexPo(SelfStockIndexPo po) {
        indexPo = po;
    }

    /**
     * 设置default分组下的 SelfStockIndexPo(自选指数信息类)
     */
    public void setSelfStockIndexMap(Map<Integer, SelfStockIndexPo> indexMap) {
        this.indexMap = indexMap;
    }

    public SelfStockIndexPo getIndexPo() {
        return indexPo;
    }

    public Map<Integer, SelfStockIndexPo> getIndexMap() {
        return indexMap;
    }

    /**
     * 获取指定tag的SelfStockIndexPo(自选指数信息类)
     * @param tag 类型标签
     */
    public SelfStockIndexPo getSelfStockIndexPo(int tag) {
        // For the default group, null is returned when the map is unset or has no entry for the
        // tag. Other groups ignore the tag and return their single index object.
        if (isDefaultGroup()) {
            if (indexMap == null)
                return null;
            return indexMap.get(tag);
        } else {
            return indexPo;
        }
    }

    public void setSelfDisplayKeys(List<SelfDisplayKeyConfigPo> displayList) {
        displayKeyList = displayList;
    }

    /**
     * 设置defaultGroup下对应tab的展示字段List
     * @param displayKeys
     * @param tag 类型标签
     */
    public void setSelfDisplayKeys(List<SelfDisplayKeyConfigPo> displayKeys, int tag) {
        // For the default group, the list is stored only if a map was set earlier through
        // setSelfDisplayKeyMap; otherwise the call has no effect.
        if (isDefaultGroup()) {
            if (displayKeyMap != null)
                displayKeyMap.put(tag, displayKeys);
        } else {
            setSelfDisplayKeys(displayKeys);
        }
    }

    public List<SelfDisplayKeyConfigPo> getDisplayKeyList() {
        return displayKeyList;
    }

    public void setSelfDisplayKeyMap(Map<Integer, List<SelfDisplayKeyConfigPo>> displayKeyMap) {
        this.displayKeyMap = displayKeyMap;
    }

    public Map<Integer, List<SelfDisplayKeyConfigPo>> getDisplayKeyMap() {
        return displayKeyMap;
    }

    /**
     * 获得defaultGroup下对应tab的展示字段List
     * @param tag 类型标签
     */
    public List<SelfDisplayKeyConfigPo> getSelfDisplayKeys(int tag) {

        // Mirrors getSelfStockIndexPo: per-tag map lookup for the default group, and the single
        // list for every other group.
        return isDefaultGroup() ? (displayKeyMap == null ? null : displayKeyMap.get(tag)) : displayKeyList;
    }

    @Override
    public String toString() {
        return "uid:" + getUid() + " groupId:" + getGroupId() + " groupName:" + getGroupName() + " groupVersion:"
                + getGroupVersion();
    }

    /** 判断是否为同一个自选股分组 */
    @Override
    public boolean equals(Object o) {

        // Object's equals is reference identity, so the same instance matches at once; otherwise
        // two groups match when both uid and groupId are equal.
        if (super.equals(o))
            return true;
        SelfStockGroupPo po = (SelfStockGroupPo) o;
        if (po == null)
            return false;
        String otherUid = po.getUid();
        String groupId = po.getGroupId();
        if (otherUid.equals(uid) && groupId.equals(this.groupId))
            return true;
        return false;
    }

    /**
     * 创建建表语句
     */
    public static String createTableSql() {

        // The composite key (uid, groupId) matches the identity used by equals, and the '-1'
        // default for localVersion matches the field's initial value.
        StringBuffer createTable = new StringBuffer();
        createTable
                .append("CREATE TABLE IF NOT EXISTS SelfStockGroupTable(uid VARCHAR NOT NULL,groupId VARCHAR NOT NULL,groupName VARCHAR NOT NULL,groupVersion VARCHAR NOT NULL,groupSource VARCHAR,localVersion VARCHAR NOT NULL DEFAULT '-1',getStockState INTEGER DEFAULT 0,holdState INTEGER DEFAULT 0,sortIndex INTEGER,appVersionName VARCHAR NOT NULL DEFAULT '1.0',CONSTRAINT pk_t0 PRIMARY KEY (uid, groupId));");
        return createTable.toString();
    }

    /**
     * 方法描述：返回表更新sql
     */
    public static String updateTableSql(int oldversion) {

        // Each case returns the column added after that schema version; versions without a case,
        // such as 5 or 6, return null.
        switch (oldversion) {
            case 2:
                return "ALTER TABLE SelfStockGroupTable ADD COLUMN localVersion VARCHAR NOT NULL DEFAULT '-1';";
            case 3:
                return "ALTER TABLE SelfStockGroupTable ADD COLUMN getStockState INTEGER DEFAULT 0;";
            case 4:
                return "ALTER TABLE SelfStockGroupTable ADD COLUMN sortIndex INTEGER;";
            case 7:
                return "ALTER TABLE SelfStockGroupTable ADD COLUMN appVersionName VARCHAR NOT NULL DEFAULT '1.0';";
            default:
                return null;
        }
    }
}
