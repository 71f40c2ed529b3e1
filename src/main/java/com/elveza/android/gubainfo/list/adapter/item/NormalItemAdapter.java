/*
 * Binds one post-list entry (GInfoData) into a recycled item view and wires every tap on it.
 * bindData runs the header, title, top label, content, image grid, counters, stock-bar label and
 * reposted-block binders in turn. Most taps open GubaContentActivity by post id, through the
 * fragment stored under $thisFragment in the holder extras if there is one (with request code
 * 888), or through the view's context if not. The like and share handlers read the backing
 * PostArticle from getSourceData(). The like handlers change both that article and the GInfoData,
 * so the counter stays right when the item is bound again.
 */
package com.elveza.android.gubainfo.list.adapter.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.data.ContextKey;
import com.elveza.android.display.list.adapter.BaseItemAdapter;
import com.elveza.android.display.list.adapter.ItemViewHolder;
import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubainfo.list.GInfoData;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.network.util.PostArticleUtils;
import com.elveza.android.gubainfo.text.span.MyReplaceSpan;
import com.elveza.android.gubainfo.ui.NineGridLayout;
import com.elveza.android.gubainfo.ui.list.SpannableTextView;
import com.elveza.android.gubainfo.util.GubaInfoUtil;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ViewUtils;
import com.elveza.config.GubaConfig;
import com.elveza.service.guba.manager.GubaRequestManager;

public class NormalItemAdapter extends BaseItemAdapter<GInfoData> {

    /**
     * Key for a Fragment in each ItemViewHolder's extras; when set, detail screens are started
     * through that fragment's startActivityForResult so it gets the result, and when absent the
     * item's context starts them with no result.
     */
    public static final ContextKey<Fragment> $thisFragment = ContextKey.create("$thisFragment");

    @Override
    protected int onGetLayoutId() {
        return R.layout.guba_item_list_article;
    }

