/*
 * Builds the list of columns the user may pick, minus the locked ones, split into sections with a
 * heading row each. It then moves the saved picks from that list to the selected list in their
 * saved order. The grid adapter gets both lists and a name-to-position map; the done button
 * returns the selected names, while the back button finishes with no result set.
 */
package com.elveza.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.ColumnEditAdapter;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.news.bean.NewsColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯栏目编辑：锁定栏目之外的栏目，已选的在上方（点击移除，长按拖动排序），其余按栏目分组在下方（点击加入），
 * 完成时以 "NEW_COLUMN"（所选栏目名称，按其顺序）返回。
 */
public class NewsColumnEditActivity extends BaseActivity {

    private final List<String> selected = new ArrayList<>();

    /**
     * The saved extra columns "中国&美股&" as {"中国", "美股"}; null when none is saved.
     */
    public static String[] toColumnArray(String columns) {
        // Null or empty text gives null, but text made only of separators, like "&&", gives an
        // empty array, since empty pieces are skipped.
        if (TextUtils.isEmpty(columns)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (String name : columns.split("&")) {
            if (!TextUtils.isEmpty(name)) {
                result.add(name);
            }
        }
        return result.toArray(new String[0]);
    }

    /** The section a column is listed under, by its column id: A shares, HK, US, or the 7x24 news. */
    private int sectionOf(NewsColumn column) {
        String id = column.getColumnId();
        if (id == null) {
            return 0;
        } else if (id.startsWith("a")) {
            return R.string.flash_news;
        } else if (id.startsWith("b53")) {
            return R.string.column_ganggu;
        } else if (id.equals("b436") || id.equals("b437") || id.equals("b441") || id.equals("b611")) {
            return R.string.column_meigu;
        }
        return R.string.column_stock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_column_edit);
        List<NewsColumn> locked = NewsColumnManager.getLockColumns();
        List<String> names = new ArrayList<>();
        ArrayMap<String, Integer> orders = new ArrayMap<>();
        int section = 0;
        for (NewsColumn column : NewsColumnManager.getAllColumns()) {
            boolean fixed = false;
            // Only the first lockColumnCount locked columns count, compared by name, and never
            // more than the locked list holds.
            for (int i = 0; i < Math.min(NewsColumnManager.lockColumnCount, locked.size()); i++) {
                fixed |= locked.get(i).getName().equals(column.getName());
            }
            if (!fixed) {
                // A heading is added whenever the section differs from the previous column's, so
                // columns must come grouped. orders gives each heading and column its index in
                // names as first built.
                if (sectionOf(column) != section) {
                    section = sectionOf(column);
                    orders.put(getString(section), orders.size());
                    names.add(getString(section));
                }
                orders.put(column.getName(), orders.size());
                names.add(column.getName());
            }
        }
        String[] saved = toColumnArray(NewsPrefs.loadExtraColumns());
        for (int i = 0; saved != null && i < saved.length; i++) {
            // A saved name no longer in the list, such as a locked or removed column, is dropped.
            // Each name that is found leaves the lower list and joins selected.
            if (names.remove(saved[i])) {
                selected.add(saved[i]);
            }
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.news_column_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(new ColumnEditAdapter(names, selected, orders));
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.news_column_edit));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.news_column_edit_done));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result holds whatever selected contains at this moment, in its order.
                setResult(RESULT_OK, new Intent().putExtra("NEW_COLUMN", selected.toArray(new String[0])));
                finish();
            }
        });
    }
}
