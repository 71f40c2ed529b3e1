/*
 * Shows a stock's trade-by-trade deal list when PermissionManager2.hasHsPermission() is true, and
 * otherwise shows a promo H5 page with a login button. requestDealData starts two independent
 * socket requests: a quote request that yields startIndex and totalCount, and a deal request for
 * the latest rows. Both replies go through dataHandler on the main looper, which holds deal rows
 * in pendingDeals until the quote has arrived. parseDeals then turns the rows into items, and
 * showDeals puts them into the shared dealList, replacing it on pull-down or merging through
 * mergeDeals otherwise. Failures go to uiHandler, which only resets the list's refresh and footer
 * state.
 */
package com.elveza.android.stockdetail.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.data.DataBundle;
import com.elveza.android.h5.base.H5RootActivityProvider;
import com.elveza.android.h5.base.H5WebCallBack;
import com.elveza.android.h5.view.CFTH5View;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.config.FragmentLife;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5062.DealQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5062.dto.RequestType;
import com.elveza.android.stock.R;
import com.elveza.android.ui.DealInfoList;
import com.elveza.android.ui.data.DealInfoData;
import com.elveza.android.ui.data.DealInfoData.DealInfoItem;
import com.elveza.android.ui.pullablelist.PullRefreshListener;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.QuotaAdConfig;
import com.elveza.stock.bean.Stock;

import skin.lib.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * L2 分时成交页面
 */
public class DealInfoForL2Fragment extends StockItemBaseFragment {
	private View rootView;

	/**
	 * A job whose state check succeeds exactly while PermissionManager2.hasHsPermission() is true;
	 * startConnectionLoop polls it to switch from the promo layout to the deal list.
	 */
	private static class ConnectionCheckJob extends Job {
	    public ConnectionCheckJob(String name) {
	        super(name);
	    }

	    @Override
	    protected State checkState() {
	        if (PermissionManager2.hasHsPermission()) {
	            return State.success();
	        } else {
	            return State.failure();
	        }
	    }
	}

	/** 是否L2界面 **/
	private boolean isLevel2 = true;

	private TextView orderText;

	private Stock stock;

	private DealInfoList dealInfoList;

	private DealInfoList.DealInfoAdapter adapter;
	/**
	 * Cached items shown by the adapter, kept newest first. The adapter is built with this list in
	 * initViews, and every update clears or appends to it before notifyDataSetChanged.
	 */
	private ArrayList<DealInfoItem> dealList = new ArrayList<DealInfoData.DealInfoItem>();

	// 标记是否下拉刷新
	private boolean isRefreshing = false;
	// 标记是否正在加载更多
	private boolean loadFailed = false;
	private View level2Layout;
	private View spreadLayout;
	private CFTH5View h5View;

