/*
 * Binds one PostArticle into a row of the user home dynamic list, showing that user's hot post
 * with header, title, top badge, body, image grid, counters, bar label and an optional reposted
 * block. bindData converts the article once into a GInfoData view model and hands it to each bind
 * helper in turn, and every click listener built here reads from those two objects. Detail screens
 * are started through the fragment stored in the holder's extras when one is present, so results
 * return to it, and through the row's context otherwise. Liking updates the PostArticle, the
 * GInfoData and the counter view before the request to the server is sent.
 */
package com.elveza.android.gubainfo.adapter.homepage.dynamic.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.display.adapter.item.ItemAdapter;
import com.elveza.android.display.adapter.item.ViewHolder;
import com.elveza.android.gubainfo.activity.GubaContentActivity;
import com.elveza.android.gubainfo.fragment.UserHomeDynamicFragment;
import com.elveza.android.gubainfo.list.GInfoData;
import com.elveza.android.gubainfo.list.PostDataAdapter;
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
import com.elveza.android.share.ShareHelper;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.AppContext;
import com.elveza.config.GubaConfig;
import com.elveza.service.guba.manager.GubaRequestManager;

/**
 * 用户中心个人动态热门帖子
 */

public class UserHomeDynamicHotPostItemAdapter extends ItemAdapter<PostArticle>{
    /**
     * Layout inflated for every row; each view id looked up in the bind helpers below must exist
     * in it.
     */
    @Override
    protected int onGetLayoutId() {
        return R.layout.item_gb_dynamic_his_hot_post;
    }

