/*
 * Registers one item adapter per data class with MultiTypeAdapter, so each object in the list gets
 * its row from its class. The rows share two layouts: RowItem has three columns and TextItem has a
 * title and a sub line. A tap switches the user home page to a tab through the ChangePage stored
 * in DisplayDataCache, opens a stock or Q&A screen, or hands a link to CustomURL. Holder extras
 * supply the context and the viewed user's id; when the context is absent, the item view's own is
 * used.
 */
package com.elveza.android.gubainfo.adapter.homepage.dynamic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.display.DisplayDataCache;
import com.elveza.android.display.adapter.item.ItemAdapter;
import com.elveza.android.display.adapter.item.ViewHolder;
import com.elveza.android.display.list.adapter.MultiTypeAdapter;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicSelfStockTitle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicTitle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicTitleMore;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.item.UserHomeDynamicHotPostItemAdapter;
import com.elveza.android.gubainfo.fragment.UserHomeDynamicFragment;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.CustomURL;
import com.elveza.service.guba.bean.DynamicCFH;
import com.elveza.service.guba.bean.DynamicRecentPosition;
import com.elveza.service.guba.bean.DynamicSelfStock;
import com.elveza.service.guba.bean.qa.HotList;

/**
 * The rows of a user's "dynamic" page: section titles (whose "more" switches to the section's
 * tab), the latest portfolio change, the self stocks with their follow days and price, the Q&A
 * the user took part in, the user's CFH articles and hot posts, and the "more" rows.
 */
public class UserHomeDynamicHomeAdapter extends MultiTypeAdapter {

    public UserHomeDynamicHomeAdapter() {
        // Each data class maps to exactly one item adapter; hot posts use an item adapter kept in
        // its own class.
        register(DynamicTitle.class, new TitleItem());
        register(DynamicRecentPosition.class, new RecentPositionItem());
        register(DynamicSelfStockTitle.class, new SelfStockTitleItem());
        register(DynamicSelfStock.class, new SelfStockItem());
        register(DynamicTitleMore.class, new MoreItem());
        register(HotList.class, new QAItem());
        register(DynamicCFH.class, new CFHItem());
        register(PostArticle.class, new UserHomeDynamicHotPostItemAdapter());
    }

    /** The tab (anchor of the user home page) of a section title's type. */
    static int anchorOf(int titleType) {
        // Types 0, 3 and 4 map to anchors 3, 4 and 5; any other type, such as 1 or 2, maps to
        // anchor 1.
        switch (titleType) {
            case 0:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                return 1;
        }
    }

    static void selectPage(Context context, int anchor) {
        // Looked up on each tap; if no ChangePage is stored for this context, the tap does
        // nothing.
        UserHomeHelper.ChangePage changePage = DisplayDataCache.with(context).get(UserHomeHelper.$changePage);
        if (changePage != null) {
            changePage.selectPage(anchor);
        }
    }

    private static Context context(ViewHolder holder) {
        // The context from the extras is preferred because selectPage looks up the cache with it.
        Context context = holder.getExtras().get(UserHomeDynamicFragment.$DYNAMICCONTEXT);
        return context != null ? context : holder.itemView.getContext();
    }

