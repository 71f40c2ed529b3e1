/*
 * Parses the layout of the "me" page and of the settings page from the JSON string in
 * AllAppConfig.meConfig, and keeps a string of clicked items in SharedPreferences. getInstance
 * creates the singleton, reads the saved clicked string and parses the config. Later getters
 * reparse only when the config string has changed, and a change that carries a "meconfig" section
 * resets the clicked string. saveClickedItem persists the string and drops the singleton so the
 * next getInstance starts fresh.
 */
package com.elveza.home.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.elveza.android.bean.SystemSettingGroup;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.AppContext;
import com.elveza.config.AllAppConfig;
import com.elveza.home.bean.MeConfigData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeConfigManager {
    /**
     * Set only in loadPrefs; saveClickedItem writes through it, so instances must come from
     * getInstance.
     */
    protected SharedPreferences prefs;
    private static MeConfigManager instance;

    private List<List<MeConfigData>> meGroups;//“我”页面的分组配置
    private List<SystemSettingGroup> systemSettings;//设置页面的分组配置

    private String clickedItem;//已被点击过的item

    private String cachedJson;

    private final String clickedItemKey = "clicked_item";
    private final String prefsName = this.getClass().getSimpleName() + "_" + DeviceInfo.getVersionCode();

    public static synchronized MeConfigManager getInstance() {
        if (instance == null) {
            instance = new MeConfigManager();
            instance.loadPrefs();
        }
        return instance;
    }

    public MeConfigManager() {
        cachedJson = AllAppConfig.meConfig.get();
    }

    private void loadPrefs(){
        prefs = AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        clickedItem = prefs.getString(clickedItemKey,"");
        refresh(true);
    }

    public List<List<MeConfigData>> getMeGroups() {
        refresh(false);
        return meGroups;
    }

    @Nullable
    public List<SystemSettingGroup> getSystemSettings() {
        refresh(false);
        return systemSettings;
    }

    public String getClickedItem(){
        return clickedItem;
    }

    /**
     * Concatenates without a separator, so "A" then "B" gives "AB"; only memory changes until
     * saveClickedItem.
     */
    public void appendClickedItem(String item){
        clickedItem += item;
    }

    /**
     * The cached string is replaced only after the new one parses. On the first parse the clicked
     * string loaded from prefs is kept; on a later change with a meconfig section it is reset to
     * empty.
     */
    private void refresh(boolean newInstance){
        JSONObject jo = null;
        try {
            if (newInstance) {
                jo = new JSONObject(cachedJson);
            } else {
                String tempJson = AllAppConfig.meConfig.get();
                if (cachedJson.equals(tempJson)) {
                    return;
                }
                jo = new JSONObject(tempJson);
                cachedJson = tempJson;
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        if (jo != null) {
            // 我
            JSONObject jsonMeConfig = jo.optJSONObject("meconfig");
            if (jsonMeConfig != null) {
                JSONArray jaMeGroups = jsonMeConfig.optJSONArray("content");
                parseMeGroups(jaMeGroups);
                if(!newInstance) {
                    clickedItem = "";
                }
            }
            // 设置
            JSONArray jaSystemGroups = jo.optJSONArray("systemconfig");
            if (jaSystemGroups != null) {
                systemSettings = JsonUtil.fromJson(jaSystemGroups.toString(), new TypeToken<List<SystemSettingGroup>>() {
                });
            }
        }
    }

    /**
     * Writes asynchronously, then nulls the singleton; the next getInstance rereads prefs and
     * config, while existing references keep the old object.
     */
    public void saveClickedItem(){
        prefs.edit().putString(clickedItemKey,clickedItem).apply();
        instance = null;//下次获取时重新创建实例
    }
    /**
     * A parse failure is printed and the previous meGroups is kept.
     */
    private void parseMeGroups(JSONArray jaMeGroups){
        if (jaMeGroups != null) {
            try{
                meGroups = JsonUtil.fromJson(jaMeGroups.toString(),
                        new TypeToken<List<List<MeConfigData>>>(){}.getType());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
