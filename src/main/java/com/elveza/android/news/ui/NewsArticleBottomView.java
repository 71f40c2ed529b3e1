/*
 * Bottom bar of an article page, with a write-comment area, a comment count, a share count and a
 * collect button. Callers attach click listeners to each part. By default the collect button shows
 * and toggles the collected state itself. After setupMoreMenu it becomes a "more" button that
 * opens a popup holding the collect and report entries, and collectDirect routes setCollected to
 * one place or the other. The popup listener setters and toggleMoreMenu do nothing until
 * setupMoreMenu has run.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.util.ResourceUtil;

public class NewsArticleBottomView extends LinearLayout {
    private LinearLayout writeCommentLayout;
    private TextView commentCountView;
    private TextView collectView;
    private TextView shareCountView;
    private TextView shareTextView;

    private MorePopupWindow moreMenu;
    private View rootView;
    /**
     * True until setupMoreMenu runs; it decides whether setCollected writes to collectView or to
     * the popup.
     */
    private boolean collectDirect = true;

    private LinearLayout operateLayout;

    private void initView(Context context) {
        setOrientation(VERTICAL);

        // Inflating with this as the root attaches the layout to this view, so findViewById on
        // this view below finds the same children as rootView.
        rootView = inflate(context, R.layout.layout_news_article_bottom, this);

        writeCommentLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_write_comment);
        commentCountView = (TextView) rootView.findViewById(R.id.tv_comment_count);
        shareCountView = (TextView) rootView.findViewById(R.id.tv_share_count);
        collectView = (TextView) rootView.findViewById(R.id.tv_collect);

        operateLayout = (LinearLayout) findViewById(R.id.layoutOperate);

        shareTextView = (TextView) findViewById(R.id.tvShare);
    }

    public TextView getTvShare() {
        return shareTextView;
    }

    public LinearLayout getLayoutOperate() {
        return operateLayout;
    }

    public void setupMoreMenu() {
        Drawable drawable = getResources().getDrawable(
                R.drawable.guba_content_bottom_more_selector);
        // Bounds are required because setCompoundDrawables draws using the bounds already set on
        // the drawable.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        collectView.setCompoundDrawables(null, drawable, null, null);
        ColorStateList colorStateList = getResources().getColorStateList(
                R.color.news_collect_text_selector);
        collectView.setTextColor(colorStateList);
        collectView.setText(ResourceUtil.getString(R.string.more_and_more));
        collectDirect = false;
        // 更多条目
        moreMenu = new MorePopupWindow(getContext());
        // Clears the button's selected look whenever the popup closes, including when it is
        // dismissed from outside.
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                collectView.setSelected(false);
            }
        });

    }

    public boolean isCollectDirect() {
        return collectDirect;
    }

    public void setOnShareClickListener(View.OnClickListener listener) {
        shareCountView.setOnClickListener(listener);
    }

    public void setOnDoCommentClickListener(View.OnClickListener listener) {
        writeCommentLayout.setOnClickListener(listener);
    }

    public void setOnShowCommentClickListener(View.OnClickListener listener) {
        commentCountView.setOnClickListener(listener);
    }

    public void setOnCollectClickListener(View.OnClickListener listener) {
        collectView.setOnClickListener(listener);
    }

    public void toggleMoreMenu() {
        if (moreMenu != null) {
            // The new state is worked out before toggling because dismissing the popup runs the
            // listener that clears the selection; the value is then set explicitly afterwards, so
            // the button shows selected only while the popup is open.
            boolean selected = !collectView.isSelected();
            moreMenu.toggle(rootView);
            collectView.setSelected(selected);
        }
    }

    public void setOnMoreCollectClickListener(View.OnClickListener listener) {
        if (moreMenu != null) {
            // Only takes effect after setupMoreMenu; earlier calls drop the listener without any
            // error.
            moreMenu.getCollectView().setOnClickListener(listener);
        }
    }

    public void setOnMoreReportClickListener(View.OnClickListener listener) {
        if (moreMenu != null) {
            moreMenu.getReportView().setOnClickListener(listener);
        }
    }

    public void dismissMoreMenu() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
    }

    public boolean hasMoreCollectLabel() {
        // True only when the popup exists and its collect entry shows any text other than the
        // R.string.collect string.
        return moreMenu != null && !ResourceUtil.getString(R.string.collect).equals(moreMenu.getCollectView().getText().toString());
    }

    public boolean hasCollectLabel() {
        return collectView != null && !ResourceUtil.getString(R.string.collect).equals(collectView.getText().toString());
    }

    public void setCollected(boolean collected) {
        // In direct mode the button's own label and selected state show the collected status;
        // otherwise the popup shows it.
        if (collectDirect) {
            collectView.setText(collected ? "已收藏" : "收藏");
            collectView.setSelected(collected);
        } else if (moreMenu != null) {
            moreMenu.setCollected(collected);
        }
    }

    public void setCommentCount(int count) {
        setCountText(commentCountView, count, "评论");
    }

    public void setShareCount(int count) {
        setCountText(shareCountView, count, "分享");
    }

    private void setCountText(TextView textView, int count, String text) {
        // A count of 0 or less shows the bare label, for example "评论". A positive count adds a
        // space and the value formatted by NewsHtmlUtils.formatCount.
        if (count > 0) {
            textView.setText(String.format("%s %s", text,
                    NewsHtmlUtils.formatCount(count)));
        } else {
            textView.setText(text);
        }

    }

    public void hideCommentCount() {
        commentCountView.setVisibility(GONE);
    }

    public NewsArticleBottomView(Context context) {
        super(context);
        initView(context);
    }

    public NewsArticleBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
