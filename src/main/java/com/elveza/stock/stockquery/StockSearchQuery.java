/*
 * Searches a local SQLite stock table for codes, names, former names and pinyin that match user
 * text, and maps market and type pairs to category numbers. searchStocks is the entry point: it
 * normalises and quote-escapes the query, then picks a private query builder by request type,
 * query type, length and content. Each cursor it gets back goes through readStocksInto, which
 * appends StockRecord objects to one shared LinkedList and closes the cursor. Where a first query
 * may return fewer rows than the limit, a second query fills the remaining slots with rows the
 * first was built to leave out. Every builder orders by a sort column, a priority column plus a
 * tier constant, and most rank the group (market 1 with type 2, or market 0 with type 6, 13 or 80)
 * ahead of other rows in the same tier.
 */
package com.elveza.stock.stockquery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elveza.android.util.LetterConverter;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Has no fields and every member is static, so all state lives in the database and in the list
 * handed to readStocksInto.
 */
public class StockSearchQuery
{
	public StockSearchQuery()
	{
	}

	/**
	 * Maps a (market, type) pair to a category from 0 to 12 by testing the conditions in order and
	 * taking the first that holds; anything unmatched gives 12. Both branches share every rule
	 * except the first four. Setting isHSPre moves market 1, type 2 from 0 to 3 and shifts market
	 * 0 types 6, 13 and 80 from 1 to 3 down to 0 to 2. For example, market 0 with type 6 gives 1
	 * when isHSPre is false and 0 when it is true.
	 */
	public static int classifyStockType(int market, int type, boolean isHSPre)
	{
		int stockType = 0;
		if(!isHSPre){
		    if (((market == 1) && (type == 2)))
		    {
		    	stockType = 0;
		    }
		    else if (((market == 0) && (type == 6)))
		    {
		    	stockType = 1;
		    }
		    else if (((market == 0) && (type == 13)))
		    {
		    	stockType = 2;
		    }
		    else if (((market == 0) && (type == 80)))
		    {
		    	stockType = 3;
		    }
		    else if (((market == 1) && (type == 3)))
		    {
		    	stockType = 4;
		    }
		    else if (((market == 0) && (type == 7)))
		    {
		    	stockType = 5;
		    }
		    else if (((market == 0) && (type == 81)))
		    {
		    	stockType = 6;
		    }
		    else if (((market == 116) && ((type == 3) || (type == 4))))
		    {
		    	stockType = 7;
		    }
		    else if ((market == 105) || (market == 106) || (market == 107))
		    {
		    	stockType = 8;
		    }
		    else if ((market == 0) && (type == 5) || ((market == 1) && (type == 1)))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 90))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 0) && (type == 10) || ((market == 1) && (type == 9)))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 0) && (type == 8) || ((market == 1) && (type == 4)))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 100) || (market == 124) || (market == 125))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 8) || (market == 101) || (market == 102)
		    		|| (market == 103) || (market == 104)
		    		|| (market == 108) || (market == 109)
		    		|| (market == 110) || (market == 111)
		    		|| (market == 112) || (market == 113)
		    		|| (market == 114) || (market == 115)
		    		|| (market == 118) || (market == 122)
		    		|| (market == 123))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 119) || (market == 120)
		    		|| (market == 121) || (market == 133))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 10) || (market == 11)
		    		|| (market == 139) || (market == 140) || (market == 141))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 116) && ((type == 1) || (type == 2) || (type == 6) || (type == 5)))
		    {
		    	stockType = 11;
		    }
		    else
		    {
		    	stockType = 12;
		    }
		}else{
		    // Same ladder as the branch above, with only the first four categories reordered.
		    if (((market == 0) && (type == 6)))
		    {
		    	stockType = 0;
		    }
		    else if (((market == 0) && (type == 13)))
		    {
		    	stockType = 1;
		    }
		    else if (((market == 0) && (type == 80)))
		    {
		    	stockType = 2;
		    }
		    else if (((market == 1) && (type == 2)))
		    {
		    	stockType = 3;
		    }
		    else if (((market == 1) && (type == 3)))
		    {
		    	stockType = 4;
		    }
		    else if (((market == 0) && (type == 7)))
		    {
		    	stockType = 5;
		    }
		    else if (((market == 0) && (type == 81)))
		    {
		    	stockType = 6;
		    }
		    else if (((market == 116) && ((type == 3) || (type == 4))))
		    {
		    	stockType = 7;
		    }
		    else if ((market == 105) || (market == 106) || (market == 107))
		    {
		    	stockType = 8;
		    }
		    else if ((market == 0) && (type == 5) || ((market == 1) && (type == 1)))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 90))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 0) && (type == 10) || ((market == 1) && (type == 9)))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 0) && (type == 8) || ((market == 1) && (type == 4)))
		    {
		    	stockType = 9;
		    }
		    else if ((market == 100) || (market == 124) || (market == 125))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 8) || (market == 101) || (market == 102)
		    		|| (market == 103) || (market == 104)
		    		|| (market == 108) || (market == 109)
		    		|| (market == 110) || (market == 111)
		    		|| (market == 112) || (market == 113)
		    		|| (market == 114) || (market == 115)
		    		|| (market == 118) || (market == 122)
		    		|| (market == 123))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 119) || (market == 120)
		    		|| (market == 121) || (market == 133))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 10) || (market == 11)
		    		|| (market == 139) || (market == 140) || (market == 141))
		    {
		    	stockType = 10;
		    }
		    else if ((market == 116) && ((type == 1) || (type == 2) || (type == 6) || (type == 5)))
		    {
		    	stockType = 11;
		    }
		    else
		    {
		    	stockType = 12;
		    }
		}
		return stockType;
	}

	/**
	 * Reports whether any character lies in U+4E00 to U+9FA5; the pattern is compiled again on
	 * each call, and null gives false.
	 */
	public static boolean hasChinese(String code)
	{
		if (code != null)
		{
			Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
			return pattern.matcher(code).find();
		}
		return false;
	}

	/**
	 * Uses find(), so one ASCII letter anywhere is enough; letters outside A-Z and a-z do not
	 * count.
	 */
	public static boolean hasLetters(String code)
	{
		if (code != null)
		{
			return Pattern.compile(".*[a-zA-Z]+.*").matcher(code).find();
		}
		else
			return false;
	}

	/**
	 * Uses matches() over the whole string, so the surrounding .* is required; with default flags
	 * \d covers only ASCII 0 to 9.
	 */
	public static boolean hasDigits(String code)
	{
		if (code != null)
		{
			return Pattern.compile(".*\\d+.*").matcher(code).matches();
		}
		return false;
	}

	/**
	 * First stage of the one-character code search; a limit below 1 returns null, which
	 * readStocksInto treats as nothing to add. It keeps rows whose code equals the query (LIKE
	 * with no wildcard, so ASCII case is ignored) plus group rows whose code contains it. An exact
	 * code scores 11100 in the group and 12100 outside it; other rows score 21100 when the code
	 * ends with the query and 21200 otherwise, each added to normal_priority. Example, query '1':
	 * group code '601' ends with it and scores priority+21100.
	 */
	private static Cursor queryByCodePrefix(SQLiteDatabase db, String constantValue, int limit)
	{
		Cursor cursor = null;
		if(limit >= 1)
			cursor = db.rawQuery(String.format("SELECT code,market,type,name,pinyin," +
					"(normal_priority+" +
					"(CASE WHEN code='%1$s' THEN (CASE WHEN %2$s THEN 11100 ELSE 12100 END)" +
					" ELSE (CASE WHEN code LIKE '%3$s' THEN 21100 ELSE 21200 END) " +
					" END)) AS sort" +
					" FROM StockTable a" +
					" WHERE code LIKE '%1$s' OR " +
					"(%2$s AND code LIKE '%4$s')" +
					" ORDER BY sort,code LIMIT %5$d;",
					constantValue,
					"((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))",
					"%"+constantValue,
					"%"+constantValue +"%",
					limit), null);
		return cursor;
	}

	/**
	 * Second stage: rows outside the group, or rows passing finalIndexString (inserted as an SQL
	 * condition), whose code contains the query but is not equal to it, so an exact code from the
	 * first stage is not repeated. A code starting with the query scores 22100, otherwise 22200.
	 * readStocksInto appends, so these rows always follow the first stage's rows.
	 */
	private static Cursor queryByCodeExcludingPrefix(SQLiteDatabase db, String constantValue, int limit, String finalIndexString)
	{
		Cursor cursor = null;
		if(limit >= 1)
			cursor = db.rawQuery(String.format("SELECT code,market,type,name,pinyin," +
					"(normal_priority+(CASE WHEN code LIKE '%1$s' THEN 22100 ELSE 22200 END)) AS sort" +
					" FROM StockTable a" +
					" WHERE (%2$s OR %3$s) AND code LIKE '%4$s' AND code NOT LIKE '%5$s'" +
					" ORDER BY sort,code LIMIT %6$d;",
					constantValue+"%",
					"((a.market=0 AND a.type NOT IN(6,13,80)) OR (a.market=1 AND a.type != 2))",
					finalIndexString,
					"%"+constantValue +"%",
					constantValue,
					limit), null);
		return cursor;
	}

	/**
	 * Name search. compareValue is a second spelling of the query: when it equals constantValue
	 * the first template uses one set of patterns, otherwise the second tests both spellings
	 * everywhere. i is the row limit, and a value below 1 returns null. filterString is applied as
	 * a condition on the outer select.
	 */
	private static Cursor queryByNameAlias(SQLiteDatabase db, String constantValue, String compareValue, int i, String filterString,
			boolean isHSPre)
	{
		Cursor cursor = null;
		if(i < 1)
			return null;
		if(constantValue.equals(compareValue))
		{
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT DISTINCT code, market, type, name, pinyin, aliasName, nameType FROM");
			sqlBuilder.append("(");
			// With isHSPre, StockUsedNameTable rows joined on code and market are searched too.
			// Rows with nameType 1 always qualify; others qualify only when their name differs
			// from the current name once spaces are removed. They report nameType 9 in place of 1
			// and show the current name as aliasName unless the stored name equals the query. Each
			// tier is 100 above the matching tier for current names, so with equal priority a
			// current-name match sorts first.
			if(isHSPre){
			sqlBuilder.append("SELECT a.code AS code,");
			sqlBuilder.append("a.market AS market,");
			sqlBuilder.append("a.type AS type,");
			sqlBuilder.append("a.name AS name,");
			sqlBuilder.append("(CASE WHEN (b.nameType=1 AND b.name !='%1$s') THEN a.name ELSE b.name END) AS aliasName,");
			sqlBuilder.append("a.pinyin AS pinyin,");
			sqlBuilder.append("(CASE WHEN b.nameType=1 THEN 9 ELSE b.nameType END) AS nameType,");
			sqlBuilder.append("(a.normal_priority+");
			sqlBuilder.append("(CASE WHEN REPLACE(b.name,' ','')='%1$s'");
			sqlBuilder.append(" THEN (CASE WHEN %2$s THEN 11200 ELSE 12200 END)");
			sqlBuilder.append(" ELSE (CASE WHEN %2$s THEN (CASE WHEN REPLACE(b.name,' ','') LIKE '%3$s' THEN 21200 ELSE 21400 END)");
			sqlBuilder.append(" ELSE (CASE WHEN REPLACE(b.name,' ','') LIKE '%3$s' THEN 22200 ELSE 22400 END) END)");
			sqlBuilder.append(" END)) AS sort");
			sqlBuilder.append(" FROM StockTable a,StockUsedNameTable b");
			sqlBuilder.append(" WHERE b.code=a.code AND b.market=a.market");
			sqlBuilder.append(" AND ((REPLACE(b.name,' ','') != REPLACE(a.name,' ','') AND b.nameType!=1) OR (b.nameType=1))");
			sqlBuilder.append(" AND REPLACE(b.name,' ','') LIKE '%4$s'");
			sqlBuilder.append(" UNION ALL ");
			}
			// Current-name rows always report aliasName equal to name and nameType 9, the same
			// values readStocksInto fills in for code searches.
			sqlBuilder.append("SELECT a.code AS code,");
			sqlBuilder.append("a.market AS market,");
			sqlBuilder.append("a.type AS type,");
			sqlBuilder.append("a.name AS name,");
			sqlBuilder.append("a.name AS aliasName,");
			sqlBuilder.append("a.pinyin AS pinyin,");
			sqlBuilder.append("9 AS nameType,");
			sqlBuilder.append("(a.normal_priority+");
			// Tiers: an exact name, spaces ignored, scores 11100 in the group and 12100 outside
			// it; a group prefix scores 21100, else 21300; a non-group prefix scores 22100, else
			// 22300. Example: the group name 'AB C' with query 'AB' is a prefix once spaces are
			// removed and scores priority+21100.
			sqlBuilder.append("(CASE WHEN REPLACE(a.name,' ','')='%1$s'");
			sqlBuilder.append(" THEN (CASE WHEN %2$s THEN 11100 ELSE 12100 END)");
			sqlBuilder.append(" ELSE (CASE WHEN %2$s THEN (CASE WHEN REPLACE(a.name,' ','') LIKE '%3$s' THEN 21100 ELSE 21300 END)");
			sqlBuilder.append(" ELSE (CASE WHEN REPLACE(a.name,' ','') LIKE '%3$s' THEN 22100 ELSE 22300 END) END)");
			sqlBuilder.append(" END)) AS sort");
			sqlBuilder.append(" FROM StockTable a");
			sqlBuilder.append(" WHERE REPLACE(a.name,' ','') LIKE '%4$s'");
			sqlBuilder.append(")");
			// DISTINCT runs over the seven selected columns. A nameType 1 alias whose stored name
			// differs from the query becomes identical to the current-name row, so when both match
			// it appears once.
			sqlBuilder.append(" WHERE %5$s ORDER BY sort LIMIT %6$d;");
			cursor = db.rawQuery(String.format(sqlBuilder.toString(), constantValue, "((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))", constantValue+"%", "%"+constantValue+"%", filterString, i), null);
		}else{
			// Same layout as above, but every equality and LIKE test is an OR over both spellings:
			// placeholders 1 and 2 hold the exact values, 4 and 5 the prefix patterns, 6 and 7 the
			// contains patterns. The aliasName test compares only against constantValue.
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT DISTINCT code, market, type, name, pinyin, aliasName, nameType FROM");
			sqlBuilder.append("(");
			if (isHSPre) {
				sqlBuilder.append("SELECT a.code AS code,");
				sqlBuilder.append("a.market AS market,");
				sqlBuilder.append("a.type AS type,");
				sqlBuilder.append("a.name AS name,");
				sqlBuilder
						.append("(CASE WHEN (b.nameType=1 AND b.name !='%1$s') THEN a.name ELSE b.name END) AS aliasName,");
				sqlBuilder.append("a.pinyin AS pinyin,");
				sqlBuilder.append("(CASE WHEN b.nameType=1 THEN 9 ELSE b.nameType END) AS nameType,");
				sqlBuilder.append("(a.normal_priority+");
				sqlBuilder
						.append("(CASE WHEN (REPLACE(b.name,' ','')='%1$s' OR REPLACE(b.name,' ','')='%2$s')");
				sqlBuilder
						.append(" THEN (CASE WHEN %3$s THEN 11200 ELSE 12200 END)");
				sqlBuilder
						.append(" ELSE (CASE WHEN %3$s THEN (CASE WHEN (REPLACE(b.name,' ','') LIKE '%4$s' OR REPLACE(b.name,' ','') LIKE '%5$s') THEN 21200 ELSE 21400 END)");
				sqlBuilder
						.append(" ELSE (CASE WHEN (REPLACE(b.name,' ','') LIKE '%4$s' OR REPLACE(b.name,' ','') LIKE '%5$s') THEN 22200 ELSE 22400 END) END)");
				sqlBuilder.append(" END)) AS sort");
				sqlBuilder.append(" FROM StockTable a,StockUsedNameTable b");
				sqlBuilder.append(" WHERE b.code=a.code AND b.market=a.market");
				sqlBuilder
						.append(" AND ((REPLACE(b.name,' ','') != REPLACE(a.name,' ','') AND b.nameType!=1) OR (b.nameType=1))");
				sqlBuilder
						.append(" AND (REPLACE(b.name,' ','') LIKE '%6$s' OR REPLACE(b.name,' ','') LIKE '%7$s')");
				sqlBuilder.append(" UNION ALL ");
			}
			sqlBuilder.append("SELECT a.code AS code,");
			sqlBuilder.append("a.market AS market,");
			sqlBuilder.append("a.type AS type,");
			sqlBuilder.append("a.name AS name,");
			sqlBuilder.append("a.name AS aliasName,");
			sqlBuilder.append("a.pinyin AS pinyin,");
			sqlBuilder.append("9 AS nameType,");
			sqlBuilder.append("(a.normal_priority+");
			sqlBuilder
					.append("(CASE WHEN (REPLACE(a.name,' ','')='%1$s' OR REPLACE(a.name,' ','')='%2$s')");
			sqlBuilder
					.append(" THEN (CASE WHEN %3$s THEN 11100 ELSE 12100 END)");
			sqlBuilder
					.append(" ELSE (CASE WHEN %3$s THEN (CASE WHEN (REPLACE(a.name,' ','') LIKE '%4$s' OR REPLACE(a.name,' ','') LIKE '%5$s') THEN 21100 ELSE 21300 END)");
			sqlBuilder
					.append(" ELSE (CASE WHEN (REPLACE(a.name,' ','') LIKE '%4$s' OR REPLACE(a.name,' ','') LIKE '%5$s') THEN 22100 ELSE 22300 END) END)");
			sqlBuilder.append(" END)) AS sort");
			sqlBuilder.append(" FROM StockTable a");
			sqlBuilder
					.append(" WHERE (REPLACE(a.name,' ','') LIKE '%6$s' OR REPLACE(a.name,' ','') LIKE '%7$s')");
			sqlBuilder.append(")");
			sqlBuilder.append(" WHERE %8$s ORDER BY sort LIMIT %9$d;");
			cursor = db.rawQuery(
					String.format(sqlBuilder.toString(), constantValue,
							compareValue,
							"((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))",
							constantValue + "%", compareValue + "%", "%"
									+ constantValue + "%", "%" + compareValue
									+ "%", filterString, i), null);
		}

		return cursor;
	}

	/**
	 * Broad search for quick queries: any row whose code, space-stripped name or pinyin contains
	 * the query, limited by filterString. Pinyin equality is tested against '|' + query + '|' and
	 * a prefix against '|' + query + '%', matching the '|' characters that readStocksInto strips.
	 * COLLATE NOCASE makes the code and pinyin equalities ignore ASCII case, as LIKE already does.
	 */
	private static Cursor queryByNameOrPinyin(SQLiteDatabase db, String constantValue, int i, String filterString,
			boolean isHSPre)
	{
		Cursor cursor = null;
		if(i < 1)
			return cursor;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT DISTINCT code, market, type, name, pinyin, aliasName, nameType FROM");
		sqlBuilder.append("(");
		if(isHSPre){
		sqlBuilder.append("SELECT a.code AS code,");
		sqlBuilder.append("a.market AS market,");
		sqlBuilder.append("a.type AS type,");
		sqlBuilder.append("a.name AS name,");
		sqlBuilder.append("(CASE WHEN (b.nameType=1 AND b.name !='%1$s') THEN a.name ELSE b.name END) AS aliasName,");
		sqlBuilder.append("a.pinyin AS pinyin,");
		sqlBuilder.append("(CASE WHEN b.nameType=1 THEN 9 ELSE b.nameType END) AS nameType,");
		sqlBuilder.append("(a.normal_priority+");
		sqlBuilder.append("(CASE WHEN (a.code='%1$s' COLLATE NOCASE OR b.pinyin='%2$s' COLLATE NOCASE OR REPLACE(b.name,' ','')='%1$s')");
		sqlBuilder.append(" THEN (CASE WHEN %3$s THEN 11200 ELSE 12200 END)");
		sqlBuilder.append(" ELSE (CASE WHEN %3$s THEN (CASE WHEN (a.code LIKE '%4$s' OR REPLACE(b.name,' ','') LIKE '%4$s' OR b.pinyin LIKE '%5$s') THEN 21200 ELSE 21400 END) ");
		sqlBuilder.append(" ELSE (CASE WHEN (a.code LIKE '%4$s' OR REPLACE(b.name,' ','') LIKE '%4$s' OR b.pinyin LIKE '%5$s') THEN 22200 ELSE 22400 END) END)");
		sqlBuilder.append(" END)) AS sort");
		sqlBuilder.append(" FROM StockTable a,StockUsedNameTable b");
		sqlBuilder.append(" WHERE b.code=a.code AND b.market=a.market");
		sqlBuilder.append(" AND ((REPLACE(b.name,' ','') != REPLACE(a.name,' ','') AND b.nameType!=1) OR (b.nameType=1))");
		sqlBuilder.append(" AND (b.code LIKE '%6$s' OR REPLACE(b.name,' ','') LIKE '%6$s' OR b.pinyin LIKE '%6$s')");
		sqlBuilder.append(" UNION ALL ");
		}
		sqlBuilder.append("SELECT a.code AS code,");
		sqlBuilder.append("a.market AS market,");
		sqlBuilder.append("a.type AS type,");
		sqlBuilder.append("a.name AS name,");
		sqlBuilder.append("a.name AS aliasName,");
		sqlBuilder.append("a.pinyin AS pinyin,");
		sqlBuilder.append("9 AS nameType,");
		sqlBuilder.append("(a.normal_priority+");
		// An exact code, name or pinyin scores 11100 in the group and 12100 outside it. Otherwise
		// any prefix scores 21100 in the group and 22100 outside it, and a match only inside the
		// text scores 21300 or 22300.
		sqlBuilder.append("(CASE WHEN (a.code='%1$s' COLLATE NOCASE OR REPLACE(a.name,' ','')='%1$s' OR a.pinyin='%2$s' COLLATE NOCASE)");
		sqlBuilder.append(" THEN (CASE WHEN %3$s THEN 11100 ELSE 12100 END)");
		sqlBuilder.append(" ELSE (CASE WHEN %3$s THEN (CASE WHEN (a.code LIKE '%4$s' OR REPLACE(a.name,' ','') LIKE '%4$s' OR a.pinyin LIKE '%5$s') THEN 21100 ELSE 21300 END) ");
		sqlBuilder.append(" ELSE (CASE WHEN (a.code LIKE '%4$s' OR REPLACE(a.name,' ','') LIKE '%4$s' OR a.pinyin LIKE '%5$s') THEN 22100 ELSE 22300 END) END)");
		sqlBuilder.append(" END)) AS sort");
		sqlBuilder.append(" FROM StockTable a");
		sqlBuilder.append(" WHERE (a.code LIKE '%6$s' OR REPLACE(a.name,' ','') LIKE '%6$s' OR a.pinyin LIKE '%6$s')");
		sqlBuilder.append(")");
		sqlBuilder.append(" WHERE %7$s ORDER BY sort LIMIT %8$d;");
		cursor = db.rawQuery(String.format(sqlBuilder.toString(),
				constantValue, "|"+constantValue+"|", "((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))",
				constantValue+"%",
				"|"+constantValue+"%",
				"%"+constantValue+"%",
				filterString,
				i), null);
		return cursor;
	}

	/**
	 * First stage of the short-initials search; it takes no filter. It keeps rows with an exact
	 * code, name or pinyin in any market, plus group rows that contain the query anywhere.
	 * Non-group rows get in only on an exact match, so every non-exact row is a group row and no
	 * 22xxx tier is needed: a prefix scores 21100 and other matches 21300, with 100 more for alias
	 * rows.
	 */
	private static Cursor queryByCodeNamePinyin(SQLiteDatabase db, String constantValue, int i, boolean isHSPre)
	{
		Cursor cursor = null;
		if(i < 1)
			return cursor;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT DISTINCT code, market, type, name, pinyin, aliasName, nameType FROM");
		sqlBuilder.append("(");
		if(isHSPre){
		sqlBuilder.append("SELECT a.code AS code,");
		sqlBuilder.append("a.market AS market,");
		sqlBuilder.append("a.type AS type,");
		sqlBuilder.append("a.name AS name,");
		sqlBuilder.append("(CASE WHEN (b.nameType=1 AND b.name !='%1$s') THEN a.name ELSE b.name END) AS aliasName,");
		sqlBuilder.append("a.pinyin AS pinyin,");
		sqlBuilder.append("(CASE WHEN b.nameType=1 THEN 9 ELSE b.nameType END) AS nameType,");
		sqlBuilder.append("(a.normal_priority+");
		sqlBuilder.append("(CASE WHEN (a.code='%1$s' COLLATE NOCASE OR REPLACE(b.name,' ','')='%1$s' OR b.pinyin='%2$s' COLLATE NOCASE)");
		sqlBuilder.append(" THEN (CASE WHEN %3$s THEN 11200 ELSE 12200 END)");
		sqlBuilder.append(" ELSE (CASE WHEN (a.code LIKE '%4$s' OR REPLACE(b.name,' ','') LIKE '%4$s' OR b.pinyin LIKE '%5$s') THEN 21200 ELSE 21400 END)");
		sqlBuilder.append(" END)) AS sort");
		sqlBuilder.append(" FROM StockTable a,StockUsedNameTable b");
		sqlBuilder.append(" WHERE b.code=a.code AND b.market=a.market");
		sqlBuilder.append(" AND ((REPLACE(b.name,' ','') != REPLACE(a.name,' ','') AND b.nameType!=1) OR (b.nameType=1))");
		sqlBuilder.append(" AND ((b.code='%1$s' COLLATE NOCASE OR REPLACE(b.name,' ','')='%1$s' OR b.pinyin='%2$s' COLLATE NOCASE) OR (%3$s AND (b.code LIKE '%6$s' OR REPLACE(b.name,' ','') LIKE '%6$s' OR b.pinyin LIKE '%6$s')))");
		sqlBuilder.append(" UNION ALL ");
		}
		sqlBuilder.append("SELECT a.code AS code,");
		sqlBuilder.append("a.market AS market,");
		sqlBuilder.append("a.type AS type,");
		sqlBuilder.append("a.name AS name,");
		sqlBuilder.append("a.name AS aliasName,");
		sqlBuilder.append("a.pinyin AS pinyin,");
		sqlBuilder.append("9 AS nameType,");
		sqlBuilder.append("(a.normal_priority+");
		sqlBuilder.append("(CASE WHEN (a.code='%1$s' COLLATE NOCASE OR a.pinyin='%2$s' COLLATE NOCASE OR REPLACE(a.name,' ','')='%1$s')");
		sqlBuilder.append(" THEN (CASE WHEN %3$s THEN 11100 ELSE 12100 END)");
		sqlBuilder.append(" ELSE (CASE WHEN (a.code LIKE '%4$s' OR REPLACE(a.name,' ','') LIKE '%4$s' OR a.pinyin LIKE '%5$s') THEN 21100 ELSE 21300 END)");
		sqlBuilder.append(" END)) AS sort");
		sqlBuilder.append(" FROM StockTable a");
		sqlBuilder.append(" WHERE (a.code='%1$s' COLLATE NOCASE OR REPLACE(a.name,' ','')='%1$s' OR a.pinyin='%2$s' COLLATE NOCASE) OR (%3$s AND (a.code LIKE '%6$s' OR REPLACE(a.name,' ','') LIKE '%6$s' OR a.pinyin LIKE '%6$s'))");
		sqlBuilder.append(") ORDER BY sort LIMIT %7$d;");
		cursor = db.rawQuery(String.format(sqlBuilder.toString(),
				constantValue, "|"+constantValue+"|", "((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))",
				constantValue+"%",
				"|"+constantValue+"%",
				"%"+constantValue+"%",
				i), null);
		return cursor;
	}

	/**
	 * Second stage: for code, name and pinyin alike, a row matches when the field contains the
	 * query but is not exactly it (pinyin exactness is tested against '|' + query + '|'). Rows
	 * matched only exactly in the first stage are therefore skipped unless another field matches
	 * in part. Tiers are 2100 or 2300 for current names and 2200 or 2400 for aliases, prefix
	 * first; they order only within this query, since its rows are appended after the first stage.
	 */
	private static Cursor queryByPartialMatch(SQLiteDatabase db, String constantValue, int i, String filterString,
			boolean isHSPre)
	{
		Cursor cursor = null;
		if(i < 1)
			return cursor;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT DISTINCT code, market, type, name, pinyin, aliasName, nameType FROM");
		sqlBuilder.append("(");
		if(isHSPre){
		sqlBuilder.append("SELECT a.code AS code,");
		sqlBuilder.append("a.market AS market,");
		sqlBuilder.append("a.type AS type,");
		sqlBuilder.append("a.name AS name,");
		// Placeholders are numbered differently here: %3$s is the raw query and %1$s is its prefix
		// pattern.
		sqlBuilder.append("(CASE WHEN (b.nameType=1 AND b.name !='%3$s') THEN a.name ELSE b.name END) AS aliasName,");
		sqlBuilder.append("a.pinyin AS pinyin,");
		sqlBuilder.append("(CASE WHEN b.nameType=1 THEN 9 ELSE b.nameType END) AS nameType,");
		sqlBuilder.append("(a.normal_priority+(CASE WHEN (a.code LIKE '%1$s' OR REPLACE(b.name,' ','') LIKE '%1$s' OR b.pinyin LIKE '%2$s') THEN 2200 ELSE 2400 END)) AS sort");
		sqlBuilder.append(" FROM StockTable a,StockUsedNameTable b");
		sqlBuilder.append(" WHERE b.code=a.code AND b.market=a.market");
		sqlBuilder.append(" AND ((REPLACE(b.name,' ','') != REPLACE(a.name,' ','') AND b.nameType!=1) OR (b.nameType=1))");
		sqlBuilder.append(" AND ((b.code NOT LIkE '%3$s' AND b.code LIkE '%4$s') OR (REPLACE(b.name,' ','') NOT LIkE '%3$s' AND REPLACE(b.name,' ','') LIkE '%4$s') OR (b.pinyin NOT LIKE '%5$s' AND b.pinyin LIKE '%4$s'))");
		sqlBuilder.append(" UNION ALL ");
		}
		sqlBuilder.append("SELECT a.code AS code,");
		sqlBuilder.append("a.market AS market,");
		sqlBuilder.append("a.type AS type,");
		sqlBuilder.append("a.name AS name,");
		sqlBuilder.append("a.name AS aliasName,");
		sqlBuilder.append("a.pinyin AS pinyin,");
		sqlBuilder.append("9 AS nameType,");
		sqlBuilder.append("(a.normal_priority+(CASE WHEN (a.code LIKE '%1$s' OR REPLACE(a.name,' ','') LIKE '%1$s' OR a.pinyin LIKE '%2$s') THEN 2100 ELSE 2300 END)) AS sort");
		sqlBuilder.append(" FROM StockTable a");
		sqlBuilder.append(" WHERE ((a.code NOT LIkE '%3$s' AND a.code LIkE '%4$s') OR (REPLACE(a.name,' ','') NOT LIkE '%3$s' AND REPLACE(a.name,' ','') LIkE '%4$s') OR (a.pinyin NOT LIKE '%5$s' AND a.pinyin LIKE '%4$s'))");
		sqlBuilder.append(")");
		// The alias a is not in scope outside the subquery, so the group test passed as %6$s uses
		// the bare names market and type, and it keeps non-group rows or rows passing
		// filterString.
		sqlBuilder.append(" WHERE (%6$s OR %7$s) ORDER BY sort LIMIT %8$d;");
		cursor = db.rawQuery(String.format(sqlBuilder.toString(),
				constantValue+"%", "|"+constantValue+"%", constantValue, "%"+constantValue+"%", "|"+constantValue+"|", "((market=0 AND type NOT IN(6,13,80)) OR (market=1 AND type != 2))",
				filterString,
				i), null);
		return cursor;
	}

	/**
	 * Drains the cursor into list in row order and then closes it; a null cursor adds nothing.
	 * Rows with an empty code, market or name are skipped. Columns are read by position: 0 code, 1
	 * market, 2 type, 3 name and 4 pinyin, and for name searches 5 aliasName and 6 nameType. Code
	 * queries put sort in position 5 and have no alias columns, so isCodeQuery sets aliasName to
	 * the name and nameType to 9.
	 */
	public static void readStocksInto(List<StockDataBaseHelper.StockRecord> list, Cursor cursor, int i, boolean isCodeQuery)
	{
		if(cursor != null)
		{
			while(cursor.moveToNext()){
				String code = cursor.getString(0);
				if(TextUtils.isEmpty(code))
					continue;
				String market = cursor.getString(1);
				if(TextUtils.isEmpty(market))
					continue;
				int type = cursor.getInt(2);
				String name = cursor.getString(3);
				if(TextUtils.isEmpty(name))
					continue;
				// Strips every '|', since the builders match pinyin against '|'-wrapped patterns.
				String pinyin = cursor.getString(4).replaceAll("\\|", "");
				String aliasName;
				int nameType;
				if(!isCodeQuery)
				{
					aliasName = cursor.getString(5);
					nameType = cursor.getInt(6);
				}else{
					aliasName = name;
					nameType = 9;
				}
				list.add(new StockDataBaseHelper.StockRecord(code, market, type, name, aliasName, pinyin, nameType));
			}
			cursor.close();
		}
	}
	
	/**
	 * Returns null when db, queryString or requestType is null, when limit is below 1, or when the
	 * query is empty after cleanup; otherwise it returns a list, possibly empty. requestType
	 * "code" runs code searches, "name" runs the name and alias search, and any other value runs
	 * the combined code, name and pinyin search. stockTypeFilter goes into the SQL as a condition;
	 * in the two-stage paths the second stage first has the substring "0,1," removed from it.
	 */
	public static List<StockDataBaseHelper.StockRecord> searchStocks(SQLiteDatabase db, String queryString, String requestType, int limit,
			int queryType, String stockTypeFilter, boolean isHSPre)
	{
		List<StockDataBaseHelper.StockRecord> resultList = null;

		if (db != null && queryString != null && requestType != null && limit >= 1) {
			// Every space is removed first, and trim then drops any remaining leading or trailing
			// control characters, so 'a b' becomes 'ab'.
			queryString = queryString.replace(" ", "");
			queryString = queryString.trim();
			if (queryString.equals("")) {
				return resultList;
			}
			// The query text is formatted into SQL string literals
			queryString = queryString.replace("'", "''");

			resultList = new LinkedList<StockDataBaseHelper.StockRecord>();
			if (requestType.equals("code")) {
				// Two stages are used only for a one-character query with limit at most 50 and
				// queryType 0, 1 or 5. For example '6' with limit 20 returns exact and group
				// matches first, then up to 20 - m more rows.
				if (limit <= 50
						&& (queryType == 0 || queryType == 1 || queryType == 5)
						&& queryString.length() == 1) {
					readStocksInto(resultList,
							queryByCodePrefix(db, queryString, limit),
							queryType, true);
					// m counts only the rows readStocksInto actually kept, so the second stage is
					// asked for exactly the shortfall.
					int m = resultList.size();
					if (m < limit) {
						readStocksInto(resultList,
								queryByCodeExcludingPrefix(db, queryString,
										limit - m, stockTypeFilter.replace("0,1,","")),
								queryType, true);
					}
				} else {
					readStocksInto(resultList,
							queryByCodeWithFilter(db, queryString, limit, stockTypeFilter,
									queryType), queryType,
							true);
				}
			} else if (requestType.equals("name")) {
				String queryStringParsed;

				// LetterConverter.convert runs only when the text has an ASCII letter; otherwise
				// both spellings are equal and queryByNameAlias takes its single-pattern branch.
				if (hasLetters(queryString)) {
					queryStringParsed = LetterConverter.convert(queryString);
				} else {
					queryStringParsed = queryString;
				}
				readStocksInto(resultList, queryByNameAlias(db,
						queryString, queryStringParsed, limit,
						stockTypeFilter, isHSPre), queryType,
						false);

			} else {
				// A query is quick, searching every row that contains it, when queryType is 1 to
				// 5, when it is 3 or more characters long, or when it has a digit.
				boolean isQuickQuery = false;
				int len = queryString.length();
				if ((queryType == 1 || queryType == 5)
						|| (queryType == 2 || queryType == 3 || queryType == 4)
						|| len >= 3 || hasDigits(queryString)) {
					isQuickQuery = true;
				}
				// Remaining short queries with queryType 0 and limit at most 50 are also quick
				// unless, upper-cased, they equal an entry in pinyinIndex. For example 'zs'
				// becomes 'ZS', which is listed, so it takes the exact-then-partial path, while
				// 'zq' is not listed and stays quick. Short queries that fail this test, such as
				// queryType 0 with a limit above 50, also take the exact-then-partial path.
				if (!isQuickQuery && limit <= 50 && len <= 2
						&& queryType == 0) {
					isQuickQuery = true;
					// Short pinyin initials that go through the exact match plus partial match search
					String[] pinyinIndex = { "Q", "W", "E", "R", "T", "Y", "P",
							"A", "S", "D", "F", "G", "H", "J", "K", "L", "Z",
							"X", "C", "B", "N", "M", "WH", "WL", "TQ", "TT",
							"TY", "TS", "TD", "TF", "TG", "TH", "TJ", "TK",
							"TL", "TZ", "TX", "TC", "TB", "TM", "YT", "YY",
							"YS", "YD", "YF", "YG", "YH", "YJ", "YK", "YL",
							"YZ", "YX", "SW", "ST", "SY", "SS", "SD", "SF",
							"SG", "SH", "SJ", "SK", "SL", "SZ", "SX", "SC",
							"SN", "SM", "DQ", "DT", "DY", "DS", "DD", "DF",
							"DG", "DH", "DJ", "DK", "DL", "DZ", "DC", "FD",
							"FG", "FH", "FZ", "GT", "GY", "GS", "GD", "GF",
							"GG", "GH", "GJ", "GK", "GL", "GZ", "GX", "GC",
							"GB", "GM", "HT", "HY", "HS", "HD", "HF", "HG",
							"HH", "HJ", "HK", "HL", "HZ", "HX", "HC", "HB",
							"HN", "JT", "JY", "JS", "JD", "JF", "JG", "JH",
							"JJ", "JK", "JL", "JZ", "JC", "JN", "KY", "KD",
							"KG", "KJ", "LT", "LY", "LS", "LD", "LG", "LH",
							"LJ", "LK", "LX", "ZY", "ZS", "ZF", "ZG", "ZH",
							"ZJ", "ZK", "ZX", "ZB", "XT", "XY", "XD", "XG",
							"XH", "XJ", "XK", "XL", "XZ", "XX", "XC", "CY",
							"CD", "CG", "CH", "CJ", "CL", "CC", "BY", "BS",
							"BG", "BH", "BL", "NY", "MY", "MD", "MG" };
					String queryStringCopy = queryString.toUpperCase();
					for (String index : pinyinIndex) {
						if (queryStringCopy.equals(index)) {
							isQuickQuery = false;
							break;
						}
					}
				}
				if (isQuickQuery) {
					readStocksInto(resultList,
							queryByNameOrPinyin(db, queryString, limit, stockTypeFilter, isHSPre),
							queryType, false);
				} else {
					// Exact matches come first, then partial matches fill the rows left up to
					// limit; the filter applies only to the second stage.
					readStocksInto(resultList,
							queryByCodeNamePinyin(db, queryString, limit, isHSPre),
							queryType, false);
					int m = resultList.size();
					if (m < limit) {
						readStocksInto(resultList, queryByPartialMatch(db,
								queryString, limit - m, stockTypeFilter.replace("0,1,",""), isHSPre),
								queryType, false);
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Code search limited by filterString, returning null for a limit below 1; every returned code
	 * contains the query. For queryType 2, 3 or 4 it ranks without the group: an exact code scores
	 * 12100, a prefix 22100 and anything else 22200.
	 */
	private static Cursor queryByCodeWithFilter(SQLiteDatabase db, String queryString, int limit,
			String filterString,int queryType)
	{
		Cursor cursor = null;
		if(limit < 1){
			return null;
		}else if (!(queryType == 2 || queryType == 3 || queryType == 4)) {
			// Queries under 4 characters rank from normal_priority and longer ones from
			// special_priority, with the same tiers: an exact code scores 11100 or 12100; a group
			// code ending with the query scores 21100, else 21200; a non-group code starting with
			// it scores 22100, else 22200. Example: query '001' and group code '600001' score
			// normal_priority+21100.
			if (queryString.length() < 4) {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT code,market,type,name,pinyin,");
				sb.append("(normal_priority+");
				sb.append("(CASE WHEN code='%1$s' THEN (CASE WHEN %2$s THEN 11100 ELSE 12100 END)");
				sb.append(" ELSE (CASE WHEN %2$s THEN (CASE WHEN code LIKE '%3$s'THEN 21100 ELSE 21200 END) ");
				sb.append(" ELSE (CASE WHEN code LIKE '%4$s'THEN 22100 ELSE 22200 END) END)");
				sb.append(" END)) AS sort");
				sb.append(" FROM StockTable a");
				sb.append(" WHERE %5$s AND code LIKE '%6$s'");
				sb.append(" ORDER BY sort,code LIMIT %7$d;");
				cursor = db.rawQuery(String.format(sb.toString(), 
						queryString,
						"((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))",
						"%"+queryString,
						queryString+"%",
						filterString,
						"%"+queryString+"%",
						limit), null);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT code,market,type,name,pinyin,");
				sb.append("(special_priority+");
				sb.append("(CASE WHEN code='%1$s' THEN (CASE WHEN %2$s THEN 11100 ELSE 12100 END)");
				sb.append(" ELSE (CASE WHEN %2$s THEN (CASE WHEN code LIKE '%3$s'THEN 21100 ELSE 21200 END) ");
				sb.append(" ELSE (CASE WHEN code LIKE '%4$s'THEN 22100 ELSE 22200 END) END)");
				sb.append(" END)) AS sort");
				sb.append(" FROM StockTable a");
				sb.append(" WHERE %5$s AND code LIKE '%6$s' ");
				sb.append(" ORDER BY sort,code LIMIT %7$d;");
				cursor = db.rawQuery(String.format(sb.toString(), 
						queryString,
						"((a.market=1 AND a.type=2) OR (a.market=0 AND a.type IN(6,13,80)))",
						"%"+queryString,
						queryString+"%",
						filterString,
						"%"+queryString+"%",
						limit), null);
			}
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT code,market,type,name,pinyin,");
			sb.append("(normal_priority+");
			sb.append("(CASE WHEN code='%1$s' THEN 12100 ");
			sb.append(" ELSE (CASE WHEN code LIKE '%2$s' THEN 22100 ELSE 22200 END)");
			sb.append(" END)) AS sort");
			sb.append(" FROM StockTable a");
			sb.append(" WHERE %3$s AND code LIKE '%4$s'");
			sb.append(" ORDER BY sort,code LIMIT %5$d;");
			cursor =
					db.rawQuery(String.format(sb.toString(), queryString, queryString+"%", filterString, "%"+queryString+"%",
							limit), null);
		}
		return cursor;
	}

}
