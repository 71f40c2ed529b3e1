/*
 * Holds the app's remote configuration as a lazily created singleton: it reads a JSON string from
 * AllAppConfig.commonConfig, splits it into named sections, and stores each section either in its
 * own fields or by calling update on static holders in other config classes. Most getters first
 * call parseConfig(false), which parses again only when the shared config string differs from the
 * one parsed last, so repeated reads cost one string comparison. parseConfig is synchronized and
 * runs the section parsers in a fixed order. Nearly every section parser catches its own errors,
 * so one malformed section does not stop the rest. Two strings are also written to a
 * SharedPreferences file whose name includes the app version code.
 */
package com.elveza.home.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.AccountConfig;
import com.elveza.config.AllAppConfig;
import com.elveza.config.AnnounceConfig;
import com.elveza.config.CFHConfig;
import com.elveza.config.ContestPfConfig;
import com.elveza.config.DkConfig;
import com.elveza.config.EmSEConfig;
import com.elveza.config.F10Config;
import com.elveza.config.GubaConfig;
import com.elveza.config.H5Config;
import com.elveza.config.HomeConfig;
import com.elveza.config.IpoConfig;
import com.elveza.config.JuBaoConfig;
import com.elveza.config.KLineDrawingConfig;
import com.elveza.config.LimitUpConfig;
import com.elveza.config.MeConfig;
import com.elveza.config.NotificationConfig;
import com.elveza.config.PortfolioConfig;
import com.elveza.config.QAConfig;
import com.elveza.config.QuotaAdConfig;
import com.elveza.config.R;
import com.elveza.config.SSLSocketFactoryConfig;
import com.elveza.config.SelfChosenConfig;
import com.elveza.config.ThematicInvestmentConfig;
import com.elveza.config.TrackConfig;
import com.elveza.config.WalletConfig;
import com.elveza.config.ZhiShuBaoConfig;
import com.elveza.config.ZhiboConfig;
import com.elveza.home.bean.BaseIconConfigItem;
import com.elveza.home.bean.FeedbackQuestionTypeItem;
import com.elveza.home.bean.NewsColumnsConfig;
import com.elveza.home.bean.PlusPopWindowConfigItem;
import com.elveza.home.bean.QAConfigData;
import com.elveza.home.bean.SelectStockConfigData;
import com.elveza.home.bean.UpGradeVersionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程配置管理
 */
public class RemoteConfigManager {

    /**
     * Lazily created by getInstance and cleared by release; the next getInstance after a release
     * builds and parses a fresh instance.
     */
    private static RemoteConfigManager instance;

    /**
     * Stays 0 until a "report_phone_MaxDuration" entry in the CommonInt array parses as an
     * integer.
     */
    private int reportPhoneMaxDuration;
    /**
     * Assigned only in init, so parseShareConfig and parseAppConfig need init to have run before
     * they write to it.
     */
    protected SharedPreferences prefs;//复用的Preferences
    private UpGradeVersionInfo upgradeVersionInfo = new UpGradeVersionInfo();//版本升级信息
    /**
     * The synchronized wrapper locks single calls only; a reader iterating the returned list must
     * hold the list's lock, because a concurrent parse clears it and then adds items one at a
     * time.
     */
    private List<NewsColumnsConfig> newsColumns = Collections.synchronizedList(new ArrayList<NewsColumnsConfig>());
    /**
     * Filled from the "zixunconfig3" array by the same steps that fill newsColumns from
     * "zixunconfig2".
     */
    private List<NewsColumnsConfig> newsColumnsExtra = Collections.synchronizedList(new ArrayList<NewsColumnsConfig>());
    private boolean showFirstText = false;//大赛文字新出标识
    /**
     * When an "app_firstText" entry has no Value, this goes back to the same default rather than
     * keeping the previous text.
     */
    private String firstText = "大赛";//大赛文字
    private boolean showStockRemindText = false;//自选股云端同步按钮文字新出标识
    private String stockRemindText = "点此登录，同步您的云端自选股";//自选股云端同步按钮文字
    /**
     * Set from the boolean Value of the "zijinison" CommonText entry, which defaults to false when
     * absent.
     */
    private boolean zijinOn = false;//资金流向标识;
    /**
     * Kept in order by ascending getOrder value; each parse replaces the whole list while holding
     * the list's own lock.
     */
    private List<PlusPopWindowConfigItem> plusPopWindowItems = Collections.synchronizedList(new ArrayList<PlusPopWindowConfigItem>());//首页➕号弹框选项
    private List<BaseIconConfigItem> baseIconItems = Collections.synchronizedList(new ArrayList<BaseIconConfigItem>());//基础icon配置
    /**
     * Keyed by each item's label, so a later item with the same label in the "dasaiad" array
     * replaces an earlier one.
     */
    private Map<String, BaseIconConfigItem> baseIconMap = Collections.synchronizedMap(new HashMap<String, BaseIconConfigItem>());//大赛配置
    private List<FeedbackQuestionTypeItem> feedbackTypes = Collections.synchronizedList(new ArrayList<FeedbackQuestionTypeItem>());

    /**
     * Holds the non-empty "title" strings from the "selfstocktext" array, in array order.
     */
    private List<String> titles = Collections.synchronizedList(new ArrayList<String>());//自选股提示语
    /**
     * Null when JsonUtil cannot build a QAConfigData from the "questionConfig" string;
     * parseQAConfig then turns QA off.
     */
    private QAConfigData qaConfigData;//互动问答配置

