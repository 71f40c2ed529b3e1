/*
 * Holds the row binders for the Q&A lists. The Row subclasses share a layout with a title, a
 * content line and a meta line. The bind method fills them and hides the empty ones. Question,
 * answer and hot rows open the reply screen with the question id and content. Answerer rows and
 * the head row's own-Q&A button open a user home with the argument 4. The section, tag, head and
 * ad rows each have their own layout. TagsItem takes its colour from the holder's extras under
 * TAG_BG_COLOR.
 */
package com.elveza.android.gubainfo.qa.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.ad.AdItemInfo;
import com.elveza.android.data.ContextKey;
import com.elveza.android.display.list.adapter.BaseItemAdapter;
import com.elveza.android.display.list.adapter.ItemViewHolder;
import com.elveza.android.gubainfo.qa.bean.HeadData;
import com.elveza.android.gubainfo.qa.bean.Label;
import com.elveza.android.gubainfo.qa.bean.ListQATag;
import com.elveza.android.gubainfo.qa.bean.TopAdData;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CustomURL;
import com.elveza.config.QAConfig;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.QATag;
import com.elveza.service.guba.bean.qa.V2.AnswerListV2;
import com.elveza.service.guba.bean.qa.V2.DZInfo;
import com.elveza.service.guba.bean.qa.V2.QuestionListV2;
import com.elveza.service.guba.bean.qa.V2.QuestionUserV2;

/**
 * The rows of the Q&A lists (the Q&A home and a user's Q&A tab). A question opens its answer box,
 * an answerer their home page at the Q&A tab.
 */
public final class QARowAdapters {

    /** The tag colour that the Q&A screens put in the list's context map. */
    static final ContextKey<Integer> TAG_BG_COLOR = ContextKey.create("$TAGBGCOLOR");

    /**
     * The constructor is private, so nothing makes an instance of this holder; only its nested row
     * classes are used.
     */
    private QARowAdapters() {
    }

    /** A row of title, text and a small line; an empty text is hidden. */
    abstract static class Row<T> extends BaseItemAdapter<T> {

