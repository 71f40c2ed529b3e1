package com.elveza.android.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The current trade account of a trade page (name and hidden account); a tap opens the list of
 * the accounts kept, where another one is chosen (a logged-in one at once, another through the
 * login page) or removed.
 */
public class TradePopupAccountViewV3 extends LinearLayout {

    /**
     * Told about the account list's work. Pages name the callbacks differently; the view calls
     * the first of each group and each name stands for the next.
     */
    public interface AccountViewListener {
        default void onShowProgress(int messageId) {
            onProgressShown(messageId);
        }

        default void onProgressShown(int messageId) {
            onLoadingStart(messageId);
        }

        default void onLoadingStart(int messageId) {
            onShowLoading(messageId);
        }

        default void onShowLoading(int messageId) {
        }

        default void onHideProgress() {
            onProgressHidden();
        }

        default void onProgressHidden() {
            onLoadingEnd();
        }

        default void onLoadingEnd() {
            onHideLoading();
        }

        default void onHideLoading() {
        }

        default void onAccountChanged() {
            onReload();
        }

        default void onReload() {
            onAccountSwitched();
        }

        default void onAccountSwitched() {
            onRefreshRequested();
        }

        default void onRefreshRequested() {
            onSwitchUser();
        }

        default void onSwitchUser() {
            onAccountRefresh();
        }

        /** The HK/US frame's name of onRefresh. */
        default void onAccountRefresh() {
            onRefresh();
        }

        default void onRefresh() {
        }
    }

    /** The same callbacks, as the HK pages name them. */
    public interface AccountListener extends AccountViewListener {
        @Override
        default void onLoadingEnd() {
            onDismissLoading();
        }

        default void onDismissLoading() {
        }
    }

    /** What choosing or removing an account does; a page may change it. */
    public class SwitchListener {
        public void onSwitch(User user) {
            hidePopup();
            if (UserInfo.getInstance().isLogin(user.getKey())) {
                UserInfo.getInstance().setKeyFunc(user.getKey());
                setUser(user);
                if (accountListener != null) {
                    accountListener.onAccountChanged();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("login_funcid", user.getKey());
                bundle.putBoolean("isFromTradeAccount", true);
                ModuleRouter.open(getContext(), AppModuleConstants.TRADE, "login", bundle);
            }
        }

        /** Logs the account shown out (it stays among the saved accounts). */
        public void exitAccount() {
            hidePopup();
            User user = UserInfo.getInstance().getUser();
            if (user != null && user.getKey() != null) {
                UserInfo.getInstance().removeFunc(user.getKey());
            }
            setUser(UserInfo.getInstance().getUser());
            if (accountListener != null) {
                accountListener.onAccountChanged();
            }
        }

        public void onRemove(User user) {
            UserInfo.getInstance().removeFunc(user.getKey());
            TradeLocalManager.deleteTradeFuncNumber(getContext(), user.getKey());
            adapter.removeUser(user);
            setUser(UserInfo.getInstance().getUser());
            if (accountListener != null) {
                accountListener.onAccountChanged();
            }
        }
    }

    /** As {@link SwitchListener}; switching (the credit home's exit) logs the account shown out. */
    public class AccountSwitchListener extends SwitchListener {
        public void switchAccount() {
            exitAccount();
        }
    }

    /** As {@link SwitchListener}, told also when the list should show again. */
    public class PopupListener extends SwitchListener {
        public void onRefresh() {
        }
    }

    private TextView nameView;
    private View avatarView;
    private PopupWindow popup;
    private ListView listView;
    private Button bottomButton;
    private AccountListAdapter adapter;
    private AccountViewListener accountListener;
    private SwitchListener switchListener = new SwitchListener();
    private LogEventButton switchLogEvent;
    private boolean initialized;

    public TradePopupAccountViewV3(Context context) {
        this(context, (AttributeSet) null);
    }

    /** An account view showing a count (the account's unread messages) on it. */
    public TradePopupAccountViewV3(Context context, int code) {
        this(context, (AttributeSet) null);
        setCode(code);
    }

    public TradePopupAccountViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Builds the view and its list once. */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        LayoutInflater.from(getContext()).inflate(R.layout.view_trade_popup_account, this, true);
        nameView = (TextView) findViewById(R.id.account_name);
        avatarView = findViewById(R.id.account_avatar);
        adapter = new AccountListAdapter(getContext(), new AccountListAdapter.AccountClickListener() {
            @Override
            public void onSelect(User user) {
                switchListener.onSwitch(user);
            }

            @Override
            public void onDelete(User user) {
                switchListener.onRemove(user);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /** Shows a count on the account (none when 0 or less). */
    public void setCode(int code) {
        TextView badge = (TextView) findViewById(R.id.account_badge);
        if (badge != null) {
            badge.setText(code > 99 ? "99+" : String.valueOf(code));
            badge.setVisibility(code > 0 ? VISIBLE : GONE);
        }
    }

    public void initView() {
        init();
    }

    public void initPopup() {
        init();
    }

    protected void showPopup() {
        if (headerView != null) {
            return;
        }
        if (popup == null) {
            View content = LayoutInflater.from(getContext()).inflate(R.layout.popup_trade_accounts, null);
            listView = (ListView) content.findViewById(R.id.account_list);
            listView.setAdapter(adapter);
            bottomButton = (Button) content.findViewById(R.id.account_bottom_button);
            popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            if (pendingBottomText != null) {
                setBottomButton(pendingBottomText, pendingBottomListener);
            }
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showArrow(false);
                }
            });
        }
        adapter.setCurrentUserId(currentUserId());
        adapter.loadData();
        popup.showAsDropDown(this);
        showArrow(true);
    }

