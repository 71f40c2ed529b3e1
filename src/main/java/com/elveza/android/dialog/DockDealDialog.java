/*
 * Shows a bottom-anchored trading dialog whose tabs and ViewPager pages depend on the deal type,
 * and decides whether the pager may restore its previous page. Callers set the type with
 * setDealType, then call setInitialPage before the view is created. setDealType raises
 * needsPageReset when the type moves into or out of type 3, setInitialPage turns that flag into
 * restoreState, and onCreateView builds the pages, picks the starting page and hands restoreState
 * to the pager. Selecting a page clears the flag again. The isHkStockSelected and isCreditSelected
 * queries read the live TabLayout, so they only work after onCreateView has run.
 */
package com.elveza.android.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elveza.android.adapter.DockDealDialogPagerAdapter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.stock.R;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;

public class DockDealDialog extends DialogFragment implements View.OnClickListener{
    private DockDealDialogPagerAdapter pagerAdapter;
    /**
     * Deal type 0 to 3 as documented on setDealType; any other value leaves the pager with no
     * pages at all.
     */
    private int dealType = 0;
    private TabLayout tabLayout;
    /**
     * Passed to the pager in onCreateView; it is true unless setInitialPage ran while
     * needsPageReset was set.
     */
    private boolean restoreState = true;
    /**
     * Set when the type crosses into or out of type 3, the only type that can carry a credit page;
     * cleared by a page selection or by setNeedsPageReset(false).
     */
    private boolean needsPageReset;
    /**
     * 当需要显示融资融券页面的时候，此变量置为 true
     */
    private boolean preferCreditPage;

    public DockDealDialog(){
        // One adapter lives as long as the fragment, and addPages refills it each time the view is
        // created.
        pagerAdapter = new DockDealDialogPagerAdapter();
    }
    /**
     * 设置是普通交易,还是港股通
     * @param dealType 0 普通交易，1 港美账户交易，2 港股通交易，3 普通交易及信用交易
     */
    public void setDealType(int dealType){
        // Only a change across the type-3 boundary raises the flag: 0 to 3 or 3 to 2 sets it,
        // while 0 to 2 or 3 to 3 leaves it as it was.
        if ((dealType != 3 && this.dealType == 3)
                || (dealType == 3 && this.dealType != 3))
            needsPageReset = true;
        this.dealType = dealType;
    }

    public int getDealType() {
        return dealType;
    }

    /**
     * 根据类型 设置相应的ViewPager
     * @param inflater LayoutInflater
     */
    private void addPages(LayoutInflater inflater) {
        // Clearing first keeps a recreated view from stacking the same pages twice.
        pagerAdapter.clearPages();
        switch (dealType){
            case 0:
                pagerAdapter.addPage("普通交易", inflater.inflate(R.layout.dialog_dock_deal_page_normal, null));
                break;
            case 1:
                pagerAdapter.addPage("港美账户交易", inflater.inflate(R.layout.dialog_dock_deal_page_hk_account, null));
                break;
            case 2:
                pagerAdapter.addPage("港股通交易", inflater.inflate(R.layout.dialog_dock_deal_page_hk_htg, null));
                pagerAdapter.addPage("港美账户交易", inflater.inflate(R.layout.dialog_dock_deal_page_hk_account, null));
                break;
            case 3:
                pagerAdapter.addPage("普通交易", inflater.inflate(R.layout.dialog_dock_deal_page_normal, null));
                // The credit page is added only when the trade module reports a login, so type 3
                // can end with one page or two; onCreateView checks the count before it opens page
                // 1.
                if (ModuleRouter.getModule(TradeEntry.class).isLoggedIn())
                    pagerAdapter.addPage("信用交易", inflater.inflate(R.layout.dialog_dock_deal_page_liang_rong, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MMTheme_DataSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflaterWrapper = LayoutInflater.from(getActivity());
        View root = inflaterWrapper.inflate(R.layout.dialog_dock_deal, container,false);
        DockDealViewPager dockDealPage = (DockDealViewPager)root.findViewById(R.id.dock_deal_page);
        tabLayout = (TabLayout)root.findViewById(R.id.tab_layout);
        // 设置文字颜色
        tabLayout.setTabTextColors(ColorUtil.getColor(R.color.em_skin_color_16_1),ColorUtil.getColor(R.color.em_skin_color_21_1));
        tabLayout.setSelectedTabIndicatorColor(ColorUtil.getColor(R.color.em_skin_color_21_1));
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dpToPx(1f));
        tabLayout.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.dock_btn_background));
        // 设置 Dialog 的取消按钮
        root.findViewById(R.id.dock_dialog_cancel).setOnClickListener(this);
        // Pages must exist before setAdapter and setCurrentItem, and the tabs are bound last so
        // they mirror the final page list.
        addPages(inflaterWrapper);
        dockDealPage.setAdapter(pagerAdapter);
        // 初始页数，设置融资融券页
        if(getDealType() == 3 && pagerAdapter.getCount() > 1 && preferCreditPage)
            dockDealPage.setCurrentItem(1);
        else
            dockDealPage.setCurrentItem(0);
        // The listener is added after the first setCurrentItem, so that programmatic choice does
        // not clear needsPageReset; only later page selections do.
        dockDealPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DockDealDialog.this.needsPageReset = false;
            }
        });
        dockDealPage.setNeedRestoreState(restoreState);
        tabLayout.setupWithViewPager(dockDealPage);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart; it is pinned to the bottom at full width and
        // content height.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An already added fragment is not added again, and any exception from showing is printed
        // and swallowed, so a failed show simply leaves no dialog.
        if(!isAdded()) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The cancel button is the only view given this listener; a failing dismiss is
            // printed, not thrown.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isHkStockSelected() {
        // Matches the selected tab by its title, so only type 2's first page answers true;
        // tabLayout is null until onCreateView has run.
        int position = tabLayout.getSelectedTabPosition();
        return "港股通交易".equals(pagerAdapter.getPageTitle(position));
    }

    public boolean isCreditSelected() {
        // Only the logged-in type-3 layout has a page with this title, so every other type answers
        // false.
        int position = tabLayout.getSelectedTabPosition();
        return "信用交易".equals(pagerAdapter.getPageTitle(position));
    }

    public void setNeedsPageReset(boolean needsPageReset) {
        // Lets a caller force or cancel the reset; it only takes effect through a later
        // setInitialPage.
        this.needsPageReset = needsPageReset;
    }

    public void setInitialPage(boolean isCreditPage) {
        // Example: moving from type 0 to 3 and then calling setInitialPage(true) gives
        // restoreState false and preferCreditPage true, so a logged-in user opens on page 1 and
        // the pager is told not to restore.
        this.restoreState = !needsPageReset;
        this.preferCreditPage = isCreditPage;
    }

}
