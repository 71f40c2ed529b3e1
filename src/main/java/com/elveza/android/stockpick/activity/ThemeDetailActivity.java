/*
 * Builds a theme's detail screen from the theme_id and theme_name extras. Four section holders,
 * each on its own part of the layout, start loading for the same theme id. All four share the
 * page's request-model context, which is released when the screen is destroyed. They are then
 * registered with the screen's lifecycle registry.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.view.View;

import com.elveza.android.stock.R;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.detail.RelevantNewsHolder;
import com.elveza.android.stockpick.detail.RelevantStockHolder;
import com.elveza.android.stockpick.detail.RelevantThemeHolder;
import com.elveza.android.stockpick.detail.TopicDetailPage;
import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * A theme's page (extras theme_id, theme_name): its introduction, topic and leading stock with a
 * follow button, its stocks with how many rose and fell, its news and the related themes.
 */
public class ThemeDetailActivity extends StockPickDsyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_theme_detail);
        // If the extra is missing the id is null, and that null is passed to every load below.
        String themeId = getIntent().getStringExtra("theme_id");
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getIntent().getStringExtra("theme_name"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TopicDetailPage detail = new TopicDetailPage(this, findViewById(R.id.layout_topic_detail), getReqModelManager());
        detail.loadTopic(themeId);
        RelevantStockHolder stocks = new RelevantStockHolder(this, findViewById(R.id.layout_relevant_stock), getReqModelManager());
        stocks.filterStocks(themeId);
        // The extra argument 1 is passed to the news holder as given.
        RelevantNewsHolder news = new RelevantNewsHolder(this, findViewById(R.id.layout_relevant_news), getReqModelManager(), 1);
        news.loadNews(themeId);
        RelevantThemeHolder themes = new RelevantThemeHolder(this, findViewById(R.id.layout_relevant_theme), getReqModelManager());
        themes.searchTheme(themeId);
        // Registration comes after every load call, so the holders follow the lifecycle events
        // that the base activity sends from then on.
        getSegmentManager().addObserver(detail);
        getSegmentManager().addObserver(stocks);
        getSegmentManager().addObserver(news);
        getSegmentManager().addObserver(themes);
    }
}
