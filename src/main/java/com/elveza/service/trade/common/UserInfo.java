/*
 * Keeps an in-memory cache of the trading accounts for this app and tracks which one is current.
 * The cache is a map kept in insertion order and keyed by each User's getKey(). The constructor
 * seeds it from TradeLocalManager's latest five saved accounts, and addUser holds it to five
 * entries by evicting the oldest. keyFunc marks the current account, and setKeyFunc also records
 * it as lastLoginFunc. The login and timeout flags on each User drive the availability checks and
 * the ViewPager filter. The quick-login checks read the full stored list from TradeLocalManager
 * rather than the cache.
 */
package com.elveza.service.trade.common;

import android.text.TextUtils;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UserInfo {
	/**
	 * Created lazily by getInstance. That first call reads saved accounts through
	 * AppContext.getContext() in the constructor.
	 */
	private static UserInfo sInstance;
	private static final String TAG = UserInfo.class.getSimpleName();
	/**
	 * 登录的帐号信息 key是FuncId
	 */
	private LinkedHashMap<String, User> userHashMap;
	/**
	 * 当前用户的FuncId 机构+准入资金账号
	 */
	private String keyFunc;
	/**
	 * 最近一次登录的Funcid
	 */
	private String lastLoginFunc;

	public static final short NORMAL_ACCOUNT = 1;
	public static final short CREDIT_ACCOUNT = 2;

	static synchronized public UserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UserInfo();
		}
		return sInstance;
	}

	private UserInfo() {
		userHashMap = new LinkedHashMap<String, User>(5);
		User[] users = TradeLocalManager.getLatestFiveTradeFuncNumberArray(AppContext.getContext());
		if (users != null) {
			for (int i = 0; i < users.length; i++) {
				// Passing false keeps seeding from writing the same accounts straight back to
				// storage.
				addUser(users[i], false);
			}
		}
	}

	/**
	 * Never returns null. A null or unknown keyFunc yields a fresh empty User, so callers cannot
	 * test for "no current user" by null.
	 */
	public User getUser() {
		if (null != keyFunc) {
			if (userHashMap.containsKey(keyFunc)) {
				return userHashMap.get(keyFunc);
			} else {
				return new User();
			}
		}
		return new User();
	}
	
	/**
	 * 获取当前登录或者最近一次登录账号
	 */
	public User getCurrentOrLastLoginUser() {
		// Lookup order is keyFunc, then lastLoginFunc, then the first non-null cached value in
		// insertion order, then an empty User. lastLoginFunc is consulted only when keyFunc is
		// null, not when keyFunc is set but missing from the map. Example: keyFunc null and
		// lastLoginFunc "A" no longer cached gives the oldest entry.
		User user = null;
		if (keyFunc != null) {
			user = userHashMap.get(keyFunc);
		} else if (lastLoginFunc != null) {
			user = userHashMap.get(lastLoginFunc);
		}
		if(user == null && userHashMap != null && !userHashMap.isEmpty()) {
			Set<Entry<String, User>> entrys = userHashMap.entrySet();
			Iterator<Entry<String, User>> it = entrys.iterator();
			while(it.hasNext()) {
				user = it.next().getValue();
				if(user != null) {
					break;
				}
			}
		}
		return user == null ? new User() : user;
	}
	
	/**
	 * The argument is matched against map keys (getKey), not user ids. Unlike getUser, this
	 * returns null on a miss.
	 */
	public User getCurrentUser(String fundId) {
		if (fundId != null && userHashMap.containsKey(fundId)) {
			return userHashMap.get(fundId);
		}
		return null;
	}

	public String getCustomID() {
		if (keyFunc != null && userHashMap.containsKey(keyFunc)) {
			return userHashMap.get(keyFunc).getCustomID();
		} else {
			return "";
		}
	}

	public String getKeyFunc() {
		return keyFunc;
	}

	/**
	 * Returns the live map, so changes made by callers alter the cache directly and skip addUser's
	 * five-entry limit.
	 */
	public LinkedHashMap<String, User> getUserHashMap() {
		return userHashMap;
	}

	/**
	 * A timed-out account still counts as available here, next to fully logged-in ones.
	 */
	public boolean isUserAvailable() {
		if (userHashMap != null && !userHashMap.isEmpty()) {
			Set<Entry<String, User>> entrys = userHashMap.entrySet();
			for (Entry<String, User> entry : entrys) {
				User user = entry.getValue();
				if (user.getLoginTimeoutStatus() || user.getLoginStatus()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param userId 指定要登录的账号
	 */
	public boolean isLoginTimeout(String userId) {
		// Matches on user id across every cached entry rather than on the map key. It reads the
		// map through getInstance(), which is this same singleton.
		LinkedHashMap<String, User> userMap = UserInfo.getInstance().getUserHashMap();
		if (userMap != null && !userMap.isEmpty()) {
			Set<Entry<String, User>> entrys = userMap.entrySet();
			for (Entry<String, User> entry : entrys) {
				User user = entry.getValue();
				if (user.getUserId().equals(userId) && user.getLoginTimeoutStatus()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param userId 指定要登录的账号
	 */
	public boolean isLogin(String userId) {
		LinkedHashMap<String, User> userMap = UserInfo.getInstance().getUserHashMap();
		if (userMap != null && !userMap.isEmpty()) {
			Set<Entry<String, User>> entrys = userMap.entrySet();
			for (Entry<String, User> entry : entrys) {
				User user = entry.getValue();
				if (user.getUserId().equals(userId) && user.getLoginStatus()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断本地保存的账户中是否有开通快捷登录的账户
	 */
	public boolean hasOpenQuickLoginAccount() {
		// Reads every stored account on each call, not just the five cached ones. An empty list
		// gives false.
		List<User> userList = TradeLocalManager.getAllTradeFuncNumberArray(AppContext.getContext());
		for (User user : userList) {
			if (user.isQuickLoginOpen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否有未开通快速登录的账户
	 */
	public boolean hasUnOpenQuickLoginAccount() {
		List<User> userList = TradeLocalManager.getAllTradeFuncNumberArray(AppContext.getContext());
		for (User user : userList) {
			if (!user.isQuickLoginOpen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取唯一的开通快速登录的账户。（未开通快速登录的账户不计入，开通多个快速登录账户时返回null）
	 */
	public User getUniqueQuickLoginAccount() {
		// Example: quick-login flags [open, closed, open] return null at the third user, while
		// [closed, open] returns the second user.
		List<User> userList = TradeLocalManager.getAllTradeFuncNumberArray(AppContext.getContext());
		User fitUser = null;
		for (User user : userList) {
			if (user.isQuickLoginOpen()) {
				if (fitUser == null) {
					fitUser = user;
				} else {
					return null;
				}
			}
		}
		return fitUser;
	}

	public boolean isQuickLoginOpen(String userId) {
		if (!TextUtils.isEmpty(userId)) { // 必须保证userId不为null
			List<User> userList = TradeLocalManager.getAllTradeFuncNumberArray(AppContext.getContext());
			for (User user : userList) {
				if (user.getUserId().equals(userId) && user.isQuickLoginOpen()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 关闭本地保存所有账号的快速登录开关
	 */
	public void closeAllUserQuickLogin() {
		// Clears the rapid key on cached users and then in storage. Clearing only the cache would
		// leave the keys saved.
		if (userHashMap != null && !userHashMap.isEmpty()) {
			Set<Entry<String, User>> entrys = userHashMap.entrySet();
			for (Entry<String, User> entry : entrys) {
				User user = entry.getValue();
				user.setmRapidKey("");
			}
		}
		TradeLocalManager.closeAllUserQuickLogin(AppContext.getContext());
	}

	/**
	 * 关闭本地保存指定账号的快速登录开关
	 */
	public void closeQuickLogin(User user) {
		if (user != null) {
			// Clears the passed object and any cached User found under the same user id, so
			// neither copy keeps the key.
			User savedUser = userHashMap.get(user.getUserId());
			if (savedUser != null) {
				savedUser.setmRapidKey("");
			}
			user.setmRapidKey("");
			TradeLocalManager.closeQuickLogin(AppContext.getContext(), user.getUserId());
		}
	}

	/***
	 * 判断当前funcId的用户是否已经登录
	 * 
	 * @param funcId
	 */
	public boolean isLoginCurrentUser(String funcId) {
		// True only when the current account is logged in or timed out and funcId equals keyFunc.
		if (keyFunc != null && funcId != null && userHashMap.containsKey(keyFunc)) {
			if (userHashMap.get(keyFunc).getLoginTimeoutStatus() || userHashMap.get(keyFunc).getLoginStatus()) {
				return keyFunc.equals(funcId);
			}
		}
		return false;
	}

	/***
	 * 标志当前FuncId的用户的登录超时状态
	 */
	public void loginTimeoutCurrrentFunc() {
		Logger.log(TAG, "loginTimeoutCurrentFunc " + keyFunc);
		// Timeout keeps the account visible to isUserAvailable and fiterMapForViewPager, unlike
		// loginOutFunc, which clears both flags.
		if (keyFunc != null && userHashMap.containsKey(keyFunc)) {
			userHashMap.get(keyFunc).setLoginStatus(false);
			userHashMap.get(keyFunc).setLoginTimeoutStatus(true);
			userHashMap.get(keyFunc).setmQuickLogin(false);
		}
	}

	/***
	 * 设置当前操作Fund 的Key 机构号+账号
	 * 
	 * @param keyFunc
	 */
	public void setKeyFunc(String keyFunc) {
		Logger.log(TAG, "setKeyFunc " + keyFunc);
		this.keyFunc = keyFunc;
		// Setting null clears both fields, so getCurrentOrLastLoginUser falls back to the oldest
		// cached entry.
		lastLoginFunc = keyFunc;
	}

	/***
	 * 添加一个新的用户并保存到本地
	 * 
	 * @param user
	 *            待添加的用户
	 */
	public void addUser(User user) {
		addUser(user, true);
	}

	public void addUser(User user, boolean recordToLocal) {
		Logger.log(TAG, "addUser111>>>>" + userHashMap);
		// A re-added key is removed and put again, which moves it to the end of the insertion
		// order and keeps the old credit list. A new key arriving at five entries evicts the
		// oldest. Example: cache A,B,C,D,E plus F gives B,C,D,E,F; re-adding C then gives
		// B,D,E,F,C.
		if (userHashMap.containsKey(user.getKey())) {
			User oldUser = userHashMap.get(user.getKey());
			if (oldUser != null) {
				// 沿用已缓存用户的信用账户列表
				user.setCreditList(oldUser.getCreditList());
			}
			userHashMap.remove(user.getKey());
		} else if (userHashMap.size() == 5) {
			removeFirstFunc();
		}
		if (recordToLocal) {
			// After saving, the key is read back from storage so the cached User holds what
			// storage now holds.
			TradeLocalManager.saveTradeFuncNumber(AppContext.getContext(), user.getUserId(), user.getKhmc(), "",
					user.getmRapidKey());
			// 用新用户在数据库保存的密钥覆盖已登录用户原有密钥
			user.setmRapidKey(TradeLocalManager.getTradeRapidKey(AppContext.getContext(), user.getUserId()));
		}
		userHashMap.put(user.getKey(), user);
	}

	/***
	 * 删除第一个FUNDID
	 */
	public void removeFirstFunc() {
		Logger.log(TAG, "removeFirstFunc ");
		if (userHashMap != null) {
			Set<Entry<String, User>> entrys = userHashMap.entrySet();
			// Removes only the first entry in insertion order, which is the oldest. The break
			// matters because advancing the iterator after the map changed would throw
			// ConcurrentModificationException.
			Iterator<Entry<String, User>> it = entrys.iterator();
			while (it.hasNext()) {
				User user = it.next().getValue();
				userHashMap.remove(user.getKey());
				break;
			}
		}
	}

	/***
	 * 删除指定FUNDID
	 * 
	 * @param funcId
	 */
	public void removeFunc(String funcId) {
		Logger.log(TAG, "removeFunc " + funcId);
		// Does nothing for a null or uncached id. keyFunc is left untouched even if it names the
		// removed entry.
		if (funcId != null && userHashMap.containsKey(funcId)) {
			userHashMap.remove(funcId);
		}
	}

	/***
	 * 设置登陆某个FUNCID用户为挂起状态
	 * 
	 * @param funcId
	 */
	public void loginOutFunc(String funcId) {
		Logger.log(TAG, "loginOutFunc " + funcId);
		// Clears every flag but leaves keyFunc set, even when funcId is the current account.
		if (funcId != null && userHashMap.containsKey(funcId)) {
			userHashMap.get(funcId).setLoginStatus(false);
			userHashMap.get(funcId).setLoginTimeoutStatus(false);
			userHashMap.get(funcId).setmQuickLogin(false);
		}
	}

	/***
	 * 设置所有的用户为挂起状态
	 */
	public void loginOutAllFunc() {
		Logger.log(TAG, "loginOutAllFunc");
		Set<Entry<String, User>> entrys = userHashMap.entrySet();
		for (Entry<String, User> entry : entrys) {
			User user = entry.getValue();
			user.setLoginStatus(false);
			user.setLoginTimeoutStatus(false);
			user.setmQuickLogin(false);
		}
		// lastLoginFunc is kept, so getCurrentOrLastLoginUser still returns the last account after
		// everyone is logged out.
		keyFunc = null;
	}

	/***
	 * 更新或增加港股通权限的Holder
	 * 
	 * @param list
	 */
	public void updateGgtPreviledge(List<StockHolder> list) {
		// The current user's holders are indexed by gddm. An incoming holder with a known gddm
		// updates market and khqx in place; any other holder is appended. The index is not updated
		// while appending, so a gddm that repeats in the new list and was not there before is
		// appended twice.
		Map<String, StockHolder> oldMap = new HashMap<String, StockHolder>();
		// With no current account, getUser returns a fresh User, so the updates land on an object
		// outside the cache.
		User user = getUser();
		List<StockHolder> holderList = null;
		if (null != user) {
			holderList = user.getmHolderList();
			if (null != holderList) {
				StockHolder holder;
				String key;
				for (int i = 0, size = holderList.size(); i < size; i++) {
					holder = holderList.get(i);
					key = holder.getGddm();
					if (null != key && null != holder) {
						oldMap.put(key, holder);
					}
				}
			} else {
				holderList = new ArrayList<StockHolder>();
				user.setmHolderList(holderList);
			}

		}

		if (null != list) {
			for (StockHolder newItem : list) {
				if (null != newItem) {
					if (null != newItem.getGddm() && oldMap.containsKey(newItem.getGddm())) {
						oldMap.get(newItem.getGddm()).setMarket(newItem.getMarket());
						oldMap.get(newItem.getGddm()).setKhqx(newItem.getKhqx());
					} else {
						if (null != holderList) {
							holderList.add(newItem);
						}
					}
				}
			}
		}
	}

	/***
	 * 获取所有有缓存的用户
	 */
	public ArrayList<User> fetchCacheDataForPopWin() {
		// Builds a new list in insertion order; the User objects themselves are shared with the
		// cache.
		ArrayList<User> cacheUserList = new ArrayList<User>();
		User user;
		Set<Entry<String, User>> entrys = userHashMap.entrySet();
		for (Entry<String, User> entry : entrys) {
			user = entry.getValue();
			cacheUserList.add(user);
			Logger.log(TAG, "fetchCacheDataForPopWin " + user.getKey());
		}
		Logger.log(TAG, "fetchCacheDataForPopWin " + cacheUserList);
		return cacheUserList;
	}

	/***
	 * 按照给ViewPager的要求筛选 有缓存用户的集合
	 */
	public LinkedHashMap<String, User> fiterMapForViewPager() {
		LinkedHashMap<String, User> cacheUserMap = new LinkedHashMap<String, User>();
		User user;
		if (userHashMap != null) {
			Set<Entry<String, User>> entrys = userHashMap.entrySet();
			for (Entry<String, User> entry : entrys) {
				user = entry.getValue();
				// Keeps logged-in and timed-out accounts, in the same order as the cache.
				if (user.getLoginTimeoutStatus() || user.getLoginStatus()) {
					cacheUserMap.put(user.getKey(), user);
					Logger.log(TAG, "filterMapForViewPager " + user.getKey());
				}
			}
		}
		Logger.log(TAG, "filterMapForViewPager " + cacheUserMap);
		return cacheUserMap;
	}

	/***
	 * 判断当前用户是否为两融用户
	 */
	public boolean isCurrentUserOpenCredit() {
		User user = getUser();
		// An empty main credit account or the literal "-" both count as not open.
		if (user != null && !TextUtils.isEmpty(user.getMainCreditAccount())
				&& !"-".equals(user.getMainCreditAccount())) {
			return true;
		} else {
			return false;
		}
	}
}
