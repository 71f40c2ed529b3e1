/*
 * Keeps two shared, static column lists: a built-in catalogue of news columns and the "locked"
 * columns shown as fixed tabs. Both fill lazily: getAllColumns builds the catalogue on first use,
 * and getLockColumns builds the locked list from the remote column config. If that config is
 * missing or empty, the first lockColumnCount catalogue entries are used instead. applyLockColumns
 * then cuts the locked list back to lockColumnCount and appends the user's chosen column names.
 * Every index stored on a locked column is its position in that list, so callers can map ids to
 * tab positions.
 */
package com.elveza.android.news.navigation;

import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.bean.NewsColumnsConfig;
import com.elveza.home.config.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

public class NewsColumnManager {
	//锁定栏目数量
	public static int lockColumnCount = 5;
	
	/**
	 * 所有新闻栏目列表,包括新闻栏目属性(例如要闻etc.)下的全部栏目
	 */
	private static List<NewsColumn> allColumns = new ArrayList<NewsColumn>();
	/**
	 * 各栏目属性id默认指定的对应的栏目
	 */
	private static List<NewsColumn> lockedColumns = new ArrayList<NewsColumn>();
	
	/**
	 * Appends without clearing, so it relies on getAllColumns calling it only while the catalogue
	 * is empty; entry order matters because the first lockColumnCount entries become the fallback
	 * locked set.
	 */
	public static void initDefaultColumns(){
		//栏目属性
		allColumns.add(new NewsColumn("ywjh","要闻", "b101"));
		allColumns.add(new NewsColumn("999","自选"));
		allColumns.add(new NewsColumn("zhibo", "7x24", "azhibo"));
		allColumns.add(new NewsColumn("cfh","财富号"));
		allColumns.add(new NewsColumn("gxh","推荐"));
		allColumns.add(new NewsColumn("qa","问答"));
		allColumns.add(new NewsColumn("blog","看盘"));

		//要闻栏目
		allColumns.add(new NewsColumn("ggdj","个股", "b415"));
		allColumns.add(new NewsColumn("gszb","股市播报", "b406"));
		allColumns.add(new NewsColumn("dpfx","大盘分析", "b407"));
		allColumns.add(new NewsColumn("jyts","交易提示", "b396"));
		allColumns.add(new NewsColumn("cjxw","产经新闻", "b355"));
		allColumns.add(new NewsColumn("bktt","报刊头条", "b395"));

		//港股栏目
		allColumns.add(new NewsColumn("ggyw","港股要闻", "b532"));
		allColumns.add(new NewsColumn("ahgdt","AH股动态", "b534"));
		allColumns.add(new NewsColumn("wlzx","窝轮资讯", "b537"));
		allColumns.add(new NewsColumn("ggyj","港股研究", "b536"));
		
		//美股栏目
		allColumns.add(new NewsColumn("mgyw", "美股要闻", "b436"));
		allColumns.add(new NewsColumn("zggng", "中概股", "b437"));
		allColumns.add(new NewsColumn("mggs", "美股公司", "b611"));
		allColumns.add(new NewsColumn("mgxt", "美股学堂", "b441"));

		allColumns.add(new NewsColumn("103", "公司", "a103"));
		allColumns.add(new NewsColumn("109", "基金", "a109"));
		allColumns.add(new NewsColumn("105", "全球股市", "a105"));

		allColumns.add(new NewsColumn("106", "商品", "a106"));

		allColumns.add(new NewsColumn("107", "外汇", "a107"));

		allColumns.add(new NewsColumn("108", "债券", "a108"));
		
		//国家/地区栏目
		allColumns.add(new NewsColumn("110", "中国", "a110"));
		allColumns.add(new NewsColumn("111", "美国", "a111"));
		allColumns.add(new NewsColumn("112", "欧元区", "a112"));
		allColumns.add(new NewsColumn("113", "英国", "a113"));
		allColumns.add(new NewsColumn("114", "日本", "a114"));
		allColumns.add(new NewsColumn("115", "加拿大", "a115"));
		allColumns.add(new NewsColumn("116", "澳洲", "a116"));
		allColumns.add(new NewsColumn("117", "新兴市场", "a117"));
	}
	