	/**
	 * Set true on every onCreateView so the onResume that directly follows view creation skips the
	 * permission poll; only later resumes refresh the login hint and start the loop.
	 */
	private boolean resumeSkipped;
	/**
	 * Current polling job; startConnectionLoop cancels it before replacing it, so this fragment
	 * runs at most one check loop at a time.
	 */
	private Job checkJob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so on re-creation the layout choice, the promo page load
		// and the button wiring are not repeated.
		if (rootView == null) {
			rootView = this.getLayoutInflater(null).inflate(R.layout.fragment_dealinfo_level2, container, false);
			initViews();
			boolean hasLevel2 = PermissionManager2.hasHsPermission();
			if (hasLevel2) {
				level2Layout.setVisibility(View.VISIBLE);
				spreadLayout.setVisibility(View.GONE);
			} else{
				level2Layout.setVisibility(View.GONE);
				spreadLayout.setVisibility(View.VISIBLE);
				if (AccountManager.isLoggedIn()) {
					spreadLayout.findViewById(R.id.login_tips).setVisibility(View.GONE);
				} else {
					spreadLayout.findViewById(R.id.login_tips).setVisibility(View.VISIBLE);
				}
				h5View.loadUrl(QuotaAdConfig.moreSpreadUrl.get());
			}
			// The login button sits inside spreadLayout and is wired in both permission cases, so
			// it works if the promo layout becomes visible later.
			spreadLayout.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModuleRouter.open(getContext(), AppModuleConstants.LOGIN_MODULE, "login");
				}
			});
		}
		resumeSkipped = true;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumeSkipped) {
			resumeSkipped = false;
		} else {
			if (AccountManager.isLoggedIn()) {
				spreadLayout.findViewById(R.id.login_tips).setVisibility(View.GONE);
			}
			startConnectionLoop();
		}
		// The H5 view is resumed and paused along with the fragment on every pass, including the
		// first resume.
		h5View.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		h5View.onPause();
	}

	private void startConnectionLoop(){
		if (checkJob != null) {
			checkJob.cancel();
		}
		checkJob = new ConnectionCheckJob("level2-check");
		// The check runs every 500 ms, limited by this fragment's life and by
		// LoopJob.DEFAULT_LIFE. Each success swaps in the deal layout and requests 61 rows.
		checkJob.toLoop()
				.interval(500)
				.lives(new FragmentLife(this))
				.lives(LoopJob.DEFAULT_LIFE)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						// The callback can arrive after the host activity is gone or finishing;
						// touching views then would fail.
						if (getActivity() == null || getActivity().isFinishing() || rootView == null) {
							return;
						}
						DeviceInfo.postToMainThread(new Runnable() {
							@Override
							public void run() {
								if(level2Layout != null && spreadLayout != null){
									level2Layout.setVisibility(View.VISIBLE);
									spreadLayout.setVisibility(View.GONE);
									// 获取数据
									requestDealData(61);
								}
							}
						});
					}
				}).start();
	}

	private void initViews() {
		level2Layout = rootView.findViewById(R.id.level2_layout);
		spreadLayout = rootView.findViewById(R.id.spread_layout);
		h5View = (CFTH5View) rootView.findViewById(R.id.emh5view);
		h5View.getProgressbar().setVisibility(View.GONE);
		Bundle params = new Bundle();
		params.putBoolean("isCFH", true);
		h5View.init(new H5RootActivityProvider() {
			@Override
			public Activity getRootActivity() {
				return getActivity();
			}
		}, params);
		h5View.setWebCallBack(new H5WebCallBack() {
			@Override
			public boolean onProgressChanged(int newProgress) {
				return true;
			}
		});
		orderText = (TextView) rootView.findViewById(R.id.order);
		dealInfoList = (DealInfoList) rootView.findViewById(R.id.list);

		// isLevel2 starts true and is never reassigned in this class.
		dealInfoList.setIsLevel2(isLevel2);

		dealInfoList.setOnRefreshListener(new PullRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down: isRefreshing makes showDeals replace dealList instead of merging.
				// Clearing noMoreData lets the footer come back.
				isRefreshing = true;
				loadFailed = false;
				noMoreData = false;
				requestDealData(61);
			}

			@Override
			public void onLoadMore() {
				// Load-more sets loadFailed while the request is pending, so a failure makes
				// uiHandler show the retry footer. It also stops parseDeals from seeding the
				// previous volume with the newest cached row. showDeals clears it on success.
				isRefreshing = false;
				loadFailed = true;
				noMoreData = false;
				requestMoreDeals(61);
			}
		});
		dealInfoList.setRefreshable(true);
		dealInfoList.setRefreshBottomAuto(true);
		dealInfoList.setBottomEnable(true);
		// The adapter is an inner class of DealInfoList, so it is created through the list
		// instance.
		adapter = dealInfoList.new DealInfoAdapter(this.getLayoutInflater(null), dealList);
		dealInfoList.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRefreshing = false;
		loadFailed = false;
		h5View.onDestroy() ;
	}

	/**
	 * Does nothing without a bound stock or for market types other than 0. The two requests run
	 * independently, so their replies can arrive in either order; dataHandler reconciles them.
	 */
	private void requestDealData(int count) {
		if (null == stock) {
			return;
		}

		if (stock.getMarketType() == 0) {
			DataBundle requestedData = new DataBundle();
			requestedData.put(StockQuoteFields.STOCK_CODE, stock.getStockNum());
			requestedData.put(StockQuoteFields.FIELD_LIST, new SocketField[] { StockQuoteFields.START_INDEX,
					StockQuoteFields.TOTAL_COUNT, StockQuoteFields.LAST_PRICE_FIELD, StockQuoteFields.CHANGE_FIELD });
			SocketJobBuilder.create(new StockQuoteFields(), "DealInfoForL2Fragment_HS_P5056_1")
					.request(requestedData)
					.onSuccess(new JobCallback() {
						@Override
						public void run(Job job) {
							DataBundle receivedData = job.getResult();
							if (null != receivedData) {
								Message msg = new Message();
								msg.what = BW_UIUPDATE_DETAIL_GET_QUOTE_SUC;
								// START_INDEX is carried through its short value and TOTAL_COUNT
								// as an int, because Message only offers two int slots for them.
								msg.arg1 = receivedData.get(StockQuoteFields.RESULT_LIST).get(StockQuoteFields.START_INDEX).shortValue();
								msg.arg2 = receivedData.get(StockQuoteFields.RESULT_LIST).get(StockQuoteFields.TOTAL_COUNT).intValue();
								dataHandler.sendMessage(msg);
							}

						}
					}).onFailure(new JobCallback() {
						@Override
						public void run(Job job) {
							// Any failure sends what 0 to uiHandler, which only resets the list's
							// refresh and footer state; the cached rows stay as they are.
							uiHandler.sendEmptyMessage(0);
						}
					}).bindTo(this)
					.options(JobOptions.DEFAULT)
					.build()
					.prepare()
					.start();

			DataBundle requestData = new DataBundle();
			requestData.put(DealQuoteFields.STOCK_CODE, stock.getStockNum());
			// 列表
			requestData.put(DealQuoteFields.FIELD_LIST, new SocketField[] {
					// 当前交易明细时间
					DealQuoteFields.TIME,
					// 当前交易明细价格
					DealQuoteFields.PRICE,
					// 当前交易明细趋势
					DealQuoteFields.TREND,
					// 当前交易明细成交量
					DealQuoteFields.VOLUME,
					// 当前交易成交额
					DealQuoteFields.AMOUNT,
				});
			// 请求类型
			requestData.put(DealQuoteFields.REQUEST_TYPE, RequestType.COUNT);
			// Asks for the newest count rows; every caller passes 61.
			requestData.put(DealQuoteFields.COUNT, (short) count);
			// socket请求
			SocketJobBuilder.create(new DealQuoteFields(), "DealInfoForL2Fragment_HS_P5062_1").request(requestData)
					.onSuccess(new JobCallback() {
						@Override
						public void run(Job job) {
							final DataBundle receivedData = job.getResult();
							if (receivedData != null) {
								// 返回列表
								DataBundle[] deals = receivedData.get(DealQuoteFields.DEAL_LIST).toArray(new DataBundle[] {});
								// totalCount is filled by the separate quote request, which runs
								// independently. If this reply comes first, dataHandler holds the
								// rows until the quote reply arrives.
								if (deals != null) {
									Message msg = new Message();
									msg.what = BW_UIUPDATE_DETAIL_GET_DEAL_SUC;
									msg.obj = deals;
									dataHandler.sendMessage(msg);
								} else {
									showDeals(null);
								}
							}
						}
					}).onFailure(new JobCallback() {
						@Override
						public void run(Job job) {
							uiHandler.sendEmptyMessage(0);
						}
					}).bindTo(this)
					.options(JobOptions.DEFAULT)
					.build()
					.prepare()
					.start();
		}
	}

	/**
	 * 获取更多数据
	 * 
	 * @param count 请求数量
	 */
	private void requestMoreDeals(int count) {
		// Needs at least one cached row, since the request is anchored on the last and oldest
		// cached item's time and sequence.
		if (null == stock || null == dealList || dealList.size() <= 0) {
			return;
		}
		DataBundle requestData = new DataBundle();
		requestData.put(DealQuoteFields.STOCK_CODE, stock.getStockNum());
		requestData.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
		requestData.put(DealQuoteFields.FIELD_LIST, new SocketField[] {
				// 当前交易明细时间
				DealQuoteFields.TIME,
				// 当前交易明细价格
				DealQuoteFields.PRICE,
				// 当前交易明细趋势
				DealQuoteFields.TREND,
				// 当前交易明细成交量
				DealQuoteFields.VOLUME,
				// 当前交易成交额
				DealQuoteFields.AMOUNT,
			});
		requestData.put(DealQuoteFields.REQUEST_TYPE, RequestType.TIME);
		// 最后时间
		int time = dealList.get(dealList.size() - 1).getTime();
		requestData.put(DealQuoteFields.LAST_TIME, time);
		short seq = (short) dealList.get(dealList.size() - 1).getSeq();
		// 请求的最后一条数据位置
		requestData.put(DealQuoteFields.LAST_SEQ, seq);
		// For the usual count of 61 this sends -62 as the short COUNT value.
		count = -(count + 1);
		// 请求数据
		requestData.put(DealQuoteFields.COUNT, (short) count);
		// socket请求
		SocketJobBuilder.create(new DealQuoteFields(), "DealInfoForL2Fragment_HS_P5062_2").request(requestData)
				.onSuccess(new JobCallback() {
					@Override
					public void run(Job job) {
						final DataBundle receivedData = job.getResult();
						if (receivedData != null) {
							// 返回列表
							DataBundle[] deals = receivedData.get(DealQuoteFields.DEAL_LIST).toArray(new DataBundle[] {});
							if (deals != null) {
								Message msg = new Message();
								msg.what = BW_UIUPDATE_DETAIL_GET_DEAL_SUC;
								msg.obj = deals;
								dataHandler.sendMessage(msg);
							} else {
								showDeals(null);
							}
						}
					}
				}).onFailure(new JobCallback() {
					@Override
					public void run(Job job) {
						uiHandler.sendEmptyMessage(0);
					}
				}).bindTo(this)
				.options(JobOptions.DEFAULT)
				.lives(LoopJob.DEFAULT_LIFE)
				.build()
				.prepare()
				.start();
	}

	/**
	 * Set from the quote reply and stored into every parsed item, narrowed to a byte.
	 */
	private int startIndex; // 股票分时最早的序号

	/**
	 * Set from the quote reply. A value of 0 makes dataHandler show no rows. It also seeds the
	 * previous volume of the first row parsed into an empty cache.
	 */
	private int totalCount;

	private boolean noMoreData = false; // 是否没有更多数据

	/**
	 * Message codes for dataHandler only; uiHandler receives what 0 for failures and ignores the
	 * code.
	 */
	private static final int BW_UIUPDATE_DETAIL_GET_DEAL_SUC = 0;

	private static final int BW_UIUPDATE_DETAIL_GET_QUOTE_SUC = 1;

	/**
	 * Set by the first quote reply. From then on, each deal reply is parsed at once with the
	 * latest startIndex and totalCount.
	 */
	private boolean quoteLoaded = false;

	/**
	 * Holds one deal reply that came before any quote reply; a second early reply replaces it.
	 */
	private DataBundle[] pendingDeals;

	/**
	 * Rows arrive oldest first. Deals that are empty, or that hold 60 or fewer rows during a
	 * refresh or while the cache is empty, set noMoreData; more than 60 rows outside a refresh
	 * clear it. For example, a refresh returning 45 rows ends the list.
	 */
	public ArrayList<DealInfoItem> parseDeals(DataBundle[] newDeals, int startIndex, int totalCount) {
		int len = newDeals.length;
		if (len == 0 || ((isRefreshing || dealList.size() == 0) && len <= 60)) {
			// 没有更多数据
			noMoreData = true;
		} else if (!isRefreshing && len > 60) {
			noMoreData = false;
		}
		// pre is the volume handed to each item as its predecessor's value. It starts at
		// totalCount for an empty cache, at the newest cached volume for a plain update, and at 0
		// during refresh or load-more.
		int pre = 0;
		if (dealList != null && dealList.size() == 0) {
			pre = totalCount;
		} else if (!loadFailed && !isRefreshing && dealList != null && dealList.size() > 0) {
			pre = dealList.get(0).getVolume();
		}
		ArrayList<DealInfoData.DealInfoItem> deals = new ArrayList<DealInfoData.DealInfoItem>();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				int time = newDeals[i].get(DealQuoteFields.TIME);
				int price = newDeals[i].get(DealQuoteFields.PRICE);
				short trend = newDeals[i].get(DealQuoteFields.TREND) == null ? 0 : newDeals[i]
						.get(DealQuoteFields.TREND).toValue();
				int volume = newDeals[i].get(DealQuoteFields.VOLUME);
				int amount = newDeals[i].get(DealQuoteFields.AMOUNT);

				// With more than 60 rows and a non-empty cache, row 0 is not shown; it only seeds
				// pre. So a 61-row reply yields 60 items.
				if (i == 0 && len > 60 && dealList.size() != 0) {
					pre = volume;
					continue;
				}
				DealInfoItem dealInfoItem = new DealInfoData.DealInfoItem(time, price, volume, amount, 0,
						totalCount, (byte) startIndex, pre);
				pre = volume;
				// Trend 1 and trend 2 each get their own skin color; every other value, including
				// a missing trend read as 0, gets a third.
				if (trend == 1) {
					dealInfoItem.setColor(SkinManager.getInstance().getColor(R.color.em_skin_color_19));
				} else if (trend == 2) {
					dealInfoItem.setColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
				} else {
					dealInfoItem.setColor(SkinManager.getInstance().getColor(R.color.em_skin_color_12));
				}
				deals.add(dealInfoItem);
			}
		}
		// Reversing puts the reply's last row at index 0, which matches the newest-first order
		// mergeDeals compares against.
		Collections.reverse(deals);
		return deals;
	}

	/**
	 * 合并刷新获取到的最新成交明细数据到缓存数据
	 * 
	 * @param newList 新获取的成交明细
	 * @return 合并结果标记（0 或 1）
	 */
	private int mergeDeals(ArrayList<DealInfoItem> newList) {

		// Returns 0 when new rows went to the head, the cache was empty or the lists shared their
		// head, and 1 when rows went to the tail or nothing came. showDeals refreshes the list for
		// 0 and shows the footer for 1.
		int index = -1;
		int resultMark = 0;
		List<DealInfoItem> result = newList;
		if (dealList == null) {
			dealList = new ArrayList<DealInfoData.DealInfoItem>();
		}
		if (dealList.size() <= 0) {
			// 缓存为空直接刷新
			dealList.clear();
			dealList.addAll(newList);
		} else {
			if (null != newList && newList.size() > 0) {

				// 如果刷新的时间大于当前缓存数据时间
				if (newList.get(0).getTime() > dealList.get(0).getTime()) {
					if (newList.get(newList.size() - 1).getTime() > dealList.get(0).getTime()) {
						// 当前缓存数据为接下来要刷新的无交集部分的前半部分
						newList.addAll(dealList);
					} else if (newList.get(newList.size() - 1).getTime() == dealList.get(dealList.size() - 1).getTime()) {
						// Both tails share a time and the new tail has the higher sequence; the
						// cached rows after the row matching that sequence are appended.
						if (newList.get(newList.size() - 1).getSeq() > dealList.get(dealList.size() - 1).getSeq()) {
							for (int i = dealList.size() - 1; i >= 0; i--) {
								if (newList.get(newList.size() - 1).getSeq() == dealList.get(i).getSeq()) {
									index = i;
									break;
								}
							}
							// 当前缓存数据为接下来要刷新的无交集部分的前半部分
							newList.addAll(dealList.subList(index + 1, dealList.size()));
						}
					} else if (newList.get(newList.size() - 1).getTime() > dealList.get(dealList.size() - 1).getTime()) {
						// Find the latest cached row with the new tail's time, then search toward
						// the head for its sequence. If neither matches, index stays -1 and the
						// whole cache is appended.
						for (int i = dealList.size() - 1; i >= 0; i--) {
							if (newList.get(newList.size() - 1).getTime() == dealList.get(i).getTime()) {
								index = i;
								break;
							}
						}

						if (index >= 0) {
							for (int i = index; i >= 0; i--) {
								if (newList.get(newList.size() - 1).getSeq() == dealList.get(i).getSeq()) {
									index = i;
									break;
								}
							}
						}

						// 当前缓存数据为接下来要刷新的无交集部分的前半部分
						newList.addAll(dealList.subList(index + 1, dealList.size()));
					}
					// 当前缓存交易明细更新为接下来要刷新的部分
					dealList.clear();
					dealList.addAll(newList);
				} else if (newList.get(0).getTime() == dealList.get(0).getTime()) {
					if (dealList.get(0).getSeq() != newList.get(0).getSeq()) {

						// Same head time but a newer head sequence: keep the new rows before the
						// old head, then the whole cache. If the old head is not found, all new
						// rows come first.
						if (dealList.get(0).getSeq() < newList.get(0).getSeq()) {

							for (int i = 0; i < newList.size(); i++) {
								if (dealList.get(0).getTime() == newList.get(i).getTime()
										&& dealList.get(0).getSeq() == newList.get(i).getSeq()) {
									index = i;
									break;
								}
							}
							if (index != -1) {
								result = newList.subList(0, index);
							}

							result.addAll(dealList);

							dealList.clear();
							dealList.addAll(result);

						} else {

							// The cached head is newer, so only new rows after the cached tail are
							// appended. If the cached tail is not found, index is -1 and all new
							// rows are appended.
							for (int i = 0; i < newList.size(); i++) {

								if (dealList.get(dealList.size() - 1).getTime() == newList.get(i).getTime()
										&& dealList.get(dealList.size() - 1).getSeq() == newList.get(i).getSeq()) {
									index = i;
									break;
								}
							}

							dealList.addAll(newList.subList(index + 1, newList.size()));
							resultMark = 1;
						}
					} else {
						// Same head time and sequence: replace the cache only when the new list is
						// at least as long.
						if (newList.size() >= dealList.size()) {
							dealList.clear();
							dealList.addAll(newList);
						}
					}

				} else {

					// The new rows all come before the oldest cached time, as from load-more, so
					// they are appended whole.
					if (newList.get(0).getTime() < dealList.get(dealList.size() - 1).getTime()) {
						dealList.addAll(newList);
					} else if (newList.get(newList.size() - 1).getTime() == dealList.get(dealList.size() - 1).getTime()) {

						if (newList.get(newList.size() - 1).getSeq() < dealList.get(dealList.size() - 1).getSeq()) {

							for (int i = newList.size() - 1; i >= 0; i--) {
								if (dealList.get(dealList.size() - 1).getSeq() == newList.get(i).getSeq()) {
									index = i;
									break;
								}
							}

							dealList.addAll(newList.subList(index + 1, newList.size()));
						}
					} else if (newList.get(newList.size() - 1).getTime() < dealList.get(dealList.size() - 1).getTime()) {

						// Find the first new row with the cached tail's time, then move forward to
						// its sequence, and append the rows after it. With no match, all rows are
						// appended.
						for (int i = 0; i < newList.size(); i++) {
							if (dealList.get(dealList.size() - 1).getTime() == newList.get(i).getTime()) {
								index = i;
								break;
							}
						}

						if (index >= 0) {
							for (int i = index; i < newList.size(); i++) {
								if (dealList.get(dealList.size() - 1).getSeq() == newList.get(i).getSeq()) {
									index = i;
									break;
								}
							}
						}

						dealList.addAll(newList.subList(index + 1, newList.size()));
					}
					resultMark = 1;
				}

			} else {
				resultMark = 1;
			}
		}

		return resultMark;
	}

	@Override
	protected void onBindStock(Stock stock) {
		super.onBindStock(stock);
		this.stock = this.getStock();
		// Assumes the stock number has at least two characters. Because isLevel2 is true here,
		// orderText is always hidden.
		String code = this.stock.getStockNum().substring(0, 2);
		if (code.equals("SH") || code.equals("BI") || isLevel2) {
			this.orderText.setVisibility(View.GONE);
		} else {
			this.orderText.setVisibility(View.VISIBLE);
		}
		dealInfoList.setStock(this.stock);
	}

	@Override
	protected void onActivate() {
		// Without permission nothing is fetched; the deal list only appears after a later resume
		// starts the polling loop and it succeeds.
		if (getStock() != null) {
			if (PermissionManager2.hasHsPermission()) {
				requestDealData(61);
			}
		} else {
			Toast.makeText(getActivity(), "没有股票数据", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void refresh() {
		// Scrolls to the top and asks the list to simulate a pull-down on the main thread.
		DeviceInfo.postToMainThread(new Runnable() {
			@Override
			public void run() {
				if (dealInfoList != null) {
					dealInfoList.setSelection(0);
					dealInfoList.simulateRefresh();
				}
			}
		});
	}

	/**
	 * Handles failures. After a load-more failure it shows a retry footer. After a refresh failure
	 * it re-simulates the pull. Otherwise it shows the loading footer and turns the bottom off
	 * when nothing is cached. Both flags are then reset.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dealInfoList != null) {
				dealInfoList.startRefresh("", loadFailed ? 1 : 0);
				if (loadFailed) {
					dealInfoList.showFooterMessage("加载失败，点击重试");
				} else {
					if (isRefreshing) {
						dealInfoList.simulateRefresh();
					} else {
						dealInfoList.showFooterLoading();
						if (dealList == null || dealList.size() == 0) {
							dealInfoList.setBottomEnable(false);
						}
					}
				}
			}
			isRefreshing = loadFailed = false;
		}
	};

	/**
	 * Runs on the main looper, so the quote fields, pendingDeals and parsing are all touched on
	 * one thread.
	 */
	private Handler dataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			final ArrayList<DealInfoItem> list = new ArrayList<DealInfoItem>();

			switch (msg.what) {
				case BW_UIUPDATE_DETAIL_GET_QUOTE_SUC:
					startIndex = msg.arg1;
					totalCount = msg.arg2;
					quoteLoaded = true;
					// A quote with no waiting rows only stores its values. Otherwise it falls
					// through into the deal case with the held rows.
					if (pendingDeals == null) {
						return;
					}
					// Rows that came before the quote are shown now.
					msg.obj = pendingDeals;
					pendingDeals = null;
				case BW_UIUPDATE_DETAIL_GET_DEAL_SUC:
					// Without a quote yet, startIndex and totalCount are unknown, so the rows wait
					// in pendingDeals.
					if (!quoteLoaded) {
						pendingDeals = (DataBundle[]) msg.obj;
						return;
					}
					// A zero total is treated as no deals: showDeals(null) sets noMoreData and
					// turns the bottom off.
					if (totalCount == 0) {
						showDeals(null);
						return;
					}
					list.addAll(parseDeals((DataBundle[]) msg.obj, startIndex, totalCount));
					break;
				default:
					break;
			}
			showDeals(list);
		}
	};

	private void showDeals(final ArrayList<DealInfoItem> list) {
		if(dealInfoList != null && adapter != null) {
            DeviceInfo.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        // On the first load, the 61-row reply keeps all 61 items after parsing, so
                        // index 60, the oldest, is dropped to show 60.
                        if (list.size() > 60 && dealList.size() == 0) {
                            list.remove(60);
                        }
                        if (list.size() > 0) {
                            // Outside a refresh, new rows are merged, and the merge result picks
                            // between a list refresh and the loading footer. A refresh simply
                            // replaces the cache.
                            if (!isRefreshing) {
                                int result = mergeDeals(list);
                                if (result == 0) {
                                    dealInfoList.refresh();
                                } else if (result == 1) {
                                    dealInfoList.showFooterLoading();
                                    dealInfoList.startRefresh("", 1);
                                }
                            } else {
                                dealList.clear();
                                dealList.addAll(list);
                                dealInfoList.refresh();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (!isRefreshing) {
                                dealInfoList.showFooterLoading();
                                dealInfoList.startRefresh("", 1);
                            } else {
                                dealInfoList.refresh();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null list means no rows or a zero total, so load-more is turned off.
                        noMoreData = true;
                        if (!isRefreshing) {
                            dealInfoList.showFooterLoading();
                            dealInfoList.startRefresh("", 1);
                        } else {
                            dealInfoList.refresh();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Every reply ends the current refresh or load-more. The bottom loader follows
                    // noMoreData, which parseDeals or the null case set.
                    isRefreshing = loadFailed = false;
                    if (noMoreData) {
                        dealInfoList.setBottomEnable(false);
                    } else {
                        dealInfoList.setBottomEnable(true);
                    }
                }
            });
        }
	}
}
