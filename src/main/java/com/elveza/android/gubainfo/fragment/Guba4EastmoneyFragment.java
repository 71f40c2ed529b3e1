/*
 * Shows a stock's discussion board as two tabs, all posts and hot posts, each in one of two sort
 * orders. It swaps child list fragments in one container to do this. The selected tab and sort
 * order combine into a child index, position * 2 + mSort, and changeFragmentManager turns that
 * index into a fragment through getFragment. Each child is built with the mCode current at that
 * moment. onLoad takes the code from the stock and reselects the first tab, and the sort popup,
 * tab clicks and refresh each call replaceFragment with an index from 0 to 3.
 */
package com.elveza.android.gubainfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.StockItemBaseFragment;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.manager.ChangeFragmentManager;
import com.elveza.android.gubainfo.ui.Guba4EastmoneyTabBarLine;
import com.elveza.android.gubainfo.ui.GubaTabBarBase;
import com.elveza.android.gubainfo.ui.SortPopWindow;
import com.elveza.android.gubalib.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.stock.bean.Stock;

/**
 * 单个股吧详情fragment
 */
public class Guba4EastmoneyFragment extends StockItemBaseFragment {


    private static final String TAG = "Guba4EastmoneyFragment";
    /**
     * Stock code passed to every child fragment. onLoad replaces it with the loaded stock's
     * number.
     */
    private String mCode = "300059";
    private String[] tabThemeNames = {"全部", "热帖"};
    private String[] fragTagNames = {"tab0", "tab1", "tab2", "tab3", "tab4"};
    /**
     * Selected tab in tabThemeNames: 0 is all posts and 1 is hot posts.
     */
    private int mCurrentPosition = 0;
    /**
     * Offset within a tab's pair of children. mSort 0 maps to a child built with sorttype 1, and
     * mSort 1 to one built with sorttype 0.
     */
    private int mSort = 0;//0 评论 1 发帖
    private Guba4EastmoneyTabBarLine mTabBarLine;
    private View llTab;
    private TextView txtPostCount;
    /**
     * Header text shown until the index 0 child reports a count, with "--" in place of the number.
     */
    private CharSequence defaultPost = Html.fromHtml("共有<font color=\"#ea5504\">--</font>条帖子");
    private TextView txtSort;
    private TextView txtSortArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gubainfo_guba4eastmoney, null);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager gets the child fragment manager, the tag names and the container here. Any
        // later replaceFragment call relies on this.
        changeFragmentManager.init(getChildFragmentManager(), fragTagNames, R.id.frag_content);
    }

    /**
     * 处理fragment的切换
     */
    ChangeFragmentManager changeFragmentManager = new ChangeFragmentManager() {
        @Override
        public Fragment getFragment(int index) {
            GubaPostListViewFragment fragment = null;
            switch (index) {
                case 0:
                    fragment = new GubaPostListViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", mCode);
                    bundle.putInt("sorttype", 1);
                    fragment.setArguments(bundle);
                    // Only this child updates txtPostCount. While another child is shown, the
                    // header keeps the last reported count or the default text.
                    fragment.setOnGetCountListener(new GubaPostListViewFragment.OnGetCountListener() {
                        @Override
                        public void onGetCount(int count) {
                            txtPostCount.setText(getPostCountText(count));
                        }
                    });
                    break;
                case 1:
                    fragment = new GubaPostListViewFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("code", mCode);
                    bundle2.putInt("sorttype", 0);
                    fragment.setArguments(bundle2);
                    break;
                case 2:
                    fragment = new GubaPostHotListViewFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("code", mCode);
                    bundle3.putInt("sorttype", 1);
                    fragment.setArguments(bundle3);
                    break;
                case 3:
                    fragment = new GubaPostHotListViewFragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("code", mCode);
                    bundle4.putInt("sorttype", 0);
                    fragment.setArguments(bundle4);
                    break;
                default:
                    // Any index outside 0 to 3 gets a list fragment with no arguments.
                    fragment = new GubaPostListViewFragment();
                    break;
            }
            return fragment;
        }
    };

    private void initView(View v) {
        mTabBarLine = (Guba4EastmoneyTabBarLine) v.findViewById(R.id.guba_tab_bar);
        mTabBarLine.initTabs(tabThemeNames);
        mTabBarLine.setOnCheckedChangedListener(new GubaTabBarBase.CheckedChangedListener() {
            @Override
            public void onCheckedChanged(View view, int position) {
                mCurrentPosition = position;
                mSort = 0;
                initTxtSortText();
                // A tab change resets the order to comment time and loads the tab's even index
                // (position * 2), the comment-order fragment.
                changeFragmentManager.replaceFragment(mCurrentPosition * 2);
            }
        });
        //点击当前选项时按当前排序重新取数据
        mTabBarLine.setOnCurrentPositionClickListener(new GubaTabBarBase.CheckedChangedListener() {
            @Override
            public void onCheckedChanged(View view, int position) {
                // Unlike a tab change, this keeps mSort. Example: position 1 with mSort 1 reloads
                // index 3.
                mCurrentPosition = position;
                changeFragmentManager.replaceFragment(mCurrentPosition * 2 + mSort);
            }
        });

        txtPostCount = (TextView) v.findViewById(R.id.txtPostCount);
        txtSort = (TextView) v.findViewById(R.id.txtSort);
        txtSortArrow = (TextView) v.findViewById(R.id.txtSortArrow);
        txtSort.setOnClickListener(onClickListener);
        txtSortArrow.setOnClickListener(onClickListener);

        llTab = v.findViewById(R.id.ll_tab);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup needs an activity context, so a click after detach is ignored.
            if (getActivity() == null) {
                return;
            }
            final SortPopWindow sortPopWindow = new SortPopWindow(getActivity());
            sortPopWindow.setPostOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mCurrentPosition) {
                        case 0://全部
                            // Logs which tab the choice was made on, then closes the popup.
                            EMLogEvent.w(view, "fx.btn.guba.all.fatie");
                            break;
                        case 1: //热帖
                            EMLogEvent.w(view, "fx.btn.guba.hot.fatie");
                            break;
                    }
                    sortPopWindow.dismiss();
                    // Choosing the order that is already active only closes the popup. Otherwise
                    // the label is updated, and the matching child replaces the current one;
                    // post-time order uses the odd index.
                    if (mSort == 1) {
                        return;
                    }
                    mSort = 1;
                    initTxtSortText();
                    changeFragmentManager.replaceFragment(mCurrentPosition * 2 + mSort);
                }
            });
            sortPopWindow.setReplyOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mCurrentPosition) {
                        case 0://全部
                            EMLogEvent.w(view, "fx.btn.guba.all.pinglun");
                            break;
                        case 1: //热帖
                            EMLogEvent.w(view, "fx.btn.guba.hot.pinglun");
                            break;
                    }
                    sortPopWindow.dismiss();
                    if (mSort == 0) {
                        return;
                    }
                    mSort = 0;
                    initTxtSortText();
                    changeFragmentManager.replaceFragment(mCurrentPosition * 2 + mSort);
                }
            });

            // The second argument is true when post-time order is active.
            sortPopWindow.show(txtSort, mSort != 0);
        }
    };

    private void initTxtSortText() {
        if (mSort == 0) {
            txtSort.setText("按评论时间排序");
        } else {
            txtSort.setText("按发帖时间排序");
        }
    }

    @Override
    protected void onLoad(Stock stock) {
        // Resets the count to the placeholder until a child built for the new stock reports its
        // own count.
        txtPostCount.setText(defaultPost);
        if (null != stock) {
            try {
                if (null != getActivity()) {
                    // mCode is set before the tab is reselected on the UI thread, so children
                    // created from then on use the new code.
                    mCode = stock.getStockNum();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTabBarLine.setItemClicked(0);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void refresh() {
        int current = changeFragmentManager.getmCurrent();
        // Any index outside the four children that getFragment builds is ignored.
        if (current < 0 || current > 3) {
            return;
        }
        changeFragmentManager.replaceFragment(current);

    }

    @Override
    public boolean invokeFragmentService(ServiceID id) {
        if (ServiceID.GUBA_NEW_POST == id) {
            // Only GUBA_NEW_POST does anything. It returns false when there is no activity or when
            // openAuthDialog returns true. Otherwise it opens GubaInfoProjPostActivity with mCode
            // as intent_guba_code. Every other id returns true with no action.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity == null)
                return false;

            if (activity.openAuthDialog()) {
                return false;
            }
            Intent intent = new Intent(activity, GubaInfoProjPostActivity.class);
            intent.putExtra("intent_guba_code", mCode);
            startActivity(intent);
        }

        return true;
    }

    @Override
    public View[] getListItemForScreenshot(int height) {
        Fragment current = changeFragmentManager.getFragmentHasAdd(changeFragmentManager.getmCurrent());
        // getFragment assigns the hot lists to a GubaPostListViewFragment variable, so this check
        // matches all four children. Any other fragment falls back to the base implementation.
        if (current instanceof GubaPostListViewFragment) {
            return ((GubaPostListViewFragment) current).getListItemForScreenshot(height);
        } else {
            return super.getListItemForScreenshot(height);
        }
    }

    @Override
    public View[] getGubaTopViewFroScreenShot() {
        // Only the tab row is returned as the top part of a screenshot.
        return new View[]{llTab};
    }

    private static CharSequence getPostCountText(int count) {
        // The count is formatted by NumberFormatUtil and placed in the same coloured font tag as
        // defaultPost. Html.fromHtml then turns it into styled text.
        String text = "共有<font color=\"#ea5504\">" + NumberFormatUtil.formatNumber("" + count) + "</font>条帖子";
        return Html.fromHtml(text);
    }
}