	/**
	 * 初始化默认锁定栏目
	 */
	private static void initDefaultLockColumns(){
		LogUtil.error("NewsConstant", "read server config faild, read local config faild, init default lock column");
		if (lockedColumns.size() != 0){
			lockedColumns.clear();
		}
		// Stops at whichever is smaller, the catalogue size or lockColumnCount; with the default 5
		// it locks 要闻, 自选, 7x24, 财富号 and 推荐 with indexes 0 to 4, and these are the same objects
		// held in the catalogue.
		for (int i = 0; i < getAllColumns().size(); i++){
            if(i==lockColumnCount)
                break;
			//默认锁定前lockColumnCount个新闻栏目
			NewsColumn column = getAllColumns().get(i);
			column.setIndex(i);
			lockedColumns.add(column);
		}
	}

	/**
	 * 更新锁定栏目（从服务器获取）
	 * @param lockCols 服务器下发的栏目配置
	 */
	public static void updateLockColumns(List<NewsColumnsConfig> lockCols) {
		// A null or empty config falls back to the local defaults and leaves lockColumnCount
		// unchanged.
		if (lockCols == null || lockCols.size() == 0) {
			initDefaultLockColumns();
			return;
		}

		LogUtil.info("NewsConstant", "lock cols length:" + lockCols.size());
		lockedColumns.clear();
		//根据服务器下发反射出支持的栏目，初始化Index
		for(int i=0; i<lockCols.size(); i++){
			NewsColumnsConfig config = lockCols.get(i);
		    String jumpappUrl = config.getJumpappurl();
		    String jumpWebUrl = config.getJumpUrlWeb();
		    if(StringUtils.isNotEmpty(jumpappUrl)){
		    	//匹配app下发的栏目ID，需要对应业务协议下发的ID
                for(NewsColumn newsColumn : getAllColumns()){
                	//校验此时的colID是否支持
                	if(jumpappUrl.equals(newsColumn.getId())){
						// The index comes from the current list size, so indexes stay contiguous
						// when entries are dropped: for configs [ywjh, an id not in the catalogue,
						// a web page], ywjh gets 0, the unknown one is skipped and the web column
						// gets 1.
						NewsColumn column=new NewsColumn(newsColumn.getId(),config.getTitle(),newsColumn.getColumnId(),lockedColumns.size());
						lockedColumns.add(column);
						break;
					}

				}
			} else if(StringUtils.isNotEmpty(jumpWebUrl)){
				//网页栏目
				NewsColumn column=new NewsColumn(config.getTitle(),lockedColumns.size(),config.getJumpUrlWeb());
				lockedColumns.add(column);
			}
		}
		// If no config entry could be matched, the count becomes 0 and the list stays empty, so
		// the next getLockColumns call fetches and rebuilds again.
		lockColumnCount=lockedColumns.size();
	}
	
	/**
	 * 编辑惯用栏目后更新新闻栏目组
	 * @param lockColStrArray 最新栏目名称集合
	 */
	public static void applyLockColumns(String[] lockColStrArray){
		//将存储的集合按照原有顺序裁剪
		trimLockColumns();
		
		//将最新的数据从新闻栏目集合中读取到栏目组,已有数据不做读取
		restoreLockColumns(lockColStrArray);
	}
	
	/**
	 * 获取锁定栏目
	 * @return 各资讯属性对应的指定栏目
	 */
	public static List<NewsColumn> getLockColumns() {
		// Returns the live static list, so changes a caller makes to it change the shared locked
		// set.
		if(lockedColumns.isEmpty()) {
			//未初始化则从服务器配置中获取
			List<NewsColumnsConfig> newsColumns=RemoteConfigManager.getInstance().getNewsColumns();
			updateLockColumns(newsColumns);
		}
		return lockedColumns;
	}
	
