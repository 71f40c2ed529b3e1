/*
 * Maps a numeric message-center type and a message time to where opening that message should lead.
 * The result is held in public fields: a title, a target URL, a login flag, two skip-type codes, a
 * refresh flag and optional Bundle extras. The constructor records whether the trade module
 * reports a login into creditMode and then runs configure, whose switch fills the fields. URLs
 * come either from TradeConfigManager link lookups or from HomeConfig2 fields read right after
 * ensureLoaded. For several types the time chooses between a same-day and a history target, and
 * creditMode chooses between the credit deal links set by configureCredit and a dedicated page.
 * The static helpers loadCachedMessages and putIfNotNull are also imported by
 * HkTradeMessageRequester.
 */
package com.elveza.android.message.messagecenetr.contents.skip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.service.trade.bean.Message;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.storage.cache.DiskCache;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息类型跳转参数封装
 */
public class MessageSkipConfig {
    /**
     * 消息中心消息的跳转类型
     */
    public static final int CENTER_HISTORY = 1;// 交易记录
    /**
     * Shares its title with CENTER_HISTORY but takes its URL from creditMode and HomeConfig2
     * instead of the pocket_grid links.
     */
    public static final int CENTER_HISTORY_NEW = 101;// 交易记录

    public static final int CENTER_TRANSFER_INFO = 3;// 转账记录

    public static final int CENTER_BUY_FUND = 4;// 立即申购
    public static final int CENTER_PEALR_BOND_EXPIRED_KEEPER = 11; // 我要还款
    public static final int CENTER_CDR_LIST = 41;// 查看详情
    public static final int CENTER_CDR_LIST_1 = 42;// 中签记录
    public static final int CENTER_RZRQ_CONTRACT_EXTENSION = 12;// 合约展期
    public static final int CENTER_RZRQ_CONTRACT_CLOSE_OUT = 13;// 了结合约
    public static final int CENTER_RZRQ_CONTRACT_CLOSE = 14;// 了结合约
    public static final int CENTER_RZRQ_UPDATE_DOHL = 15;// 提高维持担保比例

    public static final int CENTER_HK_APPOINTMENT = 16;
    public static final int CENTER_SUBSCRIBE = 45;// 我的申购
    public static final int CENTER_RIGH_INTEREST = 48;// 新股消息
    public static final int CENTER_MESSAGE_38_CODE = 64; // 查看详情
    public static final int CENTER_INTEGRAL_POINTS_SEARCH = 61; // 查看积分
    public static final int CENTER_MODIFY_PWD_TRADE = 68; // 修改密码
    public static final int CENTER_MODIFY_PWD_TAKE_MONEY = 69; // 修改密码
    public static final int CENTER_MODIFY_PWD = 62; // 修改密码
    public static final int CENTER_ID_AUTHENTICATION = 65;// 身份证更新
    /**
     * 银证转账
     */
    public static final int TRADE_MSG_GOTO_BANK_TRANSFER = 66;
    public static final int CENTER_MESSAGE_SUBSCRIBE_QRY = 67; // 查询预约

    public static final int CENTER_MESSAGE_COLLATERAL_BUY_IN = 102; // 担保品买入
    public static final int CENTER_MESSAGE_COLLATERAL_SELL_OUT = 103; // 担保品卖出
    public static final int CENTER_MESSAGE_MARGIN_BUY_IN = 104; // 融资买入
    public static final int CENTER_MESSAGE_MARGIN_SELL_OUT = 105; // 融券卖出
    public static final int CENTER_MESSAGE_SELL_STOCK_REPAYS = 106; // 卖券还款
    public static final int CENTER_MESSAGE_BUY_STOCK_REPAYS = 107; // 买券还券
    /**
     * Read by the credit-capable branches: when true they set skipType 1 and use configureCredit's
     * deal links; when false they set skipType 0 and use a HomeConfig2 URL.
     */
    protected boolean creditMode;
    public int type;
    public String title = "";
    public String url = "";
    public String time;
    /**
     * 1 means the target needs a login and 0 means it does not; -1 stays when configure matched no
     * branch or left a branch before setting it.
     */
    public int loginFlag = -1;      //是否需要登录
    /**
     * skipType and pushSkipType stay -1 unless a branch sets them; every branch that sets them
     * uses 0 or 1.
     */
    public int skipType = -1;
    public int pushSkipType = -1;
    /**
     * Set true only by CENTER_HISTORY_NEW, CENTER_RZRQ_CONTRACT_EXTENSION,
     * CENTER_RZRQ_CONTRACT_CLOSE_OUT, CENTER_RZRQ_CONTRACT_CLOSE, CENTER_RZRQ_UPDATE_DOHL and the
     * six collateral, margin and repay types; reset to false at the start of each configure.
     */
    public boolean needsRefresh = false;
    /**
     * Stays null unless a branch creates a Bundle; the time-based branches store the raw message
     * time under "time".
     */
    public Bundle extras = null;

