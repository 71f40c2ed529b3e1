/*
 * Lists settings rows, each with a title and a tap action. entries() gathers title, app URL and
 * web URL from MeConfigManager's groups, or from DEFAULT_ITEMS when those give nothing. onCreate
 * inflates one row plus a divider per entry, and open decides where a tap goes.
 */
package com.elveza.android.activity.settingactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.bean.SystemSettingGroup;
import com.elveza.android.berlin.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.CustomURL;
import com.elveza.home.config.MeConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings page: the groups of entries the remote config gives (MeConfigManager), or the
 * app's own entries when it gives none; each entry opens its app URL or web page.
 */
public class SystemSettingActivityNew extends BaseActivity {

    /** The entries shown when the remote config has no settings groups: title and app URL. */
    static final String[][] DEFAULT_ITEMS = {
            {"显示设置", "dfcft://displayconfig"},
            {"应用推荐", "dfcft://apprecommend"},
            {"帮助中心", "dfcft://helpcenter"},
            {"关于我们", "dfcft://aboutme"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_list);
        EMBaseTitleBar titleBar = (EMBaseTitleBar) findViewById(R.id.start_title_bar);
        titleBar.setTitle("系统设置");
        titleBar.getLeftCtv().setText("返回");
        titleBar.getLeftCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup container = (ViewGroup) findViewById(R.id.start_list_container);
        // Each entry is a three-element array of title, app URL and web URL. The row's listener
        // keeps the array and reads entry[1] and entry[2] at tap time.
        for (final String[] entry : entries()) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_start_setting, container, false);
            ((TextView) row.findViewById(R.id.setting_title)).setText(entry[0]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(entry[1], entry[2]);
                }
            });
            container.addView(row);
            View divider = new View(this);
            // A full-width view one pixel high, added after every row including the last.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            container.addView(divider);
        }
    }

    /** Title, app URL and web page of each entry. */
    List<String[]> entries() {
        List<String[]> entries = new ArrayList<>();
        List<SystemSettingGroup> groups = MeConfigManager.getInstance().getSystemSettings();
        // A null group list, or a group whose item list is null, contributes no entries.
        if (groups != null) {
            for (SystemSettingGroup group : groups) {
                if (group.getItems() != null) {
                    for (SystemSettingGroup.Item item : group.getItems()) {
                        entries.add(new String[]{item.getTitle(), item.getJumpappurl(), item.getJumpweburl()});
                    }
                }
            }
        }
        // The defaults are used only when the config produced no entries at all, for example two
        // groups with null items. Default entries have a null web URL, so a tap on one does
        // nothing unless CustomURL handles its app URL.
        if (entries.isEmpty()) {
            for (String[] item : DEFAULT_ITEMS) {
                entries.add(new String[]{item[0], item[1], null});
            }
        }
        return entries;
    }

    private void open(String appUrl, String webUrl) {
        // The app URL wins when CustomURL accepts it. Otherwise the web URL opens in the WEB
        // module under the key "url", and with neither the tap is ignored.
        if (!TextUtils.isEmpty(appUrl) && CustomURL.canHandle(appUrl)) {
            CustomURL.handle(appUrl);
        } else if (!TextUtils.isEmpty(webUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", webUrl);
            ModuleRouter.open(this, AppModuleConstants.WEB, bundle);
        }
    }
}
