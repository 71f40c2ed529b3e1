/*
 * Shows the signed-in user's mutual-follow contacts with a letter side bar, and filters them by
 * the text typed into the search box. initData reads the list cached under "FOLLOW_EACH_NEW_" plus
 * the account UID and, when the cache is empty, sends a request. The EventBus reply to that
 * request is cached and shown. Sorting, letter-header flagging and filtering run on
 * FollowEachThread, which posts its result to the main-thread handler. Each search carries a
 * sequence number, so only the newest search result reaches the adapter.
 */
package com.elveza.android.gubainfo.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.gubainfo.db.manager.GubaSessionManager;
import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.GubaUserDataList;
import com.elveza.android.gubainfo.network.resp.RespUserDataList;
import com.elveza.android.gubainfo.ui.ErrorLayout;
import com.elveza.android.gubainfo.ui.quicklySelectBar.QuicklyBarComparator;
import com.elveza.android.gubainfo.ui.quicklySelectBar.SideBarSearch;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.LogHelper;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.service.guba.manager.GubaRequestManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 相互关注，可以搜索联系人
 */
public class FollowEachSearchActivity extends BaseActivity {
	private EditText mSearchTv;
	private TextView mBtnBack;
	private GubaSessionManager sessionManager;
	private ListView mListView;
	private SideBarSearch mSideBar;
	private WindowManager mWindowManager;
	/**
	 * Floating letter hint that the side bar writes into; initView adds it to the window and
	 * onDestroy removes it.
	 */
	private TextView mShowToastHint;
	/**
	 * Id of the latest follow-each request; onEvent ignores replies that carry any other id.
	 */
	private int mReqId;
	private ContactAdapter mAdapter;
	private ImageView mDelete;
	private TextView mSearchCancel;
	private ErrorLayout mErrorLayout;

