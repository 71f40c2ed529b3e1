package com.elveza.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.news.bean.NewsColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资讯栏目编辑：锁定栏目之外的栏目可勾选，完成时以 "NEW_COLUMN"（所选栏目名称）返回。
 */
public class NewsColumnEditActivity extends BaseActivity {

    private final List<String> names = new ArrayList<>();
    private ListView listView;

    /**
     * The saved extra columns "中国&美股&" as {"中国", "美股"}; null when none is saved.
     */
    public static String[] toColumnArray(String columns) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_column_edit);
        List<NewsColumn> all = NewsColumnManager.getAllColumns();
        List<NewsColumn> locked = NewsColumnManager.getLockColumns();
        for (NewsColumn column : all) {
            boolean fixed = false;
            for (int i = 0; i < Math.min(NewsColumnManager.lockColumnCount, locked.size()); i++) {
                fixed |= locked.get(i).getName().equals(column.getName());
            }
            if (!fixed) {
                names.add(column.getName());
            }
        }
        listView = (ListView) findViewById(R.id.news_column_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        String[] saved = toColumnArray(NewsPrefs.loadExtraColumns());
        List<String> chosen = saved == null ? new ArrayList<String>() : Arrays.asList(saved);
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, chosen.contains(names.get(i)));
        }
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
                List<String> result = new ArrayList<>();
                for (int i = 0; i < names.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        result.add(names.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("NEW_COLUMN", result.toArray(new String[0])));
                finish();
            }
        });
    }
}