    /** The id of the account that is current (marked in the list). */
    protected String currentUserId() {
        return UserInfo.getInstance().getUser().getUserId();
    }

    protected AccountViewListener getAccountListener() {
        return accountListener;
    }

    protected AccountListAdapter getAdapter() {
        return adapter;
    }

    private String pendingBottomText;
    private OnClickListener pendingBottomListener;

    /** The button under the account list. */
    public void setBottomButton(String text, OnClickListener listener) {
        pendingBottomText = text;
        pendingBottomListener = listener;
        if (bottomButton != null) {
            bottomButton.setText(text);
            bottomButton.setOnClickListener(listener);
        }
    }

    public void setCancelButton(String text, OnClickListener listener) {
        setBottomButton(text, listener);
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void dismissPopup() {
        hidePopup();
    }

    private String userId;
    private ImageView arrowView;
    private int arrowDownRes;
    private int arrowUpRes;

    /** Whether the account shown is the one of this id (false once another was logged in). */
    public boolean isSameUser(String id) {
        return TextUtils.equals(userId, id);
    }

    /** An image (a title bar's arrow) that shows whether the account list is open. */
    public void setImageArrow(ImageView arrow) {
        this.arrowView = arrow;
        showArrow(popup != null && popup.isShowing());
    }

    /** The arrow's images while the list is closed and open. */
    public void setArrowImages(int downRes, int upRes) {
        this.arrowDownRes = downRes;
        this.arrowUpRes = upRes;
        showArrow(popup != null && popup.isShowing());
    }

    private void showArrow(boolean open) {
        int res = open ? arrowUpRes : arrowDownRes;
        if (arrowView != null && res != 0) {
            arrowView.setImageResource(res);
        }
    }

    /** The colour of the account's name. */
    public void setFuncUserNameColor(int color) {
        nameView.setTextColor(color);
    }

    /** Shows an account. */
    public void setUser(User user) {
        userId = user == null ? null : user.getUserId();
        if (user == null || user.getUserId() == null) {
            nameView.setText("");
            return;
        }
        nameView.setText(user.getKhmc() + " " + TradeRule.getHiddenAccount(user.getUserId()));
    }

    public void setCurrentUser(User user) {
        setUser(user);
    }

    public void updateUser(User user) {
        setUser(user);
    }

    public void setAccountListener(AccountViewListener listener) {
        this.accountListener = listener;
    }

    public void setmDataSourceListener(AccountListAdapter.AccountDataSource dataSource) {
        adapter.setDataSource(dataSource);
    }

    public void setmListener(SwitchListener listener) {
        this.switchListener = listener == null ? new SwitchListener() : listener;
    }

    public void setHideDeleteView(boolean hide) {
        adapter.setHideDelete(hide);
    }

    public void setAvaterImageVisible(boolean visible) {
        avatarView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The event the account button logs when tapped. */
    public void setmClickSwitchUserLogEvent(LogEventButton event) {
        this.switchLogEvent = event;
    }

    public LogEventButton getmClickSwitchUserLogEvent() {
        return switchLogEvent;
    }

    /** The arrow's images under the HK/US entry's name. */
    public void setArrowIcons(int downRes, int upRes) {
        setArrowImages(downRes, upRes);
    }

    /** The account's unread messages, shown on it. */
    public void updateMessageCount(int count) {
        setCode(count);
    }

    /** The image beside the account. */
    public void setAvaterImage(int res) {
        avatarView.setBackgroundResource(res);
    }

    /** The count's text colour and background. */
    public void setMessageIcon(int colorRes, int backgroundRes) {
        TextView badge = (TextView) findViewById(R.id.account_badge);
        if (badge != null) {
            badge.setTextColor(getResources().getColor(colorRes));
            badge.setBackgroundResource(backgroundRes);
        }
    }

    /** Shows no account (the account logged out). */
    public void clearAccount() {
        setUser(null);
    }

    private View headerView;
    private final List<View> hiddenByHeader = new ArrayList<View>();

    /** Shows a head (log in, or the account's state) in place of the account. */
    public void setHeaderView(View header) {
        showAccountList();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.setVisibility(GONE);
                hiddenByHeader.add(child);
            }
        }
        headerView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the account (its list opens on a tap) in place of a head. */
    public void showAccountList() {
        if (headerView != null) {
            removeView(headerView);
            headerView = null;
        }
        for (View child : hiddenByHeader) {
            child.setVisibility(VISIBLE);
        }
        hiddenByHeader.clear();
    }

    /** Lets go of the list and its listener. */
    /** The same as {@link #initPopup}, as the credit quick panels say it. */
    public void initPopupWindow() {
        initPopup();
    }

    /** The same as {@link #initPopup}, as the credit revoke panel says it. */
    public void setup() {
        initPopup();
    }

    /** The same as {@link #setUser}, as the credit revoke panel says it. */
    public void setAccount(User user) {
        setUser(user);
    }

    /** The same as {@link #release}, as the credit quick panels say it. */
    public void destroy() {
        release();
    }

    public void release() {
        hidePopup();
        accountListener = null;
    }
}