	private final int EXCEPTION = 404;
	private final int INIT_LISTVIEW_DATA = 1000;// 填充listview
	private final int DO_SEARCH = 1002;// 根据传入的内容匹配
	private final int NO_DATA = 1001;
	/**
	 * Trimmed search text; the delayed runnables read this field when they run, not when they are
	 * posted.
	 */
	private String mInput = "";
	/**
	 * Raised by each search thread's constructor; the handler applies a DO_SEARCH result only if
	 * its arg1 still equals this value.
	 */
	private int mSearchSeq;
	private RelativeLayout rlBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		setContentView(R.layout.activity_follow_each_search);
		// Adapter and session manager must exist before initView, because initView calls initData,
		// which reads the cache and can fill the adapter.
		mAdapter = new ContactAdapter(this);
		sessionManager = new GubaSessionManager(this);
		initView();
	}

	private void initView() {
		rlBg = (RelativeLayout) findViewById(R.id.rl_bg);
		mBtnBack = (TextView) findViewById(R.id.btnBack);
		mSearchCancel = (TextView) findViewById(R.id.follow_each_search_cancel);
		mSearchTv = (EditText) findViewById(R.id.follow_each_tv);
		mListView = (ListView) findViewById(R.id.follow_each_listview);
		mDelete = (ImageView) findViewById(R.id.deletetext);
		mSideBar = (SideBarSearch) findViewById(R.id.sideBar);
		mErrorLayout = (ErrorLayout) findViewById(R.id.view_error);
		mErrorLayout.setVisibility(View.GONE);
		mSideBar.setListView(mListView);
		mShowToastHint = (TextView) LayoutInflater.from(this).inflate(R.layout.item_gubainfo_list_position, null);
		mShowToastHint.setVisibility(View.INVISIBLE);

		// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep the overlay from catching touches or
		// taking focus from the search box.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// 将Toast的视图添加到应用窗口中显示
		mWindowManager.addView(mShowToastHint, lp);
		mSideBar.setTextView(mShowToastHint);
		initData();
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSearchTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so text made only of spaces counts as empty and brings back the full
				// list.
				mInput = s.toString().trim();
				if (TextUtils.isEmpty(mInput)) {
					mDelete.setVisibility(View.INVISIBLE);
					initData();
				} else {
					mDelete.setVisibility(View.VISIBLE);
					// 从数据库里查询到相互关注的数据
					final List<GubaUserDataList> list = sessionManager.select(
							"FOLLOW_EACH_NEW_" + AccountManager.accountInfo.getUID(), List.class);

					if (list != null && list.size() > 0) {
						// After 100 ms the runnable searches with the current mInput, so fast
						// typing searches the latest text; older searches still run but their
						// results are dropped by sequence number.
						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								LogHelper.e("TAG", "input>>>" + mInput);
								doSearchInput(mInput, list);
							}
						}, 100);
					} else {
						mErrorLayout.showNoData(getResources().getString(R.string.guba_info_no_follow_each_data), "");
						mSideBar.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty input, which restores the full
				// list.
				if (!TextUtils.isEmpty(mInput)) {
					mSearchTv.setText("");
				}
			}
		});
		mSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the text-change logic for the current input, so cancel reloads the full
				// list when the box is empty and reruns the search otherwise.
				if (TextUtils.isEmpty(mInput)) {
					mDelete.setVisibility(View.INVISIBLE);
					initData();
				} else {
					mDelete.setVisibility(View.VISIBLE);
					// 从数据库里查询到相互关注的数据
					final List<GubaUserDataList> list = sessionManager.select(
							"FOLLOW_EACH_NEW_" + AccountManager.accountInfo.getUID(), List.class);
					if (list != null && list.size() > 0) {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								doSearchInput(mInput, list);
							}
						}, 100);
					} else {
						mSideBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogHelper.e("TAG", position + "");
				// getItem returns null when the adapter holds no list, and that case is skipped.
				GubaUserDataList model = (GubaUserDataList) parent.getAdapter().getItem(position);
				if (model != null) {
					StartActivityUtils.startUserHome(FollowEachSearchActivity.this, model.uId);
				}
			}
		});

	}

	/**
	 * EventBus calls this for every GubaEvent, and only type 55 replies to the latest request are
	 * handled. A successful String reply that parses with code "1" and a non-empty list is cached
	 * under the UID key and then shown. An unparsable reply, another code or an empty list shows
	 * the no-data message.
	 */
	public void onEvent(GubaEvent e) {
		int type = e.type;
		boolean isSuccess = e.success;
		switch (type) {
		case 55:// 相互关注，联系人
			if (mReqId == e.requestId) {
				if (isSuccess) {
					if (e.data instanceof String) {
						BaseDTO temp = RespUserDataList.getRespData((String) e.data);
						if (temp == null) {
							handleException(NO_DATA);
						} else {
							if ("1".equals(temp.code)) {
								if (temp.gubaUserDataList != null && temp.gubaUserDataList.size() > 0) {
									// 相互关注数据缓存到缓存
									sessionManager.insert("FOLLOW_EACH_NEW_"
											+ AccountManager.accountInfo.getUID(), temp.gubaUserDataList, 2);
									handleData(temp.gubaUserDataList);
								} else {
									handleException(NO_DATA);
								}
							} else {
								handleException(NO_DATA);
							}

						}
					} else {
						handleException(EXCEPTION);
					}
				} else {
					// 处理失败
					handleException(EXCEPTION);
				}
			}
			break;

		default:
			break;
		}
	}

	private void handleData(List<GubaUserDataList> data) {
		initListView(data);
	}

	/**
	 * 处理异常状态
	 */
	private void handleException(int exceptionType) {
		switch (exceptionType) {
		case NO_DATA:// 没有相互关注
			mErrorLayout.showNoData(getResources().getString(R.string.guba_info_no_follow_each_data), "");
			break;
		}
	}

	/**
	 * Used from FollowEachThread to hand a result to the main-thread handler.
	 */
	private void sendHandlerMsg(int what, Object msg) {
		Message mes = new Message();
		mes.what = what;
		mes.obj = msg;
		handler.sendMessage(mes);
	}

	/**
	 * 如果用户的缓存中没有保存相互关注的列表，则重新获取
	 */
	private void sendFollowEach() {
		mReqId = GubaRequestManager.getInstance().requestFollowEach().requestId;
	}

	/**
	 * 绑定各种数据
	 * 
	 * @param data
	 */
	private void initListView(final List<GubaUserDataList> data) {
		// An empty or null list only hides the side bar; the adapter keeps whatever it showed
		// before.
		if (data != null && data.size() > 0) {
			mSideBar.setVisibility(View.VISIBLE);
			initListViewData(data);
		} else {
			mSideBar.setVisibility(View.INVISIBLE);
		}
	}

	private void doSearchInput(String input, List<GubaUserDataList> data) {
		FollowEachThread thread = new FollowEachThread(input, data);
		thread.start();
	}

	private void initListViewData(List<GubaUserDataList> data) {
		FollowEachThread thread = new FollowEachThread(data);
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The letter hint was added to the window by this screen, so it goes with it.
		if (mShowToastHint != null && mShowToastHint.getParent() != null) {
			mWindowManager.removeView(mShowToastHint);
		}
		if (sessionManager != null) {
			sessionManager.close(sessionManager.getGubaDao());
		}
	}

	/**
	 * 优先使用缓存的相互关注列表，没有缓存时重新获取
	 */
	private void initData() {
		List<GubaUserDataList> list = sessionManager.select("FOLLOW_EACH_NEW_" + AccountManager.accountInfo.getUID(),
				List.class);
		if (list != null && list.size() > 0) {
			mErrorLayout.setVisibility(View.GONE);
			initListView(list);
		} else {
			sendFollowEach();
		}
	}

	/**
	 * Feeds the ListView and answers the side bar's letter lookups from the same sorted list.
	 * setList replaces mList only with a non-empty list; a null or empty list hides the list and
	 * side bar but leaves the old items in mList.
	 */
	private class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List<GubaUserDataList> mList;
		private Context mContext;

		public ContactAdapter(Context context) {
			this.mContext = context;
		}

		public void setList(List<GubaUserDataList> list) {
			if (list != null && list.size() > 0) {
				LogHelper.e("TAG", "搜到了数据");
				mErrorLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mSideBar.setVisibility(View.VISIBLE);
				this.mList = list;
				notifyDataSetChanged();
			} else {
				LogHelper.e("TAG", "没有搜到数据");
				mErrorLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mSideBar.setVisibility(View.GONE);
			}

		}

		@Override
		public int getCount() {
			int size = 0;
			if (mList != null && mList.size() > 0) {
				size = mList.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			if (mList != null && mList.size() > 0) {
				return mList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gubainfo_hots, null);

				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_hots_pic);
				holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_hots_title);
				holder.contentTV = (TextView) convertView.findViewById(R.id.list_item_hots_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getCount is non-zero only when mList holds items, so mList is set whenever this
			// runs.
			GubaUserDataList content = mList.get(position);
			String catalog = "";
			// Header letter is the upper-cased first character of uFirstEnName; an empty name
			// gives an empty header.
			if (!TextUtils.isEmpty(content.uFirstEnName)) {
				catalog = content.uFirstEnName.substring(0, 1).toUpperCase();
			}

			// initListViewData sets this flag on the first item of each letter group.
			if (content.soIsShowTitile) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog.toUpperCase());

			} else {
				holder.tvCatalog.setVisibility(View.GONE);
			}

			AvatarLoader.display(content.picUrl, holder.imageView, 10, R.drawable.guba_icon_default_head,
					GubaUtils.getVLevel(content.uV));
			holder.titleTV.setText(content.uNickName);
			holder.contentTV.setText(content.soDescription);
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView titleTV;
			TextView contentTV;
			TextView tvCatalog;// 首字母分组标题
		}

		@Override
		public int getPositionForSection(int section) {

			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {

					GubaUserDataList content = mList.get(i);
					if (content == null) {
						return -1;
					}
					if (content.uFirstEnName == null || TextUtils.isEmpty(content.uFirstEnName)
							|| content.uFirstEnName.length() < 1) {
						return -1;
					}
					String sortStr = content.uFirstEnName.substring(0, 1).toUpperCase();
					char firstChar = sortStr.charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Type 0 sorts and flags the whole list, and type 1 filters by input first. Both run off the
	 * UI thread and post the result (null for nothing to show) to the handler.
	 */
	private class FollowEachThread extends Thread {

		private List<GubaUserDataList> list;
		private int type = 0;
		private String searchInput;
		private int seq;

		public FollowEachThread(List<GubaUserDataList> list) {
			this.type = 0;
			this.list = list;
		}

		public FollowEachThread(String input, List<GubaUserDataList> list) {
			this.type = 1;
			// Taken when the thread is built, so the number reflects the order in which searches
			// were started, not the order in which they finish.
			this.seq = ++mSearchSeq;
			this.searchInput = input;
			this.list = list;
		}

		@Override
		public void run() {
			super.run();
			LogHelper.e("TAG", "type>>>" + type);
			switch (type) {
			case 0:
				sendHandlerMsg(INIT_LISTVIEW_DATA, initListViewData(list));
				break;
			case 1:
				// The sequence number travels in arg1 so the handler can drop this result if a
				// newer search has started.
				handler.sendMessage(handler.obtainMessage(DO_SEARCH, seq, 0, doSearchInput(searchInput, list)));
				break;
			}
		}

		/**
		 * 联想搜索输入的数据
		 * 
		 * @param input
		 * @param data
		 */
		private List<GubaUserDataList> doSearchInput(String input, List<GubaUserDataList> data) {
			// Matching is a case-sensitive substring test on the nickname or the first name; for
			// example, "li" matches a nickname "lily". No match, empty input or an empty list all
			// return null, which the handler shows as no search result.
			if (TextUtils.isEmpty(input)) {
				return null;
			}
			if (data != null && data.size() > 0) {
				List<GubaUserDataList> searchList = new ArrayList<GubaUserDataList>();
				for (int i = 0; i < data.size(); i++) {
					GubaUserDataList model = data.get(i);
					if (model != null && (model.uNickName.contains(input) ||
							(model.uFirstEnName!=null&&model.uFirstEnName.contains(input)))) {
						LogHelper.e("TAG", "通过关键字搜索到了----" + model.uNickName);
						searchList.add(model);
					}
				}
				// 通过输入的值获取到的结果集是空的；则清空ListView
				if (searchList.size() <= 0) {
					return null;
				}
				// The matched subset is sorted and flagged in the same way as the full list.
				return initListViewData(searchList);
			}
			return null;
		}

		/**
		 * Sorts the given list in place, then flags an item when its first letter differs,
		 * ignoring case, from the last flagged letter. For example, sorted names "Amy", "anna",
		 * "Bob" are flagged true, false, true. An item without a first name keeps its old flag and
		 * does not change the last letter.
		 */
		private List<GubaUserDataList> initListViewData(List<GubaUserDataList> data) {
			if (data != null && data.size() > 0) {
				// 对list进行排序，排序规则在QuicklyBarComparator中
				Collections.sort(data, new QuicklyBarComparator());
				String last = "";
				for (int i = 0; i < data.size(); i++) {
					GubaUserDataList indexModel = data.get(i);
					String firstName = indexModel.uFirstEnName;
					if (!TextUtils.isEmpty(firstName) && firstName.length() > 0) {
						String currentFb = firstName.substring(0, 1);
						indexModel.soIsShowTitile = !last.equalsIgnoreCase(currentFb);
						last = currentFb;
					}
				}
				return data;
			} else {
				return null;
			}
		}
	};

	@Override
	public void reSkin(SkinTheme theme) {
		super.reSkin(theme);
		rlBg.setBackgroundColor(SkinManager.getInstance().getColor(R.color.em_skin_color_6_1));
	}

	/**
	 * Created while the activity is built on the main thread, so messages from FollowEachThread
	 * are handled on the UI thread where views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_LISTVIEW_DATA:
				// A null list from an empty cache or reply reaches setList, which then shows the
				// error layout.
				mAdapter.setList(((List<GubaUserDataList>) msg.obj));
				mListView.setAdapter(mAdapter);
				break;

			case DO_SEARCH:
				// A result from a search that is no longer the newest is dropped, so slower older
				// threads cannot overwrite the current list.
				if (msg.arg1 != mSearchSeq) {
					break;
				}
				List<GubaUserDataList> list = ((List<GubaUserDataList>) msg.obj);
				if (list != null && list.size() > 0) {
					LogHelper.e("TAG", "搜索到了数据x");
					mSideBar.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setList(list);
					mListView.setAdapter(mAdapter);
					mErrorLayout.setVisibility(View.GONE);
				} else {
					LogHelper.e("TAG", "没有搜索到数据x");
					mErrorLayout.setVisibility(View.VISIBLE);
					mSideBar.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					// Shows the search-specific empty text, not the no-follow text used when the
					// whole list is empty.
					mErrorLayout.showNoData(getResources().getString(R.string.guba_info_search_no_data), "");
				}
				break;
			}
		};
	};
}