    //↓↓↓ app配置
    private String advisoryLogo;//分享的logo
    private String newsShareImageUrl;//资讯分享的图片
    private String startupImageUrl;//启动闪屏图
    /**
     * Replaced with a new array whenever "zixunconfig" has a "topmenu" array, even if that array
     * is empty; null until then.
     */
    private String[] topMenu;//资讯置顶Menu
    /**
     * Replaced only when the config has a non-empty "whitelist" array, so an empty or missing
     * array keeps the previous list.
     */
    private String[] whiteList;//二维码扫描白名单
    /**
     * Updated only when "help" has a non-empty "url", so a blank URL in a later config keeps the
     * earlier value.
     */
    private String helpUrl;//帮助Url
    /**
     * Null or empty here makes getRightsReserved fall back to the app's string resource.
     */
    private String rightsReserved;//底部Copyright内容
    //↑↑↑

    private List<SelectStockConfigData> selectStockConfigs = Collections.synchronizedList(new ArrayList<SelectStockConfigData>());//选股配置
    private List<SelectStockConfigData> selectStockConfigsHK = Collections.synchronizedList(new ArrayList<SelectStockConfigData>());//港股选股配置

    //↓↓↓ 启动页配置
    private final int defaultShowMaxTimes = 3;
    /**
     * Matches the initial values of the two fields below.
     */
    private final int defaultUnShowMaxDuration = 60;
    /**
     * Both values change only when the matching CommonInt entry parses as an integer; otherwise
     * the earlier value stays.
     */
    private int startupShowMaxTimes = 3;// 单个广告最大可显示次数
    private int startupUnShowMaxDuration = 60;// 启动页广告未显示的最大时长
    //↑↑↑

    //超级L2专用
    private String superL2Name;//超级L2中文名
    //超级L2专用

    private String reportPhoneText;
    /**
     * These text fields, like superL2Name and reportPhoneText, are read by getters that do not
     * call parseConfig, so each returns whatever the last parse stored.
     */
    private String userNameText;
    private String userQaText;
    private String userGroupText;

    /**
     * Holds the config string that was parsed last; parseConfig compares it with equals to decide
     * whether anything changed.
     */
    private String commonConfigCache;

    /**
     * Measured in minutes, as getAdSwitchIntervalMs converts it, and changed only by an
     * "ad_switch_time" entry in CommonInt.
     */
    private int adSwitchTime = 5;

    /**
     * Field initializers run before the constructor body, so this name is ready when init opens
     * the preferences. Because the version code is part of the name, each app version reads and
     * writes its own file. getClass() means a subclass gets a file named after itself.
     */
    private final String PREFS_NAME = getClass().getSimpleName() + "_" + DeviceInfo.getVersionCode();

