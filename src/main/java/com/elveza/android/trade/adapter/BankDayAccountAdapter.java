/*
 * Renders BankDayAccount records as rows of a four-column SimpleTabLayout. getView reuses row
 * views through ViewHolder and pairs a title string with a content string for each column: date
 * over time, two amounts, and the getYwmc text over the getQsrq value. It styles all columns with
 * decorateTabs and then applies per-column overrides on top. Tapping the fourth column's content
 * opens a centered dialog that shows that record's getQsrq value. The top divider is shown only on
 * the first row.
 */
package com.elveza.android.trade.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.SimpleTabLayout;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.display.DimenUtil;
import com.elveza.service.trade.bean.BankDayAccount;

import java.util.List;

import skin.lib.SkinManager;

public class BankDayAccountAdapter extends BaseAdapter {

    private List<BankDayAccount> accounts;

    private Context context;

    public BankDayAccountAdapter(List<BankDayAccount> accounts, Context context) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing in getView.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_bank_day_account, null, false);
            holder.tabLayout = (SimpleTabLayout) convertView.findViewById(R.id.simple_tab_layout);
            holder.topDivider = convertView.findViewById(R.id.top_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // accounts is non-null whenever a row is requested, because getCount reports 0 rows for a
        // null list.
        final BankDayAccount account = accounts.get(position);

        // Both amounts go through BigDecimalUtils.roundDown at scale 2. The length of totalAmount
        // is checked again below to choose its font size.
        String tradeAmount = BigDecimalUtils.roundDown(account.getFsje(), 2);
        String totalAmount = BigDecimalUtils.roundDown(account.getZjye(), 2);

        // The first array supplies the titles and the second the contents, matched by position, so
        // indices 0 to 3 are the four columns used below. The amount columns get empty contents.
        List<SimpleTabLayout.TabItem> tabs = SimpleTabLayout.TabListBuilder.buildTabs(
                new String[]{
                        AccountCipher.formatDate(account.getFsrq()),
                        tradeAmount,
                        totalAmount,
                        account.getYwmc()
                },
                new String[]{
                        AccountCipher.formatTime(account.getFssj()),
                        "",
                        "",
                        account.getQsrq()
                });

        // decorateTabs runs first so that the column-specific settings that follow take precedence
        // over its defaults.
        decorateTabs(tabs);

        // With hideEmptyText set, the empty contents of the two amount columns are hidden instead
        // of leaving blank lines.
        for (int j = 0; j < tabs.size(); j++) {
            tabs.get(j).hideEmptyText = true;
        }

        // A long balance string gets a smaller title. For example, "1234567.89" has 10 characters
        // and keeps its size, while "12345678.90" has 11 and drops to 11sp.
        if (totalAmount != null && totalAmount.length() > 10) {
            tabs.get(2).titleSize = DimenUtil.sp2px(11.0F);
        }

        // Column 3's content is drawn as a fixed 68dp by 18dp badge with a red-stroke rectangle
        // background and 12sp skin-colored text.
        tabs.get(3).contentWidth = DimenUtil.dp2px(68.0F);
        tabs.get(3).contentHeight = DimenUtil.dp2px(18.0F);
        tabs.get(3).contentSize = DimenUtil.sp2px(12.0F);
        tabs.get(3).contentColor = SkinManager.getInstance().getColor(R.color.em_skin_color_20);
        tabs.get(3).contentBackgroundResId = R.drawable.shape_rectangle_red_stroke;

        // The listener captures this row's final account and is replaced on every bind, so a
        // recycled view never shows an earlier record's value.
        tabs.get(3).contentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(account.getQsrq(), v);
            }
        };

        holder.tabLayout.setTabList(tabs);

        // Both branches are needed because a recycled view keeps whatever divider visibility it
        // had before.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 设置各列的对齐方式和字体样式
     *
     * @param tabs .
     */
    protected void decorateTabs(List<SimpleTabLayout.TabItem> tabs) {
        // Column 0 is left-aligned, and all other columns are right-aligned. Column 3 also centers
        // its content. Every column gets bold title and content.
        for (int i = 0; i < tabs.size(); i++) {
            SimpleTabLayout.TabItem item = tabs.get(i);

            if (i == 0) {
                // 左对齐
                item.gravity = Gravity.LEFT;
            } else if (i == 3) {
                // 右对齐
                item.gravity = Gravity.RIGHT;
                // 单独居中
                item.contentGravity = Gravity.CENTER;
            } else {
                // 右对齐
                item.gravity = Gravity.RIGHT;
            }

            tabs.get(i).contentBold = true;
            tabs.get(i).titleBold = true;
        }

        // Assumes the list has at least one tab. getView always passes four.
        tabs.get(0).contentColor = SkinManager.getInstance().getColor(R.color.em_skin_color_16);
    }

    private void showDetailDialog(String status, View view) {
        // context must be an Activity because of the cast below. The dialog has a single button
        // that only dismisses it.
        String title = context.getString(R.string.trade_status_detail_title);

        DialogUtils.createAlertDialogWithGravity((Activity) context, title,
                status, Gravity.CENTER, context.getString(R.string.dialog_left_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Holds the looked-up views in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public SimpleTabLayout tabLayout;
        public View topDivider;
    }
}
