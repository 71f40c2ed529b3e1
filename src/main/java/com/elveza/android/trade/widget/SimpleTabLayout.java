/*
 * A layout that splits its space into one slot per TabItem, each showing a title above its
 * content, with 1px grey divider lines between slots when dividers are on. Callers pass a list to
 * setTabList, which fills in -10 colours and a zero content top margin from the XML attributes,
 * then calls refresh. refresh builds the slot views only when none exist or the tab count has
 * changed, and otherwise rebinds the existing TabItemViews to the items by index. Weights, the
 * divider flag and needItemClick are read only while slots are built, so they must be set before
 * the first setTabList or a count change. TabListBuilder turns parallel arrays into items whose
 * colours are marked -10, so the layout's attribute colours replace them.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.util.DeviceUtils.DimenUtil;

import skin.lib.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 平均地分成多个部分，然后用分割线分开
 */
public class SimpleTabLayout extends LinearLayout {
    /**
     * 文字/图标对，属性设置
     */
    public static class TabItem {
        public String title;//标题文字(显示在图标左侧)
        public String content;//内容文字
        /**
         * -1 means no icon; bind then leaves the title's compound drawables untouched.
         */
        public int iconResId = -1;//图标资源ID
        /**
         * setTabList replaces only the value -10 with the layout's title colour, and any other
         * value, this default included, is used as it is.
         */
        public int titleColor = 0x0FF00000; //标题字体颜色
        public int contentColor = 0xFF000000;//内容字体颜色
        /**
         * -1 for either background leaves that TextView's background unchanged.
         */
        public int titleBackgroundResId = -1;//标题背景
        public int contentBackgroundResId = -1;//内容背景

        public int titlePaddingLeft = 0;
        public int titlePaddingRight = 0;
        public int contentPaddingLeft = 0;
        public int contentPaddingRight = 0;
        /**
         * 0 means inherit: setTabList copies the layout's content_top_margin attribute here when
         * that attribute is nonzero.
         */
        public int contentTopMargin = 0;
        public boolean titleBold = false;
        public boolean contentBold = false;
        /**
         * When false, bind forces both TextViews visible, and when true it only sets the empty
         * ones to GONE.
         */
        public boolean hideEmptyText = false;//为true时隐藏文字为空的标题或内容

        public int gravity = Gravity.CENTER;// 标题和内容同等gravity(默认值)
        /**
         * Title and content gravity are read only when the TextViews are first created, while the
         * container gravity is reapplied on every bind.
         */
        public int titleGravity = -1; //标题gravity，普通属性，-1：则继承{@link #gravity}
        public int contentGravity = -1;//内容gravity，普通属性，-1：则继承{@link #gravity}

        //文字尺寸(px)：包括标题和内容, -1继承默认
        public int titleSize = -1;//标题
        /**
         * Sizes above 0 override the layout's attribute sizes, and 0 or -1 fall back to them.
         */
        public int contentSize = -1;//内容

        /**
         * A listener here makes that TextView handle its own taps, so the slot-wide listener from
         * createClickListener does not get taps on it; bind sets these only when they are
         * non-null.
         */
        public View.OnClickListener titleClickListener; //标题的点击事件  优先级大于外层统一的点击事件
        public View.OnClickListener contentClickListener; //内容的点击事件  优先级大于外层统一的点击事件

        /**
         * 0 width means FILL_PARENT and 0 height means WRAP_CONTENT, and both apply only when the
         * content view is created.
         */
        public int contentWidth = 0;//内容宽
        public int contentHeight = 0;//内容高
    }

    /**
     * These defaults survive only when the view is built without attrs, because initAttributes
     * overwrites them otherwise.
     */
    private int titleTextColor = 0xFF333333;
    private int contentTextColor = 0xFF333333;//默认深灰色

    private int titleTextSize;
    private int contentTextSize;

    private List<TabItem> tabs;
    /**
     * Holds only the slot views, not the dividers, so index i here matches index i in tabs.
     */
    private List<TabItemView> tabViews;
    private OnItemClickListener itemClickListener;
    private boolean dividerEnabled = true;
    private int contentTopMargin = 0;

    private int dividerMargin;
    private boolean needItemClick = false;
    /**
     * Used only when its length equals the tab count, and otherwise every slot gets weight 1.
     */
    private int[] weights;

    public SimpleTabLayout(Context context) {
        this(context, null);
    }