    /**
     * 获取单例
     */
    public static synchronized RemoteConfigManager getInstance() {
        // The method is synchronized, so two first callers cannot both build an instance. init
        // runs after the constructor so that prefs exists before the first parse writes to it.
        if (null == instance) {
            instance = new RemoteConfigManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Takes a snapshot of the current shared config string; init parses this snapshot, and later
     * calls compare against it. The constructor leaves prefs unset, so an instance that is built
     * directly and never passed through init cannot store the share logo or the startup image.
     */
    public RemoteConfigManager() {
        commonConfigCache = AllAppConfig.commonConfig.get();
    }

    private void init() {
        prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Passing true skips the change check, so the snapshot from the constructor is parsed
        // fully once.
        parseConfig(true);
    }

    public void release() {
        // Only drops the static reference; code that still holds the old instance can keep using
        // it, and its fields stop being tied to new singletons.
        instance = null;
    }

    /**
     * Reads the stored value without calling parseConfig.
     */
    public int getReportPhoneMaxDuration() {
        return reportPhoneMaxDuration;
    }

    /**
     * 广告切换间隔（毫秒），配置值非正时按5分钟计算
     */
    public int getAdSwitchIntervalMs() {
        // Converts minutes to milliseconds. Examples: a value of 3 gives 3*60*1000 = 180000; 0 or
        // -2 falls back to 5 minutes, which is 300000. Configured values above 35791 make the int
        // product exceed Integer.MAX_VALUE, and the result wraps.
        return (adSwitchTime > 0 ? adSwitchTime : 5) * 60 * 1000;
    }

    public String getAdvisoryLogo() {
        parseConfig(false);
        return advisoryLogo;
    }

    /**
     * Unlike getAdvisoryLogo, this does not call parseConfig, so it returns the value from
     * whichever parse ran last.
     */
    public String getNewsShareImageUrl() {
        return newsShareImageUrl;
    }

    public String getStartupImageUrl() {
        parseConfig(false);
        return startupImageUrl;
    }

    /**
     * Returns the live synchronized list, not a copy, so later parses change what callers already
     * hold.
     */
    public List<NewsColumnsConfig> getNewsColumns() {
        parseConfig(false);
        return newsColumns;
    }

    /**
     * Null until a config with a non-empty whitelist has been parsed.
     */
    public String[] getWhiteList() {
        parseConfig(false);
        return whiteList;
    }

    /** The domains of the news top menu, which the app's own web page may open. */
    public String[] getTopMenu() {
        parseConfig(false);
        return topMenu;
    }

    public String getHelpUrl() {
        parseConfig(false);
        return helpUrl;
    }

    public String getFirstText() {
        parseConfig(false);
        return firstText;
    }

    public boolean isFirstTextShown() {
        parseConfig(false);
        return showFirstText;
    }

    public boolean isZijinOn() {
        parseConfig(false);
        return zijinOn;
    }

    public List<FeedbackQuestionTypeItem> getFeedbackTypes() {
        parseConfig(false);
        return feedbackTypes;
    }

    public List<BaseIconConfigItem> getBaseIconItems() {
        parseConfig(false);
        return baseIconItems;
    }

    public List<PlusPopWindowConfigItem> getPlusPopWindowItems() {
        parseConfig(false);
        return plusPopWindowItems;
    }

    public Map<String, BaseIconConfigItem> getBaseIconMap() {
        parseConfig(false);
        return baseIconMap;
    }

    public int getStartupShowMaxTimes() {
        parseConfig(false);
        return startupShowMaxTimes;
    }

    public int getStartupUnShowMaxDuration() {
        parseConfig(false);
        return startupUnShowMaxDuration;
    }

    public String getRightsReserved() {
        parseConfig(false);
        // Any empty value, including one stored by a CommonText entry with an empty Value, shows
        // the bundled resource text instead.
        return TextUtils.isEmpty(rightsReserved) ? AppContext.getContext().getResources().getString(R.string.em_all_rights_reserved) : rightsReserved;
    }

    public String getSuperL2Name() {
        return superL2Name;
    }

    public String getReportPhoneText() {
        return reportPhoneText;
    }

    public String getUserNameText() {
        return userNameText;
    }

    public String getUserQaText() {
        return userQaText;
    }

    public String getUserGroupText() {
        return userGroupText;
    }

    public List<String> getTitles() {
        parseConfig(false);
        return titles;
    }

    public QAConfigData getQaConfigData() {
        parseConfig(false);
        return qaConfigData;
    }

    public List<SelectStockConfigData> getSelectStockConfigs() {
        parseConfig(false);
        return selectStockConfigs;
    }

    public List<SelectStockConfigData> getSelectStockConfigsHK() {
        parseConfig(false);
        return selectStockConfigsHK;
    }

    /**
     * Same change check as the getters: parses only if the shared config string differs from
     * commonConfigCache.
     */
    public void refresh() {
        parseConfig(false);
    }

    /**
     * isRefresh true parses the cached string without a comparison. False re-reads
     * AllAppConfig.commonConfig, returns early when it equals the cache, and otherwise parses the
     * new string. The cache is overwritten only after the new string parses as a JSONObject. A
     * malformed new string therefore leaves the old cache in place, and the next getter tries it
     * again.
     */
    protected synchronized void parseConfig(boolean isRefresh) {
        try {
            JSONObject f9Config = null;
            if (isRefresh) {
                f9Config = new JSONObject(commonConfigCache);
            } else {
                String newCommonConfig = AllAppConfig.commonConfig.get();
                if (commonConfigCache.equals(newCommonConfig)) {
                    return;
                }
                // If the string is not valid JSON, this throws before the cache changes, and
                // control goes to the outer catch.
                f9Config = new JSONObject(newCommonConfig);
                commonConfigCache = newCommonConfig;
            }
            if (null != f9Config) {
                JSONObject pageItemConfigJson = f9Config.optJSONObject("pageItemConfig");
                // parseFunctionMenus and its helpers throw JSONException instead of catching it.
                // This inner catch stops such an error from skipping every later section.
                try {
                    parseFunctionMenus(pageItemConfigJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each optJSONObject or optJSONArray returns null for a missing or wrongly typed
                // key. Every parser treats null as "leave this section as it was".
                JSONObject shareConfig = f9Config.optJSONObject("shareconfig");
                parseShareConfig(shareConfig);
                JSONObject upgradeConfig = f9Config.optJSONObject("upgradeconfig");
                parseUpgradeConfig(upgradeConfig);
                // parseAppConfig must stay before parseQAConfig: it sets QAConfig.isQAOn from
                // "QAswitch", and parseQAConfig may then force it off.
                JSONObject appConfig = f9Config.optJSONObject("appconfig");
                parseAppConfig(appConfig);
                JSONObject newsConfig = f9Config.optJSONObject("zixunconfig");
                parseTopMenu(newsConfig);
                JSONArray newsConfig2JSON = f9Config.optJSONArray("zixunconfig2");
                parseNewsColumns(newsConfig2JSON);
                JSONArray newsConfig3JSON = f9Config.optJSONArray("zixunconfig3");
                parseNewsColumnsExtra(newsConfig3JSON);
                JSONObject commonTextConfig = f9Config.optJSONObject("keyValueConfig");
                parseCommonConfig(commonTextConfig);
                JSONArray feedbackArray = f9Config.optJSONArray("questionTypeConfig");
                parseFeedbackTypes(feedbackArray);
                JSONArray titlesArray = f9Config.optJSONArray("selfstocktext");
                parseTitles(titlesArray);
                // optString gives an empty string when "questionConfig" is missing, and that goes
                // to JsonUtil like any other string.
                String qaConfigStr = f9Config.optString("questionConfig");
                parseQAConfig(qaConfigStr);
                JSONArray selectStockConfigsArray = f9Config.optJSONArray("selectStockConfig");
                // One static helper fills both the A-share and the HK lists; each call clears only
                // the list passed to it.
                parseSelectStockConfigs(selectStockConfigs, selectStockConfigsArray);
                JSONArray selectStockConfigsHKArray = f9Config.optJSONArray("selectStockConfig_HK");
                parseSelectStockConfigs(selectStockConfigsHK, selectStockConfigsHKArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseShareConfig(JSONObject json) {
        if (null != json) {
            try {
                // Missing keys store empty strings, so a share config without "logo" clears any
                // logo set earlier.
                advisoryLogo = json.optString("logo", "");
                newsShareImageUrl = json.optString("newsimage", "");
                // apply writes the preference asynchronously; the field is already set, so getters
                // do not wait for the write.
                prefs.edit().putString("advisorylogo", advisoryLogo).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseUpgradeConfig(JSONObject json) {
        if (null != json) {
            try {
                String version = json.optString("version", "");
                int versionCode = json.optInt("versioncode", 0);
                String details = json.optString("upgradeword", "");
                String upGradeUrl = json.optString("upgradeurl", "");
                String md5 = json.optString("md5", "");
                // A missing size is stored as -1 and a missing version code as 0, which tells
                // "absent" apart from a real size.
                int size = json.optInt("size", -1);
                upgradeVersionInfo.setVersionName(version);
                upgradeVersionInfo.setVersionCode(versionCode);
                upgradeVersionInfo.setDetails(details);
                upgradeVersionInfo.setUpGradeUrl(upGradeUrl);
                upgradeVersionInfo.setMd5(md5);
                upgradeVersionInfo.setSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseAppConfig(JSONObject json) {
        if (null != json) {
            try {
                //启动页图片链接
                startupImageUrl = json.optString("openpic", "");
                prefs.edit().putString("startupImageUrl", startupImageUrl).apply();

                //扫一扫
                JSONObject barcodeJson = json.optJSONObject("barcode");
                parseWhiteList(barcodeJson);

                //帮助反馈
                JSONObject helpJson = json.optJSONObject("help");
                // optString returns an empty string for a missing key, so the check covers both a
                // missing and a blank URL.
                if (null != helpJson && !TextUtils.isEmpty(helpJson.optString("url"))) {
                    helpUrl = helpJson.optString("url");
                }

                //直播开关
                int liveVideoSwitch = json.optInt("livevideoswitch", 1);
                ZhiboConfig.isZhiboOn.update(liveVideoSwitch == 1);

                //QA互动问答开关
                int QAswitch = json.optInt("QAswitch", 0);
                QAConfig.isQAOn.update(QAswitch == 1);
                if (QAConfig.isQAOn.get()) {
                    int QAStockSwitch = json.optInt("qastockswitch", 0);
                    QAConfig.isQAStockOn.update(QAStockSwitch == 1);
                } else {
                    QAConfig.isQAStockOn.update(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseCommonConfig(JSONObject json) {
        if (null != json) {
            try {
                String key, value;
                // Each CommonUrl entry is an object with "Key" and "Value". An entry with an empty
                // key or empty value is skipped, so the holder keeps its earlier URL.
                JSONArray urlArray = json.optJSONArray("CommonUrl");
                if (null != urlArray) {
                    for (int i = 0, count = urlArray.length(); i < count; i++) {
                        // getJSONObject throws if an element is not an object. That ends the whole
                        // method in the outer catch, so the CommonText, CommonConfig and CommonInt
                        // arrays are also skipped for this parse.
                        JSONObject keyValuePair = urlArray.getJSONObject(i);
                        key = keyValuePair.optString("Key");
                        value = keyValuePair.optString("Value");
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            // Matching is exact and case-sensitive; keys not listed here are
                            // ignored without any message.
                            if (key.equals("IndexLink")) {//指数宝
                                ZhiShuBaoConfig.zhiShuBaoUrl.update(value);
                            } else if (key.equals("WalletMessage")) {//我的钱包
                                WalletConfig.walletConfigUrl.update(value);
                            } else if ("xgIPO".equals(key)) {//新股申购
                                IpoConfig.ipoUrl.update(value);
                            } else if ("jifenindex".equals(key)) {//我的积分
                                MeConfig.integralAddress.update(value);
                            } else if ("userAgreementPrefix".equals(key)) {//用户协议
                                AnnounceConfig.AnnounceHeadUrl.update(value);
                            } else if ("accountBindUrl".equals(key)) {//绑定交易帐号
                                AccountConfig.bindTradeAccount.update(value);
                            } else if ("bindaccounturl".equals(key)) {//绑定帐号
                                AccountConfig.bindAccount.update(value);
                            } else if ("postBindAccount".equals(key)) {//社区绑定交易账号
                                AccountConfig.bindTradeAccountForSociety.update(value);
                            } else if ("dktc.middle.button".equals(key)) {//大咖查看详情
                                QuotaAdConfig.dkSpreadUrl.update(value);
                            } else if ("level2.list.url".equals(key)) {//Level2查看更多
                                QuotaAdConfig.moreSpreadUrl.update(value);
                            } else if ("ThemeInvestmentDetail".equals(key)) {//主题投资详情
                                ThematicInvestmentConfig.detailH5Url.update(value);
                            } else if ("ThemeInvestmentHotDiscuss".equals(key)) {//主题投资热议
                                ThematicInvestmentConfig.hotDiscussH5Url.update(value);
                            } else if ("LimitUpExpose".equals(key)) {//涨停曝光
                                LimitUpConfig.limitUpExposeH5Url.update(value);
                            } else if ("zhaiquanurl".equals(key)) {
                                F10Config.zhaiquanURL.update(value);
                            } else if ("cfhstockswitchurl".equals(key)) {
                                CFHConfig.stockPostCFHURL.update(value);
                            } else if ("ContestHistoryProfit".equals(key)) {
                                ContestPfConfig.contestHistoryProfitH5Url.update(value);
                            } else if ("UserContest".equals(key)) {
                                ContestPfConfig.userContestH5Url.update(value);
                            } else if ("ContestIntroduction".equals(key)) {
                                ContestPfConfig.contestIntroductionH5Url.update(value);
                            } else if ("guba_prefix_url".equals(key)) {
                                GubaConfig.baseUrl.update(value);
                            } else if ("getPassportConfig1".equals(key)) {
                                AccountConfig.passportConfig1.update(value);
                            } else if ("getPassportConfig2".equals(key)) {
                                AccountConfig.passportConfig2.update(value);
                            } else if ("getMyFavorConfig1".equals(key)) {
                                SelfChosenConfig.myFavorConfig1.update(value);
                            } else if ("getMyFavorConfig2".equals(key)) {
                                SelfChosenConfig.myFavorConfig2.update(value);
                            } else if ("guba_share_url".equals(key)) {
                                GubaConfig.shareUrl.update(value);
                            }
                        }
                    }
                }

                // Here only the key must be non-empty. Each branch decides for itself how a
                // missing Value is handled.
                JSONArray textArray = json.optJSONArray("CommonText");
                if (null != textArray) {
                    for (int i = 0, count = textArray.length(); i < count; i++) {
                        JSONObject keyValuePair = textArray.getJSONObject(i);
                        key = keyValuePair.optString("Key");
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals("app_firstText")) {//大赛按钮文字
                                // IsShow defaults to false, so an entry without it hides the text
                                // even if an earlier config showed it.
                                showFirstText = keyValuePair.optBoolean("IsShow", false);
                                firstText = keyValuePair.optString("Value", "大赛");
                            } else if (key.equals("app_stockRemindText")) {//云端同步按钮文字
                                showStockRemindText = keyValuePair.optBoolean("IsShow", false);
                                stockRemindText = keyValuePair.optString("Value", "点此登录，同步您的云端自选股");
                            } else if (key.equals("zijinison")) {//资金流向开关
                                zijinOn = keyValuePair.optBoolean("Value", false);
                            } else if (key.equals("em_all_rights_reserved")) {//所有的权利保留
                                // Passing the current field as the fallback keeps the earlier
                                // value when Value is missing; the four text fields below work the
                                // same way.
                                rightsReserved = keyValuePair.optString("Value", rightsReserved);
                            } else if (key.equals("superL2_name")) {//超级L2 中文名称
                                superL2Name = keyValuePair.optString("Value", superL2Name);
                            } else if (key.equals("report_phone_text")) {
                                reportPhoneText = keyValuePair.optString("Value", reportPhoneText);
                            } else if (key.equals("user_name_text")) {
                                userNameText = keyValuePair.optString("Value", userNameText);
                            } else if (key.equals("user_qa_text")) {
                                userQaText = keyValuePair.optString("Value", userQaText);
                            } else if (key.equals("user_group_text")) {
                                userGroupText = keyValuePair.optString("Value", userGroupText);
                            } else if (key.equals("qa_private_ask_placeholder") && keyValuePair.has("Value")) {//问答私问输入框占位文字
                                QAConfig.privateAskPlaceholderText.update(keyValuePair.getString("Value"));
                            }
                        }
                    }
                }

                // Most switches here are true only for the exact string "1". A missing Value
                // becomes "", and "true", "01" or 1.0 read as false.
                JSONArray configArray = json.optJSONArray("CommonConfig");
                if (null != configArray) {
                    for (int i = 0, count = configArray.length(); i < count; i++) {
                        JSONObject keyValuePair = configArray.getJSONObject(i);
                        key = keyValuePair.optString("Key");
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals("bigstyle_noti")) {//通知大样式
                                // This switch is parsed as a number, so "01" also gives 1 and
                                // turns it on. A non-numeric value leaves type at 0, which turns
                                // it off.
                                value = keyValuePair.optString("Value");
                                int type = 0;
                                try {
                                    type = Integer.parseInt(value);
                                } catch (Exception e) {
                                }
                                NotificationConfig.useBigStyleNotiConfig.update(type == 1);
                            } else if ("app_index_switch".equals(key)) {//首页模块切换开关
                                value = keyValuePair.optString("Value");
                                HomeConfig.useNewFragment.update("1".equals(value));
                            } else if ("Self_Stock_OCR_Switch".equals(key)) {//自选股ocr
                                value = keyValuePair.optString("Value");
                                GubaConfig.isOcrOn.update("1".equals(value));
                            } else if ("kline_drawing_board".equals(key)) {//K线画线
                                value = keyValuePair.optString("Value");
                                KLineDrawingConfig.isKLineDrawingOn.update("1".equals(value));
                            } else if ("isSkipSSL".equals(key)) {//跳过证书校验
                                value = keyValuePair.optString("Value");
                                SSLSocketFactoryConfig.isSkipSSL.update("1".equals(value));
                            } else if ("isCustomFactoryOn".equals(key)) {
                                value = keyValuePair.optString("Value");
                                SSLSocketFactoryConfig.isCustomFactoryOn.update("1".equals(value));
                            } else if ("cfh_user_report".equals(key)) {//CFH用户举报开关
                                value = keyValuePair.optString("Value");
                                JuBaoConfig.isShowCFHJuBao.update("1".equals(value));
                            } else if ("isShowJuBaoQuery".equals(key)) {//CFH查询举报
                                value = keyValuePair.optString("Value");
                                JuBaoConfig.isShowQueryPage.update("1".equals(value));
                            } else if ("report_phone_switch".equals(key)) {//举报新页面开关
                                value = keyValuePair.optString("Value");
                                JuBaoConfig.isNewPage.update("1".equals(value));
                            } else if ("report_phone_change".equals(key)) {//绑定手机提示类型
                                value = keyValuePair.optString("Value");
                                // For the integer options in this block, a value that does not
                                // parse prints a stack trace and leaves the holder's earlier value
                                // unchanged.
                                try {
                                    GubaConfig.isBindPhoneTipType.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("user_phone_switch".equals(key)) {//账户与安全 - 绑定手机号
                                value = keyValuePair.optString("Value");
                                AccountConfig.isShowBindMobile.update("1".equals(value));
                            } else if ("logon_uesr_change".equals(key)) {//新用户实名认证提示
                                value = keyValuePair.optString("Value");
                                try {
                                    AccountConfig.newUserRealNameTipOpt.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("user_reset_switch".equals(key)) {//忘记密码通道开关
                                value = keyValuePair.optString("Value");
                                AccountConfig.userResetSwitch.update("1".equals(value));
                            } else if ("zhibo_db".equals(key)) {//直播banner
                                value = keyValuePair.optString("Value");
                                ZhiboConfig.isShowBanner.update("1".equals(value));
                            } else if ("stock_account_switch".equals(key)) {//首页绑定股票账户开关
                                value = keyValuePair.optString("Value");
                                AccountConfig.isShowbindTradeAccount.update("1".equals(value));
                            } else if ("emse_switch".equals(key)) {//EmSE开关
                                value = keyValuePair.optString("Value");
                                EmSEConfig.isEnable.update("1".equals(value));
                            } else if ("user_name_switch".equals(key)) {//修改昵称或简介的实名认证方式
                                value = keyValuePair.optString("Value");
                                try {
                                    AccountConfig.changeNickNameOrIntroRealNameOptType.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("user_qa_switch".equals(key)) {//问答实名认证方式
                                value = keyValuePair.optString("Value");
                                try {
                                    GubaConfig.QARealNameOptType.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("user_group_switch".equals(key)) {//组合实名认证
                                value = keyValuePair.optString("Value");
                                try {
                                    PortfolioConfig.userRealNameVerify.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("dktc.switch".equals(key)) {//大咖广告开关
                                value = keyValuePair.optString("Value");
                                try {
                                    QuotaAdConfig.dkAdSwitch.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("dk.show".equals(key)) {//大咖入口开关
                                value = keyValuePair.optString("Value");
                                try {
                                    DkConfig.dkBtnShow.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("user_SMSlogin_switch".equals(key)) {//短信登录通道
                                value = keyValuePair.optString("Value");
                                AccountConfig.openPassportActiveCodeLogin.update("1".equals(value));
                            } else if ("wdstockswitch".equals(key)) {//个股页面问答入口
                                value = keyValuePair.optString("Value");
                                QAConfig.isStockPostQAOn.update("1".equals(value));
                            } else if ("blogstockswitch".equals(key)) {//个股页面博客入口
                                value = keyValuePair.optString("Value");
                                GubaConfig.isStockPostBlogOn.update("1".equals(value));
                            } else if ("cfhstockswitch".equals(key)) {//个股页面CFH入口
                                value = keyValuePair.optString("Value");
                                CFHConfig.isStockPostCFHOn.update("1".equals(value));
                            } else if ("poststockswitch".equals(key)) {//个股页面股吧入口
                                value = keyValuePair.optString("Value");
                                GubaConfig.isStockPostOn.update("1".equals(value));
                            } else if ("cfh_apply_publish_config".equals(key)) {//社区我的 -> 申请CFH入口
                                value = keyValuePair.optString("Value");
                                CFHConfig.newsMyCFHSwitch.update("1".equals(value));
                            } else if ("qa_recommend_icon".equals(key)) {
                                value = keyValuePair.optString("Value");
                                QAConfig.isRecommendIconOn.update("1".equals(value));
                            } else if ("is_openh5_logfile".equals(key)) {
                                value = keyValuePair.optString("Value");
                                H5Config.isOpenLogFile.update("1".equals(value));
                            } else if ("enable_allow_file_access".equals(key)) {//H5开启允许本地文件访问
                                // Unlike the other integer options, a value that does not parse
                                // here is stored as 0 instead of keeping the earlier setting.
                                value = keyValuePair.optString("Value");
                                try {
                                    H5Config.enableAllowFileAccess.update(Integer.parseInt(value));
                                } catch (Exception e) {
                                    H5Config.enableAllowFileAccess.update(0);
                                }
                            } else if ("enable_uploadapplist".equals(key)) {//是否上报安装应用列表
                                value = keyValuePair.optString("Value");
                                EmSEConfig.shouldUploadAppList.update("1".equals(value));
                            } else if ("vision_tracking_switch".equals(key)) {//可视化埋点开关
                                value = keyValuePair.optString("Value");
                                TrackConfig.isAvailable.update("1".equals(value));
                            }
                        }
                    }
                }

                // optString turns a JSON number into its text, so a Value of 3 becomes "3" and
                // parses. A Value of 3.0 becomes "3.0", which parseInt rejects, so the field keeps
                // its earlier value.
                JSONArray integerArray = json.optJSONArray("CommonInt");
                if (null != integerArray) {
                    for (int i = 0, count = integerArray.length(); i < count; i++) {
                        JSONObject keyValuePair = integerArray.getJSONObject(i);
                        key = keyValuePair.optString("Key");
                        if (!TextUtils.isEmpty(key)) {
                            if (key.equals("StartupAd_UnShow_MaxDuration")) {//启动页广告未显示的最大时长
                                value = keyValuePair.optString("Value");
                                try {
                                    startupUnShowMaxDuration = Integer.parseInt(value);
                                } catch (Exception e) {
                                }

                            } else if (key.equals("StartupAd_Show_MaxTimes")) {//单个广告最大可显示次数
                                value = keyValuePair.optString("Value");
                                try {
                                    startupShowMaxTimes = Integer.parseInt(value);
                                } catch (Exception e) {
                                }

                            } else if (key.equals("report_phone_MaxDuration")) {
                                value = keyValuePair.optString("Value");
                                try {
                                    reportPhoneMaxDuration = Integer.parseInt(value);
                                } catch (Exception e) {
                                }
                            } else if (key.equals("ad_switch_time")) {//广告切换间隔（分钟）
                                value = keyValuePair.optString("Value");
                                try {
                                    adSwitchTime = Integer.parseInt(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseTopMenu(JSONObject json) {
        if (null != json) {
            try {
                // getJSONArray throws when "topmenu" is missing or is not an array. The catch then
                // leaves topMenu as it was.
                JSONArray slideArray = json.getJSONArray("topmenu");
                if (null != slideArray) {
                    // The array is sized to the config and replaces the earlier one; an empty
                    // "topmenu" gives an empty array.
                    topMenu = new String[slideArray.length()];
                    for (int i = 0; i < topMenu.length; i++) {
                        topMenu[i] = slideArray.getString(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseNewsColumns(JSONArray array) {
        if (null != array) {
            try {
                // The list is cleared before filling. A JSONException part-way through leaves only
                // the columns read so far.
                newsColumns.clear();
                NewsColumnsConfig config;
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned back into JSON text and mapped by JsonUtil; elements
                    // it cannot map come back null and are skipped.
                    config = JsonUtil.fromJson(array.get(i).toString(), NewsColumnsConfig.class);
                    if (null != config) {
                        newsColumns.add(config);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseNewsColumnsExtra(JSONArray array) {
        if (null != array) {
            try {
                newsColumnsExtra.clear();
                NewsColumnsConfig config;
                for (int i = 0; i < array.length(); i++) {
                    config = JsonUtil.fromJson(array.get(i).toString(), NewsColumnsConfig.class);
                    if (null != config) {
                        newsColumnsExtra.add(config);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseWhiteList(JSONObject json) {
        if (null != json) {
            try {
                JSONArray whiteListArray = json.optJSONArray("whitelist");
                // The length check means an empty whitelist never replaces an earlier non-empty
                // one.
                if (null != whiteListArray && whiteListArray.length() > 0) {
                    whiteList = new String[whiteListArray.length()];
                    for (int i = 0, count = whiteListArray.length(); i < count; i++) {
                        whiteList[i] = whiteListArray.getString(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseFunctionMenus(JSONObject json) throws JSONException {
        if (null != json) {
            // Parses three arrays in order. A JSONException in one of them skips the ones after it
            // and reaches parseConfig's inner catch.
            JSONArray menusArray = json.optJSONArray("functionMenu");
            parsePlusPopWindowItems(menusArray);

            JSONArray baseItemsArray = json.optJSONArray("OptionalPortCompetition");
            parseBaseIconItems(baseItemsArray);

            JSONArray baseIconMapArray = json.optJSONArray("dasaiad");
            parseBaseIconMap(baseIconMapArray);
        }
    }

    private void parsePlusPopWindowItems(JSONArray array) throws JSONException {
        if (null != array) {
            // compare returns 0 only when both items have non-null, equal titles and non-null,
            // equal jump URLs. Otherwise it orders by getOrder, and equal orders return 1. Items
            // that share an order are therefore both kept, not merged.
            Comparator<PlusPopWindowConfigItem> comparator = new Comparator<PlusPopWindowConfigItem>() {
                @Override
                public int compare(PlusPopWindowConfigItem lhs, PlusPopWindowConfigItem rhs) {
                    if (lhs.mTitle != null && rhs.mTitle != null && lhs.mJumpAppUrl != null && rhs.mJumpAppUrl != null) {
                        if (lhs.mTitle.equals(rhs.mTitle) && lhs.mJumpAppUrl.equals(rhs.mJumpAppUrl)) {
                            return 0;
                        }
                    }
                    return lhs.getOrder() < rhs.getOrder() ? -1 : 1;
                }
            };
            // The items are sorted in this set first, so the shared list can later be replaced in
            // one locked step.
            TreeSet<PlusPopWindowConfigItem> items = new TreeSet<>(comparator);

            Object firstPartObj;
            PlusPopWindowConfigItem item;
            for (int i = 0; i < array.length(); i++) {
                firstPartObj = array.get(i);
                item = JsonUtil.fromJson(firstPartObj.toString(), PlusPopWindowConfigItem.class);
                if (null != item) {
                    items.add(item);
                }
            }

            // clear and addAll run under the list's own lock, so a reader that synchronizes on the
            // list sees either the old items or the new ones, never a mix.
            synchronized (plusPopWindowItems) {
                plusPopWindowItems.clear();
                plusPopWindowItems.addAll(items);
            }
        }
    }

    private void parseBaseIconItems(JSONArray array) throws JSONException {
        if (null != array) {
            // Unlike plusPopWindowItems, this list is cleared first and filled one item at a time,
            // and only sorted at the end. A reader can see it empty, partly filled or unsorted in
            // between.
            baseIconItems.clear();
            Object configObj;
            BaseIconConfigItem item;
            for (int i = 0; i < array.length(); i++) {
                configObj = array.get(i);
                item = JsonUtil.fromJson(configObj.toString(), BaseIconConfigItem.class);
                if (null != item) {
                    baseIconItems.add(item);
                }
            }
            // Sorts in ascending getOrder, so an item with order 1 comes before one with order 2.
            Comparator<BaseIconConfigItem> comparator = new Comparator<BaseIconConfigItem>() {
                @Override
                public int compare(BaseIconConfigItem lhs, BaseIconConfigItem rhs) {
                    return lhs.getOrder() < rhs.getOrder() ? -1 : 1;
                }
            };
            Collections.sort(baseIconItems, comparator);

        }
    }

    private void parseBaseIconMap(JSONArray array) throws JSONException {
        if (null != array) {
            baseIconMap.clear();
            Object configObj;
            BaseIconConfigItem item;
            for (int i = 0; i < array.length(); i++) {
                configObj = array.get(i);
                item = JsonUtil.fromJson(configObj.toString(), BaseIconConfigItem.class);
                if (null != item) {
                    // Example: two items both labeled "a" leave only the later one in the map.
                    baseIconMap.put(item.getLabel(), item);
                }
            }
        }
    }

    private void parseFeedbackTypes(JSONArray array) {
        if (null != array) {
            try {
                // Cleared before refilling; items that JsonUtil cannot map are skipped, and a
                // JSONException keeps the items read so far.
                feedbackTypes.clear();
                Object obj;
                FeedbackQuestionTypeItem item;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.get(i);
                    item = JsonUtil.fromJson(obj.toString(), FeedbackQuestionTypeItem.class);
                    if (null != item) {
                        feedbackTypes.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseTitles(JSONArray array) {
        if (null != array) {
            try {
                titles.clear();
                JSONObject object;
                String str;
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    // An element without a non-empty "title" is skipped. An element that is not an
                    // object makes getJSONObject throw, which ends the loop and keeps the titles
                    // read so far.
                    if (null != object && !TextUtils.isEmpty(object.optString("title"))) {
                        str = object.optString("title");
                        titles.add(str);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseQAConfig(String jsonStr) {
        // Runs on every full parse, even when "questionConfig" is missing.
        qaConfigData = JsonUtil.fromJson(jsonStr, QAConfigData.class);
        // Here a null result only turns QA off. isQAStockOn keeps whatever parseAppConfig set.
        if (null == qaConfigData) {
            QAConfig.isQAOn.update(false);
        } else {

            // Each URL is pushed only when it is non-empty, so a blank field keeps the holder's
            // earlier URL.
            if (!TextUtils.isEmpty(qaConfigData.getOriginApiUrl())) {
                QAConfig.addQuestionUrl.update(qaConfigData.getOriginApiUrl());
            }

            if (!TextUtils.isEmpty(qaConfigData.getOriginGetMyAnswerTotalUrl())) {
                QAConfig.getMyAnswerTotalUrl.update(qaConfigData.getOriginGetMyAnswerTotalUrl());
            }

            if (!TextUtils.isEmpty(qaConfigData.getOriginReturnUrl())) {
                QAConfig.returnUrl.update(qaConfigData.getOriginReturnUrl());
            }

            if (!TextUtils.isEmpty(qaConfigData.getOriginQaMessagePageUrl())) {
                QAConfig.QAMessagePageUrl.update(qaConfigData.getOriginQaMessagePageUrl());
            }

            if (!TextUtils.isEmpty(qaConfigData.getQriginQaListPageUrl())) {
                QAConfig.QAListPageUrl.update(qaConfigData.getQriginQaListPageUrl());
            }

            // Tests bit 4 of attach. Example: 0x11 (17) sets the flag, and 0x0F (15) clears it.
            boolean isContainReward = (qaConfigData.getAttach() & 0x10) != 0;
            QAConfig.isContainReward.update(isContainReward);
        }
    }

    /**
     * Static, and it works only on the list passed in, so both stock-selection lists share this
     * logic.
     */
    private static void parseSelectStockConfigs(List<SelectStockConfigData> configs, JSONArray array) {
        if (null != array) {
            // The list is cleared only when the array is present; a missing key keeps the earlier
            // entries.
            configs.clear();
            try {
                for (int i = 0; i < array.length(); i++) {
                    // getString gives the element's text, which JsonUtil maps to a
                    // SelectStockConfigData. A JSONException ends the loop, and the entries added
                    // so far stay in the list.
                    configs.add(JsonUtil.fromJson(array.getString(i), SelectStockConfigData.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
