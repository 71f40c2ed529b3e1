/*
 * On creation, every top-level class the scanner finds is loaded, and the items are then read from
 * ConfigurableItem.sItemMap. Each item becomes one row, grouped under the ConfigDomain title of
 * its enclosing class. Tapping a row builds a list of distinct candidate values and writes the
 * chosen one through updateCurrentConfig. The reset button clears each item's current value and
 * sets it to getDefaultConfig. Every change ends in bind, which rebuilds the whole list from
 * scratch.
 */
package com.elveza.android.activity.configactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The testers' config page: every config item of the app with its current value; tapping one
 * offers its code default, its test value and its stored default, and the choice becomes its
 * current value (kept). "恢复" drops every kept choice.
 */
public class NewConfigureActivity extends BaseActivity {

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_list);
        EMBaseTitleBar titleBar = (EMBaseTitleBar) findViewById(R.id.start_title_bar);
        titleBar.setTitle("配置");
        titleBar.getLeftCtv().setText("返回");
        titleBar.getLeftCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getRightCtv().setText("恢复");
        titleBar.getRightCtv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ConfigurableItem item : items()) {
                    // Each item's current value is cleared, then set to getDefaultConfig, the same
                    // value the choice dialog lists under its third label.
                    item.clearCurrentConfig();
                    item.updateCurrentConfig(item.getDefaultConfig(), false, true);
                }
                bind();
            }
        });
        container = (ViewGroup) findViewById(R.id.start_list_container);
        try {
            for (String name : ConfigClassScanner.getClassNames(this)) {
                if (!name.contains("$")) {
                    // Class.forName initialises each class, which runs its static initialisers;
                    // names containing "$" are nested classes and are skipped.
                    Class.forName(name);
                }
            }
        } catch (Exception e) {
            // the items already loaded are shown
        }
        bind();
    }

    static List<ConfigurableItem> items() {
        // The values are copied while holding the map's own lock, so the list can be walked
        // afterwards without holding it.
        synchronized (ConfigurableItem.sItemMap) {
            return new ArrayList<ConfigurableItem>(ConfigurableItem.sItemMap.values());
        }
    }

    /** The item's value as text. */
    static String text(Object value) {
        // Strings are shown as they are; any other value, such as a Boolean or a list, is shown in
        // its JSON form.
        return value instanceof String ? (String) value : JsonUtil.toJson(value);
    }

    private void bind() {
        container.removeAllViews();
        String lastDomain = null;
        for (final ConfigurableItem item : items()) {
            String domain = domainOf(item);
            // A header is added only when the domain differs from the previous row's, so items
            // share one header only if the map returns them next to each other.
            if (domain != null && !domain.equals(lastDomain)) {
                TextView header = new TextView(this);
                header.setText(domain);
                header.setPadding(32, 24, 32, 8);
                container.addView(header);
                lastDomain = domain;
            }
            View row = LayoutInflater.from(this).inflate(R.layout.item_start_setting, container, false);
            ((TextView) row.findViewById(R.id.setting_title)).setText(item.getName());
            ((TextView) row.findViewById(R.id.setting_value)).setText(text(item.get()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(item);
                }
            });
            container.addView(row);
        }
    }

    /** The title of the config class the item belongs to. */
    static String domainOf(ConfigurableItem item) {
        // An item class nested inside a config class gives that class; a top-level item class
        // gives null, so its row gets no header.
        Class<?> owner = item.getClass().getEnclosingClass();
        ConfigDomain domain = owner == null ? null : owner.getAnnotation(ConfigDomain.class);
        return domain == null ? null : domain.value();
    }

    @SuppressWarnings("unchecked")
    private void choose(final ConfigurableItem item) {
        final List<Serializable> values = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        // Values and labels are added in step, so the dialog's index which picks values.get(which)
        // with the matching label.
        add(values, labels, "默认", item.getOriginalDefaultConfig());
        add(values, labels, "测试", item.getTestConfig());
        add(values, labels, "服务端", item.getDefaultConfig());
        // Boolean items also get plain on and off choices, unless one of the three values above
        // already holds that value.
        if (item.get() instanceof Boolean) {
            add(values, labels, "开", Boolean.TRUE);
            add(values, labels, "关", Boolean.FALSE);
        }
        new AlertDialog.Builder(this).setTitle(item.getName())
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.updateCurrentConfig(values.get(which), true, true);
                        bind();
                    }
                }).show();
    }

    private static void add(List<Serializable> values, List<String> labels, String label, Object value) {
        // Null and non-serialisable values are left out, and so is any value equal to one already
        // listed: with default false, test true and stored false, only two choices are made, and
        // the on and off choices add nothing.
        if (value instanceof Serializable && !values.contains(value)) {
            values.add((Serializable) value);
            labels.add(label + "：" + text(value));
        }
    }
}