	/**
	 * 根据锁定栏目数量裁剪栏目组
	 */
	private static void trimLockColumns(){
		// Example: with lockColumnCount 5 and 7 entries, entries 5 and 6 are removed in place.
		if (lockedColumns.size() > lockColumnCount){
			lockedColumns.subList(lockColumnCount, lockedColumns.size()).clear();
		}
	}
	
	/**
	 * 将最新的栏目从完整的新闻栏目集合中读取出来并设置给锁定栏目集
	 * @param lockColStrArray 栏目名称集合
	 */
	private static void restoreLockColumns(String[] lockColStrArray) {
		// Example: locked [要闻, 自选] and input ["自选", "中国", ""] appends only 中国, with index 2. 自选 is
		// already present, empty names are skipped, and names absent from the catalogue are
		// ignored.
		for (int i = 0; i < lockColStrArray.length; i++) {
			String colName = lockColStrArray[i];
			if (StringUtils.isEmpty(colName)) {
				continue;
			}

			boolean lockColExists = false;
			// Goes through getLockColumns, which may first load the locked set from the remote
			// config if it is still empty.
			for (int j = 0; j < getLockColumns().size(); j++) {
				if (colName.equals(lockedColumns.get(j).getName())) {
					lockColExists = true;
					break;
				}
			}

			if (lockColExists == false) {
                for(int j=0; j<getAllColumns().size(); j++){
                	NewsColumn newsColumn = allColumns.get(j);
                	if(colName.equals(newsColumn.getName())){
						// The appended column is the catalogue's own object, so its index also
						// changes as seen through getAllColumns.
						newsColumn.setIndex(lockedColumns.size());
						lockedColumns.add(newsColumn);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 获取全部的新闻栏目
	 * @return 全部新闻栏目
	 */
	public static List<NewsColumn> getAllColumns() {
		if(allColumns.isEmpty()) {
			initDefaultColumns();
		}
		return allColumns;
	}

    public static int getColumnIndex(String colId){
        // Searches only the locked columns by id and returns -1 when none matches.
        int colIndex = -1;
        for(NewsColumn column : getLockColumns()){
        	if(column.getId().equals(colId)){
        		colIndex = column.getIndex();
        		break;
			}
		}
        return colIndex;
    }

	/**
	 * 获取属性ID
	 * @param title 栏目名
     */
	public static String getIdByName(String title) {
		// Returns the id of the first catalogue column with this exact name, for example "ywjh"
		// for 要闻, or "" when none matches.
		String id= "";
		for(NewsColumn column : getAllColumns()){
			if(column.getName().equals(title)){
				id = column.getId();
				break;
			}
		}
		return id;
	}
	
	/**
	 * 通过栏目名查询栏目ID
	 * @param columnName 目标栏目名
	 */
	public static String getColumnIdByName(String columnName) {
		String columnID = "";
		for (NewsColumn column : getAllColumns()) {
			if (column.getName().equals(columnName)) {
				columnID = column.getColumnId();
				break;
			}
		}
		return columnID;
	}

    /**
     * 通过栏目ID查询栏目Bean
     * @param colId 目标栏目ID
     * @return 返回目标栏目Bean
     */
    public static NewsColumn findColumnByColumnId(String colId){
        NewsColumn column = null;
        for(NewsColumn newsColumn:getAllColumns()){
            // colId must be non-null; catalogue entries with no column id never match, and null is
            // returned when nothing matches.
            if(colId.equals(newsColumn.getColumnId())){
                column = newsColumn;
                break;
            }
        }
		return column;
    }

    public static boolean isValidColumnId(String columnId) {
        // "b415" is valid, while "a110" and the "" returned for unknown names are not.
        return StringUtils.isNotEmpty(columnId) && !columnId.startsWith("a");
    }

	public static boolean isValidColumnName(String columnName) {
		String colId = getColumnIdByName(columnName);
		return isValidColumnId(colId);
	}

	public static boolean isHeadlineColumn(String title){
			// Exact match against 要闻; title must be non-null.
			return title.equals("要闻") ? true : false;
	}
}