    public MessageSkipConfig(int type, String time) {
        this.type = type;
        this.time = time;
        TradeEntry tradeEntry = ModuleRouter.getModule(TradeEntry.class);
        // A null TradeEntry module is treated as not logged in, so creditMode is false.
        creditMode = tradeEntry != null ? tradeEntry.isLoggedIn() : false;
        // Must run after creditMode is assigned, because several branches read it to pick skipType
        // and URL.
        configure(this.type, this.time);
    }

    protected void configure(int type, final String time) {
        // Only needsRefresh is reset here. Title, url, the flags and extras keep whatever they
        // held when no case matches or a branch breaks early; on a new instance those are the
        // field defaults.
        needsRefresh = false;

        switch (type) {
            case CENTER_HISTORY: {
                title = "交易记录";
                //判断是否查询历史成交
                if (TextUtils.isEmpty(time)
                        || AccountCipher.isToday(time)) {
                    url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_daydeal");
                } else {
                    url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_histdeal");
                }
                loginFlag = 1;
                skipType = 1;
                pushSkipType = 0;
                // The raw time travels with the target so it can be told which day the message
                // refers to.
                extras = new Bundle();
                extras.putString("time", time);
                break;
            }
            case CENTER_HISTORY_NEW: {
                title = "交易记录";
                loginFlag = 1;
                skipType = creditMode?1:0;
                pushSkipType = 0;
                needsRefresh = true;
                // Credit mode gets the credit deal links and the time extra from configureCredit,
                // then leaves before any HomeConfig2 URL is read.
                if (creditMode) {
                    this.configureCredit(time);
                    break;
                }
                if (TextUtils.isEmpty(time)
                        || AccountCipher.isToday(time)) {
                    HomeConfig2.ensureLoaded();
                    url = HomeConfig2.dealRecordUrl;
                } else {
                    // convertDate rewrites a time in yyyy-MM-dd HH:mm:ss form as its eight-digit
                    // yyyyMMdd day, which becomes the aimdate query value on the by-date record
                    // URL.
                    SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat toSdf = new SimpleDateFormat("yyyyMMdd");
                    String formatDate = AccountCipher.convertDate(time, fromSdf, toSdf);
                    HomeConfig2.ensureLoaded();
                    url = HomeConfig2.dealRecordByDateUrl + "?aimdate=" + formatDate;
                }
                break;
            }
            case CENTER_BUY_FUND: {
                // 非当日的消息不跳转
                if (!TextUtils.isEmpty(time) && !AccountCipher.isToday(time)) {
                    break;
                }
                title = "立即申购";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.subscribeUrl;
                break;
            }
            case CENTER_TRANSFER_INFO: {
                title = "转账记录";
                // tab_position=2 opens the transfer page on its record tab position, while the
                // bank-transfer case below uses the same link with tab_position=1.
                url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_transfer") + "&tab_position=2";
                loginFlag = 1;
                skipType = 1;
                pushSkipType = 0;
                extras = new Bundle();
                extras.putString("time", time);
                break;
            }
            case CENTER_PEALR_BOND_EXPIRED_KEEPER: {
                title = "我要还款";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.repayUrl;
                break;
            }
            case CENTER_RZRQ_CONTRACT_EXTENSION: {
                title = "合约展期";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                needsRefresh = true;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.contractExtensionUrl;
                break;
            }
            case CENTER_RZRQ_CONTRACT_CLOSE_OUT: {
                title = "了结合约";
                loginFlag = 1;
                skipType = 0;
                needsRefresh = true;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.contractCloseOutUrl;
                break;
            }
            case CENTER_RZRQ_CONTRACT_CLOSE: {
                title = "了结合约";
                loginFlag = 1;
                skipType = 0;
                needsRefresh = true;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.contractCloseUrl;
                break;
            }
            case CENTER_RZRQ_UPDATE_DOHL: {
                title = "提高维持担保比例";
                loginFlag = 1;
                skipType = creditMode ?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                // This local url shadows the field and is copied into this.url after the credit or
                // non-credit choice.
                String url = "";
                if (creditMode) {
                    url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_credit_xyzhasset");
                } else {
                    HomeConfig2.ensureLoaded();
                    url = HomeConfig2.raiseMaintenanceRatioUrl;
                }
                this.url = url;
                break;
            }
            // No title or url is assigned here, so both keep their prior values (empty for a new
            // instance); only the login flag and both skip types of 1 are set.
            case CENTER_HK_APPOINTMENT: {
                loginFlag = 1;
                skipType = 1;
                pushSkipType = 1;
                break;
            }
            case CENTER_RIGH_INTEREST: {
                title = "新股消息";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 1;
                break;
            }
            case CENTER_SUBSCRIBE: {
                title = "我的申购";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.mySubscriptionsUrl;
                break;
            }

            case CENTER_CDR_LIST: {
                title = "查看详情";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.allotmentRecordUrl;
                break;
            }
            case CENTER_CDR_LIST_1: {
                title = "中签记录";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.allotmentRecordUrl;
                break;
            }
            // One of the types here with loginFlag 0, so opening it does not require a login.
            case CENTER_MESSAGE_38_CODE: {
                title = "查看详情";
                loginFlag = 0;
                skipType = 0;
                pushSkipType = 1;
                break;
            }

            //积分查询
            case CENTER_INTEGRAL_POINTS_SEARCH: {
                title = "查看积分";
                loginFlag = 0;
                skipType = 0;
                // Session parameters from TradeRequestHelper are appended to this URL, which is
                // why the log at the end of configure prints an empty skipUrl for this type.
                String url = "https://203.0.113.10:8082/Account/LoginBySignature";
                url += TradeRequestHelper.buildSessionParams();
                this.url = url;
                pushSkipType = 1;
                extras = new Bundle();
                // The isjf extra marks this target as the points page for whoever reads the
                // Bundle.
                extras.putBoolean("isjf", true);
                break;
            }
            //修改密码
            case CENTER_MODIFY_PWD_TRADE:
            case CENTER_MODIFY_PWD_TAKE_MONEY:
            case CENTER_MODIFY_PWD: {
                title = "修改密码";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                String url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_changepassword");
                this.url = url;
                break;
            }
            //身份证更新
            case CENTER_ID_AUTHENTICATION: {
                title = "身份证更新";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.idCardUpdateUrl;
                break;
            }
            //银证转账
            case TRADE_MSG_GOTO_BANK_TRANSFER: {
                title = "银证转账";
                loginFlag = 1;
                skipType = 1;
                pushSkipType = 0;
                // Same transfer link as CENTER_TRANSFER_INFO, but with tab_position=1 and no time
                // extra.
                String url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_transfer") + "&tab_position=1";
                this.url = url;
                break;
            }
            //查询预约
            case CENTER_MESSAGE_SUBSCRIBE_QRY: {
                title = "查询预约";
                loginFlag = 1;
                skipType = 0;
                pushSkipType = 0;
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.appointmentQueryUrl;
                break;
            }
            //抵押买入
            case CENTER_MESSAGE_COLLATERAL_BUY_IN: {
                title = "担保品买入";
                loginFlag = 1;
                // The six collateral, margin and repay types follow one pattern: login required,
                // refresh on return, skipType 1 with the credit deal links in credit mode,
                // otherwise skipType 0 with the type's own HomeConfig2 page.
                skipType = creditMode?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                    /*
                        担保品买入：交易记录
                        担保品卖出：交易记录
                        融资买入：交易记录
                        融券卖出：交易记录
                        卖券还款：交易记录
                        买券还券：交易记录
                     */
                // 根据信用账户登录状态选择跳转地址
                if (creditMode) {
                    // configureCredit chooses day or history deals from time and sets the time
                    // extra; break skips the non-credit URL below.
                    configureCredit(time);
                    break;
                }
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.collateralBuyUrl;
                break;

            }
            //抵押卖出
            case CENTER_MESSAGE_COLLATERAL_SELL_OUT: {
                title = "担保品卖出";
                loginFlag = 1;
                skipType = creditMode?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                    /*
                        担保品买入：交易记录
                        担保品卖出：交易记录
                        融资买入：交易记录
                        融券卖出：交易记录
                        卖券还款：交易记录
                        买券还券：交易记录
                     */
                // 根据信用账户登录状态选择跳转地址
                if (creditMode) {
                    configureCredit(time);
                    break;
                }
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.collateralSellUrl;
                break;
            }
            //融资买入
            case CENTER_MESSAGE_MARGIN_BUY_IN: {
                title = "融资买入";
                loginFlag = 1;
                skipType = creditMode?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                    /*
                        担保品买入：交易记录
                        担保品卖出：交易记录
                        融资买入：交易记录
                        融券卖出：交易记录
                        卖券还款：交易记录
                        买券还券：交易记录
                     */
                // 根据信用账户登录状态选择跳转地址
                if (creditMode) {
                    configureCredit(time);
                    break;
                }
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.marginBuyUrl;
                break;
            }
            //融券卖出
            case CENTER_MESSAGE_MARGIN_SELL_OUT: {
                title = "融券卖出";
                loginFlag = 1;
                skipType = creditMode?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                    /*
                        担保品买入：交易记录
                        担保品卖出：交易记录
                        融资买入：交易记录
                        融券卖出：交易记录
                        卖券还款：交易记录
                        买券还券：交易记录
                     */
                // 根据信用账户登录状态选择跳转地址
                if (creditMode) {
                    configureCredit(time);
                    break;
                }
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.shortSellUrl;
                break;
            }
            //卖券还款
            case CENTER_MESSAGE_SELL_STOCK_REPAYS: {
                title = "卖券还款";
                loginFlag = 1;
                skipType = creditMode?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                    /*
                        担保品买入：交易记录
                        担保品卖出：交易记录
                        融资买入：交易记录
                        融券卖出：交易记录
                        卖券还款：交易记录
                        买券还券：交易记录
                     */
                // 根据信用账户登录状态选择跳转地址
                if (creditMode) {
                    configureCredit(time);
                    break;
                }
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.sellRepayUrl;
                break;
            }
            // Same credit pattern as the five types above; only the non-credit URL, buyReturnUrl,
            // differs.
            case CENTER_MESSAGE_BUY_STOCK_REPAYS: {
                title = "买券还券";
                loginFlag = 1;
                skipType = creditMode?1:0;
                needsRefresh = true;
                pushSkipType = 0;
                    /*
                        担保品买入：交易记录
                        担保品卖出：交易记录
                        融资买入：交易记录
                        融券卖出：交易记录
                        卖券还款：交易记录
                        买券还券：交易记录
                     */
                // 根据信用账户登录状态选择跳转地址
                if (creditMode) {
                    configureCredit(time);
                    break;
                }
                HomeConfig2.ensureLoaded();
                url = HomeConfig2.buyReturnUrl;
                break;
            }
        }
        // Logs the final state of every field for the type; for CENTER_INTEGRAL_POINTS_SEARCH the
        // url is replaced by an empty string so the appended session parameters stay out of the
        // log.
        LogHelper.Logger.log("trade message", "type:"
                + type + ", skipStr:" + title
                + ", islogin:" + loginFlag
                + ", skipType:" + skipType
                + ", pushMsgSkipType:" + pushSkipType
                + ", time:" + time + ", skipUrl:"
                + (type == CENTER_INTEGRAL_POINTS_SEARCH ? "" : url));
    }

