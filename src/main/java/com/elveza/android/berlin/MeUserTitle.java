/*
 * A vertical LinearLayout that inflates the me-page header and keeps its child views in public
 * fields for the page to fill. setStatus chooses between the signed-out look and the signed-in
 * one, reading the current user from AccountManager. A tap on the sign button reaches the listener
 * only while the user has not yet signed. headerHeight follows the laid-out height, and
 * setTranslucentSupport moves the content below the system status bar.
 */
package com.elveza.android.berlin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.util.AvatarLoader;

/**
 * The head of the "me" page: the avatar and name (or the sign-in prompt), the points and the
 * sign-in button, the real-name tip, and the counts of self-selected stocks, portfolios, friends
 * and fans.
 */
public class MeUserTitle extends LinearLayout {

    /** What the head shows: signed out, signed in before or after today's points sign-in. */
    public enum Status {
        /**
         * LOGON_SIGNED is the signed-in, already-signed case; setStatus treats any other value but
         * LOGOUT as unsigned.
         */
        LOGOUT, LOGIN_UNSIGNED, LOGON_SIGNED
    }

    public View accountLayout;
    public TextView userNameView;
    public ImageView avatarView;
    public ImageView vIconView;
    public TextView realNameView;
    public View scoreLayout;
    public TextView scoreView;
    public TextView signView;
    public View selfStockLayout;
    public View portfolioLayout;
    public View guyouLayout;
    public View fansLayout;
    public TextView selfStockCountView;
    public TextView portfolioCountView;
    public TextView guyouCountView;
    public TextView fansCountView;
    /**
     * Last height seen by onSizeChanged; it stays 0 until the first layout.
     */
    public int headerHeight;

    private OnClickListener onSignClickListener;
    /**
     * Set by showSigned and cleared by showLoggedOut or an unsigned status; while true, sign taps
     * are dropped.
     */
    private boolean signed;

    public MeUserTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, com.elveza.android.berlin.R.layout.view_me_user_title, this);
        accountLayout = findViewById(com.elveza.android.berlin.R.id.account_ll);
        userNameView = (TextView) findViewById(com.elveza.android.berlin.R.id.user_name);
        avatarView = (ImageView) findViewById(com.elveza.android.berlin.R.id.user_avatar);
        vIconView = (ImageView) findViewById(com.elveza.android.berlin.R.id.user_v_icon);
        realNameView = (TextView) findViewById(com.elveza.android.berlin.R.id.real_name);
        scoreLayout = findViewById(com.elveza.android.berlin.R.id.score_ll);
        scoreView = (TextView) findViewById(com.elveza.android.berlin.R.id.score);
        signView = (TextView) findViewById(com.elveza.android.berlin.R.id.sign_in);
        selfStockLayout = findViewById(com.elveza.android.berlin.R.id.self_stock_ll);
        portfolioLayout = findViewById(com.elveza.android.berlin.R.id.portfolio_ll);
        guyouLayout = findViewById(com.elveza.android.berlin.R.id.guyou_ll);
        fansLayout = findViewById(com.elveza.android.berlin.R.id.fans_ll);
        selfStockCountView = (TextView) findViewById(com.elveza.android.berlin.R.id.self_stock_count);
        portfolioCountView = (TextView) findViewById(com.elveza.android.berlin.R.id.portfolio_count);
        guyouCountView = (TextView) findViewById(com.elveza.android.berlin.R.id.guyou_count);
        fansCountView = (TextView) findViewById(com.elveza.android.berlin.R.id.fans_count);
        signView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored after signing or while no listener is set.
                if (!signed && onSignClickListener != null) {
                    onSignClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        headerHeight = h;
    }

    /** With a see-through status bar the head starts below it. */
    public void setTranslucentSupport(boolean translucent) {
        int top = 0;
        if (translucent) {
            // Looks up the platform's status_bar_height dimension by name; if it is missing (id 0)
            // the top padding stays 0. Only the top padding changes, so passing false removes it
            // again.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setOnSignClickListener(OnClickListener listener) {
        this.onSignClickListener = listener;
    }

    public void setStatus(Status status) {
        if (status == Status.LOGOUT) {
            showLoggedOut();
            return;
        }
        String name = AccountManager.user.getNickName();
        // Falls back to the account's user name when the nickname is null or empty.
        userNameView.setText(name == null || name.isEmpty() ? AccountManager.user.getUserName() : name);
        AvatarLoader.loadAvatar(avatarView, 0, com.elveza.android.berlin.R.drawable.home_default_head,
                AccountManager.user.getUID(), AvatarLoader.getAvatarSize(), 0);
        // The sign button has to be shown here because showLoggedOut hides it.
        signView.setVisibility(VISIBLE);
        if (status == Status.LOGON_SIGNED) {
            showSigned();
        } else {
            // Unsigned: the button is enabled again with the sign-in text, so a tap reaches the
            // listener.
            signed = false;
            signView.setText(com.elveza.android.berlin.R.string.me_sign_in);
            signView.setEnabled(true);
        }
    }

    public void showSigned() {
        // With the button disabled and the flag set, the button neither looks tappable nor
        // forwards taps.
        signed = true;
        signView.setText(com.elveza.android.berlin.R.string.me_signed);
        signView.setEnabled(false);
    }

    public void showScoreInfo() {
        scoreLayout.setVisibility(VISIBLE);
    }

    /** The real-name tip shows for a signed-in user without a bound phone. */
    public void setRealNameTipVisible(boolean visible) {
        // The tip shows only when it is asked for, the user is logged in and no phone is bound;
        // e.g. visible=true for a logged-out user still hides it.
        realNameView.setVisibility(visible && AccountManager.isLogin() && !AccountManager.user.isBindPhone() ? VISIBLE : GONE);
    }

    public void showLoggedOut() {
        signed = false;
        userNameView.setText(com.elveza.android.berlin.R.string.me_login_prompt);
        avatarView.setImageResource(com.elveza.android.berlin.R.drawable.home_default_head);
        vIconView.setVisibility(GONE);
        realNameView.setVisibility(GONE);
        scoreLayout.setVisibility(GONE);
        signView.setVisibility(GONE);
        // Dashes stand in for the counts; setStatus does not touch them, so the page fills them in
        // after login.
        selfStockCountView.setText("--");
        portfolioCountView.setText("--");
        guyouCountView.setText("--");
        fansCountView.setText("--");
    }
}
