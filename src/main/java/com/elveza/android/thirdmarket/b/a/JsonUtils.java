/*
 * Turns JSON text into Java collections using org.json. Objects become TreeMaps, and arrays become
 * lists of maps, strings or floats, with the map-list parsers calling parseMap once per element.
 * Parse failures are caught: parseMap then returns null, and parseNestedMap and the list parsers
 * return whatever they had built before the failure, which may be empty.
 */
package com.elveza.android.thirdmarket.b.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 将jsonStr解析成一个非结构化的Map，解析失败返回null
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, Object> parseMap(String jsonStr) {
		try {
			JSONObject jo = new JSONObject(jsonStr);
			Iterator<String> iterator = jo.keys();
			String key = null;
			// TreeMap sorts the keys, so the order differs from the JSON text; values stay as
			// org.json types such as JSONObject or JSONArray and are not converted.
			Map<String, Object> value = new TreeMap<String, Object>();
			while (iterator.hasNext()) {
				key = iterator.next();
				value.put(key, jo.get(key));
			}
			return value;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将jsonStr中名为nestedJSONName的内层json解析成一个Map
	 * 
	 * @param jsonStr
	 * @param nestedJSONName
	 * @return
	 */
	public static Map<String, Object> parseNestedMap(String jsonStr,
			String nestedJSONName) {
		Map<String, Object> map = new TreeMap<String, Object>();
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// If the key is missing, or its value is not a JSON object (re-parsing then throws),
			// an empty map is returned.
			if (jo.has(nestedJSONName)) {
				String innerStr = jo.get(nestedJSONName).toString();
				JSONObject innerJO = new JSONObject(innerStr);
				Iterator<String> iterator = innerJO.keys();
				String key = "";
				while (iterator.hasNext()) {
					key = iterator.next();
					map.put(key, innerJO.get(key));
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 将jsonStr解析成一个List<Map>
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<Map<String, Object>> parseMapList(String jsonStr,
			String arrayKey) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// A missing key or a non-array value throws here, and an empty list is returned.
			JSONArray ja = jo.getJSONArray(arrayKey);
			for (int i = 0; i < ja.length(); i++) {
				// getJSONObject throws on a non-object element, which stops the loop but keeps the
				// maps added before it.
				res.add(parseMap(ja.getJSONObject(i).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 解析成一个List<Map>
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<Map<String, Object>> parseMapArray(String jsonStr) {
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		try {
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0; i < ja.length(); i++) {
				res.add(parseMap(ja.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			// getStackTrace only reads the trace, so a parse failure gives no output and the list
			// built so far is returned.
			e.getStackTrace();
		}
		return res;
	}

	/**
	 * 将数组型json串解析成字符串列表
	 * @param jsonStr
	 * @return
	 */
	public static List<String> parseStringList(String jsonStr) {
		List<String> res = new ArrayList<String>();
		try {
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0; i < ja.length(); i++) {
				// Each element is stored as its string form: nested arrays or objects become JSON
				// text, and JSON null becomes "null".
				res.add(i, ja.get(i).toString());
			}
		} catch (JSONException e) {
			e.getStackTrace();
		}
		return res;
	}
	
	/**
	 * 将数组型json串解析成浮点数列表
	 * @param jsonStr
	 * @return
	 */
	public static List<Float> parseFloatList(String jsonStr) {
		List<Float> res = new ArrayList<Float>();
		try {
			JSONArray ja = new JSONArray(jsonStr);
			for (int i = 0; i < ja.length(); i++) {
				// Parsing the string form accepts both 1.5 and "1.5"; a non-numeric element ends
				// the loop, so [1, "2.5", "x"] gives [1.0, 2.5].
				res.add(i, Float.parseFloat(ja.get(i).toString()));
			}
		} catch (JSONException | NumberFormatException e) {
			e.getStackTrace();
		}
		return res;
	}
}