        /**
         * Every Row subclass binds into this one three-line layout.
         */
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_row;
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so either hides the view with GONE and
         * the row closes the gap. Passing null content, as question rows do, shows only title and
         * meta.
         */
        static void set(ItemViewHolder holder, int id, CharSequence text) {
            TextView view = (TextView) holder.findView(id);
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        /**
         * The three texts fill the title, content and meta views in that order.
         */
        static void bind(ItemViewHolder holder, CharSequence title, CharSequence content, CharSequence meta) {
            set(holder, R.id.txt_row_title, title);
            set(holder, R.id.txt_row_content, content);
            set(holder, R.id.txt_row_meta, meta);
        }

        /**
         * Builds the bounty suffix. Money 50 gives "  悬赏50元", whose two leading spaces part it
         * from the answer count before it. Zero or negative money gives "", so the meta ends at
         * the count.
         */
        static String bounty(int money) {
            return money > 0 ? "  悬赏" + money + "元" : "";
        }

        /**
         * The listener is set anew on each bind. A reused view therefore opens the question it now
         * shows, not the one it showed before. The id and summary are final so the listener can
         * keep them.
         */
        static void answerOnClick(ItemViewHolder holder, final String qId, final String summary) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtils.startQAReply(v.getContext(), qId, summary);
                }
            });
        }
    }

    public static class QuestionItem extends Row<QuestionListV2> {
        @Override
        public void bindData(ItemViewHolder holder, QuestionListV2 q, int position) {
            // Asker name X, 3 answers and money 20 give the meta "X  3个回答  悬赏20元".
            bind(holder, q.getQContent(), null, q.getAskerName() + "  " + q.getAnswerCount() + "个回答" + bounty(q.getMoney()));
            answerOnClick(holder, q.getQId(), q.getQContent());
        }
    }

    public static class AnswerItem extends Row<AnswerListV2> {
        @Override
        public void bindData(ItemViewHolder holder, AnswerListV2 a, int position) {
            // The content is the answerer's name, a full-width colon and the answer. The meta is
            // the like count, so 12 gives "12赞".
            bind(holder, a.getQContent(), a.getAnswererName() + "：" + a.getAContent(), a.getLikeCount() + "赞");
            answerOnClick(holder, a.getQId(), a.getQContent());
        }
    }

    public static class HotListItem extends Row<HotList> {
        @Override
        public void bindData(ItemViewHolder holder, HotList h, int position) {
            // The answer line is built only when there is answer text. Otherwise null hides the
            // content view and the row looks like a plain question.
            String answer = TextUtils.isEmpty(h.getAContent()) ? null : h.getAnswererName() + "：" + h.getAContent();
            bind(holder, h.getQContent(), answer, h.getAskerName() + "  " + h.getAnswerCount() + "个回答" + bounty(h.getMoney()));
            answerOnClick(holder, h.getQId(), h.getQContent());
        }
    }

    public static class QuestionUserItem extends Row<QuestionUserV2> {
        @Override
        public void bindData(ItemViewHolder holder, QuestionUserV2 q, int position) {
            // The meta starts with the question's state instead of an asker name, since these rows
            // list one user's own questions.
            bind(holder, q.getQContent(), null, q.getState() + "  " + q.getAnswerCount() + "个回答" + bounty(q.getMoney()));
            answerOnClick(holder, q.getQId(), q.getQContent());
        }
    }

    public static class DZInfoItem extends Row<DZInfo> {
        @Override
        public void bindData(ItemViewHolder holder, final DZInfo info, int position) {
            // Answerer rows show the nickname, the intro (hidden when empty) and the answer count.
            bind(holder, info.getNickName(), info.getIntro(), info.getAnswerCount() + "个回答");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 4 is the same argument the head row's own-Q&A button passes to
                    // startUserHome.
                    StartActivityUtils.startUserHome(v.getContext(), info.getUserId(), 4);
                }
            });
        }
    }

    /** A section's title, with its "more" link to the Q&A list page. */
    public static class LabelItem extends BaseItemAdapter<Label> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_label;
        }

        @Override
        public void bindData(ItemViewHolder holder, final Label label, int position) {
            ((TextView) holder.findView(R.id.txt_label_title)).setText(label.getTitle());
            TextView more = (TextView) holder.findView(R.id.txt_label_more);
            more.setText(label.getMore());
            // A null or empty more text hides the link. The listener below is still set, but a
            // GONE view takes no taps.
            more.setVisibility(TextUtils.isEmpty(label.getMore()) ? View.GONE : View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The list page URL gets the section's type as a query. Type 2, for example,
                    // appends "?type=2".
                    bundle.putString("url", QAConfig.QAListPageUrl.get() + "?type=" + label.getType());
                    ModuleRouter.open(v.getContext(), AppModuleConstants.WEB_VIEW, bundle);
                }
            });
        }
    }

    /** Ask a question; one's own Q&A. */
    public static class HeadItem extends BaseItemAdapter<HeadData> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_head;
        }

        @Override
        public void bindData(ItemViewHolder holder, HeadData data, int position) {
            holder.findView(R.id.btn_qa_ask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityUtils.startAskQuestion(v.getContext());
                }
            });
            holder.findView(R.id.btn_qa_mine).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button opens the home of the account now signed in, read at the moment
                    // of the tap.
                    StartActivityUtils.startUserHome(v.getContext(), AccountManager.AccountInfo.getUID(), 4);
                }
            });
        }
    }

    /** The topics, each a tag in the colours the screen gives. */
    public static class TagsItem extends BaseItemAdapter<ListQATag> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_tags;
        }

        @Override
        public void bindData(ItemViewHolder holder, ListQATag tags, int position) {
            LinearLayout layout = (LinearLayout) holder.itemView;
            // The row view is reused between binds, so the old tags are removed before the new
            // ones are added. Otherwise tags would pile up.
            layout.removeAllViews();
            Context context = layout.getContext();
            // The colour is null when the screen put none in the list's context. The tags then
            // keep their default background.
            Integer bg = holder.getExtras().get(TAG_BG_COLOR);
            // 6dp converted to pixels. At density 2 this gives 12px padding left and right, 6px
            // top and bottom, and a 12px right margin.
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            for (QATag tag : tags.getList()) {
                TextView view = new TextView(context);
                // Each tag reads as its name, a space and its question count, for example "name
                // 15".
                view.setText(tag.getTagName() + " " + tag.getQuestionCount());
                view.setPadding(pad, pad / 2, pad, pad / 2);
                if (bg != null) {
                    view.setBackgroundColor(bg);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = pad;
                layout.addView(view, params);
            }
        }
    }

    /** The first ad's picture; a tap opens its page. */
    public static class AdItem extends BaseItemAdapter<TopAdData> {
        @Override
        protected int onGetLayoutId() {
            return R.layout.gb_item_qa_ad;
        }

        @Override
        public void bindData(ItemViewHolder holder, TopAdData data, int position) {
            // The row needs at least one ad, and only the first is shown. get(0) on an empty list
            // throws.
            final AdItemInfo ad = data.getAds().get(0);
            // The row's whole view is the ImageView, so the cast only holds with the gb_item_qa_ad
            // layout.
            BitmapUtils.displayImage(ad.getImageUrl(), (ImageView) holder.itemView, R.drawable.guba_image_default);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ad.getJumpUrl();
                    // An ad without a jump URL ignores the tap.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // The prefix "http" also matches "https". Such addresses open in the web view
                    // module, and any other address goes to CustomURL.handle.
                    if (url.startsWith("http")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        ModuleRouter.open(v.getContext(), AppModuleConstants.WEB_VIEW, bundle);
                    } else {
                        CustomURL.handle(url);
                    }
                }
            });
        }
    }
}
