/*
 * Shows a user's home page: a title bar over a header fragment and a tabbed ViewPager of child
 * fragments, all inside a scroll view wrapped in a pull-to-refresh view. onCreate reads the uid
 * and anchor extras first, then finds the views and computes the bar heights before the title bar,
 * scroll view and header use them. Scrolling fades in a black title background and the title text.
 * A pull swaps the "more" icon for a rotating loading drawable and asks the current child fragment
 * and the header fragment to refresh. onRefreshCompleted or a page change restores the icon. On
 * the user's own page, a red dot on "more" stays until its first click, which is remembered in
 * preferences.
 */
package com.elveza.android.gubainfo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elveza.android.display.DisplayDataCache;
import com.elveza.android.display.ui.DsyScrollView;
import com.elveza.android.gubainfo.activity.base.HttpListenerActivity;
import com.elveza.android.gubainfo.adapter.UserHomePageAdapter;
import com.elveza.android.gubainfo.adapter.UserHomeParentWrap;
import com.elveza.android.gubainfo.fragment.UserTitleFragment;
import com.elveza.android.gubainfo.ui.CustomTabLayout;
import com.elveza.android.gubainfo.ui.refresh.RefreshView;
import com.elveza.android.gubainfo.ui.refresh.RotateBitmapDrawable;
import com.elveza.android.gubainfo.ui.refresh.UserHomeRefreshListener;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.gubalib.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;

public class UserHomePageActivity extends HttpListenerActivity implements RefreshParent {
    private String mUid;

    /**
     * Message-count type of the red dot on the "more" button; it is also built into the button's
     * content description.
     */
    public static final String TYPE_GB_HEAD_MORE_RED_DOT = "gb_head_more_red_dot";
    /**
     * Preference key; once it is true, the red dot is no longer set or shown again.
     */
    public static final String IS_GB_HEAD_MORE_RED_DOT_CLICKED = "is_gb_head_more_red_dot_clicked";

    /**
     * Comes from the "anchor" extra (default 0) and is mapped through the adapter's getPosition to
     * pick the first tab shown.
     */
    private int mAnchor; //目标fragment

    private UserHomePageAdapter mPageAdapter;
    private EMTitleBar mTitleBar;//标题栏
    private ViewPager mViewPager;
    private CustomTabLayout mTabLayout;

    private View mTitleGroup;
    private DsyScrollView mScrollView;
    private View mHeadContainer;

    private boolean mIsTranslucentSupport;
    private int statusBarHeight;
    private int titleBarHeight;
    /**
     * Title bar height, plus the status bar height when translucency is supported. Used as the
     * header's top padding, the scroll view offset and the height subtracted in the fade
     * calculation.
     */
    private int titleGroupHeight;

    private RefreshView mRefreshView;
    View imgHeadBg;
    View fragHeadContainer;
    View llScrollContainer;