    /**
     * Three-column row; subclasses fill it through columns.
     */
    private abstract static class RowItem<T> extends ItemAdapter<T> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.item_gb_dynamic_row;
        }

        void columns(ViewHolder holder, CharSequence left, CharSequence middle, CharSequence right) {
            ((TextView) holder.getView(R.id.txt_dynamic_left)).setText(left);
            TextView mid = (TextView) holder.getView(R.id.txt_dynamic_middle);
            // Only a null middle hides the middle column; title rows pass null, and an empty
            // string still shows it.
            mid.setVisibility(middle == null ? View.GONE : View.VISIBLE);
            mid.setText(middle);
            ((TextView) holder.getView(R.id.txt_dynamic_right)).setText(right);
        }
    }

    private abstract static class TextItem<T> extends ItemAdapter<T> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.item_gb_dynamic_text;
        }

        void texts(ViewHolder holder, CharSequence title, CharSequence sub) {
            ((TextView) holder.getView(R.id.txt_dynamic_title)).setText(title);
            TextView subView = (TextView) holder.getView(R.id.txt_dynamic_sub);
            // Unlike columns, an empty sub hides as well as a null one.
            subView.setVisibility(sub == null || sub.length() == 0 ? View.GONE : View.VISIBLE);
            subView.setText(sub);
        }
    }

    static class TitleItem extends RowItem<DynamicTitle> {
        @Override
        public void bindData(final ViewHolder holder, final DynamicTitle data, int position) {
            // Title on the left and the "more" text on the right, which switches to the section's
            // tab.
            columns(holder, data.getTitle(), null, data.getMore());
            holder.getView(R.id.txt_dynamic_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, a title of type 3 switches to anchor 4.
                    selectPage(context(holder), anchorOf(data.getType()));
                }
            });
        }
    }

    static class RecentPositionItem extends TextItem<DynamicRecentPosition> {
        @Override
        public void bindData(final ViewHolder holder, DynamicRecentPosition data, int position) {
            texts(holder, data.getPortfolioName(), data.getTime() + "  " + data.getAction() + " " + data.getStockName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A portfolio row always goes to anchor 3, the same tab as a title of type 0.
                    selectPage(context(holder), 3);
                }
            });
        }
    }

    static class SelfStockTitleItem extends RowItem<DynamicSelfStockTitle> {
        @Override
        public void bindData(ViewHolder holder, DynamicSelfStockTitle data, int position) {
            columns(holder, data.getTitle(), data.getDaysColumn(), data.getPriceColumn());
            // The right column is no link on this row, so any listener it held is cleared.
            holder.getView(R.id.txt_dynamic_right).setOnClickListener(null);
        }
    }

    static class SelfStockItem extends RowItem<DynamicSelfStock> {
        @Override
        public void bindData(ViewHolder holder, final DynamicSelfStock data, int position) {
            // The name falls back to the secu code, and a missing code shows as empty.
            String name = data.getStockName() == null ? data.getSecuCode() : data.getStockName();
            String code = data.getStockCode() == null ? "" : data.getStockCode();
            // The middle column shows the follow days with a "天" suffix, and the price shows "--"
            // when null or empty.
            columns(holder, name + "  " + code, data.getFollowDays() + "天",
                    data.getCurrentPrice() == null || data.getCurrentPrice().isEmpty() ? "--" : data.getCurrentPrice());
            TextView price = (TextView) holder.getView(R.id.txt_dynamic_right);
            // The price view's own colors are saved once, under its id as tag, so a later bind
            // with no color can restore them after another stock set one.
            if (price.getTag(R.id.txt_dynamic_right) == null) {
                price.setTag(R.id.txt_dynamic_right, price.getTextColors());
            }
            // A color of 0 means none was given.
            if (data.getCurrentPriceColor() != 0) {
                price.setTextColor(data.getCurrentPriceColor());
            } else {
                price.setTextColor((ColorStateList) price.getTag(R.id.txt_dynamic_right));
            }
            price.setOnClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The secu code is converted with StockCodeListUtils before the stock screen
                    // is opened.
                    StartActivityUtils.openStockActivity(v.getContext(),
                            com.elveza.stock.util.StockCodeListUtils.convertSecuCode(data.getSecuCode()), data.getStockName());
                }
            });
        }
    }

    static class MoreItem extends ItemAdapter<DynamicTitleMore> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.item_gb_dynamic_more;
        }

        @Override
        public void bindData(final ViewHolder holder, final DynamicTitleMore data, int position) {
            TextView text = (TextView) holder.getView(R.id.txt_dynamic_more);
            text.setText(data.getText());
            // The viewed user's id is read from the extras at bind time and is compared when
            // tapped.
            final String uid = holder.getExtras().get(UserHomeDynamicFragment.$OTHERUSERID);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any other case, including type 1 on another user's page, switches to anchor
                    // 1.
                    if (data.getType() == 1 && UserHomeHelper.isMe(uid)) {
                        // The user's own self stocks are on the self-stock page.
                        CustomURL.handle("dfcft://selfstock");
                    } else {
                        selectPage(context(holder), 1);
                    }
                }
            });
        }
    }

    static class QAItem extends TextItem<HotList> {
        @Override
        public void bindData(ViewHolder holder, final HotList data, int position) {
            // Empty when there is no answer, which texts then hides; otherwise the answerer's
            // name, a full-width colon and the answer.
            String answer = data.getAContent() == null ? "" : data.getAnswererName() + "：" + data.getAContent();
            texts(holder, data.getQContent(), answer);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtils.startQAReply(v.getContext(), data.getQId(), data.getQContent());
                }
            });
        }
    }

    static class CFHItem extends TextItem<DynamicCFH> {
        @Override
        public void bindData(ViewHolder holder, final DynamicCFH data, int position) {
            // The article's time serves as the sub line.
            texts(holder, data.getTitle(), data.getTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article id goes into the link as artcode.
                    CustomURL.handle("dfcft://newscfhdetail?artcode=" + data.getArticleId());
                }
            });
        }
    }
}
