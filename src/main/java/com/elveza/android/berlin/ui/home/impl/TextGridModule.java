/*
 * Shows a grid of text links that is inflated from a ViewStub on the first 609/app_homepage
 * HomeEvent. Links come from the "hp_text_ad" position of the event. When there are no links yet
 * and the event gives none, they come from the "textlink" entry of the stored ad config instead.
 * The module is its own ModuleProvider with a span-count grid. Gravity and the click listener must
 * be set before that first event, because the adapter reads them only when it is created. The
 * items list is cut by filterItems before it reaches the adapter.
 */
package com.elveza.android.berlin.ui.home.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.elveza.android.ad.AdItemResolver;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.ui.home.BaseHomeModule;
import com.elveza.android.berlin.ui.home.HomeViewUtils;
import com.elveza.android.berlin.ui.home.adapter.TextAdapter;
import com.elveza.android.berlin.ui.home.decoration.GridDivider;
import com.elveza.android.berlin.ui.home.provider.ModuleProvider;
import com.elveza.android.util.CollectionUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.JsonUtil;
import com.elveza.config.AllAppConfig;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.model.FunctionItem;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import skin.lib.SkinTheme;

public class TextGridModule extends BaseHomeModule<HomeModuleData>
        implements ModuleProvider {

    private ViewStub moduleStub;
    private RecyclerView textRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GridDivider itemDecoration;
    private boolean loaded;
    private int margin;
    /**
     * The constructor always overwrites this default.
     */
    private int spanCount = 3;

    @Nullable
    private TextAdapter adapter;
    private List<FunctionItem> items = new ArrayList<>();

    /**
     * 文字是否居中 默认居中
     */
    private int textGravity = Gravity.CENTER;
    /**
     * 文字样式
     */
    private int textColor;
    /**
     * 是否显示标题
     */
    private boolean showTitle;
    /**
     * 文字的点击事件
     */
    private TextAdapter.OnTextClickListener<FunctionItem> clickListener;

    /**
     * textColor and showTitle are kept for initRecyclerView; nothing is built until the first
     * matching event.
     */
    public TextGridModule(final Context context, @NonNull HomeModuleData moduleData, final int spanCount, final int textColor, boolean showTitle) {
        super(context, moduleData);
        this.spanCount = spanCount;
        this.textColor = textColor;
        this.showTitle = showTitle;
    }

    @Override
    public void applySkin(final SkinTheme skinTheme) {
        super.applySkin(skinTheme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createView() {
        return inflate(getContext(), R.layout.view_stub_home_module, this);
    }

    /**
     * Null until initRecyclerView has run.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), spanCount);
        }
        return layoutManager;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            // The 5dp spacing is kept while both divider lines are switched off, so items are only
            // spaced apart.
            itemDecoration = new GridDivider(getContext(), spanCount, DensityUtil.dp2px(getContext(), 5));

            itemDecoration.setShowVerticalDivider(false).setShowHorizontalDivider(false);
        }
        return itemDecoration;
    }

    @Override
    public void updateSkin(final SkinTheme skinTheme) {
        if (itemDecoration != null) {
            itemDecoration.refreshSkin();
        }
    }

    @Override
    public boolean isAutoLoad() {
        return true;
    }

    @Override
    public void initViews() {
        // Must run before any event, because initRecyclerView uses moduleStub and margin.
        moduleStub = (ViewStub) rootView.findViewById(R.id.module_stub);
        margin = DensityUtil.dp2px(getContext(), 10);
    }

    private void initRecyclerView() {
        // The loaded flag makes setup run only once, although every matching event calls it.
        if (!loaded) {
            moduleStub.setVisibility(VISIBLE);
            // Built on the same items list that onEventMainThread later clears and refills, so
            // notifyDataSetChanged is enough to show new links.
            adapter = new TextAdapter<>(R.layout.item_home_text, items, textColor, textGravity);
            if (clickListener != null) {
                adapter.setOnTextClickListener(clickListener);
            }
            textRecyclerView = (RecyclerView) rootView.findViewById(R.id.home_recycler_view);
            moduleProvider = this;
            HomeViewUtils.setupRecyclerView(textRecyclerView, this);

            LinearLayout.LayoutParams recyclerLayoutParams = (LinearLayout.LayoutParams) textRecyclerView.getLayoutParams();
            // The cast requires the inflated stub to place the RecyclerView inside a LinearLayout.
            recyclerLayoutParams.setMargins(margin, 0, margin, 0);
            textRecyclerView.setLayoutParams(recyclerLayoutParams);

            // Index 0 puts the divider before the inflated grid.
            if (showTitle) {
                addView(HomeViewUtils.createDivider(getContext()), 0);
            }

            loaded = true;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HomeEvent event) {
        if (event.type == 609) {
            if ("app_homepage".equals(event.tag)) {
                // Called before the result is checked, so the grid is inflated even if the event
                // failed or has no links.
                initRecyclerView();
                List<MarketAdResponse.AdItem> controlGraphics = null;
                if (event.success) {
                    MarketAdResponse responseData = (MarketAdResponse) event.data;
                    if (responseData != null) {
                        MarketAdResponse.AdPosition adPosition = responseData.getAdPosition("hp_text_ad");
                        if (adPosition != null && !CollectionUtil.isEmpty(adPosition.getAdlist())) {
                            controlGraphics = adPosition.getAdlist();
                        }
                    }
                }

                // The cache is read only when nothing is shown yet and the event gave no links;
                // links already shown are never replaced by cached ones.
                if (CollectionUtil.isEmpty(items) && CollectionUtil.isEmpty(controlGraphics)) {
                    String adsitionCache = AllAppConfig.homdAdConfig.get();
                    if (adsitionCache != null) {
                        try {
                            JSONObject adConfigJsonObject = new JSONObject(adsitionCache);
                            String textCache = adConfigJsonObject.optString("textlink");
                            if (textCache != null) {
                                controlGraphics = JsonUtil.fromJson(textCache, new TypeToken<List<MarketAdResponse.AdItem>>() {
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!CollectionUtil.isEmpty(controlGraphics)) {
                    // Existing items are replaced only when a non-empty list arrived; otherwise
                    // they stay as they are.
                    items.clear();
                    items.addAll(filterItems(AdItemResolver.toFunctionItems(controlGraphics)));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 大于四个按照四签裁剪，如果不是spanCount的整数倍，会减去余数
     */
    private List<FunctionItem> filterItems(@Nullable List<FunctionItem> itemList) {
        // More than four items are cut to the first four, and the remainder rule is not applied to
        // them. Four or fewer lose their remainder modulo spanCount. With spanCount 3: 5 items
        // give 4, 4 items give 3, and 2 items give 0.
        if (!CollectionUtil.isEmpty(itemList)) {
            if (itemList.size() > 4) {
                itemList = itemList.subList(0, 4);
            } else {
                // A spanCount of zero would make this modulo throw.
                int extra = itemList.size() % spanCount;
                if (extra != 0) {
                    itemList = itemList.subList(0, itemList.size() - extra);
                }
            }
        }
        return itemList;
    }

    public void setOnTextClickedListener(final TextAdapter.OnTextClickListener<FunctionItem> listener) {
        this.clickListener = listener;
    }

    /**
     * Has no effect once the adapter exists, because the adapter took the gravity when it was
     * built.
     */
    public void setTextGravity(final int textGravity) {
        this.textGravity = textGravity;
    }
}