    /**
     * Called for each row. The steps run in a fixed order, and every listener is set again on each
     * bind, so a recycled row never keeps the callbacks of the article it showed before.
     */
    @Override
    public void bindData(final ViewHolder viewholder, final PostArticle sourcedata, int position) {

        // 方便更新数据
        final GInfoData data = new PostDataAdapter().changeDataType(sourcedata);

        //1.头部数据
        bindHeaderData(viewholder, data, position);

        //2.标题
        TextView txt_title = (TextView) viewholder.getView(R.id.txt_title);
        setTextWithShowHide(txt_title, data.getTitle());

        //3.置顶
        setIsTop(viewholder, data, position);

        //4.正文
        SpannableTextView text_content = (SpannableTextView) viewholder.getView(R.id.txt_content);
        // The main body is capped at four lines; the reposted body below uses three or four
        // depending on the article type.
        text_content.setMaxLines(4);
        setTextWithShowHide(text_content, data.getText());

        //5.nine 九宫格
        bindNineGridView(viewholder, data, position);

        //6.分享评论数
        bindBottomData(viewholder, data, position);

        //7.GUBA数据
        bindGubaData(viewholder, data, position);

        //8.下划线
        viewholder.getView(R.id.viewBottomLine);

        //9.转发内容
        bindRetweetView(viewholder, data, position);


        // 点击当前内容
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens the post detail for this post's id and passes the
                // fake-post flag along, so the detail screen knows the post is not yet published.
                final PostArticle sourcedata = data.getSourceData();
                Context context = viewholder.itemView.getContext();
                // The extras map holds the hosting fragment under this key; when it is absent, the
                // fallback below starts the activity without expecting a result.
                Fragment fragment = viewholder.getExtras().get(UserHomeDynamicFragment.$USERHOMEDYNAMICFRAGMENT);
                Intent intent = new Intent(context, GubaContentActivity.class);
                intent.putExtra("mainpostid", sourcedata.getPost_id());
                intent.putExtra("isFakePost", sourcedata.isFackeData());
                if (fragment != null) {
                    // Request code 888 is what the fragment's onActivityResult receives; the same
                    // code is used by every detail launch in this adapter.
                    fragment.startActivityForResult(intent, 888);
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }



    /**
     * The reposted block is shown when either the source text or the source title is non-empty;
     * with both empty the whole block is hidden and none of its children are touched.
     */
    private void bindRetweetView( final ViewHolder viewholder, final GInfoData data, final int position) {
        View lay_retweeted = viewholder.getView(R.id.lay_retweeted);
        if ((NumberFormatUtil.isEmpty(data.getTextSource())) && (NumberFormatUtil.isEmpty(data.getTitleSource()))
                ) {
            lay_retweeted.setVisibility(View.GONE);
        } else {
            lay_retweeted.setVisibility(View.VISIBLE);

            TextView txt_title_retweeted = (TextView) viewholder.getView(R.id.txt_title_retweeted);
            SpannableTextView txt_content_retweeted = (SpannableTextView) viewholder.getView(R.id.txt_content_retweeted);
            NineGridLayout view_nine_grid_retweeted = (NineGridLayout) viewholder.getView(R.id.view_nine_grid_retweeted);

            setTextWithShowHide(txt_title_retweeted, data.getTitleSource());
            setTextWithShowHide(txt_content_retweeted, data.getTextSource());
            // 要条
            if (data.getArticleType() == 11) {
                txt_content_retweeted.setMaxLines(3);
            } else {
                txt_content_retweeted.setMaxLines(4);
            }

            if (data.getThumbnailPicListSource() != null && data.getThumbnailPicListSource().size() > 0) {
                // The image count is captured at bind time, and the click handler reads the list
                // again by index up to that count.
                final int len = data.getThumbnailPicListSource().size();
                view_nine_grid_retweeted.setImages(data.getThumbnailPicListSource()
                        .toArray(new String[len]));
                view_nine_grid_retweeted.setOnItemClickListerner(new NineGridLayout.OnItemClickListerner() {
                    @Override
                    public void onItemClick(View view, int position) {
                        String[] imgs = new String[len];
                        for (int i = 0; i < len; i++) {
                            String url = data.getThumbnailPicListSource().get(i);
                            if (url != null) {
                                // Removes a size path segment before opening the viewer, for
                                // example ".../size200/a.jpg" becomes ".../a.jpg"; null entries
                                // are passed on unchanged.
                                url = url.replaceAll("/size[0-9]+/", "/");
                            }
                            imgs[i] = url;
                        }
                        Context context = viewholder.itemView.getContext();
                        Intent intent = new Intent();
                        intent.putExtra("imageUrls", imgs);
                        intent.putExtra("pos", position);
                        // The viewer is named by a class-name string, so it is resolved only when
                        // the intent is started.
                        intent.setClassName(context, "com.elveza.android.news.activity.NewsImageViewerActivity");
                        context.startActivity(intent);
                    }
                });
                view_nine_grid_retweeted.setVisibility(View.VISIBLE);
            } else {
                view_nine_grid_retweeted.setVisibility(View.GONE);
            }

            // The block is clickable only when the source post id is non-empty and not "0".
            // setClickable(false) is needed because setOnClickListener makes a view clickable even
            // when given null. Once the block is no longer clickable, a tap falls through to the
            // row and opens the main post instead.
            if (TextUtils.isEmpty(data.getSourceData().getSource_post_id()) || "0".equals(data.getSourceData().getSource_post_id())) {
                lay_retweeted.setOnClickListener(null);
                lay_retweeted.setClickable(false);
            }else {
                lay_retweeted.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PostArticle sourcedata = data.getSourceData();
                        Context context = viewholder.itemView.getContext();
                        Fragment fragment = viewholder.getExtras().get(UserHomeDynamicFragment.$USERHOMEDYNAMICFRAGMENT);
                        Intent intent = new Intent(context, GubaContentActivity.class);
                        // Opens the reposted source post by its own id; no fake-post flag is sent
                        // for it.
                        intent.putExtra("mainpostid", sourcedata.getSource_post_id());
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, 888);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    private void bindGubaData(ViewHolder viewholder, final GInfoData data, int position) {

        TextView txt_guba = (TextView) viewholder.getView(R.id.txt_guba);
        // The label appears only when a last-reply time exists and the stock name is not grayed;
        // otherwise it is hidden, but the listener below is still set.
        if (!TextUtils.isEmpty(data.getLastReplyTime()) && !data.isStockNameGray()) {//有最新回复时才显示
            String last_reply_time = "";
            String content = last_reply_time + data.getLastReplyTime();//拼接字符串
            SpannableString spannable = new SpannableString(content);
            // The span covers the appended reply-time text and is built from that same string.
            spannable.setSpan(new MyReplaceSpan(data.getLastReplyTime())
                    , last_reply_time.length(), content.length()
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_guba.setText(spannable);

            txt_guba.setVisibility(View.VISIBLE);
        } else {
            txt_guba.setVisibility(View.GONE);
        }

        final Context context = viewholder.itemView.getContext();
        // The click checks the gray flag again on the source article. When the post's bar has
        // isRefer set, the source post's bar is used instead, and that bar can be null, hence the
        // second null check.
        txt_guba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PostArticle sourcedata = data.getSourceData();
                Guba post_guba = sourcedata.getPost_guba();
                if (post_guba != null && !sourcedata.getStockNameGray()) {
                    if (post_guba.isRefer()) {//指向
                        post_guba = sourcedata.getSource_post_guba();
                    }
                    if (post_guba != null) {
                        StartActivityUtils.startStockHome(context, post_guba);
                    }
                }
            }
        });
    }

    /**
     * Fills the grid from this post's own thumbnails; the image handling matches the reposted
     * grid, and an empty or null list hides the grid.
     */
    private void bindNineGridView(final ViewHolder viewholder, final GInfoData data, int position) {
        NineGridLayout view_nine_grid = (NineGridLayout) viewholder.getView(R.id.view_nine_grid);


        if (data.getThumbnailPicList() != null && data.getThumbnailPicList().size() > 0) {
            final int len = data.getThumbnailPicList().size();
            view_nine_grid.setImages(data.getThumbnailPicList().toArray(new String[len]));
            view_nine_grid.setOnItemClickListerner(new NineGridLayout.OnItemClickListerner() {
                @Override
                public void onItemClick(View view, int position) {
                    String[] imgs = new String[len];
                    for (int i = 0; i < len; i++) {
                        String url = data.getThumbnailPicList().get(i);
                        if (url != null) {
                            url = url.replaceAll("/size[0-9]+/", "/");
                        }
                        imgs[i] = url;
                    }
                    Context context = viewholder.itemView.getContext();
                    Intent intent = new Intent();
                    intent.putExtra("imageUrls", imgs);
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

    private void bindBottomData(final ViewHolder viewholder, final GInfoData data, int position) {

        TextView txt_share_count = (TextView) viewholder.getView(R.id.txt_share_count);
        TextView txt_reply_count = (TextView) viewholder.getView(R.id.txt_reply_count);
        final TextView txt_like = (TextView) viewholder.getView(R.id.txt_like_count);
        TextView txt_read_count = (TextView) viewholder.getView(R.id.txt_read_count);

        LinearLayout ll_share = (LinearLayout) viewholder.getView(R.id.ll_share);
        LinearLayout ll_reply = (LinearLayout) viewholder.getView(R.id.ll_reply);
        LinearLayout ll_like = (LinearLayout) viewholder.getView(R.id.ll_like);
        LinearLayout ll_read = (LinearLayout) viewholder.getView(R.id.ll_read);


        // Counter strings come ready-formatted from GInfoData; the reply counter is filled from
        // getClcikCount.
        txt_reply_count.setText(data.getClcikCount());
        txt_read_count.setText(data.getReadCount());
        txt_like.setText(data.getLikeCount());
        txt_share_count.setText(data.getFowardCount());

        // Styles the like counter for the current liked state; this must run on every bind because
        // a recycled row may still show the previous article's style.
        GubaUtils.setLikeView(data.isLiked(), txt_like);
        final Context context = viewholder.itemView.getContext();
        // Captured once for all four listeners, so they act on the article that was bound here.
        final PostArticle sourcedata = data.getSourceData();

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClick(v, sourcedata, context);
            }
        });

        ll_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在500毫秒之内不能执行两次事件
                if (!ViewUtils.interceptViewClick(v, 500)) {
                    // A fake post only shows a toast. Otherwise the click is logged, and the
                    // post's comment count decides what happens next: an existing comment list
                    // opens the detail at its comments, while no comments opens the reply dialog
                    // directly.
                    if (sourcedata.isFackeData()) {
                        Toast.makeText(AppContext.getContext(), context.getString(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
                    } else {
                        EMLogEvent.wGuBaNews(v, "gb.cell.pinglun", sourcedata.getPost_id(), 0);
                        // For example, a count of "5" opens the detail with isComment set, and "0"
                        // or an empty count opens the reply dialog prefilled by getDraftsData.
                        if (!StringUtils.isEmpty(sourcedata.getPost_comment_count()) && !sourcedata.getPost_comment_count().equals("0")) {
                            Fragment fragment = viewholder.getExtras().get(UserHomeDynamicFragment.$USERHOMEDYNAMICFRAGMENT);
                            Intent intent = new Intent(context, GubaContentActivity.class);
                            intent.putExtra("mainpostid", sourcedata.getPost_id());
                            intent.putExtra("isComment", true);
                            intent.putExtra("isFakePost", sourcedata.isFackeData());
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, 888);
                            } else {
                                context.startActivity(intent);
                            }
                        } else {
                            DraftsData draftsData = getDraftsData(sourcedata);
                            StartActivityUtils.startReplyDialog(context, sourcedata.getPost_id(), "", PostArticleUtils.getNameFormat(sourcedata), draftsData);
                        }
                    }
                }
            }
        });

        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fake posts cannot be liked. Other posts go through the login dialog first, and
                // the context is cast to BaseActivity for that.
                if (sourcedata.isFackeData()) {
                    Toast.makeText(AppContext.getContext(), context.getString(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
                } else {
                    EMLogEvent.wGuBaNews(v, "", sourcedata.getPost_id(), 0);
                    ((BaseActivity) context).openLoginDialog(new LoginCallback() {
                        @Override
                        public void onFinish() {
                            // The toggle runs only if isLogin() reports a logged-in user when the
                            // callback fires. The direction comes from the PostArticle's liked
                            // flag, which sendLike and sendCancelLike keep current between taps.
                            if (BaseActivity.isLogin()) {
                                if (sourcedata.getIsLikedFormat()) {
                                    // 点亮后再取消点亮
                                    sendCancelLike(sourcedata, txt_like, data);
                                } else {
                                    // 点击我要点亮
                                    sendLike(sourcedata, txt_like, data);
                                }
                            }
                        }
                    });
                }

            }
        });