    public SimpleTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 是否需要点击事件
     */
    public void setNeedItemClick(boolean needItemClick) {
        // Read only in buildTabViews, so setting it after the slots exist changes nothing until
        // the tab count changes.
        this.needItemClick = needItemClick;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Set whether or not attrs exist, and used as the top and bottom margin of each divider.
        dividerMargin = DimenUtil.dpToPx(7.0f);//7dp

        if (attrs != null) {//定义了attrs时，生效
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTabLayout);

            // The attribute gives a resource id, which is resolved through the skin resources so
            // the colour follows the active skin.
            titleTextColor = SkinManager.getSkinResources().getColor(typedArray.getResourceId(R.styleable.SimpleTabLayout_title_text_color, R.color.em_skin_color_13));

            contentTextColor = SkinManager.getSkinResources().getColor(typedArray.getResourceId(R.styleable.SimpleTabLayout_content_text_color, R.color.em_skin_color_13));

            titleTextSize = typedArray.getDimensionPixelSize(R.styleable.SimpleTabLayout_title_text_size, DimenUtil.spToPx(15.0f));//默认15sp
            contentTextSize = typedArray.getDimensionPixelSize(R.styleable.SimpleTabLayout_content_text_size, DimenUtil.spToPx(15.0f));//默认15sp
            dividerEnabled = typedArray.getBoolean(R.styleable.SimpleTabLayout_has_divider_line, dividerEnabled);//是否有分割线
            contentTopMargin = typedArray.getDimensionPixelOffset(R.styleable.SimpleTabLayout_content_top_margin, contentTopMargin);

            typedArray.recycle();
        }
        // Without attrs, or with an explicit 0, the size stays 0, and it falls back to 15 in dp
        // units here, not the sp units used above.
        if (titleTextSize == 0) {//受未定义的属性值影响
            titleTextSize = DimenUtil.dpToPx(15.0f);//默认15dp
        }
        if (contentTextSize == 0) {
            contentTextSize = DimenUtil.dpToPx(15.0f);
        }
    }

    /**
     * Returns the same list given to setTabList, so editing its items and calling refresh rebinds
     * the slots with the new values.
     */
    public List<TabItem> getTabList() {
        return tabs;
    }

    public void setHasDividerLine(boolean hasDivider) {
        this.dividerEnabled = hasDivider;
    }

    public void setWeights(int[] w) {//按照weights数组的比例分配Layout
        this.weights = w;
    }

    /**
     * Mutates the given items in place, so a -10 colour already replaced is not replaced again on
     * a later call with the same list.
     */
    public void setTabList(List<TabItem> tabList) {//赋值
        tabs = tabList;
        if (tabs != null)
            for (int i = 0; i < tabs.size(); i++) {//默认值替换属性值
                TabItem tabItem = tabs.get(i);

                if (tabItem.titleColor == -10) {//标题颜色
                    tabItem.titleColor = titleTextColor;
                }

                if (tabItem.contentColor == -10) {
                    tabItem.contentColor = contentTextColor;
                }

                // An item keeps any nonzero margin of its own, and only 0 inherits the layout-wide
                // margin.
                if ((tabItem.contentTopMargin == 0) && (contentTopMargin != 0)) {//默认值不是0时，赋值
                    tabItem.contentTopMargin = contentTopMargin;
                }
            }
        refresh();
    }

    /**
     * A null or empty list does nothing, so the slots already shown stay. Going from 3 tabs to 4
     * removes every child and builds 4 slots with 3 dividers, while 3 to 3 only rebinds.
     */
    public void refresh() {//刷新tabs布局
        if (tabs != null && tabs.size() > 0) {
            if (tabViews == null) {
                buildTabViews();
            }
            if (tabViews != null && tabViews.size() != tabs.size()) {
                removeAllViews();
                buildTabViews();
            }

            bindTabViews();
        }
    }

    private void buildTabViews() {
        tabViews = new ArrayList<>();

        int count = tabs.size();

        for (int i = 0; i < count; i++) {
            final TabItemView itemView = new TabItemView(getContext());
            LinearLayout.LayoutParams lp;
            // Each slot has width 0 plus a weight, so slots share the room left after the 1px
            // dividers, and weights {1,2,1} give roughly a quarter, a half and a quarter.
            if (weights != null && weights.length == tabs.size()) {
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weights[i]);
            } else {
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            }
            itemView.setGravity(Gravity.CENTER);

            this.addView(itemView, lp);//布置

            // With n tabs this adds n-1 dividers, each inset by dividerMargin at the top and
            // bottom.
            if (dividerEnabled && i != count - 1) {//最后一个不需要添加分割线
                View divider = new View(getContext());
                divider.setBackgroundColor(0xFF999999);

                lp = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
                lp.topMargin = dividerMargin;
                lp.bottomMargin = dividerMargin;
                this.addView(divider, lp);
            }

            tabViews.add(itemView);

            if (needItemClick){
                // pos is fixed at build time as the slot's index in tabs.
                itemView.setOnClickListener(createClickListener(i));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * itemClickListener is read at click time, so setOnItemClickListener can be called before or
     * after the slots are built.
     */
    private OnClickListener createClickListener(final int pos) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view, pos);
                }
            }
        };
    }

    /**
     * Relies on refresh having made tabViews the same size as tabs.
     */
    private void bindTabViews() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTabItem(tabs.get(i));
            tabViews.get(i).bind();
        }
    }

    /**
     * 单个tab的视图：标题和内容上下排列
     */
    private class TabItemView extends LinearLayout {
        private TextView titleView;
        private TextView contentView;
        private TabItem tabItem;

        public TabItemView(Context context) {
            this(context, null);
        }

        public TabItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setOrientation(LinearLayout.VERTICAL);
        }

        public void setTabItem(SimpleTabLayout.TabItem tabItem) {
            this.tabItem = tabItem;
        }

        public void bind() {
            if (tabItem != null) {
                // The TextViews are created on the first bind of each slot, so their gravity, size
                // limits and layout params stay fixed after that.
                if (titleView == null || contentView == null) {//加载TextView
                    removeAllViews();
                    createTextViews();
                }

                // A true flag sets bold, and a false flag leaves the current typeface as it is.
                applyTypefaces();

                titleView.setPadding(tabItem.titlePaddingLeft, 0, tabItem.titlePaddingRight, 0);
                contentView.setPadding(tabItem.contentPaddingLeft, 0, tabItem.contentPaddingRight, 0);

                if (tabItem.iconResId != -1) {
                    Drawable drawable = getResources().getDrawable(tabItem.iconResId);
                    // The drawable goes in the right position, so the icon sits after the title
                    // text at its natural size.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);//设置右侧图标
                }

                if (tabItem.titleBackgroundResId != -1) {
                    titleView.setBackgroundResource(tabItem.titleBackgroundResId);
                }

                if (tabItem.contentBackgroundResId != -1) {
                    contentView.setBackgroundResource(tabItem.contentBackgroundResId);
                }

                titleView.setTextColor(tabItem.titleColor);
                contentView.setTextColor(tabItem.contentColor);

                applyTextSizes();

                applyVisibility();

                if (tabItem.titleClickListener != null)//标题点击事件
                    titleView.setOnClickListener(tabItem.titleClickListener);

                if (tabItem.contentClickListener != null)//内容点击事件
                    contentView.setOnClickListener(tabItem.contentClickListener);

                setGravity(tabItem.gravity);//整体gravity

                titleView.setText(tabItem.title);
                contentView.setText(tabItem.content);
            }
        }

        /**
         * Both sizes are in pixels, so values already in px are not scaled again.
         */
        private void applyTextSizes() {//初始化字体大小
            if (tabItem.titleSize > 0) {//大于0时使用TabItem自身的字体大小
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabItem.titleSize);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }

            if (tabItem.contentSize > 0) {
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabItem.contentSize);
            } else {
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
            }
        }

        private void applyVisibility() {
            if (tabItem.hideEmptyText) {//文字为空时隐藏
                if (TextUtils.isEmpty(tabItem.title)) {//标题为空
                    titleView.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(tabItem.content)) {//内容为空
                    contentView.setVisibility(View.GONE);
                }
            } else {
                titleView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
            }
        }

        private void createTextViews() {
            titleView = new TextView(getContext());
            contentView = new TextView(getContext());

            if (tabItem.titleGravity != -1) {
                titleView.setGravity(tabItem.titleGravity);
            } else {
                titleView.setGravity(tabItem.gravity);
            }

            if (tabItem.contentGravity != -1) {
                contentView.setGravity(tabItem.contentGravity);
            } else {
                contentView.setGravity(tabItem.gravity);
            }

            titleView.setSingleLine();
            contentView.setSingleLine();

            titleView.setEllipsize(TruncateAt.END);
            contentView.setEllipsize(TruncateAt.END);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // With contentWidth 120 and contentHeight 0 the content is 120px wide and wraps its
            // height, and with both at 0 it fills the width.
            LinearLayout.LayoutParams l1p = new LinearLayout.LayoutParams(tabItem.contentWidth == 0 ? LayoutParams.FILL_PARENT : tabItem.contentWidth, tabItem.contentHeight == 0 ? LayoutParams.WRAP_CONTENT : tabItem.contentHeight);

            l1p.topMargin = tabItem.contentTopMargin;     //顶部边界默认值为0

            addView(titleView, llp);
            addView(contentView, l1p);
        }

        private void applyTypefaces() {//设置是否需要加粗
            if (tabItem.titleBold) {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            if (tabItem.contentBold) {
                contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the index of the tapped item in the tab list.
         */
        void onClick(View view, int position);
    }


    public static class TabListBuilder {
        /**
         * A null titles array gives an empty list, which refresh then ignores.
         */
        public static List<TabItem> buildTabs(String[] titles, String[] contents, int[] resource) {
            ArrayList<TabItem> tabItems = new ArrayList<>();
            if (titles != null) {
                for (int i = 0; i < titles.length; i++) {
                    TabItem item = new TabItem();
                    item.title = titles[i];
                    // When contents or resource is shorter than titles, the extra items keep a
                    // null content and the -1 icon.
                    if (contents != null && contents.length > i) {
                        item.content = contents[i];
                    }
                    if (resource != null && resource.length > i) {
                        item.iconResId = resource[i];
                    }
                    // -10 marks these colours so setTabList swaps in the layout's title and
                    // content text colours.
                    item.titleColor = -10;
                    item.contentColor = -10;
                    tabItems.add(item);
                }
            }
            return tabItems;
        }

        public static List<TabItem> buildTabs(String[] titles, String[] contents) {
            return buildTabs(titles, contents, null);
        }
    }
}
