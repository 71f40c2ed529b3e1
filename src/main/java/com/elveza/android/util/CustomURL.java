package com.elveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elveza.account.AccountManager;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.urlbuild.UrlBuilder;
import com.elveza.config.FoundTradeConfig;
import com.elveza.config.IpoConfig;
import com.elveza.config.PrivilegeConfig;
import com.elveza.config.TTJJConfig;
import com.elveza.config.WebpagePayConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.third.pay.wechat.helper.WxPayHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * Declaration order is part of the behaviour: getMatchedCustomURL keeps the earliest constant when
 * scores tie. A constant's arguments may only read constants declared above it, because later ones
 * are still null while the enum is being initialised.
 */
public enum CustomURL {
	/******************************* 快速通道 begin ********************************/
	HomePageQuote("dfcft://homepage/hq", new HomeHandler()),// 首页行情
	QuoteHS(new String[] { "dfcft://ggph", "dfcft://homepage/hq/ggph",
			"dfcft://homepage/hq?hqcode=10100" }, new AliasHandler(
			"dfcft://homepage/hq/hq/hs")), // 股票排行
	QuoteBK("dfcft://homepage/hq/bk", new AliasHandler(
			"dfcft://homepage/hq/hq/bk")), // 板块排行
	QuoteGlobal(new String[] { "dfcft://globalindex",
			"dfcft://homepage/hq/quanqiu", "dfcft://homepage/hq?hqcode=1200",
			"dfcft://homepage/hq?hqcode=10200" }, new AliasHandler(
			"dfcft://homepage/hq/hq/global")), // 全球指数
	QuoteHK(new String[] { "dfcft://hklist", "dfcft://homepage/hq/ganggu",
			"dfcft://homepage/hq?hqcode=1300", "dfcft://homepage/hq?hqcode=10300" }, new AliasHandler(
			"dfcft://homepage/hq/hq/hk")), // 港股排行
	QuoteUS(new String[] { "dfcft://usstocklist", "dfcft://homepage/hq/meigu",
			"dfcft://homepage/hq?hqcode=1400", "dfcft://homepage/hq?hqcode=10400" }, new AliasHandler(
			"dfcft://homepage/hq/hq/us")), // 美股排行
	QuoteCommodity("dfcft://homepage/hq/hq/sp", new HomeHandler()), // 商品
	QuoteCategory(new String[] { "dfcft://homepage/hq/fl",
			"dfcft://homepage/hq?hqcode=20000" }, new AliasHandler(
			"dfcft://homepage/hq/hq/category")),// 分类
	QuoteDecision(new String[] { "dfcft://homepage/hq/xg",
			"dfcft://homepage/hq/xg/hs", "dfcft://homepage/hq/xg/hk" },
			new HomeHandler()),// 掘金策略
	QuoteList("dfcft://quotelist", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			if (!TextUtils.isEmpty(url)) {
				Bundle bundle = new Bundle();
				bundle.putString("CONTEXT_KEY_INVOKE_URL", url);
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.QUOTE, "quoteList", bundle);
			}
			// The base handler returns true, so the link counts as handled even when the empty-url
			// guard skipped opening anything.
			return super.handleUrl(url, params);
		}
	}), // 行情列表
	QuoteListHSIndex(new String[] { "dfcft://hsindex",
			"dfcft://homepage/hq/dapanzhishu",
			"dfcft://homepage/hq?hqcode=10101" }, new AliasHandler(
			"dfcft://quotelist/hsindex")), // 首页-行情,大盘指数
	QuoteListGuZhiQH(new String[] { "dfcft://homepage/hq/guzhiqihuo",
			"dfcft://homepage/hq?hqcode=2200",
			"dfcft://homepage/hq?hqcode=20200" }, new AliasHandler(
			"dfcft://quotelist/guzhiqihuo")),
	QuoteListGuoZhaiQH(new String[] { "dfcft://homepage/hq/guozhaiqihuo",
			"dfcft://homepage/hq?hqcode=20201" }, new AliasHandler(
			"dfcft://quotelist/guozhaiqihuo")),
	QuoteListQiQuan(new String[] { "dfcft://homepage/hq/qiquan",
			"dfcft://homepage/hq?hqcode=20202" }, new AliasHandler(
			"dfcft://quotelist/qiquan")),
	QuoteListAH(new String[] { "dfcft://homepage/hq/ganggu/AHgu",
			"dfcft://homepage/hq/AHgu", "dfcft://homepage/hq/fl/ganggu/AHgu",
			"dfcft://homepage/hq?hqcode=20301", "dfcft://homepage/hq?hqcode=10301" }, new AliasHandler(
			"dfcft://quotelist/hkah")),
	QuoteListHKZhiMing(new String[] { "dfcft://homepage/hq/ganggu/zhiming",
			"dfcft://homepage/hq?hqcode=10302",
			"dfcft://homepage/hq/fl/ganggu/zhiming",
			"dfcft://homepage/hq?hqcode=20302" }, new AliasHandler(
					"dfcft://quotelist/hkzhiming")),
	QuoteListHKZhuBan(new String[] { "dfcft://homepage/hq/fl/ganggu/zhuban", "dfcft://homepage/hq/ganggu/zhuban",
			"dfcft://homepage/hq?hqcode=10303", "dfcft://homepage/hq?hqcode=20303" }, new AliasHandler(
					"dfcft://quotelist/hkzhuban")),
	QuoteListHKChuangYeBan(new String[] { "dfcft://homepage/hq/fl/ganggu/chuangyeban", "dfcft://homepage/hq/ganggu/chuangyeban", "dfcft://homepage/hq?hqcode=10304",
			"dfcft://homepage/hq?hqcode=20304" }, new AliasHandler(
					"dfcft://quotelist/hkchaungyeban")),
	QuoteListUSZhongGai(new String[] { "dfcft://homepage/hq/meigu/zhonggai",
			"dfcft://homepage/hq?hqcode=10401" }, new AliasHandler(
			"dfcft://quotelist/uszhonggai")),
	QuoteListUSZhiMing(new String[] { "dfcft://homepage/hq/meigu/zhiming",
			"dfcft://homepage/hq?hqcode=10402" }, new AliasHandler(
			"dfcft://quotelist/uszhiming")),
	QuoteListUSAll(new String[]{"dfcft://homepage/hq/meigu/all", "dfcft://homepage/hq?hqcode=10403"}, new AliasHandler("dfcft://quotelist/usall")),
	QuoteListHGTZhuanTi(new String[] { "dfcft://homepage/hq/hgt",
			"dfcft://homepage/hq?hqcode=20500" }, new AliasHandler(
			"dfcft://quotelist/hgtzhuanti")),
	QuoteListHGTAHYiJia(new String[] { "dfcft://homepage/hq/hgt/ahyijia",
			"dfcft://homepage/hq?hqcode=20501" }, new AliasHandler(
			"dfcft://quotelist/hgtahyijia")),
	QuoteListHGTAShouYi(new String[] { "dfcft://homepage/hq/hgt/shouyia",
			"dfcft://homepage/hq?hqcode=20502" }, new AliasHandler(
			"dfcft://quotelist/hgtashouyi")),
	QuoteListHGTHShouYi(new String[] { "dfcft://homepage/hq/hgt/shouyih",
			"dfcft://homepage/hq?hqcode=20503" }, new AliasHandler(
			"dfcft://quotelist/hgthshouyi")),
	QuoteListHGTHu(new String[] { "dfcft://homepage/hq/hgt/hugutong",
			"dfcft://homepage/hq?hqcode=20504" }, new AliasHandler(
			"dfcft://quotelist/hugutong")),
	QuoteListGGTHK(new String[] { "dfcft://homepage/hq/hgt/ganggutong",
			"dfcft://homepage/hq?hqcode=20505" }, new AliasHandler(
			"dfcft://quotelist/ganggutong")),
	QuoteListGJHL(new String[] { "dfcft://homepage/hq/waihui/guojihuilv",
			"dfcft://homepage/hq?hqcode=20600" }, new AliasHandler(
			"dfcft://quotelist/guojihuilv")),
	QuoteListRMBZJJ(new String[] {
			"dfcft://homepage/hq/waihui/rmbzhongjianjia",
			"dfcft://homepage/hq?hqcode=20601" }, new AliasHandler(
			"dfcft://quotelist/rmbzhongjianjia")),
	QuoteListRMBXJ(new String[] { "dfcft://homepage/hq/waihui/rmbxunjia",
			"dfcft://homepage/hq?hqcode=20602" }, new AliasHandler(
			"dfcft://quotelist/rmbxunjia")),
	QuoteListRMBLA(new String[] { "dfcft://homepage/hq/waihui/lianrmb",
			"dfcft://homepage/hq?hqcode=20603" }, new AliasHandler(
			"dfcft://quotelist/rmblian")),
	QuoteListSJS(new String[] { "dfcft://homepage/hq/xianhuo/shangjinsuo",
			"dfcft://homepage/hq?hqcode=21000" }, new AliasHandler(
			"dfcft://quotelist/shangjinsuo")),
	QuoteListGJXH(new String[] { "dfcft://homepage/hq/xianhuo/guojixianhuo",
			"dfcft://homepage/hq?hqcode=21001" }, new AliasHandler(
			"dfcft://quotelist/guojixianhuo")),
	QuoteListHKGJS(new String[] {
			"dfcft://homepage/hq/xianhuo/xianggangguijinshu",
			"dfcft://homepage/hq?hqcode=21002" }, new AliasHandler(
			"dfcft://quotelist/hkguijinshu")),
	QuoteListSQS(new String[] { "dfcft://homepage/hq/guoneishangpin/shangqisuo",
			"dfcft://homepage/hq?hqcode=20800" }, new AliasHandler(
			"dfcft://quotelist/shangqisuo")),
	QuoteListDSS(new String[] { "dfcft://homepage/hq/guoneishangpin/dashangsuo",
			"dfcft://homepage/hq?hqcode=20801" }, new AliasHandler(
			"dfcft://quotelist/dashangsuo")),
	QuoteListZSS(new String[] { "dfcft://homepage/hq/guoneishangpin/zhengshangsuo",
			"dfcft://homepage/hq?hqcode=20802" }, new AliasHandler(
			"dfcft://quotelist/zhengshangsuo")),
			
	QuoteListCOMEX(new String[] { "dfcft://homepage/hq/guojishangpin/comex",
			"dfcft://homepage/hq?hqcode=20900" }, new AliasHandler(
			"dfcft://quotelist/nycomex")),
	QuoteListNYMEX(new String[] { "dfcft://homepage/hq/guojishangpin/nymex",
			"dfcft://homepage/hq?hqcode=20901" }, new AliasHandler(
			"dfcft://quotelist/nynymex")),
	QuoteListCBOT(new String[] { "dfcft://homepage/hq/guojishangpin/cbot",
			"dfcft://homepage/hq?hqcode=20902" }, new AliasHandler(
			"dfcft://quotelist/cbot")),
	QuoteListSGX(new String[] { "dfcft://homepage/hq/guojishangpin/sgx",
			"dfcft://homepage/hq?hqcode=20903" }, new AliasHandler(
			"dfcft://quotelist/sgx")),
	QuoteListNYBOT(new String[] { "dfcft://homepage/hq/guojishangpin/nybot",
			"dfcft://homepage/hq?hqcode=20904" }, new AliasHandler(
			"dfcft://quotelist/nybot")),
	QuoteListLME(new String[] { "dfcft://homepage/hq/guojishangpin/lme",
			"dfcft://homepage/hq?hqcode=20905" }, new AliasHandler(
			"dfcft://quotelist/lme")),
	QuoteListBMD(new String[] { "dfcft://homepage/hq/guojishangpin/bmd",
			"dfcft://homepage/hq?hqcode=20906" }, new AliasHandler(
			"dfcft://quotelist/bmd")),
	QuoteListTOCOM(new String[] { "dfcft://homepage/hq/guojishangpin/tocom",
			"dfcft://homepage/hq?hqcode=20907" }, new AliasHandler(
			"dfcft://quotelist/tocom")),

	QuoteListICE(new String[] { "dfcft://homepage/hq/guojishangpin/ice",
			"dfcft://homepage/hq?hqcode=20908" }, new AliasHandler(
			"dfcft://quotelist/ice")),
	/**
	 * Compared with SelfStock's pattern, whose path is empty, this link only matches at authority
	 * level. The exact match here (10) therefore decides, and the link is re-dispatched to the
	 * quote list.
	 */
	QuoteListRecently("dfcft://selfstock/recently", new AliasHandler( // 最近访问
			"dfcft://quotelist/recently")),
	/**
	 * Any bktype that is not listed, for example bktype=5, gives a path match (4) on all four
	 * ranking constants. This one is declared first, so it takes the link and opens the full
	 * ranking.
	 */
	BkRankingAll(new String[] { "dfcft://homepage/hq/bk/ranking?bktype=0", "dfcft://bkph" },
			new AliasHandler("dfcft://quotelist/bkall")), // 板块排行, 全部
	BkRankingIndustry("dfcft://homepage/hq/bk/ranking?bktype=1",
			new AliasHandler("dfcft://quotelist/bkindustry")), // 板块排行, 行业
	BkRankingConcept("dfcft://homepage/hq/bk/ranking?bktype=2",
			new AliasHandler("dfcft://quotelist/bkconcept")), // 板块排行, 概念
	BkRankingRegion("dfcft://homepage/hq/bk/ranking?bktype=3",
			new AliasHandler("dfcft://quotelist/bkregion")), // 板块排行, 地域
	BkList("dfcft://homepage/hq/bk/list?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// The pattern ends with '?', so links carrying a query reach this entry through a path
			// match rather than an exact one.
			if (url != null && !url.trim().equals("")) {
				// url: dfcft://homepage/hq/bk/list?
				// bkcode=BK0159&bkname=%E6%B2%AA%E6%B5%99%E5%9C%B0%E5%9F%9F&field=3
				Uri uri = Uri.parse(url);
				// getQueryParameter percent-decodes the value, so the encoded bkname in the sample
				// above arrives as readable text.
				String bkcode = uri.getQueryParameter("bkcode");
				String bkname = uri.getQueryParameter("bkname");
				// Both code and name must be non-blank; otherwise nothing opens, yet the link is
				// still reported as handled.
				if (bkcode != null && !bkcode.trim().equals("") && bkname != null && !bkname.trim().equals("")) {
					Bundle args = new Bundle();
					args.putString("code", bkcode);
					args.putString("name", bkname);
					ModuleRouter.open(AppContext.getContext(),
							AppModuleConstants.QUOTE, "bkList", args);
				}
			}
			return super.handleUrl(url, params);
		}
	}), // 板块内的股票列表列表
	/**
	 * GubaThemeBar also lands here through RedirectHandler, and in that case the VIEW intent
	 * carries the gubathemebar link itself rather than a stock link.
	 */
	Stock("dfcft://stock?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			intent.putExtra("fromGuba", true);
			// Limiting the intent to the app's own package means only this app's activities can
			// resolve the dfcft VIEW action.
			intent.setPackage(AppContext.getContext().getPackageName());
			startIntent(intent);
			return super.handleUrl(url, params);
		}
	}),
	StockSuperL2("dfcft://stock_superl2?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			intent.putExtra("fromGuba", true);
			intent.setPackage(AppContext.getContext().getPackageName());
			startIntent(intent);
			return super.handleUrl(url, params);
		}
	}),
	MoneyFlow("dfcft://moneyflow?", new UrlHandler() {// 跳转资金流向全景图
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			// Only the exact value "0" selects the money-flow tab (menuChoice 0). A missing value
			// or any other value falls through to the DDE view with menuChoice 1.
			if ("0".equals(uri.getQueryParameter("menu"))) {
				intent.putExtra("titleName", "资金流向");
				intent.putExtra("menuChoice", 0);
			}else{
				//false and null 都转为决策
				intent.putExtra("titleName", "DDE决策");
				intent.putExtra("menuChoice", 1);
			}
			intent.setPackage(AppContext.getContext().getPackageName());
			startIntent(intent);
			return super.handleUrl(url, params);
		}
	}),
	Znxg("dfcft://znsg", new ViewIntentHandler()), // 掘金-智能选股
	/**
	 * Re-dispatches to Fluctuation with the last path segment shangzhengindex, which selects tab 0
	 * there.
	 */
	Pkyd("dfcft://pkyd", new AliasHandler("dfcft://fluctuation/shangzhengindex")), // 掘金-PK异动
	Fluctuation("dfcft://fluctuation", new UrlHandler() { // 掘金-异动
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			try{
				Uri uri = Uri.parse(url);
				Bundle bundle = new Bundle();
				// The last path segment picks the start tab: "stock" gives 1 and "shangzhengindex"
				// gives 0. Any other segment leaves target_tab unset, so the page uses its own
				// default.
				String lastPath = uri.getLastPathSegment();
				if (!TextUtils.isEmpty(lastPath)
						&& ("stock".equals(lastPath) || "shangzhengindex".equals(lastPath))) {
					bundle.putInt("target_tab", "stock".equals(lastPath) ? 1 : 0);
				}
				ModuleRouter.open(AppContext.getContext(), AppModuleConstants.QUOTE, "fluctuation", bundle);
			}catch (Exception e){
				e.printStackTrace();
			}
			return super.handleUrl(url, params);
		}
	}),
	Jcxg("dfcft://jcxg", new ModuleOpenHandler(
			AppModuleConstants.QUOTE, "decisionMaking")), // 掘金-决策选股
    ZnxgList("dfcft://znxg", new UrlHandler() {
        @Override
        protected boolean handleUrl(String url, UrlParams params) {
            try {
				Uri uri = Uri.parse(url);
				int type = 0;
				// The path selects a numeric list type. For example, /hotspot becomes type 9, and
				// any unlisted path, such as the /goldenstock target of Dfjg, keeps type 0.
				String path = uri.getPath();
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				intent.setPackage(AppContext.getContext().getPackageName());
				switch (path) {
					case "/uptrending":
						type = 1;
						break;
					case "/todaynetinflowranking":
						type = 2;
						break;
					case "/executiveincreaseholding":
						type = 3;
						break;
					case "/majorsharehodlerincreaseholding":
						type = 4;
						break;
					case "/institutionincreaseholding":
						type = 5;
						break;
					case "/marketconsensus":
						type = 6;
						break;
					case "/highgrowthunderestimate":
						type = 7;
						break;
					case "/institutionrecommend":
						type = 8;
						break;
					case "/hotspot":
						type = 9;
						break;
					default:
						break;
				}
				intent.putExtra("type", type);
				startIntent(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
            return super.handleUrl(url, params);
        }
    }),
    /**
     * Re-dispatches through handle, so the target ends up in ZnxgList's switch at its default
     * branch.
     */
    Dfjg("dfcft://dfjg",new AliasHandler("dfcft://znxg/goldenstock")),
	/******************************* 快速通道 end ********************************/
	
	/******************************* 财富组合 begin ********************************/
	ZuHeHome("dfcft://zuhehome", new UrlHandler() { // 财富组合主页
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// The link and any query it carries are ignored; only the portfolio module's entry
			// page is opened.
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.PORTFOLIO);
			return super.handleUrl(url, params);
		}
	}),
	ZuHeRank("dfcft://zuherank", new UrlHandler() { // 排行榜
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			Bundle bundle = new Bundle();
			// The rank value is forwarded as-is and may be null when the query omits it.
			bundle.putString("pf_rank_code", uri.getQueryParameter("rank"));
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.PORTFOLIO,
					"rank", bundle);
			return super.handleUrl(url, params);
		}
	}),
	ZuHeDetail("dfcft://zuhedetail?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String account = uri.getQueryParameter("account");
			// Rebuilds the link in the new detail format with type fixed at 0. The account value
			// is concatenated without re-encoding, and a missing account becomes the text "null".
			String newUrl = "dfcft://zuhedetailnew?account=" + account + "&type=0";
			// Calls the other constant's handler directly, so matching and any interceptor are
			// skipped, but the caller's params are passed through.
			CustomURL.ZuHeDetailNew.getHandler().handleUrl(newUrl, params);
			return super.handleUrl(url, params);
		}
	}),
	ZuHeDetailNew("dfcft://zuhedetailnew?", new UrlHandler() { // 组合详情
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			Bundle bundle = new Bundle();
			int pfType = 0;
			try {
				// A missing or non-numeric type makes parseInt throw, and pfType then stays 0.
				pfType = Integer.parseInt(uri.getQueryParameter("type"));
			} catch (Exception e) {
			}
			bundle.putInt("pf_type", pfType);
			bundle.putString("zjzh", uri.getQueryParameter("account"));
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.PORTFOLIO,
					"detail", bundle);
			return super.handleUrl(url, params);
		}
	}),
	/******************************* 财富组合 end ********************************/
	
	/******************************* 股吧 begin ********************************/
	GubaHome("dfcft://gubahome", new ModuleOpenHandler(
			AppModuleConstants.GUBA)),// 股吧首页
	GubaUserHome("dfcft://gubauserhome", new UrlHandler() {// 个人主页
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			Bundle bundle = new Bundle();
			// Every query parameter is copied into the bundle as a string first, so the user page
			// also sees parameters this handler does not know.
			Set<String> keys = uri.getQueryParameterNames();
			for (String key : keys) {
				bundle.putString(key, uri.getQueryParameter(key));
			}
			String uid = uri.getQueryParameter("uid");
			int anchor = 0;
			try {
				anchor = Integer.parseInt(uri.getQueryParameter("anchor"));
			} catch (Exception e) {
			}
			bundle.putString("uid", uid);
			// Uses the same key as the string copy above and replaces it with an int, falling back
			// to 0 when anchor is missing or not a number.
			bundle.putInt("anchor", anchor);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.GUBA,
					"userhome", bundle);
			return super.handleUrl(url, params);
		}
	}),
	GubaThemeBar("dfcft://gubathemebar?", new RedirectHandler(
			"dfcft://stock?")),// 主题直播间
	GubaContent("dfcft://gubacontent?", new ViewIntentHandler()),// 主题帖子
	/******************************* 股吧 end ********************************/
	
	/******************************* 资讯 begin ********************************/
	NewsData("dfcft://newsdata", new ModuleOpenHandler(
			AppModuleConstants.NEWS, "data")),// 资讯首页
	/******************************* 资讯 end ********************************/
	/******************************* 交易 begin ********************************/
	KaiHu("dfcft://kaihu?", new UrlHandler() { // 开户
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			try {
				Uri uri = Uri.parse(url);
				// The url parameter is decoded a second time with this charset, which defaults to
				// UTF-8 when charsetName is absent or empty.
				String charsetName = uri.getQueryParameter("charsetName");
				String kaihuUrl = "";
				if (TextUtils.isEmpty(charsetName)) {
					charsetName = "UTF-8";
				}
				kaihuUrl = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(kaihuUrl))
					kaihuUrl = URLDecoder.decode(kaihuUrl, charsetName);
				String kaihuType = uri.getQueryParameter("type");
				Bundle bundle = new Bundle();
				bundle.putString("uri", url);
				bundle.putString("kaihuUrl", kaihuUrl);
				bundle.putString("kaihuType", kaihuType);
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.OPEN_ACCOUNT, bundle);
			} catch (Exception e) {
				DialogUtils.showToast("暂时无法开户! " + e.getMessage());
				e.printStackTrace();
			}
			return super.handleUrl(url, params);
		}
	}),
	XgIPO("dfcft://xgipo", new UrlHandler() { // 新股申购
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			// The incoming link is not read; the page address always comes from IpoConfig.
			bundle.putString("url", IpoConfig.ipoUrl.get());
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, bundle);
			return super.handleUrl(url, params);
		}
	}),
	QuickTrade("dfcft://quicktrade", new UrlHandler() {// 一键交易
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			// The trade module gets the full original link under "uri" and reads any further
			// parameters from it. The other trade entries below do the same for their own pages.
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE, bundle);
			return super.handleUrl(url, params);
		}
	}),
	QuickTradeLogin("dfcft://tradelogin?", new UrlHandler() { // 一键交易登录
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE, "login", bundle);
			return super.handleUrl(url, params);
		}
	}),
	CreditTrade("dfcft://credittrade", new UrlHandler() { // 融资融券
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE,
					"credit", bundle);
			return super.handleUrl(url, params);
		}
	}),
	CreditTradeLogin("dfcft://credittradelogin?", new UrlHandler() { // 融资融券登录
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE,
					"creditLogin", bundle);
			return super.handleUrl(url, params);
		}
	}),
	QuickHkTrade("dfcft://hktrade?", new UrlHandler() { // 港股通
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE,
					"hk", bundle);
			return super.handleUrl(url, params);
		}
	}),
	QuickHkTradeLogin("dfcft://hktradelogin?", new UrlHandler() { // 港股通登录
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE,
					"hkLogin", bundle);
			return super.handleUrl(url, params);
		}
	}),
	QuickUSATrade("dfcft://usatrade?", new UrlHandler() { // 美港通
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE,
					"usa", bundle);
			return super.handleUrl(url, params);
		}
	}),
	QuickUSATradeLogin("dfcft://usatradelogin?", new UrlHandler() { // 美港通登录
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.TRADE,
					"usaLogin", bundle);
			return super.handleUrl(url, params);
		}
	}),
	Trade("dfcft://trade", new HomeHandler()), // 交易
	TradeHome("dfcft://tradehome", new HomeHandler()),
	/**
	 * Trade is declared above, so its pattern is already set when this constant is built; moving
	 * this constant above Trade would make the alias target null.
	 */
	TradeTabOpenOutSide("dfcft://homepage/tab/trade", new AliasHandler(
			Trade.getUrlPattern())),
	Xgsg("dfcft://xgsg", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			String unloginUrl = null;
			String loginUrl = null;
			Uri uri = Uri.parse(url);
			if (uri != null) {
				unloginUrl = uri
						.getQueryParameter("unloginUrl");
				try {
					if (!TextUtils.isEmpty(unloginUrl)) {
						// The single-argument decode uses the platform default charset. A decoding
						// failure clears the value, so the matching branch below is skipped.
						unloginUrl = URLDecoder.decode(unloginUrl);
					}
				} catch (Exception e) {
					unloginUrl = null;
				}
				loginUrl = uri.getQueryParameter("loginUrl");
				try {
					if (!TextUtils.isEmpty(loginUrl)) {
						loginUrl = URLDecoder.decode(loginUrl);
					}
				} catch (Exception e) {
					loginUrl = null;
				}
			}

			// When trading is not available and an unlogged address is given, the trade module
			// opens the trade server address followed by that path. A query _ls is appended,
			// holding a random UUID with its dashes removed, which is 32 hex characters.
			if (!TextUtils.isEmpty(unloginUrl)
					&& ModuleRouter.getModule(TradeEntry.class)
							.isTradeAvailable() == false) {
				Bundle bundle = new Bundle();
				bundle.putString("url", ModuleRouter.getModule(TradeEntry.class)
						.getServerUrl()
						+ unloginUrl
						+ "?_ls="
						+ UUID.randomUUID().toString().replaceAll("-", ""));
				// The logged-in address travels along as tempurl, so the trade module has it at
				// hand as well.
				bundle.putString("tempurl", loginUrl);
				bundle.putString("tradeflag",
						uri.getQueryParameter("tradeflag"));
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.TRADE, bundle);
			}
			// When trading is available, the logged-in address is opened directly and marked with
			// islogin "1".
			if (!TextUtils.isEmpty(loginUrl)
					&& ModuleRouter.getModule(TradeEntry.class)
							.isTradeAvailable() == true) {
				Bundle bundle = new Bundle();
				bundle.putString("url", loginUrl);
				bundle.putString("islogin", "1");
				bundle.putString("tradeflag",
						uri.getQueryParameter("tradeflag"));
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.TRADE, bundle);
			}
			return super.handleUrl(url, params);
		}
	}),
	VirtualTrade("dfcft://virtualtrade", new HomeHandler()), // 模拟交易
	SelfPortfolio("dfcft://selfportfolio?", new HomeHandler()), 
	/****************************** 交易 end ***********************************/
	
	/******************************* 基金 begin ********************************/
	Ttjj("dfcft://ttjj", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Context context = AppContext.getContext();
			// If the separate fund app is installed, its launcher intent is started. Otherwise the
			// fund web page from TTJJConfig opens in the in-app browser.
			if (JumpUtil.isPackageInstalled(context, "com.elveza.android.fund")) {
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(
						"com.elveza.android.fund");
				startIntent(intent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("url", TTJJConfig.webURL.get());
				ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, bundle);
			}
			return super.handleUrl(url, params);
		}
	}),// 天天基金
	FundTrade("dfcft://fundtrade?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// A link without the '?' only path-matches this entry and keeps the configured trade
			// address.
			String urlString = FoundTradeConfig.tradeURL.get();
			if (url.startsWith("dfcft://fundtrade?")) {
				// Everything after the first '?' is treated as one encoded page address and
				// decoded as UTF-8. If that leaves an empty string, the configured address is used
				// again.
				urlString = url.substring(url.indexOf("?") + 1);
				try {
					urlString = URLDecoder.decode(urlString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(urlString)) {
					urlString = FoundTradeConfig.tradeURL.get();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("url", urlString);
			bundle.putBoolean("isfund", true);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, bundle);
			return super.handleUrl(url, params);
		}
	}), // 基金交易
	/******************************* 资讯 begin ********************************/
	News("dfcft://news", new HomeHandler()), // 资讯
	NewsTopic("dfcft://newstopic?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String topicName = uri.getQueryParameter("topicname") == null ? ""
					: uri.getQueryParameter("topicname");
			if (TextUtils.isEmpty(topicName)) {
				HomeHandler.openHome(News.getUrlPattern());
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("topicName", topicName);
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.NEWS, "topic", bundle);
			}
			return super.handleUrl(url, params);
		}
	}), // 资讯- 专栏
	NewsCFHTopic("dfcft://newscfhtopic?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String topicUrl;
				topicUrl = uri.getQueryParameter("url");
				try {
					if (!TextUtils.isEmpty(topicUrl)) {
						// A decoding failure is ignored and the raw value is kept; only an empty
						// value prevents the column page from opening.
						topicUrl = URLDecoder.decode(topicUrl);
					}
				} catch (Exception e) {
				}

				if (!TextUtils.isEmpty(topicUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", topicUrl);
					ModuleRouter.open(AppContext.getContext(),
							AppModuleConstants.NEWS, "cfhTopic", bundle);
				}
			}
			return super.handleUrl(url, params);
		}
	}), // 资讯- 专栏
	NewsCFHDetail("dfcft://newscfhdetail?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String artcode = uri.getQueryParameter("artcode") == null ? ""
					: uri.getQueryParameter("artcode");
			// Without an artcode, nothing opens and the link is still reported as handled.
			if (!TextUtils.isEmpty(artcode)) {
				Bundle bundle = new Bundle();
				bundle.putString("artcode", artcode);
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.NEWS, "cfhDetail", bundle);
			}
			return super.handleUrl(url, params);
		}
	}), // 资讯- 专栏
	ThematicInvestment("dfcft://thematicinvestment", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Toptheme and deepesttheme links match their own patterns at path level (4). That
			// beats the authority-only match (2) they get here, so this handler only sees links
			// without those paths.
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.QUOTE,
					"thematicinvestment", null);
			return super.handleUrl(url, params);
		}
	}), // 资讯- 主题投资
	ThematicInvestmentTopTheme(
			"dfcft://thematicinvestment/toptheme?", new UrlHandler() {
				@Override
				protected boolean handleUrl(String url, UrlParams params) {
					Uri uri = Uri.parse(url);
					String themeId = uri.getQueryParameter("themeid");
					Bundle bundle = new Bundle();
					bundle.putString("theme_id", themeId);
					ModuleRouter.open(AppContext.getContext(),
							AppModuleConstants.QUOTE, "toptheme", bundle);
					return super.handleUrl(url, params);
				}
			}), // 资讯- 主题最顶层
	ThematicInvestmentDeepestTheme(
			"dfcft://thematicinvestment/deepesttheme?", new UrlHandler() {
				@Override
				protected boolean handleUrl(String url, UrlParams params) {
					Uri uri = Uri.parse(url);
					String themeId = uri.getQueryParameter("themeid");
					String themeName = uri.getQueryParameter("categoryname");
					String topThemeName = uri.getQueryParameter("parentname");
					Bundle bundle = new Bundle();
					bundle.putString("theme_id", themeId);
					bundle.putString("theme_name", themeName);
					bundle.putString("parent_theme_name", topThemeName);
					ModuleRouter
							.open(AppContext.getContext(),
									AppModuleConstants.QUOTE,
									"deepesttheme", bundle);
					return super.handleUrl(url, params);
				}
			}), // 资讯- 主题最深层
	LimitUpSubject("dfcft://stockpick", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			String pageName = "";
			// Only the two listed paths name a page. Any other path leaves the page name as "",
			// which is what gets passed to ModuleRouter.
			switch (path) {
				case "/limitupsubject":
					pageName = "limitupsubject";
					break;
				case "/limitupexpose":
					pageName = "limitupexpose";
					break;
			}
			ModuleRouter.open(AppContext.getContext(),
					AppModuleConstants.QUOTE, pageName);
			return super.handleUrl(url, params);
		}
	}), // 资讯- 涨停题材
	StockPickHK("dfcft://stockpickhk", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			int pageType = 0;
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			// The path maps to arg_page_type 1 to 6; for example, /convertiblebond gives 6. Any
			// other path gives 0.
			switch (path) {
				case "/industryleader":
					pageType = 1;
					break;
				case "/valuegrowth":
					pageType = 2;
					break;
				case "/newhighstage":
					pageType = 3;
					break;
				case "/dkdecision":
					pageType = 4;
					break;
				case "/hkactivedeal":
					pageType = 5;
					break;
				case "/convertiblebond":
					pageType = 6;
					break;
				default:
					break;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("arg_page_type", pageType);
			ModuleRouter.open(AppContext.getContext(),
					AppModuleConstants.QUOTE, "StockPickHK", bundle);
			return super.handleUrl(url, params);
		}
	}), // 港股选股
	NewsDetail("dfcft://newsdetail?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String newsId = uri.getQueryParameter("newsid") == null ? ""
					: uri.getQueryParameter("newsid");
			String newsType = uri.getQueryParameter("newstype") == null ? ""
					: uri.getQueryParameter("newstype");
			// Both newsid and newstype are required; if either is missing, the news home opens
			// instead.
			if (TextUtils.isEmpty(newsId) || TextUtils.isEmpty(newsType)) {
				HomeHandler.openHome(News.getUrlPattern());
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("news_id", newsId);
				bundle.putString("news_type", newsType);
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.NEWS, "detail", bundle);
			}
			return super.handleUrl(url, params);
		}
	}), // 资讯- 资讯详情
	NewsLiveTopic("dfcft://newslivetopic?", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String topicName = uri.getQueryParameter("topicname") == null ? ""
					: uri.getQueryParameter("topicname");
			String title = uri.getQueryParameter("title") == null ? ""
					: uri.getQueryParameter("title");
			String shareUrl = uri.getQueryParameter("url") == null ? ""
					: uri.getQueryParameter("url");
			// Only the topic name is required. A missing title or share url is passed on as an
			// empty string.
			if (TextUtils.isEmpty(topicName)) {
				HomeHandler.openHome(News.getUrlPattern());
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("topic_name", topicName);
				bundle.putString("share_url", shareUrl);
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.NEWS, "liveTopic", bundle);
			}
			return super.handleUrl(url, params);
		}
	}), // 资讯- 资讯直播专题
	/**
	 * Collections from the news area open the GUBA module's collect page, the same page MyCollect
	 * opens.
	 */
	NewsCollect("dfcft://newscollect", new ModuleOpenHandler(
			AppModuleConstants.GUBA, "myCollect")), // 资讯- 我的收藏
	NewsInfoMajor("dfcft://newsinfomajor", new HomeHandler()),
	NewsGXH("dfcft://newsgxh", new HomeHandler()),
	NewsCFH("dfcft://newscfh", new HomeHandler()),
	NewsLangke("dfcft://newslangke", new HomeHandler()),
	NewsQA("dfcft://newsqa", new HomeHandler()),
	NewsSBData("dfcft://newssbdata", new HomeHandler()), // 个人收藏tab
	NewsInfoLive("dfcft://newsinfolive", new HomeHandler()),// 直播&提醒 tab
	NewsSelfAll("dfcft://newsselfall", new HomeHandler()), // 自选资讯全部
	NewsSelfNotice("dfcft://newsselfnotice", new HomeHandler()),// 个股提醒
	NewsInfoGgdj("dfcft://newsinfoggdj", new HomeHandler()),
	NewsInfoDpfx("dfcft://newsinfodpfx", new HomeHandler()), // 大盘分析热点
	/******************************* 资讯 end *********************************/
	/***************************** 理财学校 begin *****************************/
	XueXiao("dfcft://xuexiao", new ViewIntentHandler()), // 理财学校
	/***************************** 理财学校 end *******************************/
	/***************************** 我的消息 begin **********************************/
	MyMessage("dfcft://mymessage", new ViewIntentHandler()), // 我的消息
	/***************************** 我的消息 end ***********************************/
	/***************************** POP H5 start ***************************************/
	EMCoin("dfcft://emcoin", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// The activity is present only if the caller put it into params, for example through
			// an interceptor. Reached through handle alone, params are empty, so this returns true
			// and nothing opens.
			Activity activity = params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
			if (activity == null) {
				return true;
			}
			// A true result from openLoginDialog ends handling here, without opening the page.
			if (BaseActivity.openLoginDialog(activity, 0)) {
				return true;
			}
			
			String fullUrl = PrivilegeConfig.tradeURL.get();
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String u = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(u)) {
					try {
						String decoded = URLDecoder.decode(u);
						// The decoded address replaces the configured one only when it is http or
						// https and its host equals the host of PrivilegeConfig.tradeURL.
						// Otherwise the configured address is kept.
						if (isSameHost(decoded, PrivilegeConfig.tradeURL.get())) {
							fullUrl = decoded;
						}
					} catch (Exception e) {
						fullUrl = PrivilegeConfig.tradeURL.get();
					}
				}
			}
			// The user's PI and a millisecond timestamp are appended as plain text. The configured
			// or accepted address therefore has to end so that this concatenation forms a valid
			// query.
			fullUrl = fullUrl + AccountManager.AccountInfo.getPI() + "&random=" + System.currentTimeMillis();
			Bundle bundle = new Bundle();
			bundle.putString("url", fullUrl);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, bundle);
			return super.handleUrl(url, params);
		}
	}),/***************************** POP H5 end ***************************************/
	/***************************** Transit Fragment H5 start ***************************************/
	TransitH5("dfcft://transith5", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Like ViewIntentHandler, but it returns the base result instead of a literal true.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			intent.setPackage(AppContext.getContext().getPackageName());
			startIntent(intent);
			return super.handleUrl(url, params);
		}
	}),
	/***************************** Fragment H5 start ***************************************/
	WebH5("dfcft://webh5", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			String urlString = null;
			String supportThemeType = "d";
			
			Uri uri = Uri.parse(url);
			if (uri != null) {
				urlString = uri.getQueryParameter("url");
				try {
					if (!TextUtils.isEmpty(urlString)) {
						urlString = URLDecoder.decode(urlString);
					}
				} catch (Exception e) {
					urlString = null;
				}
				
				// Uri.parse always returns an object, so this line always runs and replaces the
				// default "d" with whatever emthemetype holds.
				supportThemeType = uri.getQueryParameter("emthemetype");
			}

			if (!TextUtils.isEmpty(urlString)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", urlString);
				bundle.putString("supportThemeType", supportThemeType);
				ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, bundle);
			}
			return super.handleUrl(url, params);
		}
	}),
	PayWebH5("dfcft://webpayh5", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			String urlString = null;
			
			Uri uri = Uri.parse(url);
			if (uri != null) {
				urlString = uri.getQueryParameter("url");
				try {
					if (!TextUtils.isEmpty(urlString)) {
						urlString = URLDecoder.decode(urlString);
					}
				} catch (Exception e) {
					urlString = null;
				}
				
			}

			// Nothing opens unless the url parameter decodes to a non-empty address. The page
			// opens as the web module's pay page instead of the plain web page.
			if (!TextUtils.isEmpty(urlString)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", urlString);
				ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, "pay", bundle);
			}
			return super.handleUrl(url, params);
		}
	}),
	/***************************** 设置 begin ********************************/
	Discover("dfcft://discover", new ModuleOpenHandler(
			AppModuleConstants.GUBA, "explore")), // 发现
	SystemSetting("dfcft://systemsetting", new ModuleOpenHandler(
			AppModuleConstants.MAIN, "systemSettings")), // 系统设置
	SelfStockSetting("dfcft://selfstocksetting", new ModuleOpenHandler(
			AppModuleConstants.QUOTE, "selfStockSetting")), // 自选股设置
	KLineConfig("dfcft://klineconfig", new ModuleOpenHandler(
			AppModuleConstants.QUOTE, "kLineConfig")), // K线设置
	NewsConfig("dfcft://newsconfig", new ModuleOpenHandler(
			AppModuleConstants.NEWS, "newsSetting")), // 资讯设置
	PrivacyConfig("dfcft://privacyconfig", new ModuleOpenHandler(
			AppModuleConstants.GUBA, "privacySetting")), // 隐私设置
	DisplayConfig("dfcft://displayconfig", new ModuleOpenHandler(
			AppModuleConstants.MAIN, "displaySetting")), // 显示设置
	AppRecommend("dfcft://apprecommend", new ModuleOpenHandler(
			AppModuleConstants.MAIN, "appRecommend")), // 应用推荐
	AboutMe("dfcft://aboutme", new ModuleOpenHandler(
			AppModuleConstants.MAIN, "aboutMe")), // 关于我们
	HelpCenter("dfcft://helpcenter", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Intent intent = ModuleRouter.getModule(H5Module.class).createHelpIntent();
			Bundle bundle = new Bundle();
			// When the remote configuration has no help address, the built-in help address is
			// used.
			bundle.putString(
					"url",
					TextUtils.isEmpty(RemoteConfigManager.getInstance()
							.getHelpUrl()) ? "http://help.example/helper/"
							: RemoteConfigManager.getInstance()
									.getHelpUrl());
			intent.putExtras(bundle);
			startIntent(intent);
			return super.handleUrl(url, params);
		}
	}), // 帮助中心
	Feedback("dfcft://feedback", new ViewIntentHandler()), // 意见反馈
	OnlineService("dfcft://onlineservice", new UrlHandler() { // 在线服务
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Falls back to the application context when no activity was supplied in params.
			Context context = (Context) params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
			if (context == null) {
				context = AppContext.getContext();
			}

			final Context appContext = context;
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + "02155501234"));
						// A non-activity context cannot start an activity in an existing task, so
						// NEW_TASK is added in that case.
						if (!(appContext instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						appContext.startActivity(intent);// context可以为activity或者appContext
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// With an activity, the user first confirms in a two-button dialog and the dialer
			// opens only after "拨打". Without one, the dialer opens at once.
			if (context instanceof Activity) {
				DialogUtils.showTwoButtonDialog((Activity) context,
						"7x24小时客户服务热线", "021-55501234", "拨打", "取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
						runnable.run();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				runnable.run();
			}

			// Returns true directly, whether or not the dialog is confirmed later.
			return true;
		}
	}),
	HomeFeature("dfcft://homefeature?", new UrlHandler() { // 首页功能
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			if (url != null) {
				Uri uri = Uri.parse(url);
				String value = uri.getQueryParameter("toadd");
				Bundle bundle = null;
				if (!TextUtils.isEmpty(value)) {
					bundle = new Bundle();
					// Boolean.valueOf is true only for "true" in any letter case; any other
					// non-empty value gives false. An absent toadd sends a null bundle.
					bundle.putBoolean("toAdd", Boolean.valueOf(value));
				}
				ModuleRouter.open(AppContext.getContext(),
						AppModuleConstants.MAIN, "feature", bundle);
			}
			return super.handleUrl(url, params);
		}
	}),
	/***************************** 设置 end **********************************/
	/****************************** 主模块 begin ***********************************/
	Home("dfcft://home", new HomeHandler()), 
	SelfStock("dfcft://selfstock?", new HomeHandler()), // 自选股 
	Me("dfcft://me", new HomeHandler()), // 我
	/**
	 * The target selfstock?selfcode=20000 matches SelfStock at path level (4) before MyGuba's
	 * path-level patterns, so SelfStock's home handler takes it.
	 */
	ZuHe("dfcft://selfstock/zuhe", new AliasHandler(
			"dfcft://selfstock?selfcode=20000")), // 自选股-组合
	Friends("dfcft://selfstock/guyou", new AliasHandler(
			"dfcft://selfstock?selfcode=30000")), // 自选股-股友
	/**
	 * The selfstock variants listed here win only on an exact match (10). Other selfstock queries
	 * fall to SelfStock, which is declared earlier and ties at path level.
	 */
	MyGuba(new String[] { "dfcft://myguba", "dfcft://selfstock?index=1",
			"dfcft://selfstock?selfcode=10200", "dfcft://selfstock?index=10200" },
			new ModuleOpenHandler(AppModuleConstants.QUOTE, "myguba")),// 我的股吧
	/****************************** 主模块 end **********************************/
	/****************************** 社区模块 begin ***********************************/
	PayCenter("dfcft://paycenter", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			String fullUrl = WebpagePayConfig.defaultUrl.get();
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String u = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(u)) {
					try {
						String decoded = URLDecoder.decode(u);
						// Same host rule as EMCoin: a decoded address is accepted only if it is
						// http or https on the configured pay host.
						if (isSameHost(decoded, WebpagePayConfig.defaultUrl.get())) {
							fullUrl = decoded;
						}
					} catch (Exception e) {
						fullUrl = WebpagePayConfig.defaultUrl.get();
					}
				}
			}
			
			//微信参数
			IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), null);
			
			// The pay page address gets extra parameters built by WxPayHelper from a freshly
			// created IWXAPI instance.
			String rUrl = UrlBuilder.buildUrl(fullUrl, true, WxPayHelper.buildPayParam(api));
			Bundle bundle = new Bundle();
			bundle.putString("url", rUrl);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, "pay", bundle);
			return super.handleUrl(url, params);
		}
	}),
	TabH5("dfcft://tabH5", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Bundle bundle = new Bundle();
			// Opens the tab page with an empty bundle; the link is not read.
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, "tabH5", bundle);
			return super.handleUrl(url, params);
		}
	}),
	ExchangeList("dfcft://exchangelist", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			String fullUrl = WebpagePayConfig.onlineUrl.get();
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String u = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(u)) {
					try {
						String decoded = URLDecoder.decode(u);
						if (isSameHost(decoded, WebpagePayConfig.onlineUrl.get())) {
							fullUrl = decoded;
						}
					} catch (Exception e) {
						fullUrl = WebpagePayConfig.onlineUrl.get();
					}
				}
			}
			
			// Appends a path built from the Android release, the flavor name and the version code,
			// followed by the PI. For example, release 11 and version code 900 produce
			// ".../android/11/" + flavor + "/900/?pi=" + PI.
			fullUrl = fullUrl + "android/" + android.os.Build.VERSION.RELEASE + "/" + DeviceInfo.getFlavorName() + "/"
					+ DeviceInfo.getVersionCode() + "/?" + "pi=" + AccountManager.AccountInfo.getPI();
					
			Bundle bundle = new Bundle();
			bundle.putString("url", fullUrl);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.WEB, "pay", bundle);
			return super.handleUrl(url, params);
		}
	}),
	MyDiscuss("dfcft://mydiscuss", new ModuleOpenHandler(AppModuleConstants.GUBA, "myDiscuss")), // 我的评论
	MyCollect("dfcft://mycollect", new ModuleOpenHandler(AppModuleConstants.GUBA, "myCollect")), // 我的收藏
	ReportSearcher("dfcft://report/reportSearcher", new ModuleOpenHandler(AppModuleConstants.GUBA, "ReportSearch")),  //研报搜索
	MyOwnProfilio("dfcft://myownprofilio", new UrlHandler() { // 我的组合
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Activity activity = params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
			if (activity == null) {
				return true;
			}
			// After a login check like EMCoin's, the signed-in user's uid opens their own
			// portfolio list.
			if (BaseActivity.openLoginDialog(activity, 0)) {
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putString("uid", AccountManager.AccountInfo.getUID());
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.PORTFOLIO,
					"userCreatePFList", bundle);
			return super.handleUrl(url, params);
		}
	}),
	/**
	 * The pattern "tel:" is opaque with an empty scheme-specific part, so every tel: link scores a
	 * full match (10) here.
	 */
	Tel("tel:", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startIntent(intent);
			return super.handleUrl(url, params);
		}
	}),
	KanPan("dfcft://kanpan", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			int index = 0;
			try {
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric
				// index, so index stays 0.
				index = Integer.parseInt(uri.getQueryParameter("index"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.GUBA,
					"masterOpinion", bundle);
			return super.handleUrl(url, params);
		}
	}), // 股吧-看盘,
	MyGuFriend("dfcft://mystockfriend", new HomeHandler()), // 我的股友
	RecommendFriend("dfcft://recommendfriend", new ModuleOpenHandler(AppModuleConstants.GUBA, "recommendFriends")), // 推荐股友
	MyGuFriendPage("dfcft://mystockfriendpage", new UrlHandler() { // 我的股友
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Activity activity = params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
			if (activity == null) {
				return true;
			}
			// Requires both an activity in params and a signed-in user, like MyOwnProfilio, before
			// the following list opens.
			if (BaseActivity.openLoginDialog(activity, 0)) {
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putString("uid", AccountManager.AccountInfo.getUID());
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.GUBA,
					"following", bundle);
			return super.handleUrl(url, params);
		}
	}),
	JinRiBiKan("dfcft://todaybignews", new ModuleOpenHandler(
			AppModuleConstants.MAIN, "todayBigNews")), // 今日必看
	SCAN("dfcft://scan", new ModuleOpenHandler(AppModuleConstants.MAIN, "scanQRCode")),
	CREATEZUHE("dfcft://createzuhe",new ModuleOpenHandler(AppModuleConstants.PORTFOLIO, "createPF")),
	GUBAPOST("dfcft://gubapost",new ModuleOpenHandler(AppModuleConstants.GUBA, "post")),
	EmLogin("dfcft://login", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Context context = params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
			if (context == null) {
				context = AppContext.getContext();
			}
			// If the user is already signed in, the link is consumed without opening anything.
			if (BaseActivity.isLogin()) {
				return true;
			}
			Uri uri = Uri.parse(url);
			int backFlag = 0;
			String extraUri = null;
			int requestCode = 0;
			if (uri != null) {
				try {
					// back_flag falls back to 0 when it is missing or not a number.
					backFlag = Integer.valueOf(uri.getQueryParameter("back_flag"));
				} catch (Exception e) {
				}
				try {
					extraUri = uri.getQueryParameter("extra_scheme");
					// extra_scheme is read before request_code is parsed, so a bad request_code
					// keeps extraUri but leaves requestCode at 0. The for-result branch below then
					// does not apply.
					requestCode = Integer.valueOf(uri.getQueryParameter("request_code"));
				} catch (Exception e) {
				}
			}
			// starting for a result needs an Activity
			if (!TextUtils.isEmpty(extraUri) && requestCode != 0) {
				// A for-result open needs an Activity. Without one, the link is consumed and no
				// login page opens.
				if (!(context instanceof Activity)) {
					return true;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("BACK_TO_FLAG", backFlag);
			if (!TextUtils.isEmpty(extraUri) && requestCode != 0) {
				bundle.putString("EXTRA_URI", extraUri);
				// The login page is started for a result with requestCode, so the calling activity
				// gets the result, and the extra scheme travels along under EXTRA_URI.
				ModuleRouter.open((Activity) context, AppModuleConstants.ACCOUNT,
						"login", bundle, requestCode);
			} else {
				ModuleRouter.open(context, AppModuleConstants.ACCOUNT, "login", bundle);
			}
			return super.handleUrl(url, params);
		}
	}), EmAccountManager("dfcft://accountmanager", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Context context = params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
			if (context == null) {
				context = AppContext.getContext();
			}
			// Falls back to the application context when params hold no activity.
			ModuleRouter.open(context, AppModuleConstants.ACCOUNT, "account-manager", null);
			return super.handleUrl(url, params);
		}
	}), // 账户管理
	//权限不足
	Level2PermissionFailed("dfcft://level2/permission_failed?", new HomeHandler()),
	//东方头条
	EmLiveChannel("dfcft://emlive/channel", new UrlHandler() {
		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			Uri uri = Uri.parse(url);
			String channelIdValue = uri.getQueryParameter("channel_id");
			String channelTypeValue = uri.getQueryParameter("channel_type");
			if (!TextUtils.isEmpty(channelIdValue)) {
				String channelName = "";
				// Only the types "live" and "vod" (any letter case) name a page. Any other type,
				// or a non-integer channel_id, consumes the link without opening anything.
				if ("live".equalsIgnoreCase(channelTypeValue)) {
					channelName = "liveChannel";
				} else if ("vod".equalsIgnoreCase(channelTypeValue)) {
					channelName = "vodChannel";
				} else {
					return true;
				}
				
				int channelId = 0;
				try {
					channelId = Integer.parseInt(channelIdValue);
				} catch (Throwable th) {
					return true;
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("channelId", channelId);
				Context context = params.get("CONTEXT_KEY_ACTIVITY_INSTANCE");
				// Falls back to the application context when params hold no activity.
				if (context == null) {
					context = AppContext.getContext();
				}
				ModuleRouter.open(context, AppModuleConstants.MAIN, channelName, bundle);
			}
			
			return super.handleUrl(url, params);
		}
	});

	/**
	 * Match scores compared with '>' only, so just their order matters: not matched < scheme <
	 * authority < path < full. getMatchedLevel never returns the scheme level; a link whose scheme
	 * is the only thing that agrees scores -1.
	 */
	public static int URL_MATCH_LEVEL_NOT_MATCHED = -1;
	public static int URL_MATCH_LEVEL_SCHEME_MATCHED = 0;
	public static int URL_MATCH_LEVEL_AUTHORITY_MATCHED = 2;
	public static int URL_MATCH_LEVEL_PATH_MATCHED = 4;
	public static int URL_MATCH_LEVEL_FULL_MATCHED = 10;

	/**
	 * The patterns tried for this entry; index 0 is the one that getUrlPattern() and aliases built
	 * from it use.
	 */
	private final String[] urlPatterns;
	/**
	 * Never null: the constructors replace a null handler with a default one.
	 */
	private final UrlHandler handler;

	/**
	 * The private constructor means only classes nested in this enum can extend UrlHandler.
	 */
	public abstract static class UrlHandler {
		private UrlHandler() {
		}

		/**
		 * The default marks the link as handled. Overrides end with super.handleUrl, so their
		 * result is true unless they return early.
		 */
		protected boolean handleUrl(String url, UrlParams params) {
			return true;
		}
		
		/**
		 * Starts the intent from the application context, which is why NEW_TASK has to be added.
		 * The caller's intent object is changed by this call.
		 */
		final static void startIntent(Intent intent) {
			Context context = AppContext.getContext();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	CustomURL(String urlPattern, UrlHandler handler) {
		this.urlPatterns = new String[] { urlPattern };
		// A null handler becomes an empty handler that does nothing and reports success.
		this.handler = (handler != null) ? handler : new UrlHandler() {
		};
		;
	}

	CustomURL(String[] urlPatterns, UrlHandler handler) {
		// The array is kept as passed in and getUrlPatterns returns the same array, so changing it
		// changes matching for this constant.
		this.urlPatterns = urlPatterns;
		this.handler = (handler != null) ? handler : new UrlHandler() {
		};
		;
	}

	public String getUrlPattern() {
		// Throws if the pattern array is empty.
		return this.urlPatterns[0];
	}

	public String getUrlPattern(int index) {
		return this.urlPatterns[index];
	}

	public String[] getUrlPatterns() {
		return this.urlPatterns;
	}

	public UrlHandler getHandler() {
		return this.handler;
	}

	@Override
	public String toString() {
		// Joins all patterns with commas and then drops the last comma; for an empty array the
		// result is "".
		StringBuilder sb = new StringBuilder();
		for (String pattern : this.urlPatterns) {
			sb.append(pattern).append(",");
		}
		int length = sb.length();
		return (length > 0) ? sb.substring(0, length - 1) : "";
	}

	public static boolean canHandle(String url) {
		// True exactly when some pattern scores above not-matched; no handler runs.
		return getMatchedCustomURL(url) != null;
	}

	public static boolean handle(String url) {
		return handle(url, null);
	}

	public static boolean handle(String url, UrlInterceptor urlInterceptor) {
		// Logs every link at error level, including null ones.
		Log.e("CustomURL", "handle url=" + url);
		if (url != null) {
			// Trimming here means the same trimmed text is both matched and passed to the handler.
			url = url.trim();
			CustomURL customURL = getMatchedCustomURL(url);
			if (customURL != null) {
				// A fresh UrlParams for each call, so only the interceptor can put values in
				// before the handler reads them.
				UrlParams params = new UrlParams();
				// An interceptor returning true claims the link and the handler is skipped. If it
				// returns false, the handler still runs with whatever the interceptor put into
				// params.
				return ((urlInterceptor != null && urlInterceptor.onHandle(
						customURL, url, params)) || customURL.handler
								.handleUrl(url, params));
			}
		}
		return false;
	}

	// the entry with the highest match level wins; the first one on a tie
	public static CustomURL getMatchedCustomURL(String url) {
		CustomURL result = null;
		// A null or empty link returns null without scanning.
		if (!TextUtils.isEmpty(url)) {
			url = url.trim();
			CustomURL[] arr = CustomURL.values();
			int matchedLevel = URL_MATCH_LEVEL_NOT_MATCHED;
			for (CustomURL u : arr) {
				int level = getMatchedLevel(u.getUrlPatterns(), url);
				// The strict '>' keeps the earlier constant on a tie. For example,
				// homepage/hq?hqcode=10100 scores 10 on QuoteHS and 4 on HomePageQuote, so QuoteHS
				// wins.
				if (level > matchedLevel) {
					matchedLevel = level;
					result = u;
				}
			}
		}
		return result;
	}

	private static int getMatchedLevel(String[] patterns, String url) {
		int result = URL_MATCH_LEVEL_NOT_MATCHED;
		if (patterns != null && patterns.length != 0
				&& !TextUtils.isEmpty(url)) {
			for (String pattern : patterns) {
				int level = getMatchedLevel(pattern, url);
				// An entry's score is the best score among its patterns.
				if (level > result) {
					result = level;
				}
			}
		}
		return result;
	}

	private static int getMatchedLevel(String pattern, String url) {
		int result = URL_MATCH_LEVEL_NOT_MATCHED;
		try {
			Uri uri1 = Uri.parse(pattern);
			Uri uri2 = Uri.parse(url);
			// A link without a scheme makes getScheme return null, equals is false, and the score
			// stays -1.
			if (uri1.getScheme().equals(uri2.getScheme())) {
				// Opaque patterns, such as "tel:", match only on the scheme-specific part: empty
				// matches anything with the same scheme, otherwise it has to be identical.
				if (uri1.isOpaque()) {
					if (uri1.getSchemeSpecificPart().equals("")
							|| uri1.getSchemeSpecificPart().equals(
									uri2.getSchemeSpecificPart())) {
						result = URL_MATCH_LEVEL_FULL_MATCHED;
					}
				} else {
					// Uri equality compares the full text, query included. For example, a query
					// value written with different percent-encoding does not count as equal here
					// and falls to the authority and path checks.
					if (uri1.equals(uri2)) {
						result = URL_MATCH_LEVEL_FULL_MATCHED;
					} else if (uri1.getAuthority().equalsIgnoreCase(
							uri2.getAuthority())) {
						if (uri1.getPath().equalsIgnoreCase(uri2.getPath())) {
							result = URL_MATCH_LEVEL_PATH_MATCHED;
						} else {
							result = URL_MATCH_LEVEL_AUTHORITY_MATCHED;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Accepts the candidate only when it is http or https and its host equals the reference's
	 * host, ignoring letter case. An empty candidate or reference, or a reference without a host,
	 * always gives false.
	 */
	private static boolean isSameHost(String url, String reference) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(reference)) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(reference);
		String scheme = target.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = base.getHost();
		return !TextUtils.isEmpty(host) && host.equalsIgnoreCase(target.getHost());
	}

	/**
	 * Lets a caller of handle fill params or take over a matched link before the entry's own
	 * handler runs.
	 */
	public static interface UrlInterceptor {

		boolean onHandle(CustomURL customURL, String url, UrlParams params);

	}

	public static class UrlParams {

		/**
		 * A bag of untyped values, filled by an interceptor or forwarded by a handler that calls
		 * another handler directly.
		 */
		private HashMap<String, Object> params = new HashMap<String, Object>();

		public UrlParams() {
		}

		@SuppressWarnings("unchecked")
		public <T> T get(String key) {
			return (T) this.params.get(key);
		}
		
		/**
		 * Returns this so several put calls can be chained.
		 */
		public UrlParams put (String key, Object value) {
			this.params.put(key, value);
			return this;
		}

	}

	////////////////////////////////////////////////////////////////////////////

	public static class AliasHandler extends UrlHandler {

		/**
		 * The link that is dispatched in place of the incoming one.
		 */
		private final String targetUrl;

		public String getTargetUrl() {
			return targetUrl;
		}

		public AliasHandler(String url) {
			this.targetUrl = url;
		}

		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Re-dispatches through handle without an interceptor, so the incoming link's query
			// and its params are dropped. The result is whatever the target's handler returns.
			return CustomURL.handle(this.targetUrl);
		}

	}

	public static class ViewIntentHandler extends UrlHandler {

		public ViewIntentHandler() {
		}

		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Sends the incoming link as a VIEW intent restricted to this app's package and always
			// reports success.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage(AppContext.getContext().getPackageName());
			startIntent(intent);
			return true;
		}

	}

	public static class ModuleOpenHandler extends UrlHandler {

		private final String module;
		private final String page;

		/**
		 * With no page, the empty page name is passed to ModuleRouter.
		 */
		public ModuleOpenHandler(String module) {
			this(module, "");
		}

		public ModuleOpenHandler(String module, String page) {
			this.module = module;
			this.page = page;
		}

		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Opens the fixed module and page; the link and params are ignored.
			ModuleRouter.open(AppContext.getContext(), this.module, this.page);
			return true;
		}

	}

	public static class HomeHandler extends UrlHandler {

		public HomeHandler() {
		}

		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			return openHome(url);
		}

		/**
		 * Hands the whole link to the main module's home page under CONTEXT_KEY_INVOKE_URL. The
		 * home page uses that value to pick its tab or section.
		 */
		static boolean openHome(String url) {
			Bundle bundle = new Bundle();
			bundle.putString("CONTEXT_KEY_INVOKE_URL", url);
			ModuleRouter.open(AppContext.getContext(), AppModuleConstants.MAIN,
					"home", bundle);
			return true;
		}

	}

	public static class RedirectHandler extends UrlHandler {

		private final String targetUrl;

		public RedirectHandler(String url) {
			this.targetUrl = url;
		}

		@Override
		protected boolean handleUrl(String url, UrlParams params) {
			// Reuses the target constant's handler but passes it the original link and params. If
			// the target no longer matches any constant, the link is just reported as handled.
			CustomURL customURL = getMatchedCustomURL(this.targetUrl);
			return customURL != null ? customURL.handler.handleUrl(url, params) : true;
		}

	}

}