        ll_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read counter area opens the same detail screen as tapping the row.
                Fragment fragment = viewholder.getExtras().get(UserHomeDynamicFragment.$USERHOMEDYNAMICFRAGMENT);
                Intent intent = new Intent(context, GubaContentActivity.class);
                intent.putExtra("mainpostid", sourcedata.getPost_id());
                intent.putExtra("isFakePost", sourcedata.isFackeData());
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 888);
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills name, avatar and the meta line. Position and the local context are not used in the
     * shown body.
     */
    private void bindHeaderData(ViewHolder viewholder, GInfoData data, int position) {
        Context context = viewholder.itemView.getContext();
        PostArticle sourcedata = data.getSourceData();

        //1.姓名
        TextView img_profile_txt = (TextView) viewholder.getView(R.id.txt_name);
        img_profile_txt.setText(data.getUserName());


        // 2.头像
        ImageView img_profile_img = (ImageView) viewholder.getView(R.id.img_profile);
        // Loads the avatar with the default head drawable as a fallback, and passes the user's
        // verification level derived from getvUser1.
        AvatarLoader.loadAvatar(data.getProfileImageUrl(), img_profile_img, 10
                , R.drawable.guba_icon_default_head
                , GubaUtils.getVLevel(data.getvUser1()));

        //3.时间
        TextView txt_time = (TextView) viewholder.getView(R.id.txt_time);
        TextView txt_from = (TextView) viewholder.getView(R.id.txt_from);
        //4. 假数据
        TextView txt_fake_post = (TextView) viewholder.getView(R.id.txt_fake_post);

        TextView txt_influ_level_tip =
                (TextView)viewholder.getView(R.id.txt_influ_level_tip);
        RatingBar influ_level = (RatingBar) viewholder.getView(R.id.influ_level);
        TextView txt_user_age_tip = (TextView) viewholder.getView(R.id.txt_user_age_tip);
        TextView user_age = (TextView) viewholder.getView(R.id.user_age);

        // Every view is set explicitly in both branches because rows are recycled; views hidden
        // for a fake post must be shown again when a real post is bound to the same row.
        if (data.isFackData()) {//假贴数据，不显示影响力、吧龄、来源和时间
            txt_influ_level_tip.setVisibility(View.GONE);
            influ_level.setVisibility(View.GONE);
            txt_user_age_tip.setVisibility(View.GONE);
            user_age.setVisibility(View.GONE);
            txt_from.setVisibility(View.GONE);
            txt_time.setVisibility(View.GONE);
            txt_fake_post.setVisibility(View.VISIBLE);
        } else {
            txt_influ_level_tip.setVisibility(View.VISIBLE);
            influ_level.setVisibility(View.VISIBLE);
            txt_user_age_tip.setVisibility(View.VISIBLE);
            user_age.setVisibility(View.VISIBLE);
            txt_from.setVisibility(View.VISIBLE);
            txt_time.setVisibility(View.VISIBLE);
            txt_fake_post.setVisibility(View.GONE);
            // The influence level is halved for the rating bar, so a level of 7 shows as 3.5
            // stars.
            influ_level.setRating(data.getInfluLevel() / 2.0f);
            user_age.setText(data.getUserAge());
            txt_from.setText(data.getFrom());
            txt_time.setText(data.getPublishTime());
        }
    }

    /**
     * The badge is shown only for article types 11 and 13, and only when GubaInfoUtil returns a
     * non-empty label for the type and top flag; all other types hide it.
     */
    private void setIsTop(ViewHolder viewholder, GInfoData data, int position) {
        TextView txt_istop = (TextView) viewholder.getView(R.id.txt_istop);
        if (data.getArticleType() == 11 || data.getArticleType() == 13) {//要条和视频数据
            txt_istop.setBackgroundResource(R.drawable.gubainfo_red_bg);
            String istoptext = GubaInfoUtil.getArticleType(data.getArticleType(), data.getIsTop(), 0);
            if (!TextUtils.isEmpty(istoptext)) {
                txt_istop.setText(istoptext);
                txt_istop.setVisibility(View.VISIBLE);
            } else {
                txt_istop.setVisibility(View.GONE);
            }
        } else {
            txt_istop.setVisibility(View.GONE);
        }
    }

    /**
     * Fake posts only get a toast. Otherwise the share view is disabled for 500 ms, the share is
     * logged, and the share panel opens with a link built from the post id, formatted content and
     * a title combined from user name, bar name, content, post title and source post id.
     */
    private void shareClick(final View v, final PostArticle sourcedata, final Context context) {
        if (sourcedata.isFackeData()) {
            Toast.makeText(AppContext.getContext(), context.getResources().getString(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
        } else {
            ViewUtils.disableViewTemporarily(v, 500);
            EMLogEvent.wGuBaNews(v, "gb.cell.share", sourcedata.getPost_id(), 0);
            // The default image bitmap is decoded on every share and passed as the share
            // thumbnail.
            Bitmap thumb = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.wx_default_image);
            int[] images = {};
            String shareshareurl = GubaConfig.createShareUrl(sourcedata.getPost_id());
            String sharecontent = NumberFormatUtil.formatContent(sourcedata.getPost_content());
            String sharetitle = GubaUtils.getShareTitle_WX_PYQ(PostArticleUtils.getPostUserNameFormat(sourcedata)
                    , sourcedata.getStockBarNameFormat()
                    , sharecontent
                    , sourcedata.getPost_title()
                    , sourcedata.getSource_post_id());

            // The context is cast to Activity here, so this path needs the row to live in an
            // activity context.
            ShareHelper.share(images
                    , (Activity) context
                    , shareshareurl
                    , sharetitle
                    , sharecontent
                    , thumb
                    , null, null, new ShareHelper.OnShareListener() {
                        @Override
                        public void onItemShared(int itemId) {
                            String postId = sourcedata.getPost_id();
                            // Maps the share target id to log events. Id 0 records three events,
                            // ids 1 to 3 and 9 log with the post id, and id 9 also starts the
                            // refer flow when the post has a bar. Other ids do nothing.
                            switch (itemId) {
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
                                case 9://指向股吧
                                    EMLogEvent.w(v, "", postId);
                                    // The refer flow needs the post's bar code, so it is offered
                                    // only when the post has a bar, and it runs after login.
                                    if (sourcedata.getPost_guba() != null) {
                                        ((BaseActivity) context).openLoginDialog(new LoginCallback() {
                                            @Override
                                            public void onFinish() {
                                                if (BaseActivity.isLogin()) {
                                                    // The post author's user id goes through
                                                    // AvatarLoader.convertUserId before being handed on
                                                    // with the bar code, post id, name, title and
                                                    // content.
                                                    StartActivityUtils.startRefer(context
                                                            , sourcedata.getPost_guba().getStockbar_code()
                                                            , sourcedata.getPost_id()
                                                            , PostArticleUtils.getNameFormat(sourcedata)
                                                            , sourcedata.getPost_title()
                                                            , sourcedata.getPost_content()
                                                            , AvatarLoader.convertUserId(sourcedata.getPost_user().getUser_id()));
                                                }
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * 为某个控件设置文本。或者控件隐藏。
     */
    private static void setTextWithShowHide(TextView textView, CharSequence text) {
        // Null or empty text hides the view without clearing it, so the earlier text stays in
        // place but is not shown.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取草稿箱一条数据
     */
    private static DraftsData getDraftsData(PostArticle sourcedata) {
        // The bar code is set only when the post has a bar; otherwise the draft keeps DraftsData's
        // default code. The mention, title and body come from the post.
        DraftsData draftsData = new DraftsData();
        Guba post_guba = sourcedata.getPost_guba();
        if (post_guba != null) {
            draftsData.setCode(post_guba.getStockbar_code());
        }
        draftsData.setAtText(PostArticleUtils.getNameFormat(sourcedata));
        draftsData.setPostTitle(sourcedata.getPost_title());
        draftsData.setPostText(sourcedata.getPost_content());
        return draftsData;
    }

    /**
     * 发送点赞
     */
    private static void sendLike(PostArticle sourcedata,TextView txt_like, GInfoData data) {
        // Does nothing, not even the request, unless the article and its bar are present.
        // Otherwise it marks the post liked and raises the count, for example "12" to "13", then
        // updates both models and the counter view. Only after that does it send the like request;
        // no response is handled here.
        if (sourcedata != null && sourcedata.getPost_guba() != null) {
            sourcedata.setPost_is_like("true");
            int likeCount = Integer.parseInt(sourcedata.getPost_like_count());
            likeCount++;
            sourcedata.setPost_like_count(likeCount + "");
            data.setLikeCount(PostArticleUtils.getLikeCountFormat(sourcedata));
            data.setLiked(sourcedata.getIsLikedFormat());
            txt_like.setText(PostArticleUtils.getLikeCountFormat(sourcedata));

            GubaUtils.setLikeView(true, txt_like);
            Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.scale_animation);
            txt_like.startAnimation(animation);

            GubaRequestManager.getInstance().likePost(sourcedata.getPost_id(), 0);
        }
    }

    /**
     * 发送取消点赞
     */
    private static void sendCancelLike(PostArticle sourcedata,TextView txt_like, GInfoData data) {
        // Mirror of sendLike with the same precondition. It clears the liked flag, lowers the
        // count, for example "13" to "12", refreshes both models and the view, and then sends the
        // cancel request.
        if (sourcedata != null && sourcedata.getPost_guba() != null) {
            sourcedata.setPost_is_like("false");
            int likeCount = Integer.parseInt(sourcedata.getPost_like_count());
            likeCount--;
            sourcedata.setPost_like_count(likeCount + "");
            data.setLikeCount(PostArticleUtils.getLikeCountFormat(sourcedata));
            data.setLiked(sourcedata.getIsLikedFormat());
            txt_like.setText(PostArticleUtils.getLikeCountFormat(sourcedata));

            GubaUtils.setLikeView(false, txt_like);
            Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.scale_animation);
            txt_like.startAnimation(animation);

            GubaRequestManager.getInstance().cancelLikePost(sourcedata.getPost_id(), 0);
        }
    }
}
