/*
 * Shows a bank's day-account balance records for a time range chosen in a time picker, loading
 * them a page at a time. A query from the picker leads to a reset and a first request. Scrolling
 * to the list bottom sends more requests that carry the paging position saved in queryDwc.
 * completed() wraps each matching response and posts it to a main-looper handler. The handler's
 * updateView() appends records to the list shared with the adapter, moves queryDwc forward and
 * shows either the loading footer, a count footer or the empty view.
 */
package com.elveza.android.trade.fragment.bank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.BankDayAccountAdapter;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.trade.widget.TimeChooseQueryView;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.AppContext;
import com.elveza.service.trade.bean.BankDayAccount;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.response.bank.BankTransferResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 银行余额页面
 */
public class BankBalanceFragment extends TradeBaseFragment
{
	private View rootView;
	/** 时间明细查询控件 */
	private TimeChooseQueryView timeChooseView;
	private TradeListViewV3 listView;

	private BankDayAccountAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
	 * keeps seeing the same list object.
	 */
	private List<BankDayAccount> accountList;
	/** 分页查询位置 **/
	private int queryDwc;
	/** 每页查询条数 **/
	private int pageSize = 10;
	/**
	 * Made visible only when the first page (queryDwc == 0) comes back with no records.
	 */
	private TextView emptyView;

	private ListHeadView headView;

	/**
	 * 创建view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_bank_balance, container, false);
		return rootView;
	}

	/**
	 * 初始化列表与时间选择控件
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		listView = (TradeListViewV3)rootView.findViewById(R.id.bank_balance_list);
		emptyView = (TextView)rootView.findViewById(R.id.empty_list);
		headView = (ListHeadView)rootView.findViewById(R.id.list_head_view);
		headView.setHeaders(new String[] {});
		headView.setBackgroundColor(SkinManager.getSkin().getColor(R.color.em_skin_color_6));
		headView.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_16));
		accountList = new ArrayList<>();
		adapter = new BankDayAccountAdapter(accountList, getActivity());
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		// Loading more rows at the bottom is on, and pull-to-refresh at the top is off, which is
		// why onRefresh below does nothing.
		listView.setGetMoreEnabled(true);
		listView.setAutoGetMoreEnabled(true);
		listView.setHeaderRefreshEnabled(false);
		listView.setOnRefreshListener(new TradeListViewV3.ListRefreshListener()
		{

			@Override
			public void onGetMore()
			{
				// Sends the next page using the current queryDwc, which updateView has already set
				// to the dwc of the last record received.
				requestBankBalance();
			}

			@Override
			public void onRefresh()
			{
			}
		});
		listView.setParentView(mScrollView);

		timeChooseView = (TimeChooseQueryView)rootView.findViewById(R.id.time_choose_view);
		timeChooseView.setOnQueryListener(new TimeChooseQueryView.OnQueryListener()
		{
			@Override
			public void onQuery()
			{
				EMLogEvent.w(mActivity, "");
				refresh();
			}
		});

		timeChooseView.setOnPickTimeListener(new TimeChooseQueryView.OnPickTimeListener()
		{
			@Override
			public void onPickStartTime()
			{
				EMLogEvent.w(mActivity, "");
			}

			@Override
			public void onPickEndTime()
			{
				EMLogEvent.w(mActivity, "");
			}
		});

		//传入时间时，用作默认的查询日期
		Bundle bundle = getArguments();
		// An optional "time" argument in "yyyy-MM-dd HH:mm:ss" form sets both the start and end of
		// the picker from the same instant. If it does not parse, the picker keeps its own
		// defaults.
		if (bundle != null && bundle.containsKey("time"))
		{
			String time = bundle.getString("time", "");
			if (!TextUtils.isEmpty(time))
			{
				try
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = format.parse(time);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					timeChooseView.setStartTimeFromCalendar(calendar);
					timeChooseView.setEndTimeFromCalendar(calendar);
				}
				catch (ParseException e)
				{
				}
			}
		}
	}

	@Override
	protected void refreshBlocked()
	{
		// Checks run in order: an invalid time first, then a range over the limit of 100. A
		// request is sent only when both checks pass.
		if (!timeChooseView.isTimeValid())
		{
			AccountCipher.showInvalidTimeTip(getContext());
		}
		else if (timeChooseView.isRangeOver(100))
		{
			AccountCipher.showRangeExceededTip(getContext());
		}
		else
		{
			// Zero marks the first page. updateView relies on it to clear old rows and to choose
			// the empty view over a footer.
			queryDwc = 0;
			resetList();
			requestBankBalance();
		}
	}

	/**
	 * Guarded on listView because it can run before onViewCreated has found the views. It clears
	 * the rows and shows the loading footer.
	 */
	private void resetList()
	{
		if (listView != null)
		{
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			accountList.clear();
			adapter.notifyDataSetChanged();
			listView.resetGetMore();
			listView.clearFooter();
			listView.showFooterLoading();
		}

	}

