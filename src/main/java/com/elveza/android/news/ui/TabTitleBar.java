/*
 * Renders a news title bar: a row of tab labels built from a NewsColumnsConfig list, plus a left
 * title and a query icon that the caller can show or hide. setConfigColumnList must be called
 * before any selection or reskin, since it stores the list and creates one label per column. Each
 * label carries its index as a tag and sends clicks to onClick, which moves the selected state and
 * tells the listener which config was chosen. While attached to a BaseSkinActivity the bar is
 * registered there, and reSkin recolors the labels for the white or default theme.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.util.DensityUtil;
import com.elveza.home.bean.NewsColumnsConfig;

import java.util.List;

import skin.lib.BaseSkinActivity;
import skin.lib.SkinManager;
import skin.lib.SkinTheme;
import skin.lib.SkinnableView;

public class TabTitleBar extends LinearLayout implements View.OnClickListener, SkinnableView{
    private Context context;
    private OnTabItemSelectedListener tabSelectedListener;

    private TextView leftTitleView;
    private LinearLayout tabButtonLayout;
    private ImageView queryIcon;
    /**
     * Index of the selected label. It stays -1 until the first selection, so onClick knows there
     * is no previous label to deselect.
     */
    private int selectedIndex = -1;
    private List<NewsColumnsConfig> configColumns;

    public TabTitleBar(Context context) {
        super(context);
        initViews(context);
    }
    public TabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public LinearLayout getTabButtonLayout() {
        return tabButtonLayout;
    }
    private void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_news_title_bar, this);
        tabButtonLayout = (LinearLayout) view.findViewById(R.id.layout_tab_btn);
        queryIcon = (ImageView) findViewById(R.id.iv_title_query);
        leftTitleView = (TextView) findViewById(R.id.tv_title_left);
    }

    private void addTabButtons(Context ctx, LinearLayout tabButtonLayout) {
        // Text colors and backgrounds are looked up through SkinManager's current theme, so labels
        // take that theme's resources when they are built.
        ColorStateList tabTextColorStateList = SkinManager.getSkinTheme().getColorStateList(R.color.tab_bar_text_selector);
        //计算各种selector
        int leftSelector = SkinManager.getSkinTheme().getId(R.drawable.titlebar_left_item_selector);
        int midSelector = SkinManager.getSkinTheme().getId(R.drawable.titlebar_middle_item_selector);
        int rightSelector = SkinManager.getSkinTheme().getId(R.drawable.titlebar_right_item_selector);

        // Layout depends on the column count. One column gives a plain white 18dip label with no
        // selector; two give a left and a right piece at 15dip; more give left, middle and right
        // pieces at 14dip. An empty list adds nothing.
        if(configColumns.size() == 1){//1个tab不要选择器，文字为白色
            TextView label = new TextView(ctx);
            label.setText(configColumns.get(0).getTitle());
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            label.setTextColor(ctx.getResources().getColor(R.color.white));
            tabButtonLayout.addView(label);
        } else if(configColumns.size() == 2) {
            //全部tab都相同设置
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, 75), DensityUtil.dip2px(ctx, 28));
            //部分区别设置
            TextView label0 = new TextView(ctx);
            label0.setGravity(Gravity.CENTER);
            label0.setText(configColumns.get(0).getTitle());
            label0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            label0.setTextColor(tabTextColorStateList);
            label0.setBackgroundResource(leftSelector);
            label0.setLayoutParams(layoutParams);
            tabButtonLayout.addView(label0);

            TextView label1 = new TextView(ctx);
            label1.setGravity(Gravity.CENTER);
            label1.setText(configColumns.get(1).getTitle());
            label1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            label1.setTextColor(tabTextColorStateList);
            label1.setBackgroundResource(rightSelector);
            label1.setLayoutParams(layoutParams);
            tabButtonLayout.addView(label1);

        } else if(configColumns.size() > 2){
            //全部tab都相同设置
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(ctx, 75), DensityUtil.dip2px(ctx, 28));
            //部分区别设置
            TextView label0 = new TextView(ctx);
            label0.setGravity(Gravity.CENTER);
            label0.setText(configColumns.get(0).getTitle());
            label0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            label0.setTextColor(tabTextColorStateList);
            label0.setBackgroundResource(leftSelector);
            label0.setLayoutParams(layoutParams);
            tabButtonLayout.addView(label0);
            // Every column between the first and the last gets the middle selector: five columns,
            // for example, yield left, three middles, right.
            for(int i=1; i<configColumns.size()-1; i++){
                TextView labeli = new TextView(ctx);
                labeli.setGravity(Gravity.CENTER);
                labeli.setText(configColumns.get(i).getTitle());
                labeli.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                labeli.setTextColor(tabTextColorStateList);
                labeli.setBackgroundResource(midSelector);
                labeli.setLayoutParams(layoutParams);
                tabButtonLayout.addView(labeli);
            }
            TextView labelN = new TextView(ctx);
            labelN.setGravity(Gravity.CENTER);
            labelN.setText(configColumns.get(configColumns.size()-1).getTitle());
            labelN.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelN.setTextColor(tabTextColorStateList);
            labelN.setBackgroundResource(rightSelector);
            labelN.setLayoutParams(layoutParams);
            tabButtonLayout.addView(labelN);

        }
        //设置事件
        for(int i=0; i<tabButtonLayout.getChildCount(); i++) {
            // Every child, the single plain label included, gets this bar as its click listener
            // and its position as its tag. onClick reads the tag back as the configColumns index.
            tabButtonLayout.getChildAt(i).setOnClickListener(TabTitleBar.this);
            tabButtonLayout.getChildAt(i).setTag(i);
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // A missing or non-Integer tag throws here; the exception is caught below and the
            // selection stays as it was.
            int index = (Integer)v.getTag();
            // Clicking the label that is already selected does nothing, so the listener hears
            // about a tab only when it becomes selected.
            if(selectedIndex != index){//选择状态变化了
                //非初始化
                if(selectedIndex != -1) {
                    tabButtonLayout.getChildAt(selectedIndex).setSelected(false);
                }
                tabButtonLayout.getChildAt(index).setSelected(true);

                //通知事件
                if(tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(configColumns.get(index));
                }
                // Set last, so that on the next change the deselect step refers to the previously
                // selected label.
                selectedIndex = index;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //配置tabs
    public List<NewsColumnsConfig> getConfigColumnList() {
        return configColumns;
    }
    public void setConfigColumnList(List<NewsColumnsConfig> configColumns) {
        this.configColumns = configColumns;
        // Labels are built from the list at once, so a null list fails inside addTabButtons.
        addTabButtons(context, tabButtonLayout);
    }
    //选中tab
    public void setSelectedTabIndex(int index) {
        // Indexes beyond the labels are ignored. Selection goes through performClick, so the same
        // onClick path updates the state and notifies the listener.
        if(index < tabButtonLayout.getChildCount()) {
            tabButtonLayout.getChildAt(index).performClick();
        }
    }
    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        this.tabSelectedListener = listener;
    }
    public void setLeftButtonVisibility(int visibility){
        leftTitleView.setVisibility(visibility);
    }
    public void setQueryButtonVisibility(int visibility){
        queryIcon.setVisibility(visibility);
    }
    public void setQueryButtonClickListener(View.OnClickListener l) {
        queryIcon.setOnClickListener(l);
    }

    public interface OnTabItemSelectedListener {
        void onTabSelected(NewsColumnsConfig config);
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        // A single label keeps its white text and no background, so only two or more labels are
        // restyled.
        if(configColumns.size() > 1) {
            Resources resources = context.getResources();
            //计算各种color
            ColorStateList tabTextColorStateList = resources.getColorStateList(SkinManager.getSkinTheme() == SkinTheme.WHITE ? R.color.tab_bar_text_selector_whitemode : R.color.tab_bar_text_selector);
            //计算各种selector
            int leftSelector = SkinManager.getSkinTheme() == SkinTheme.WHITE ? R.drawable.titlebar_left_item_selector_whitemode : R.drawable.titlebar_left_item_selector;
            int midSelector = SkinManager.getSkinTheme() == SkinTheme.WHITE ? R.drawable.titlebar_middle_item_selector_whitemode : R.drawable.titlebar_middle_item_selector;
            int rightSelector = SkinManager.getSkinTheme() == SkinTheme.WHITE ? R.drawable.titlebar_right_item_selector_whitemode : R.drawable.titlebar_right_item_selector;
            for (int i = 0; i < tabButtonLayout.getChildCount(); i++) {
                ((TextView) tabButtonLayout.getChildAt(i)).setTextColor(tabTextColorStateList);
                // Position picks the piece: the first label gets left, the last gets right, the
                // rest get middle. Four labels, for example, get left, middle, middle, right.
                int targetSelector = i == 0 ? leftSelector : (i == (tabButtonLayout.getChildCount() - 1) ? rightSelector : midSelector);
                tabButtonLayout.getChildAt(i).setBackgroundResource(targetSelector);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context c = getContext();
        // Registers only when the context is itself a BaseSkinActivity. The matching removal on
        // detach limits the registration to the time the bar is attached.
        if (c instanceof BaseSkinActivity) {
            ((BaseSkinActivity) c).addCustomView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context c = getContext();
        if (c instanceof BaseSkinActivity) {
            ((BaseSkinActivity) c).removeCustomView(this);
        }
    }

}