    /**
     * Returns null for types whose branch created no Bundle, so callers must check before reading
     * from it.
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * 超时注销，广播通知界面关闭
     */
    public static void sendTimeoutBroadcast() {
        // Any exception while building or sending the intent, including from the user lookup, is
        // printed and swallowed, so the caller always returns normally.
        try {
            Intent intent = new Intent(
                    "com.elveza.trade.login.outtime.fragment.action");
            intent.putExtra("istimeout", true);
            // The current trade user's id goes with the broadcast as login_funcid alongside the
            // istimeout flag.
            intent.putExtra("login_funcid", UserInfo.getInstance().getUser().getUserId());

            LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
        } catch (Exception t) {
            t.printStackTrace();
        }

    }

    /**
     * 从缓存中读取消息列表
     */
    public static List<Message> loadCachedMessages(String key) {
        // json stays null when the disk read throws; exceptions are printed and not passed to the
        // caller, so a failed read reaches fromJson with a null string.
        String json = null;
        try {
            DiskCache messageCache =
                    new DiskCache(AppContext.getContext());
            json = messageCache.read(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The anonymous TypeToken subclass keeps the full generic type ArrayList<Message> at
        // runtime, so fromJson receives the element type despite erasure.
        Type listType = new TypeToken<ArrayList<Message>>() {
        }.getType();
        return JsonUtil.fromJson(json, listType);
    }

    public static void putIfNotNull(Map<String, Object> param, String key, Object value) {
        // A null value leaves the map unchanged, including any earlier entry under the same key; a
        // non-null value replaces it.
        if (value != null) {
            param.put(key, value);
        }
    }

    /**
     * Sets only url and extras; the calling branch has already set title, flags and needsRefresh.
     * An empty or same-day time picks the credit day-deal link, any other time the credit history
     * link.
     */
    private void configureCredit(String time) {
        if (TextUtils.isEmpty(time)
                || AccountCipher.isToday(time)) {
            url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_credit_daydeal");
        } else {
            url = TradeConfigManager.getInstance().lookUpLinkUrl("pocket_grid_credit_histdeal");
        }
        extras = new Bundle();
        extras.putString("time", time);
    }
}
