/*
 * Shows the contest section as tabs over a ViewPager, with one ContestModule page per game in the
 * module's content. initViews builds the pages, the tab titles, an optional grid of links and the
 * subtitle, or hides the module when there is no content. Lifecycle calls, data requests and skin
 * changes are forwarded to every ContestModule. A 753 HomePageEvent then shows the section only if
 * at least one page has valid items. Selecting a page logs that game's label.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomePageEvent;
import com.elveza.android.berlin.ui.home.adapter.HomeContestPageAdapter;
import com.elveza.android.berlin.ui.home.adapter.TextAdapter;
import com.elveza.android.berlin.ui.view.PagerSlidingTabStrip;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.bean.HomeModuleContent;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.model.FunctionItem;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * description: 竞赛版块，横向切换
 */
public class HomeContestModule extends BaseHomeModule
        <HomeModuleData>
        implements ViewPager.OnPageChangeListener
{
    private static final String TAG = HomeContestModule.class.getSimpleName();
    private PagerSlidingTabStrip tabStrip;
    private ViewPager pager;
    private List<HomeModuleContent.HomeStockGameData> games;
    /**
     * Null until initViews finds content, which is why every method that loops over it checks for
     * null first.
     */
    List<ContestModule> contestModules;
    TextModule gridHelper;

    public HomeContestModule(final Context context, final HomeModuleData moduleData) {
        super(context, moduleData);
    }

    @Override
    protected View createView() {
        return inflate(getContext(), R.layout.layout_home_contest, this);
    }

    @Override
    public void applySkin(SkinTheme skinTheme) {
        super.applySkin(skinTheme);

        //皮肤变化
        if (tabStrip != null) {
            // Colours are set again here because applyTabSkin reads them from SkinManager at call
            // time and keeps no colour of its own.
            applyTabSkin();
        }

        if (contestModules != null) {
            for (ContestModule contestModule : contestModules) {
                contestModule.applySkin(skinTheme);
            }
        }
        if(gridHelper != null){
            gridHelper.applySkin(skinTheme);
        }
    }

    private void applyTabSkin() {
        tabStrip.setTabBackground(SkinManager.getInstance().getId(R.drawable.selector_homepage));
        tabStrip.setIndicatorColor(SkinManager.getInstance().getColor(R.color.em_skin_color_3));
        tabStrip.setTabSelectTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_3));
        int tabTextColor = SkinManager.getInstance().getColor(R.color.em_skin_color_13);
        tabStrip.setTextColor(tabTextColor);
        tabStrip.setDividerColor(SkinManager.getInstance().getColor(R.color.em_skin_color_10));
        tabStrip.setUnderlineColor(SkinManager.getInstance().getColor(R.color.em_skin_color_10));
    }

    protected void setupGridHelper(){
        if (moduleData == null || CollectionUtil.isEmpty(moduleData.getGrid())) {
            return;
        }
        // Overwrites the section label on the shared moduleData, so later reads of getSec_label
        // elsewhere see this value too.
        moduleData.setSec_label("jgg.spds.tag");
        gridHelper = new TextModule(getContext(), moduleData, moduleData.getGrid());
        gridHelper.setOnTextClickedListener(new TextAdapter.OnTextClickListener<FunctionItem>() {
            @Override
            public void onTextClick(final View itemView, final int position, final FunctionItem item) {
                // Logs the label plus a 1-based position; for example, a click on position 0 logs
                // "jgg.spds.tag1".
                EMLogEvent.w(itemView, moduleData.getSec_label() + (position + 1));
            }
        });
        gridHelper.initViews();
        addView(gridHelper);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Content must be non-empty; otherwise the module is hidden, and contestModules, games and
        // tabStrip stay null.
        if (null != moduleData && !CollectionUtil.isEmpty(moduleData.getContent())) {
            setupGridHelper();
            games = moduleData.getContent();
            pager = (ViewPager) rootView.findViewById(R.id.pager_module);
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);

            TextView subTitle = (TextView) findViewById(R.id.contest_brief);
            if(TextUtils.isEmpty(moduleData.getSec_subtitle())){
                subTitle.setVisibility(GONE);
            }else{
                subTitle.setText(moduleData.getSec_subtitle());
            }
            List<String> titles = new ArrayList<>();
            contestModules = new ArrayList<>();
            // Each game gets a back-reference to moduleData, and its title becomes the tab text,
            // so titles and pages line up index by index.
            for (HomeModuleContent.HomeStockGameData game : games) {
                titles.add(game.getTitle());
                game.setParentData(moduleData);
                contestModules.add(new ContestModule(getContext(), game));
            }
            HomeContestPageAdapter adapter = new HomeContestPageAdapter(contestModules, titles);
            pager.setAdapter(adapter);
            // The tab strip is bound to the pager before it gets this module as its page-change
            // listener, so onPageSelected runs on tab changes.
            tabStrip.setViewPager(pager);
            tabStrip.setOnPageChangeListener(this);
            applyTabSkin();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void requestData() {
        // Does nothing until initViews has built the contest pages.
        if (contestModules != null) {
            for (ContestModule contestModule : contestModules) {
                contestModule.requestData();
            }
        }
    }

    @Override
    public void onResume() {
        if (contestModules != null) {
            for (ContestModule contestModule : contestModules) {
                contestModule.onResume();
            }
        }
    }

    @Override
    public void onDetach() {
        if (contestModules != null) {
            for (ContestModule contestModule : contestModules) {
                contestModule.onDetach();
            }
        }
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @SuppressWarnings("unused")
    public void onEvent(HomePageEvent event) {
        switch (event.type) {
            case 753:
                //检查子项是否可显示，从而控制当前这个竞赛大模块能否显示
                if (contestModules != null) {
                    LogUtil.debug(TAG, "----- check contest show ---- ");
                    boolean isValid = false;
                    for (ContestModule contestModule : contestModules) {
                        // The non-short-circuit |= calls hasValidItems on every page; one page
                        // with valid items is enough to show the section.
                        isValid |= contestModule.hasValidItems();
                    }
                    // Can show a module that initViews hid only if contestModules exists, which
                    // requires content; an empty module stays hidden.
                    setVisibility(isValid ? VISIBLE : GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Guards the lookup so a position past the end of games is never read.
        if(position < games.size()){
            EMLogEvent.w(this, games.get(position).getLabel());
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }
}
