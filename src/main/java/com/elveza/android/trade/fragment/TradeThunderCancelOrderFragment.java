/*
 * Lists the revocable orders of the current trading account and lets a tap on a row revoke that
 * single order after the user confirms. A refresh sends the order-list query, and completed()
 * receives every network reply. Revoke replies (id 202) go through the main-thread handler, which
 * shows a result dialog, reloads the account and refreshes the list. Beyond the base class's
 * handling, list replies (id 305) are only checked for session timeout. A timeout in either reply
 * posts a dialog that opens the login entry screen with request code 100, and the close listener,
 * when set, handles the close button, the back key and the loss of an available user.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.base.stock.Closeable;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.adapter.EntrustAdapter;
import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.bean.RevokeResult;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.TradeValueUtil;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.revoke.RevokeQueryRequest;
import com.elveza.service.trade.req.revoke.RevokeRequest;
import com.elveza.service.trade.response.revoke.EntrustListResponse;
import com.elveza.service.trade.response.revoke.RevokeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 一键闪电撤单fragment
 */
public class TradeThunderCancelOrderFragment extends TradeListBaseFragment<DailyEntrustC> implements View.OnClickListener, Closeable {
	/** 账户切换面板 */
	private TradePopupAccountViewV3 accountView;
	
	/** 账户名称前缀 */
	private TextView accountPrefix;
	
	private Button closeButton;
	
	/** 撤单请求结果 */
	private String resultMessage;
	
	/** 股票市场*/
	private String stockMarket;
	
	/** 关闭监听 */
	private Closeable.CloseListener closeListener;
	
	/** 无可撤单界面 */
	private TextView noRevocableView;
	
	/** 登陆超时对话框 */
    private TradeLogoutDialogFragment logoutDialog;
    
    /**
     * Handler message codes: 1 carries a RevokeResponse to display, 2 asks for the session-timeout
     * dialog.
     */
    private final int updateViewWhat = 1;
    private final int timeoutWhat = 2;
    
    /**
     * Bound to the main looper, so the dialogs and view updates below run on the main thread
     * whatever thread posts the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateViewWhat:
                    // After the result dialog is built, reloadAccount re-applies the current user
                    // and refreshes the list, or fires the close listener if no user is available
                    // any more.
                    updateRevokeView((RevokeResponse) msg.obj);
                    reloadAccount();
                    break;
                case timeoutWhat:
                    showLoginTimeoutDialog();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before the view exists, because initViewLastChance uses stockMarket
		// for the account prefix.
		parseIntent();
	}
	
	/**
     * 解析Activity或者Fragment跳转带来的数据
     */
    private void parseIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// Stays null when there are no arguments or the key is absent, and is passed to
        	// TradeRule.getStockType as it is.
        	stockMarket = bundle.getString("stock_market");
        	Logger.debug(TAG, "parseIntent:" + stockMarket +">>>");
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 is the request code that showLoginTimeoutDialog uses to open the login entry
            // screen; cancelling that screen logs out all functions and deletes the locally stored
            // trade user info.
            case 100:
				if(resultCode == Activity.RESULT_CANCELED){
		   			UserInfo.getInstance().loginOutAllFunc();
		   			TradeLocalManager.delTradeUserInfo(AppContext.getContext());
				}
                break;
            default:
                break;
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-checks the user and refreshes, so returning from login or an account
		// switch shows the current account's orders.
		reloadAccount();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Null if the view was never initialised, so the popup is released only when it was
		// created.
		if(accountView != null){
			accountView.hidePopup();
			accountView.release();
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_thunder_revoke;
	}
	
