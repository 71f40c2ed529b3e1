/*
 * Hosts the message center: a title bar with a back action and a settings shortcut, and a five-tab
 * bar whose selection swaps fragments inside one container. Each tab's fragment is tagged with its
 * tab title, so showTab finds fragments by tag, hides the one for currentTab and then shows or
 * adds the chosen one. The tab to open comes from an intent extra and is applied to the tab bar on
 * each resume, right after an unread-count request. Results from the settings screen are forwarded
 * to the self-selected fragment.
 */
package com.elveza.android.berlin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elveza.android.activity.settingactivity.NoficationSettingActivity;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.R;
import com.elveza.android.berlin.fragment.ServiceMessageFragment;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.android.ui.GubaMessageTabBar;
import com.elveza.android.ui.GubaTabBarBase;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.modules.api.QaModule;

import skin.lib.SkinManager;

public class MyMessageActivity extends BaseActivity {
    private EMTitleBar titleBar;
    private String title = "我的消息";

    private GubaMessageTabBar tabBar;
    /**
     * The titles also serve as fragment tags in showTab, and their order fixes the index used by
     * the log events and by createFragment, so a reorder must change all three together.
     */
    private String[] tabTitles = new String[]{
            "自选消息",
            "组合消息",
            "重大消息",
            "互动消息",
            "服务消息"
    };

    /**
     * Index into tabTitles: it starts from the intent extra, showTab updates it, and onResume
     * applies it to the tab bar again.
     */
    private int currentTab;

    private Fragment selfSelectFragment;
    private Fragment combinedFragment;
    private ServiceMessageFragment serviceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar = (EMTitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(title);
        titleBar.setRightImage(SkinManager.getSkin().getId(R.drawable.msg_setting_bg), 25, 25);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLogEvent.logEvent(MyMessageActivity.this, "more.system");
                Intent mainIntent = new Intent(MyMessageActivity.this, NoficationSettingActivity.class);
                // The result of this request comes back through onActivityResult below.
                MyMessageActivity.this.startActivityForResult(mainIntent, 0x65);
            }
        });

        tabBar = (GubaMessageTabBar) findViewById(R.id.guba_tab_bar);
        tabBar.setTextSize(15);//设置Text尺寸
        tabBar.setTabTitles(tabTitles);
        tabBar.setOnCheckedChangedListener(new GubaTabBarBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(View v, int index) {
                // Each index logs its own event before the switch; an index outside 0..4 logs
                // nothing but still reaches showTab.
                switch (index) {
                    case 0:
                        EMLogEvent.logViewEvent(v, "xiaoxi.zixuan");
                        break;
                    case 1:
                        EMLogEvent.logViewEvent(v, "xiaoxi.zuhe");
                        break;
                    case 2:
                        EMLogEvent.logViewEvent(v, "xiaoxi.zhongda");
                        break;
                    case 3:
                        EMLogEvent.logViewEvent(v, "xiaoxi.guba");
                        break;
                    case 4:
                        EMLogEvent.logViewEvent(v, "xiaoxi.fuwu");
                        break;
                }
                showTab(index);
            }
        });

        // When the extra is missing the default 0 opens the first tab.
        currentTab = getIntent().getIntExtra("com.elveza.android.berlin.activity.KEY_WHICH_TAB_TO_JUMP", 0);

        // Out-of-range values fall back to the first tab, e.g. 7 or -1 becomes 0, so
        // tabTitles[currentTab] in showTab stays in bounds.
        if (currentTab < 0 || currentTab >= tabTitles.length) {
            currentTab = 0;
        }

        setGubaTabDescription();
    }

    /**
     * 给互动消息标签设置消息计数用的描述
     */
    private void setGubaTabDescription() {
        // Child index 3 matches the fourth title, the interactive-message tab, and this string is
        // set as that tab view's content description.
        View gubaTabView = tabBar.getChildAt(3);
        gubaTabView.setContentDescription("eastmoney://message/count?type=guba_atme_zt|guba_atme_pl|guba_cme|guba_praiseme_hf|guba_praiseme_zt#1,1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are requested on every return to the screen, before the tab is selected again.
        MessageCountManager.requestCount(this);
        // currentTab holds the last tab that showTab switched to, so returning to the screen
        // restores that tab.
        tabBar.setItemClicked(currentTab);
    }

    /**
     * 显示当前TAB下的Fragment
     */
    public void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 隐藏当前的fragment
        Fragment curFragment = fm.findFragmentByTag(tabTitles[currentTab]);
        if (curFragment != null) {
            ft.hide(curFragment);
        }

        Fragment animFragment;
        Fragment fragment = fm.findFragmentByTag(tabTitles[index]);
        // A fragment is built only when no fragment exists under that tag; after that the kept
        // instance is just shown again.
        if (fragment == null) {
            animFragment = createFragment(index);
            ft.add(R.id.fragContent, animFragment, tabTitles[index]);
        } else {
            animFragment = fragment;
            ft.show(animFragment);
        }

        ft.commitAllowingStateLoss();
        // Running the transaction at once lets the next showTab call find the fragment just added
        // under its tag.
        fm.executePendingTransactions();

        // Updated only after the switch, so the hide step above always sees the tab that was shown
        // before.
        currentTab = index;
    }

    /**
     * 创建Fragment
     */
    public Fragment createFragment(int i) {
        Fragment fragment = null;
        // Cases 1 and 4 reuse an instance kept in a field; cases 0, 2 and 3 ask the module for a
        // new one each time, and an index outside 0..4 returns null.
        switch (i) {
            case 0: //自选消息
                // The field keeps the latest instance so that onActivityResult can forward results
                // to it.
                selfSelectFragment = ModuleRouter.getModule(NewsPageProvider.class).createSelfSelectMessageFragment();
                fragment = selfSelectFragment;
                break;
            case 1: //组合消息
                if (combinedFragment == null) {
                    combinedFragment = ModuleRouter.getModule(NewsPageProvider.class).createPortfolioMessageFragment();
                }
                fragment = combinedFragment;
                break;
            case 2: //重大消息
                fragment = ModuleRouter.getModule(NewsPageProvider.class).createImportantMessageFragment();
                break;
            case 3: //互动消息
                fragment = ModuleRouter.getModule(QaModule.class).getGubaMsgFragment();
                break;
            case 4: //服务消息
                if (serviceFragment == null) {
                    serviceFragment = new ServiceMessageFragment();
                }
                fragment = serviceFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the self-selected fragment gets results, and it stays null until tab 0 has been
        // created.
        if (this.selfSelectFragment != null) {
            this.selfSelectFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