    @Override
    public void bindData(final ItemViewHolder viewHolder, final GInfoData data, int position) {

        bindHeaderData(viewHolder, data, position);

        TextView title_textView = (TextView) viewHolder.findView(R.id.txt_title);
        setTextWithShowHide(title_textView, data.getTitle());

        setIsTop(viewHolder, data, position);

        SpannableTextView content_textView = (SpannableTextView) viewHolder.findView(R.id.txt_content);
        // The main content is always capped at four lines here, while the reposted content below
        // uses three or four depending on the article type.
        content_textView.setMaxLines(4);
        setTextWithShowHide(content_textView, data.getText());

        bindNineGridView(viewHolder, data, position);

        bindBottomData(viewHolder, data, position);

        bindGubaData(viewHolder, data, position);

        viewHolder.findView(R.id.viewBottomLine);

        bindRetweetView(viewHolder, data, position);

        // Taps on the whole row open the post itself; the child views below that set their own
        // listeners handle taps inside their bounds.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PostArticle article = data.getSourceData();
                Context context = viewHolder.itemView.getContext();
                // Read at click time rather than bind time, so a fragment put into the extras
                // after binding is still used.
                Fragment hookedFragment = viewHolder.getExtras().get($thisFragment);


                Intent intent = new Intent(context, GubaContentActivity.class);
                intent.putExtra("mainpostid", article.getPost_id());
                // Forwards the article's isFackeData flag so the detail screen knows the post is
                // the local one, not yet returned by the server.
                intent.putExtra("isFakePost", article.isFackeData());

                // With a hooked fragment, 888 comes back to that fragment's onActivityResult; the
                // plain context path gives no result.
                if (hookedFragment != null)
                    hookedFragment.startActivityForResult(intent, 888);
                else
                    context.startActivity(intent);
            }
        });

    }

    /**
     * Shows the reposted block only when the item has a source text or source title. It then fills
     * that block's title, content and images, and makes it tappable only when the source post id
     * is usable.
     */
    private void bindRetweetView(final ItemViewHolder viewHolder, final GInfoData data, int position) {
        final View lay_retweeted = viewHolder.findView(R.id.lay_retweeted);
        // Both source fields must be blank to hide the block; either one alone is enough to show
        // it, with the missing field hidden by setTextWithShowHide.
        if (NumberFormatUtil.isBlank(data.getTextSource()) && NumberFormatUtil.isBlank(data.getTitleSource())) {
            lay_retweeted.setVisibility(View.GONE);
        } else {
            lay_retweeted.setVisibility(View.VISIBLE);
            TextView txt_title_retweeted = (TextView) viewHolder.findView(R.id.txt_title_retweeted);
            SpannableTextView txt_content_retweeted = (SpannableTextView) viewHolder.findView(R.id.txt_content_retweeted);
            NineGridLayout view_nine_grid_retweeted = (NineGridLayout) viewHolder.findView(R.id.view_nine_grid_retweeted);
            setTextWithShowHide(txt_title_retweeted, data.getTitleSource());
            setTextWithShowHide(txt_content_retweeted, data.getTextSource());

            // Article type 11 gets a three-line preview of the reposted content and every other
            // type gets four, so the max lines is set again on each bind.
            if (data.getArticleType() == 11) {
                txt_content_retweeted.setMaxLines(3);
            } else {
                txt_content_retweeted.setMaxLines(4);
            }

            // Null and empty lists both hide the grid; len is fixed here and the click handler
            // reads exactly that many entries.
            if (data.getThumbnailPicListSource() != null && data.getThumbnailPicListSource().size() > 0) {
                final int len = data.getThumbnailPicListSource().size();
                view_nine_grid_retweeted.setImages(data.getThumbnailPicListSource().toArray(new String[len]));
                view_nine_grid_retweeted.setOnItemClickListerner(new NineGridLayout.OnItemClickListerner() {
                    @Override
                    public void onItemClick(View v, int position) {
                        String[] imageUrl = new String[len];
                        for (int i = 0; i < len; i++) {
                            String item = data.getThumbnailPicListSource().get(i);
                            if (item != null) {
                                // Removes any "/size<digits>/" path segment, so
                                // "img/size160/p.jpg" becomes "img/p.jpg"; null entries are kept
                                // as null in the array.
                                item = item.replaceAll("/size[0-9]+/", "/");
                            }
                            imageUrl[i] = item;
                        }

                        Context context = viewHolder.itemView.getContext();
                        Intent intent = new Intent();
                        intent.putExtra("imageUrls", imageUrl);
                        intent.putExtra("pos", position);
                        // The viewer is named by a class-name string, so that activity must be
                        // present in the installed app or startActivity throws.
                        intent.setClassName(context, "com.elveza.android.news.activity.NewsImageViewerActivity");
                        context.startActivity(intent);
                    }
                });
                view_nine_grid_retweeted.setVisibility(View.VISIBLE);

            } else {
                view_nine_grid_retweeted.setVisibility(View.GONE);
            }


            // An empty id or "0" means there is no source post to open; the listener is cleared
            // and the block made unclickable, so taps reach the row's own listener.
            if (TextUtils.isEmpty(data.getSourceData().getSource_post_id()) || "0".equals(data.getSourceData().getSource_post_id())) {
                lay_retweeted.setOnClickListener(null);
                lay_retweeted.setClickable(false);
            } else {
                lay_retweeted.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PostArticle article = data.getSourceData();
                                Context context = viewHolder.itemView.getContext();
                                Fragment hookedFragment = viewHolder.getExtras().get($thisFragment);
                                Intent intent = new Intent(context, GubaContentActivity.class);
                                // Opens the source post rather than this one, and unlike the row
                                // tap it sends no isFakePost extra.
                                intent.putExtra("mainpostid", article.getSource_post_id());
                                if (hookedFragment != null)
                                    hookedFragment.startActivityForResult(intent, 888);
                                else
                                    context.startActivity(intent);
                            }
                        }
                );
            }

        }
    }

    /**
     * Shows the stock-bar label, whose text is the item's getLastReplyTime value drawn through
     * MyReplaceSpan. Tapping it opens the stock home page of the post's bar, or of the source
     * post's bar when the post's bar is a refer.
     */
    private void bindGubaData(final ItemViewHolder viewHolder, final GInfoData data, int position) {
        TextView txt_guba = (TextView) viewHolder.findView(R.id.txt_guba);

        // Hidden when the text is empty or the item marks the stock name gray; the click listener
        // below is still set, so its own checks decide what a tap does.
        if (TextUtils.isEmpty(data.getLastReplyTime()) || data.isStockNameGray()) {
            txt_guba.setVisibility(View.GONE);
        } else {
            String nickName = data.getLastReplyTime();
            String finalString = "" + nickName;
            SpannableString spannableString = new SpannableString(finalString);
            // One span covers the whole string from index 0 to its length, so MyReplaceSpan
            // controls how all of the label is drawn.
            spannableString.setSpan(new MyReplaceSpan(data.getLastReplyTime()), "".length(), finalString
                                            .length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_guba.setText(spannableString);
            txt_guba.setVisibility(View.VISIBLE);
        }

        final Context context = viewHolder.itemView.getContext();
        // The listener reads the article again on each click instead of using values from bind
        // time.
        txt_guba.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PostArticle article = data.getSourceData();

                        Guba postGuba = article.getPost_guba();

                        // A null bar or a gray stock name makes the tap do nothing, which matches
                        // the cases where the label was hidden.
                        if (postGuba != null && !article.getStockNameGray()) {
                            // For a refer bar the source post's bar is used instead, and that may
                            // be null, hence the second null check.
                            if (postGuba.isRefer()) {
                                postGuba = article.getSource_post_guba();
                            }

                            if (postGuba != null) {
                                StartActivityUtils.startStockHome(context, postGuba);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Fills the main image grid from the thumbnail list and opens the image viewer on a tap; this
     * repeats the reposted grid logic with the item's own list.
     */
    private void bindNineGridView(final ItemViewHolder viewHolder, final GInfoData data, int position) {

        NineGridLayout view_nine_grid = (NineGridLayout) viewHolder.findView(R.id.view_nine_grid);
        if (data.getThumbnailPicList() != null && data.getThumbnailPicList().size() > 0) {
            final int len = data.getThumbnailPicList().size();
            view_nine_grid.setImages(data.getThumbnailPicList().toArray(new String[len]));
            view_nine_grid.setOnItemClickListerner(new NineGridLayout.OnItemClickListerner() {
                @Override
                public void onItemClick(View v, int position) {
                    // The full-size URL array is rebuilt on every tap from the live list, not
                    // cached at bind time.
                    String[] imageUrl = new String[len];
                    for (int i = 0; i < len; i++) {
                        String item = data.getThumbnailPicList().get(i);
                        if (item != null) {
                            item = item.replaceAll("/size[0-9]+/", "/");
                        }
                        imageUrl[i] = item;
                    }

                    Context context = viewHolder.itemView.getContext();
                    Intent intent = new Intent();
                    intent.putExtra("imageUrls", imageUrl);
                    intent.putExtra("pos", position);
                    intent.setClassName(context, "com.elveza.android.news.activity.NewsImageViewerActivity");
                    context.startActivity(intent);
                }
            });
            view_nine_grid.setVisibility(View.VISIBLE);
        } else {
            view_nine_grid.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the four counters from preformatted strings on the item and wires the share, reply,
     * like and read areas.
     */
    private void bindBottomData(final ItemViewHolder viewHolder, final GInfoData data, int position) {
        TextView txt_share_count = (TextView) viewHolder.findView(R.id.txt_share_count);
        TextView txt_reply_count = (TextView) viewHolder.findView(R.id.txt_reply_count);
        final TextView txt_like_count = (TextView) viewHolder.findView(R.id.txt_like_count);
        TextView txt_read_count = (TextView) viewHolder.findView(R.id.txt_read_count);

        LinearLayout layout_share = (LinearLayout) viewHolder.findView(R.id.ll_share);
        LinearLayout layout_reply = (LinearLayout) viewHolder.findView(R.id.ll_reply);
        LinearLayout layout_like = (LinearLayout) viewHolder.findView(R.id.ll_like);
        LinearLayout layout_read = (LinearLayout) viewHolder.findView(R.id.ll_read);

        // The reply counter gets getClcikCount, and the read counter gets getReadCount on the next
        // line.
        txt_reply_count.setText(data.getClcikCount());
        txt_read_count.setText(data.getReadCount());
        txt_like_count.setText(data.getLikeCount());
        txt_share_count.setText(data.getFowardCount());
        // Styles the like counter for the current liked state; sendLike and sendCancelLike call
        // the same helper after toggling.
        GubaUtils.setLikeView(data.isLiked(), txt_like_count);

        final Context context = viewHolder.itemView.getContext();
        // Captured once per bind; sendLike and sendCancelLike change this same instance, so later
        // taps see the updated liked state and count.
        final PostArticle sourceData = data.getSourceData();

        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClick(v, sourceData, context);
            }
        });

        layout_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when interceptViewClick reports true for this view, with 500 passed to
                // it.
                if (ViewUtils.interceptViewClick(v, 500)) {
                    return;
                }

                // Posts marked as fake (isFackeData) cannot be commented on; the user gets the
                // guba_post_is_checking message instead.
                if (sourceData.isFackeData()) {
                    String mts = context.getString(R.string.guba_post_is_checking);
                    Toast.makeText(AppContext.get(), mts, Toast.LENGTH_SHORT).show();
                    return;
                }

                EMLogEvent.wGuBaNews(v, "gb.cell.pinglun", sourceData.getPost_id(), 0);
                // No comments yet (empty count or "0") opens the reply dialog directly with a
                // prepared draft; otherwise the detail screen opens on its comments.
                if (StringUtils.isEmpty(sourceData.getPost_comment_count()) ||
                        sourceData.getPost_comment_count().equals("0")) {
                    // 评论 去打开对话框
                    DraftsData draftsData = getDraftsData(sourceData);
                    // The empty string is passed as the second text argument, and the @-name and
                    // draft come from the same PostArticle.
                    StartActivityUtils.startReplyDialog(context, sourceData.getPost_id(),
                                                        "",
                                                        PostArticleUtils.getNameFormat(sourceData),
                                                        draftsData);

                    return;
                } else {
                    //  有评论。进评论页
                    PostArticle article = sourceData;

                    // Same fragment-or-context rule as the row tap, with the extra isComment flag
                    // set to true.
                    Fragment hookedFragment = viewHolder.getExtras().get($thisFragment);
                    Intent intent = new Intent(context,
                                               GubaContentActivity.class);

                    intent.putExtra("mainpostid", article.getPost_id());
                    intent.putExtra("isComment", true);
                    intent.putExtra("isFakePost", article.isFackeData());

                    if (hookedFragment != null)
                        hookedFragment.startActivityForResult(intent, 888);
                    else
                        context.startActivity(intent);
                }

            }
        });

        // A like tap is refused for fake posts, then logged, then goes through the login dialog
        // before toggling the like.
        layout_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sourceData.isFackeData()) {
                    String mts = context.getString(R.string.guba_post_is_checking);
                    Toast.makeText(AppContext.get(), mts, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The context is cast to BaseActivity right after this, so the item must be shown
                // inside a BaseActivity or the cast throws ClassCastException.
                EMLogEvent.wGuBaNews(v, "", sourceData.getPost_id(), 0);

                ((BaseActivity) context).openLoginDialog(
                        new LoginCallback() {
                            @Override
                            public void onFinish() {

                                // onFinish runs whether or not login succeeded, so the login state
                                // is checked again before any change.
                                if (BaseActivity.isLogin()) {
                                    // The toggle follows the article's current liked flag, so two
                                    // taps in a row like and then unlike.
                                    if (sourceData.getIsLikedFormat()) {
                                        sendCancelLike(sourceData, txt_like_count, data);
                                    } else {
                                        sendLike(sourceData, txt_like_count, data);
                                    }

                                }
                            }
                        }
                );

            }
        });

        // The read-count area opens the post the same way the row tap does.
        layout_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment hookedFragment = viewHolder.getExtras().get($thisFragment);

                Intent intent = new Intent(context, GubaContentActivity.class);
                intent.putExtra("mainpostid", sourceData.getPost_id());
                intent.putExtra("isFakePost", sourceData.isFackeData());

                if (hookedFragment != null)
                    hookedFragment.startActivityForResult(intent, 888);
                else
                    context.startActivity(intent);
            }
        });


    }

    /**
     * Fills name, avatar, influence stars, account age, source and time; for fake items it hides
     * the stats and shows the pending-post marker instead.
     */
    private void bindHeaderData(final ItemViewHolder viewHolder, final GInfoData data, int position) {
        Context context = viewHolder.itemView.getContext();
        final PostArticle sourceData = data.getSourceData();

        TextView txt_name = (TextView) viewHolder.findView(R.id.txt_name);
        txt_name.setText(data.getUserName());

        ImageView img_profile = (ImageView) viewHolder.findView(R.id.img_profile);
        // The avatar falls back to guba_icon_default_head, and the badge level comes from
        // GubaUtils.getVLevel of the item's getvUser1 value.
        AvatarLoader.loadAvatar(data.getProfileImageUrl(),
                       img_profile,
                       10,
                       R.drawable.guba_icon_default_head,
                       GubaUtils.getVLevel(data.getvUser1())
        );

        TextView txt_time = (TextView) viewHolder.findView(R.id.txt_time);
        TextView txt_from = (TextView) viewHolder.findView(R.id.txt_from);
        TextView txt_fake_post = (TextView) viewHolder.findView(R.id.txt_fake_post);

        TextView txt_influ_level_tip = (TextView) viewHolder.findView(R.id.txt_influ_level_tip); //影响力
        RatingBar ratingBar = (RatingBar) viewHolder.findView(R.id.influ_level);
        TextView txt_user_age_tip = (TextView)viewHolder.findView(R.id.txt_user_age_tip); //吧龄
        TextView user_age = (TextView) viewHolder.findView(R.id.user_age);


        // Every view is given a visibility in both branches, so a recycled holder moving between
        // fake and real items always shows the right set.
        if (data.isFackData()) {
            txt_influ_level_tip.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            txt_user_age_tip.setVisibility(View.GONE);
            user_age.setVisibility(View.GONE);
            txt_from.setVisibility(View.GONE);
            txt_time.setVisibility(View.GONE);
            txt_fake_post.setVisibility(View.VISIBLE);
        } else {
            txt_influ_level_tip.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            txt_user_age_tip.setVisibility(View.VISIBLE);
            user_age.setVisibility(View.VISIBLE);
            txt_from.setVisibility(View.VISIBLE);
            txt_time.setVisibility(View.VISIBLE);
            txt_fake_post.setVisibility(View.GONE);

            // Influence level is halved into stars, so level 7 becomes 3.5 on the RatingBar; the
            // division is done in float, not int.
            ratingBar.setRating((float) data.getInfluLevel() / 2);
            user_age.setText(data.getUserAge());
            txt_from.setText(data.getFrom());
            txt_time.setText(data.getPublishTime());
        }
    }

    /**
     * Shows the top/type label only for article types 11 and 13, with text from
     * GubaInfoUtil.getArticleType.
     */
    private void setIsTop(ItemViewHolder viewHolder, GInfoData data, int position) {
        TextView view_img_four = (TextView) viewHolder.findView(R.id.txt_istop);

        if (data.getArticleType() == 11 || data.getArticleType() == 13) {
            view_img_four.setBackgroundResource(R.drawable.gubainfo_red_bg);
            // The label is hidden when getArticleType returns empty text for this type and top
            // flag; the third argument is always 0 here.
            String str = GubaInfoUtil.getArticleType(data.getArticleType(), data.getIsTop(), 0);

            if (!TextUtils.isEmpty(str)) {
                view_img_four.setText(str);
                view_img_four.setVisibility(View.VISIBLE);
            } else {
                view_img_four.setVisibility(View.GONE);
            }
        } else {
            view_img_four.setVisibility(View.GONE);
        }
    }

    /**
     * Refuses fake posts, blocks the view for 500 ms, logs the click, builds the share URL, title
     * and summary from the article, and hands them to ShareHelper with a listener for the chosen
     * share item.
     */
    private void shareClick(final View v, final PostArticle sourceData, final Context context) {
        if (sourceData.isFackeData()) {
            String mts = context.getResources().getString(R.string.guba_post_is_checking);
            Toast.makeText(AppContext.get(), mts, Toast.LENGTH_SHORT).show();
            return;
        }

        // 防连点
        ViewUtils.disableViewTemporarily(v, 500);

        // This runs after the fake-post check, so refused shares are not logged.
        EMLogEvent.wGuBaNews(v, "gb.cell.share", sourceData.getPost_id(), 0);

        // A default image from resources is decoded on each share click and passed to ShareHelper
        // as the bitmap.
        final Bitmap bitmap = BitmapFactory.decodeResource(AppContext.get().getResources(),
                                                           R.drawable.wx_default_image);
        final Bitmap imageForWX = null;
        final String pathForWBShare = null;

        final int[] mHideTypes = {};
        // The shared link is built only from the post id.
        final String mUrl = GubaConfig.createShareUrl(
                sourceData.getPost_id());

        // The title is the formatted post content; the summary also gets the user name, bar name,
        // post title and source post id.
        final String title = NumberFormatUtil.formatContent(sourceData.getPost_content());
        final String summary = GubaUtils.getShareTitle_WX_PYQ(PostArticleUtils.getPostUserNameFormat(sourceData),
                                                              sourceData.getStockBarNameFormat(),
                                                              title,
                                                              sourceData.getPost_title(),
                                                              sourceData.getSource_post_id());


        // The context is cast to Activity for ShareHelper, so the item must be shown inside an
        // Activity.
        com.elveza.android.share.ShareHelper.share(mHideTypes, (Activity) context, mUrl, summary, title, bitmap,
                                    imageForWX, pathForWBShare,
                                    new com.elveza.android.share.ShareHelper.OnShareListener() {
                                        @Override
                                        public void onItemShared(int itemType) {
                                            String postId = sourceData.getPost_id();
                                            // Each item type the listener handles gets its own log
                                            // events; any other type does nothing.
                                            switch (itemType) {
                                                case 9:
                                                    EMLogEvent.w(v, "", postId);
                                                    // Item type 9 goes on only when the post has a bar,
                                                    // since that bar's stock code is read once the user
                                                    // is logged in.
                                                    if (sourceData.getPost_guba() != null) {
                                                        ((BaseActivity) context ).openLoginDialog(
                                                                new LoginCallback() {
                                                                    @Override
                                                                    public void onFinish() {
                                                                        // As in the like flow, the login state is checked
                                                                        // again because onFinish runs after the dialog
                                                                        // whatever its outcome.
                                                                        if (BaseActivity.isLogin()) {
                                                                            StartActivityUtils.startRefer(context,
                                                                                                          sourceData.getPost_guba()
                                                                                                                  .getStockbar_code(),
                                                                                                          sourceData.getPost_id(),
                                                                                                          PostArticleUtils
                                                                                                                  .getNameFormat(
                                                                                                                          sourceData),
                                                                                                          sourceData.getPost_title(),
                                                                                                          sourceData.getPost_content(),
                                                                                                          AvatarLoader.convertUserId(
                                                                                                                  sourceData.getPost_user()
                                                                                                                          .getUser_id()));
                                                                        }
                                                                    }
                                                                }
                                                        );
                                                    }
                                                    break;
                                                // Item type 0 writes three log events and nothing
                                                // else.
                                                case 0:
                                                    EMLogEvent.w(v, "gb.share.zhw.qzone");
                                                    EMLogEvent.w(v, "gb.share.zhw.mail");
                                                    EMLogEvent.w(v, "gb.share.zhw.message");
                                                    break;
                                                case 1:
                                                    EMLogEvent.w(v, "", postId);

                                                    break;
                                                case 2:
                                                    EMLogEvent.w(v, "", postId);
                                                    break;
                                                case 3:
                                                    EMLogEvent.w(v, "", postId);
                                                    break;
                                            }

                                        }
                                    }

        );
    }

    /**
     * Null or empty values hide the view and leave its old text in place; any other value is set
     * and shown.
     */
    private static void setTextWithShowHide(TextView textView, CharSequence value) {
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the reply draft from the post: the bar code only when the post has a bar, plus the
     * @-name, title and content.
     */
    private static DraftsData getDraftsData(PostArticle sourceData) {
        DraftsData data = new DraftsData();
        Guba pg = sourceData.getPost_guba();
        if (pg != null) {
            data.setCode(pg.getStockbar_code());
        }
        data.setAtText(PostArticleUtils.getNameFormat(sourceData));

        data.setPostTitle(sourceData.getPost_title());
        data.setPostText(sourceData.getPost_content());

        return data;
    }

    /**
     * Marks the post as liked, raises its count by one, copies the new count and state into the
     * item, updates and animates the counter, and then sends the like request.
     */
    private static void sendLike(PostArticle sourceData, TextView txt_like_count, GInfoData data) {
        // A null article or an article without a bar does nothing here: no change to the state and
        // no request.
        if (sourceData != null && sourceData.getPost_guba() != null) {
            sourceData.setPost_is_like("true");
            // The stored count must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException; "12" becomes "13".
            sourceData.setPost_like_count(
                    (Integer.parseInt(sourceData.getPost_like_count()) + 1) + "");

            // The GInfoData fields are updated too, because bindBottomData reads the count and
            // liked state from the item on the next bind.
            data.setLikeCount(PostArticleUtils.getLikeCountFormat(sourceData));
            data.setLiked(sourceData.getIsLikedFormat());
            txt_like_count.setText(PostArticleUtils.getLikeCountFormat(sourceData));
            GubaUtils.setLikeView(true, txt_like_count);

            txt_like_count.startAnimation(AnimationUtils.loadAnimation(AppContext.get(),
                                                                       R.anim.scale_animation));
            // The request is sent after the local state and view have already changed.
            GubaRequestManager.getInstance().sendLike(sourceData.getPost_id(), 0);
        }
    }

    /**
     * Mirror of sendLike: marks the post as not liked, lowers the count by one, updates the item
     * and the view, and sends cancelLike.
     */
    private static void sendCancelLike(PostArticle sourceData, TextView txt_like_count, GInfoData data) {
        if (sourceData != null && sourceData.getPost_guba() != null) {
            sourceData.setPost_is_like("false");
            // Same parse rule as sendLike; "13" becomes "12", and a count of "0" would become "-1"
            // since nothing clamps it.
            sourceData.setPost_like_count(
                    (Integer.parseInt(sourceData.getPost_like_count()) - 1) + "");

            data.setLikeCount(PostArticleUtils.getLikeCountFormat(sourceData));
            data.setLiked(sourceData.getIsLikedFormat());
            txt_like_count.setText(PostArticleUtils.getLikeCountFormat(sourceData));

            GubaUtils.setLikeView(false, txt_like_count);

            txt_like_count.startAnimation(AnimationUtils.loadAnimation(AppContext.get(),
                                                                       R.anim.scale_animation));
            // As with sendLike, the view shows the unliked state before this request is sent.
            GubaRequestManager.getInstance().cancelLike(sourceData.getPost_id(), 0);
        }
    }


}