	/**撤单项点击事件*/
	private EntrustAdapter.ItemClickListener itemClickListener = new EntrustAdapter.ItemClickListener() {
		@Override
		public void onItemClick(final DailyEntrustC dailyEntrustC) {
			// 提示是否要撤单
			StringBuilder message = new StringBuilder();
			// Builds the confirmation text as lines joined by <br/>, starting with the account
			// name and id, the stock code and the stock name.
			message.append(mActivity.getResources()
					.getString(R.string.trade_common_dialog_content_trade_account, UserInfo.getInstance().getUser().getKhmc(), UserInfo.getInstance().getUser().getUserId()))
					.append("<br/>");
			message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_code, dailyEntrustC.mZqdm))
					.append("<br/>");
			message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_name, dailyEntrustC.mZqmc))
					.append("<br/>");

			// Picks the price and amount lines. For a code and market accepted by isValidStock,
			// the price gets a percent sign and the amount uses the lend-money label. Otherwise
			// mMmsm is compared with the localized buy and sell texts, shown in red and green
			// respectively. Any other direction uses the uncoloured labels.
			if(TradeValueUtil.isValidStock(dailyEntrustC.mZqdm,dailyEntrustC.mMarket)){
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_nhsyl, "#FF0000", BigDecimalUtils.roundDown(dailyEntrustC.mWtjg,3)+"%"))
						.append("<br/>");
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_lend_money, "#FF0000", dailyEntrustC.mWtsl));
			}else if (dailyEntrustC.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_buy))) {
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_price, "#FF0000", BigDecimalUtils.roundDown(dailyEntrustC.mWtjg,3)))
						.append("<br/>");
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_amount, "#FF0000", dailyEntrustC.mWtsl));
									
			} else if (dailyEntrustC.mMmsm.equals(getActivity().getResources().getString(R.string.direction_entrust_sell))) {
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_sell_price, "#56a924", BigDecimalUtils.roundDown(dailyEntrustC.mWtjg,3)))
						.append("<br/>");
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_sell_amount, "#56a924", dailyEntrustC.mWtsl));

			} else{
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_price, BigDecimalUtils.roundDown(dailyEntrustC.mWtjg,3)))
						.append("<br/>");
				message.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_amount, dailyEntrustC.mWtsl));
			}

			DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity, mActivity.getString(R.string.trade_revoke_dialog_title),
					message.toString(), 3,
					mActivity.getString(R.string.trade_revoke_dialog_right_btn_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The progress dialog appears before the request is sent, so the user
							// sees the revoke is under way.
							showProgressDialog(R.string.dlg_progress_revoking);
							// RevokeRequest takes a list, so the single confirmed order is
							// wrapped; each confirmation revokes exactly one order.
							List<DailyEntrustC> dailyEntrustCs = new ArrayList<DailyEntrustC>();
							dailyEntrustCs.add(dailyEntrustC);
							revokeEntrusts(dailyEntrustCs);
						}
					},
					mActivity.getString(R.string.trade_revoke_dialog_left_btn_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			
		}
		
	};
	
	@Override
	protected void initAdapter() {
		ArrayList<DailyEntrustC> entrustCs = new ArrayList<DailyEntrustC>();
		// The adapter starts with an empty list and gets the row-tap listener that opens the
		// confirmation dialog.
		adapter = new EntrustAdapter(mActivity, entrustCs);
		((EntrustAdapter) adapter).setItemClickListener(itemClickListener);
	}

	/**初始化控件*/
	@Override
	protected void initViewLastChance() {
		super.initViewLastChance();
		closeButton = (Button)rootView.findViewById(R.id.close);
		noRevocableView = (TextView) rootView.findViewById(R.id.no_revocable_entrust);
		closeButton.setOnClickListener(this);
		
		accountPrefix = (TextView)rootView.findViewById(R.id.account_prefix);
		// The prefix text comes from the market passed in the arguments.
		accountPrefix.setText(TradeRule.getStockType(stockMarket));
		
		accountView = (TradePopupAccountViewV3) rootView.findViewById(R.id.account);
        accountView.setHideDeleteView(true);
		accountView.init();
		accountView.setBottomButton(mActivity.getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						accountView.hidePopup();
					}
				});

		accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
			@Override
			public void onHideProgress() {
				hideProgressDialog();
			}

			@Override
			public void onShowProgress(int stringResId) {
				showProgressDialog(stringResId);
			}

            @Override
            public void onReload() {
                reloadAccount();
            }
        });
		// The account popup lists the users cached in UserInfo.
		accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
			@Override
			public ArrayList<? extends User> fetchData() {
				return UserInfo.getInstance().fetchCacheDataForPopWin();
			}
		});

		accountView.setAvaterImageVisible(false);
	}
	
	@Override
	protected void onRefresh() {
		requestEntrustList();
	}

	@Override
	protected int getMsgId() {
		// Matches the list-query reply id handled in completed().
		return 305;
	}
	
	@Override
	protected String getEmptyTipText() {
		return mActivity.getResources().getString(R.string.tips_empty_revoke);
	}
	
	/**联网请求数据*/
	private void requestEntrustList() {
		// Queries with both parameters empty.
		TradeRequest tradeRequest = new RevokeQueryRequest("", "").build();
		sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
	}

	/**提交撤单联网操作*/
	private void revokeEntrusts(List<DailyEntrustC> dailyEntrustCs) {
		TradeRequest tradeRequest = new RevokeRequest(dailyEntrustCs).build();
		sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
	}
	
	@Override
	protected void completed(TradeResponse response) {
		super.completed(response);
		if (response instanceof TradeNetworkResponse) {
			TradeNetworkResponse tradeNetworkResponse = (TradeNetworkResponse) response;
			Logger.debug(TAG,tradeNetworkResponse.getHeader().getmPkgSize() + ">>>>>>>"+ (int) tradeNetworkResponse.getHeader().getmMsgId());
			// Dispatches on the header message id: 202 is a revoke reply and 305 the
			// revocable-order list; other ids are ignored here.
			switch (tradeNetworkResponse.getHeader().getmMsgId()) {
				// 撤单
				case 202:
					final RevokeResponse revokeResponse = new RevokeResponse(tradeNetworkResponse);
					// A reply is treated as a timeout only when it failed and reports a session
					// timeout; any other reply, including a failed revoke, goes to the result
					// dialog.
					if (!revokeResponse.isSuccess() && revokeResponse.isSessionTimeout()) {
		                handleLoginTimeout();
		            } else {
		    			// Hands the response to the main-thread handler rather than touching views
		    			// here.
		    			Message msg = Message.obtain();
		    			msg.obj = revokeResponse;
		    			msg.what = updateViewWhat;
		    			handler.sendMessage(msg);
		            }
					break;

				// 可撤单列表
				case 305:
					EntrustListResponse entrustResponse = new EntrustListResponse(tradeNetworkResponse);
					// No view work happens here for the list reply; only a failed reply with a
					// session timeout is acted on.
					if (!entrustResponse.isSuccess() && entrustResponse.isSessionTimeout()) {
						handleLoginTimeout();
					}
					break;

			}
		}
	}
	
	/**撤单操作返回的结果*/
	private void updateRevokeView(RevokeResponse response) {
		Logger.debug(TAG,"revoke updateView " + response.getResponseMessage() + ">>>>>>>" + response.isSuccess());
		
		List<RevokeResult> revokeResults = response.getRevokeResults();
    	// With no results no dialog is shown, though the handler still calls reloadAccount
    	// afterwards, which refreshes the list if a user is available.
    	if(revokeResults == null || revokeResults.size() == 0) {
    		return;
    	}
    	
    	// Only the first result is read, matching the one-order requests. Status 0 shows mCdsm
    	// unless it is "-", in which case mMessage is used; any other status shows mMessage.
    	// Example: status 0 with mCdsm "-" displays mMessage.
    	if(revokeResults.get(0).mStatus == 0) {
    		resultMessage = revokeResults.get(0).mCdsm;
    		resultMessage = "-".equals(resultMessage)?revokeResults.get(0).mMessage:resultMessage;
    	}else {
    		resultMessage = revokeResults.get(0).mMessage;
    	}
    	DialogUtils.createAlertDialog(mActivity, "", resultMessage, mActivity.getString(R.string.dialog_left_btn), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			// Refreshes again once the user dismisses the result, on top of the refresh
    			// already done by reloadAccount.
    			refresh();
    		}
    	}).show();
	}
	
	//账户名称变化
	public void reloadAccount() {
		// Wrapped in runOnUiThread because it is called from onResume, the handler and the account
		// popup's reload callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                // With an available user, the popup shows that user and the list refreshes;
                // otherwise the close listener, if any, is notified.
                if(UserInfo.getInstance().isUserAvailable()){
                	accountView.setCurrentUser(UserInfo.getInstance().getUser());
                    refresh();
                }else {
                	if(closeListener != null){
                		closeListener.onClose();
                	}
                }
			}
		});

	}

	@Override
	public void setCloseListener(Closeable.CloseListener closeListener) {
		this.closeListener = closeListener;
	}
	
    /** 当按下返回键 */
    @Override
    public boolean onBackPressed() {
        // The back key is reported as consumed whenever a close listener is set; without one the
        // base class decides.
        boolean intecept = true;
        if (closeListener != null) {
        	closeListener.onClose();
        } else {
        	intecept = super.onBackPressed();
        }
        return intecept;
    }

	
	@Override
	public void onClick(View v) {
		// The close button does nothing unless a close listener has been set.
		if(v.getId() == R.id.close && closeListener != null){
			closeListener.onClose();
		}
	}
	
	@Override
	protected void showEmptyView() {
		//隐藏列表显示“无可撤单条目”
		if (listView != null) {
			// Hides the list and shows the fragment's own "no revocable orders" text instead of
			// calling the base empty view.
			listView.setVisibility(View.GONE);
		}

		noRevocableView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void hideEmptyView() {
		// Unlike showEmptyView, this calls the base implementation first, then swaps the list back
		// in.
		super.hideEmptyView();
		//显示列表
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}

		//隐藏“无可撤单条目”
		noRevocableView.setVisibility(View.GONE);
	}

	@Override
	protected void onResetView() {
		// A reset also hides the "no revocable orders" text so it does not linger over a reloaded
		// list.
		super.onResetView();
		//隐藏“无可撤单条目”
		noRevocableView.setVisibility(View.GONE);
	}

    /** 处理登陆超时 */
    private void handleLoginTimeout() {
        // Marks the current function as timed out, then posts code 2 so the dialog is shown on the
        // main thread.
        UserInfo.getInstance().loginTimeoutCurrrentFunc();
        Message.obtain(handler, timeoutWhat).sendToTarget();
    }
    
    /** 显示登陆超时对话框 */
    public void showLoginTimeoutDialog() {
        // Dismisses any earlier timeout dialog so repeated timeouts show only one.
        if(logoutDialog != null) {
            logoutDialog.dismiss();
        }
        
        logoutDialog = TradeLogoutDialogFragment.newInstance("1", "", "会话已超时，请重新登录!", new TradeLogoutDialogFragment.LogoutClickListener() {
 		   @Override
 		   public void onClick() {
 			  // Opens the login entry screen for a result with request code 100, handled in
 			  // onActivityResult, passing the timeout flag and the current user id.
 			  Intent intent = new Intent(mActivity, TradeAEntryActivity.class);
 	          Bundle bundle = new Bundle();
 	          bundle.putBoolean("istimeout", true);
 	          bundle.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
 	          intent.putExtras(bundle);
 	          startActivityForResult(intent, 100);
 		   }
		 });
		
        logoutDialog.show(getChildFragmentManager(), null);
    }
}