	private void requestBankBalance()
	{
		// Message id 2011 here is the same id completed() checks for. The start time, end time,
		// paging position and page size are all taken at the moment of sending.
		TradeRequest request =
			new BankBalanceRequest((short)2011, timeChooseView.getStartTimeString(), timeChooseView.getEndTimeString(), queryDwc, pageSize).build();
		sendRequest(new TradeNetworkRequest(request, 0, null, false));
	}

	@Override
	protected void completed(TradeResponse tResponse)
	{
		if (tResponse instanceof TradeNetworkResponse)
		{
			TradeNetworkResponse response = (TradeNetworkResponse)tResponse;
			Logger.log("BankBalanceFragment",
				response.getHeader().getmPkgSize() + ">>>>>>>" + response.getHeader().getmMsgId());
			// Responses with id 2011 and id 403 are wrapped the same way and handed to the
			// handler, so updateView runs on the main thread.
			if (response.getHeader().getmMsgId() == 2011)
			{
				BankTransferResponse response1 = new BankTransferResponse(response);
				Message msg = Message.obtain();
				msg.obj = response1;
				msg.what = HANDLE_QUERY;
				handler.sendMessage(msg);
			}
			else if (response.getHeader().getmMsgId() == 403)
			{
				BankTransferResponse response1 = new BankTransferResponse(response);
				Message msg = Message.obtain();
				msg.obj = response1;
				msg.what = HANDLE_QUERY;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void exception(Exception exception, HttpHandler httpHandler)
	{
		exception.printStackTrace();
		super.exception(exception, httpHandler);
		// Stops the list's loading state, so a failed page does not leave the footer spinning.
		listView.refreshComplete();
		sendTitleBarRefresh();
	}

	private void sendTitleBarRefresh()
	{
		hideProgressDialog();
		Intent intent = new Intent(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH);
		LocalBroadcastUtil.sendBroadcast(AppContext.get(), intent);
	}

	private static final int HANDLE_QUERY = 0x01;
	/**
	 * Bound to the main looper, so every view change in updateView happens on the UI thread
	 * whichever thread completed() runs on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLE_QUERY:
					updateView((BankTransferResponse)msg.obj);
					sendTitleBarRefresh();
					break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * With pageSize 10, a first page of 10 records whose last dwc is 57 sets queryDwc to 57 and
	 * keeps get-more on. A next page of 4 records makes 14 rows, and the footer shows 14. If a
	 * full page is followed by an empty one, the size-0 branch shows the same count footer. A null
	 * record list changes nothing.
	 */
	private void updateView(BankTransferResponse response)
	{
		Logger.log("BankBalanceFragment", "updateView " + response.getMessage() + ">>>>>>>" + response.isSuccess());
		if (response.isSuccess())
		{
			List<BankDayAccount> dayAccounts = response.getDayAccounts();
			if (dayAccounts != null)
			{
				if (dayAccounts.size() == 0)
				{
					if (queryDwc == 0)
					{
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);

					}
					else
					{
						listView.showFooterText(String.format(mActivity.getResources().getString(R.string.query_list_bottom_history_day_account), accountList.size()));
					}
				}
				else
				{
					if (queryDwc == 0)
					{
						// Clears again on the first page so rows are never duplicated, even if
						// resetList did not run.
						accountList.clear();
					}
					accountList.addAll(dayAccounts);

					//计算是否还存在下一页
					boolean hasNextPage = true;
					if (dayAccounts.size() < pageSize)
					{
						hasNextPage = false;
					}
					else
					{
						//以本页最后一条记录的 dwc 作为下一页的查询位置
						queryDwc = dayAccounts.get(dayAccounts.size() - 1).getDwc();
					}
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (!hasNextPage)
					{
						//没有更多了，显示统计信息
						listView.showFooterText(String.format(mActivity.getResources().getString(R.string.query_list_bottom_history_day_account), accountList.size()));
					}
					else
					{
						//有更多，允许上拉加载
						listView.setGetMoreEnabled(true);
					}

				}
			}
		}
		else
		{
			// When the request does not succeed, both the list and the empty view are hidden,
			// leaving only the picker.
			hideResultViews();
			sendTitleBarRefresh();
		}

	}

	private void hideResultViews()
	{
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

}