    /**
     * Created lazily on the first pull by ensureRotateDrawable, so every use checks it for null
     * first.
     */
    RotateBitmapDrawable rotateBitmapDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guba_activity_user_home);
        getIntentData();

        findView();
        // Must run before initTitleBar, initScrollView and initHeadView, which read the flag and
        // heights it sets.
        initData();
        initTitleBar();//设置标题和更多图标
        initScrollView();
        initHeadView();
        initContainerView();

        // Runs last; the refresh listener itself is attached only at the first pre-draw.
        initRefreshView();
    }

    @Override
    protected void onResume() {
        MessageCountManager.onPageResumed(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stays null if the user never pulled, because the drawable is only built on a drag.
        if (rotateBitmapDrawable != null) {
            rotateBitmapDrawable.clearAnimator();
        }
    }

    /**
     * 获取意图数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent or these extras, mUid stays null and mAnchor stays 0.
            mUid = intent.getStringExtra("uid");
            mAnchor = intent.getIntExtra("anchor", 0);
        }
    }

    @Override
    protected void onSetStatusBar(Activity activity){
        // Only when translucency is supported; in that case initData adds the status bar height
        // and initTitleBar sizes the status bar holder to match.
        if(isTranslucentSupport()) {
        	StatusBarUtil.setTranslucentForView(this, 0, null);
        }
    }

    /**
     * 查找实例化view
     */
    private void findView() {
        mTitleBar = (EMTitleBar) findViewById(R.id.title_bar);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mTabLayout = (CustomTabLayout) findViewById(R.id.tab_layout);
        mTitleGroup = findViewById(R.id.title_bar_group);
        mScrollView = (DsyScrollView) findViewById(R.id.scroll_view);
        mHeadContainer = findViewById(R.id.frag_head_container);
        mRefreshView = (RefreshView) findViewById(R.id.fl_ptr);

        mTitleGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event that reaches the title group itself.
                return true;
            }
        });
    }

    private void initRefreshView() {
        imgHeadBg = findViewById(R.id.img_head_bg);
        // Same view id as mHeadContainer; the refresh listener gets it together with the
        // background image and the scroll container.
        fragHeadContainer = findViewById(R.id.frag_head_container);
        llScrollContainer = findViewById(R.id.ll_scroll_container);

        // The refresh listener is set only on the first pre-draw, after layout has run. The
        // pre-draw listener then removes itself, so this happens once.
        mRefreshView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

    /**
     * 首次绘制前设置下拉刷新监听，之后移除自身
     */
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            mRefreshView.getViewTreeObserver().removeOnPreDrawListener(this);
            mRefreshView.setOnRefreshListener(new UserHomeRefreshListener(imgHeadBg, fragHeadContainer, llScrollContainer) {
                @Override
                public void onRefresh() {
                    // Both the visible child fragment and the header fragment refresh. The icon
                    // spins only if an earlier drag already created the drawable.
                    RefreshListener fragment = mPageAdapter.getCurrentChildFragment();
                    if (fragment != null) {
                        fragment.onRefresh();
                    }
                    UserTitleFragment titleFragment = (UserTitleFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_HEAD");
                    if (titleFragment != null) {
                        titleFragment.onRefresh();
                    }
                    if (rotateBitmapDrawable != null) {
                        rotateBitmapDrawable.startRotating();
                    }
                }

                @Override
                public void onCantRefresh() {
                    super.onCantRefresh();
                    // Puts the three-dot icon and the red dot back.
                    setTitleRightImg(false);
                }

                @Override
                public void onPreDrag() {
                    super.onPreDrag();
                    // At the start of a drag the spinner replaces the "more" icon.
                    setTitleRightImg(true);
                }

                @Override
                public void onUpdatePosition(float f) {
                    super.onUpdatePosition(f);
                    if (rotateBitmapDrawable != null) {
                        // The position value is passed straight to setRotate, so the icon turns as
                        // the pull moves.
                        rotateBitmapDrawable.setRotate(f);
                    }
                }
            });
            // Returning false cancels only this one draw pass; the next frame draws normally.
            return false;
        }
    };

    /**
     * 初始化必要参数
     */
    private void initData() {
        mIsTranslucentSupport = isTranslucentSupport();
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        titleBarHeight = (int) getResources().getDimension(R.dimen.titlebar_height);

        if (mIsTranslucentSupport) {
            // For example, a 144 px title bar plus a 72 px status bar gives 216 px.
            titleGroupHeight = titleBarHeight + statusBarHeight;
        } else {
            titleGroupHeight = titleBarHeight;
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        if (mIsTranslucentSupport) {
            // Sizes the placeholder so the title bar sits below the translucent status bar.
            findViewById(R.id.status_bar_holder).getLayoutParams().height = statusBarHeight;
        }
        // Starts transparent; the scroll listener darkens it through setTitleGroupBackground.
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTitleBar.setLeftImage(R.drawable.me_title_bar_back, 60, 45);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts with the three-dot icon; for the user's own page this call also points the badge
        // at the red-dot type.
        setTitleRightImg(false);
        if (UserHomeHelper.isMe(mUid)) {
            mTitleBar.getRightCtv().setPadding(0, 0, DensityUtil.dpToPx(8.0F), 0);
            mTitleBar.getRightCtv().setContentDescription("eastmoney://message/count?type="+TYPE_GB_HEAD_MORE_RED_DOT+"#10"+",0");
            // The dot count is set to 1 only until a click has been stored in preferences.
            if (!PrefsUtil.getBoolean(IS_GB_HEAD_MORE_RED_DOT_CLICKED, false)) {
                //添加红点
                MessageCountManager.setCount(TYPE_GB_HEAD_MORE_RED_DOT, 1);
                MessageCountManager.refresh(mTitleBar);
            }
        }

        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing if the header fragment is not attached under its tag.
                UserTitleFragment userTitleFragment = (UserTitleFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_HEAD");
                if (userTitleFragment != null) {
                    if (UserHomeHelper.isMe(mUid)) {
                        // The first click with a visible dot stores the clicked flag and sets the
                        // count to zero, so the dot never returns.
                        if (MessageCountManager.getCount(TYPE_GB_HEAD_MORE_RED_DOT) > 0) {
                            PrefsUtil.putBoolean(IS_GB_HEAD_MORE_RED_DOT_CLICKED, true);
                            MessageCountManager.setCount(TYPE_GB_HEAD_MORE_RED_DOT, 0);
                            MessageCountManager.refresh(mTitleBar);
                        }
                        EMLogEvent.logClick(v, "trzy.tbdh.gd");
                        userTitleFragment.onMeHeadMoreClicked();
                    } else {
                        EMLogEvent.logClick(v, "wdtl.tbdh.gd");
                        userTitleFragment.onHeadMoreClicked();
                    }
                }
            }
        });
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        // Pushes the header content below the title group that overlays it.
        mHeadContainer.setPadding(0, titleGroupHeight, 0, 0);

        Fragment titleFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_HEAD");
        // The tag lookup reuses a fragment that already exists, for example after the activity is
        // recreated, so the header is not added twice.
        if (titleFragment == null) {
            titleFragment = initFragment(new UserTitleFragment());
            Bundle userTitleFragmentBundle = new Bundle();
            userTitleFragmentBundle.putString("uid", mUid);
            titleFragment.setArguments(userTitleFragmentBundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frag_head_container, titleFragment, "TAG_FRAGMENT_HEAD")
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * 滚动时按比例改变标题栏背景和标题透明度
     */
    private void initScrollView() {
        mScrollView.setOffset(titleGroupHeight);

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The fade distance is the header height minus the title group height. For
                // example, with a 600 px header and a 216 px group, scrollY 192 gives 192/384 =
                // 0.5. The value is not clamped here.
                float alpha = (scrollY * 1.0f / (mHeadContainer.getHeight() - titleGroupHeight));
                setTitleGroupBackground(alpha);

                // The title text is read again from DisplayDataCache on every scroll event.
                mTitleBar.setTitle(DisplayDataCache.with(UserHomePageActivity.this).get(UserHomeHelper.$nickName));
                mTitleBar.getTitleCtv().setAlpha(alpha);
            }
        });

    }

    /**
     * 初始化ViewPager容器
     */
    private void initContainerView() {
        // Passes the intent extras on to the adapter, and this activity as the RefreshParent the
        // child fragments report to.
        mPageAdapter = new UserHomePageAdapter(this, getSupportFragmentManager(), getIntent().getExtras(), this);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(mPageAdapter.getPosition(mAnchor));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Switching tabs ends any refresh in progress and restores the three-dot icon.
                mRefreshView.refreshCompleted();
                if (rotateBitmapDrawable != null) {
                    rotateBitmapDrawable.stopRotating();
                }
                setTitleRightImg(false);
            }
        });

        // Stores a page-switch callback in DisplayDataCache so other code can change tabs and pass
        // arguments.
        DisplayDataCache.with(this).put(UserHomeHelper.$changePage, new UserHomeHelper.ChangePage() {
            @Override
            public void selectPage(int anchor, Bundle bundle) {
                if (bundle != null) {
                    // If the target fragment already exists, the bundle is merged into its
                    // arguments. If it has no arguments bundle, the data is dropped. Otherwise the
                    // adapter keeps the bundle as a one-time bundle.
                    Fragment fragment = mPageAdapter.getFragmentByAnchorExist(anchor);
                    if (fragment != null) {
                        Bundle arg = fragment.getArguments();
                        if (arg != null) {
                            arg.putAll(bundle);
                        }
                    } else {
                        mPageAdapter.setOnceBundle(bundle);
                    }
                }
                mViewPager.setCurrentItem(mPageAdapter.getPosition(anchor));
            }

            @Override
            public void selectPage(int anchor) {
                // The null bundle means only the tab changes.
                selectPage(anchor, null);
            }
        });
    }

    /**
     * 设置滑动style隐藏或显示标题栏
     *
     * @param alpha 标题栏背景透明度
     */
    private void setTitleGroupBackground(float alpha) {
        // Alpha 0 gives a transparent background and 1 gives opaque black.
        mTitleGroup.setBackgroundColor(UserHomeHelper.getColorWithAlpha(alpha, Color.BLACK));
    }

    /**
     * 设置刷新图片
     *
     * @param show true：刷新图片；false ：三点图片
     */
    private void setTitleRightImg(boolean show) {
        if (show) {
            // The dot is hidden behind the spinner only on the user's own page, and only while it
            // has not been clicked.
            if (UserHomeHelper.isMe(mUid) && !PrefsUtil.getBoolean(IS_GB_HEAD_MORE_RED_DOT_CLICKED, false)) {
                //拉伸红点滑回时，隐藏掉
                showRedDot(false);
            }
            ensureRotateDrawable();
            mTitleBar.setRightDrawable(rotateBitmapDrawable);
            // Not clickable while the spinner shows, so the menu cannot open in the middle of a
            // refresh.
            mTitleBar.getRightCtv().setClickable(false);
        } else {
            if (UserHomeHelper.isMe(mUid) && !PrefsUtil.getBoolean(IS_GB_HEAD_MORE_RED_DOT_CLICKED, false)) {
                //拉伸红点滑回时，显示出来
                showRedDot(true);
            }
            // The drawable is fetched from resources each time; only the spinner is cached.
            mTitleBar.setRightDrawable(getResources().getDrawable(R.drawable.gb_user_home_title_more));
            mTitleBar.getRightCtv().setClickable(true);
        }
    }

    /**
     * The red dot of the "more" button shown or hidden (while the loading picture takes its
     * place): the button's badge reads the dot's count, or a type that has none.
     */
    private void showRedDot(boolean show) {
        mTitleBar.getRightCtv().setContentDescription("eastmoney://message/count?type="
                + (show ? TYPE_GB_HEAD_MORE_RED_DOT : "none") + "#10,0");
        // Refreshes only the right-hand view rather than the whole title bar.
        MessageCountManager.refresh(mTitleBar.getRightCtv());
    }

    private void ensureRotateDrawable() {
        if (rotateBitmapDrawable == null) {
            // Decoded once and reused; onDestroy clears the drawable's animator.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guba_user_home_loading);
            rotateBitmapDrawable = new RotateBitmapDrawable(getResources(), bitmap);
        }
    }

    @Override
    public void onRefreshCompleted(RefreshListener refreshListener, boolean isSuccess) {
        // Both parameters are ignored; any completed refresh resets the view, the spinner and the
        // icon.
        mRefreshView.refreshCompleted();
        if (rotateBitmapDrawable != null) {
            rotateBitmapDrawable.stopRotating();
        }
        setTitleRightImg(false);
    }

    private Fragment initFragment(RefreshListener refreshListener) {
        // Wraps this activity so the fragment reports back through UserHomeParentWrap, then
        // returns the listener's fragment for the transaction.
        refreshListener.onSetRefreshParent(new UserHomeParentWrap(this));
        return refreshListener.getFragment();
    }


}
