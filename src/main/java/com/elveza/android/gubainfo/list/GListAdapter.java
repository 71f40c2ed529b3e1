/*
 * Builds each post row from two lists matched by index: the posts and the GInfoData made from
 * them. getView reuses a recycled row with its NormalViewHolder and rewrites each of the holder's
 * views, so nothing from the row's earlier post stays. Each tappable part gets a new listener on
 * every bind, so it reports the position now shown.
 */
package com.elveza.android.gubainfo.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.gubainfo.list.viewholer.NormalViewHolder;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.util.GubaInfoUtil;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.AvatarLoader;

import java.util.List;

/**
 * The rows of a post list. A tap on a part of a row goes to the {@link OnItemContentClickListener}
 * with the part's type: 2 share, 3 read, 4 comment, 6 stock bar, 7 like. The part's view carries
 * the post under the tag {@code R.layout.item_gubainfo_listview}; the like view also carries the
 * row's holder (its tag) and its {@link GInfoData} (tag {@code R.id.ll_look_all}).
 */
public class GListAdapter extends BaseAdapter {

    public interface OnItemContentClickListener {
        void onClick(int position, View view, int type);
    }

    /**
     * Both lists are held by reference; index i of each must describe the same post.
     */
    private final List<PostArticle> articles;
    private final List<GInfoData> infos;
    private int listType;
    private int styleType;
    private boolean canShowTopSimpleView;
    private OnItemContentClickListener contentClickListener;
    private View.OnClickListener imageProfileClickListener;

    public GListAdapter(List<PostArticle> articles, List<GInfoData> infos) {
        this.articles = articles;
        this.infos = infos;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    /** Whether a pinned post shows as one line (its title) rather than as a whole row. */
    public void setCanShowTopSimpleView(boolean canShowTopSimpleView) {
        this.canShowTopSimpleView = canShowTopSimpleView;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        this.contentClickListener = listener;
    }

    public void setOnImageProfileClickListener(View.OnClickListener listener) {
        this.imageProfileClickListener = listener;
    }

    @Override
    public int getCount() {
        // The shorter list bounds the count, so a list that runs ahead of the other never makes
        // getView read past the end of either.
        return Math.min(articles.size(), infos.size());
    }

    @Override
    public PostArticle getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given a holder; a recycled row keeps its holder in the
        // plain tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gubainfo_listview, parent, false);
            convertView.setTag(new NormalViewHolder(convertView));
        }
        NormalViewHolder holder = (NormalViewHolder) convertView.getTag();
        PostArticle article = articles.get(position);
        GInfoData info = infos.get(position);
        // A keyed tag, so the post sits beside the holder in the plain tag instead of replacing
        // it.
        convertView.setTag(R.layout.item_gubainfo_listview, article);
        // A row is simple when the flag is set and the post is pinned: it keeps its title but
        // drops the text and pictures.
        boolean simple = canShowTopSimpleView && article.isTop();

        holder.txtName.setText(info.getUserName());
        AvatarLoader.loadAvatar(info.getProfileImageUrl(), holder.imgProfile, 10, R.drawable.guba_icon_default_head,
                GubaUtils.getVLevel(info.getvUser1()));
        // A post under review shows a fixed label in place of its time.
        holder.txtTime.setText(info.isFackData() ? "审核中" : info.getPublishTime());
        holder.txtFrom.setText(info.getFrom());
        // The last argument is always 0 here; an empty label hides txtIsTop.
        String label = GubaInfoUtil.getArticleType(info.getArticleType(), info.getIsTop(), 0);
        holder.txtIsTop.setText(label);
        holder.txtIsTop.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        setText(holder.txtTitle, info.getTitle());
        setText(holder.txtContent, simple ? null : info.getText());
        if (!simple && info.getThumbnailPicList() != null && !info.getThumbnailPicList().isEmpty()) {
            holder.nineGrid.setImages(info.getThumbnailPicList().toArray(new String[0]));
            holder.nineGrid.setVisibility(View.VISIBLE);
        } else {
            holder.nineGrid.setVisibility(View.GONE);
        }
        // The bar line shows the stock bar name held in lastReplyTime, and is hidden when
        // stockNameGray is set or the name is empty.
        setText(holder.txtGuba, info.isStockNameGray() ? null : info.getLastReplyTime());
        holder.txtShare.setText(info.getFowardCount());
        holder.txtReply.setText(info.getClcikCount());
        holder.txtRead.setText(info.getReadCount());
        holder.txtLookAll.setText(info.getLikeCount());
        GubaUtils.setLikeView(info.isLiked(), holder.txtLookAll);

        // The avatar carries its post like the other parts, but its listener is shared, set from
        // outside, and may be null.
        holder.imgProfile.setTag(R.layout.item_gubainfo_listview, article);
        holder.imgProfile.setOnClickListener(imageProfileClickListener);
        bindPart(holder.llShare, article, position, 2);
        bindPart(holder.llRead, article, position, 3);
        bindPart(holder.llReply, article, position, 4);
        bindPart(holder.txtGuba, article, position, 6);
        bindPart(holder.llLike, article, position, 7);
        // The like part carries the holder in its plain tag and the row data under
        // R.id.ll_look_all, beside the post set by bindPart, so a listener can reach the count
        // view and row data from the tapped view alone.
        holder.llLike.setTag(holder);
        holder.llLike.setTag(R.id.ll_look_all, info);
        return convertView;
    }

    /**
     * Tags the part with its post and sets a new listener that reports the bound position and the
     * part's type.
     */
    private void bindPart(View view, PostArticle article, final int position, final int type) {
        view.setTag(R.layout.item_gubainfo_listview, article);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the taps;
                // with none set, a tap does nothing.
                if (contentClickListener != null) {
                    contentClickListener.onClick(position, v, type);
                }
            }
        });
    }

    /**
     * Sets the text and hides the view when the text is null or empty.
     */
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
