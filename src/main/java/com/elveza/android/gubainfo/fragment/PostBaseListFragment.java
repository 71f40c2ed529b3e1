/*
 * Abstract base fragment for pull-to-refresh lists of forum posts. `loadData` reads a cached
 * `PostList` on a worker thread, and `onEventBackgroundThread` parses network responses. Both wrap
 * the result in `WrapData` and post it to the main-looper `handler`. The handler merges the data
 * into `mList` and `mGInfoDataList` through `mainCompleted`, then builds or notifies
 * `PostListAdapter`. Row clicks are dispatched by a type code to share, comment, like, follow and
 * navigation actions. Every removal or replacement in those actions is applied to both lists at
 * the same index.
 */
package com.elveza.android.gubainfo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.activity.GubaWebViewAcitivity;
import com.elveza.android.gubainfo.adapter.PostListAdapter;
import com.elveza.android.gubainfo.fragment.base.ListBaseFragment;
import com.elveza.android.gubainfo.list.GInfoData;
import com.elveza.android.gubainfo.list.GListAdapter;
import com.elveza.android.gubainfo.list.GListView;
import com.elveza.android.gubainfo.list.PostDataAdapter;
import com.elveza.android.gubainfo.list.viewholer.NormalViewHolder;
import com.elveza.android.gubainfo.manager.BannerManager;
import com.elveza.android.gubainfo.manager.GubaFavUserManager;
import com.elveza.android.gubainfo.manager.GubaFollowPersonManager;
import com.elveza.android.gubainfo.network.bean.BannerRe;
import com.elveza.android.gubainfo.network.bean.BannerRePic;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.GubaUserDataList;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.network.bean.PostList;
import com.elveza.android.gubainfo.network.bean.SelectPost;
import com.elveza.android.gubainfo.network.util.PostArticleUtils;
import com.elveza.android.gubainfo.util.GubaUtils;
import com.elveza.android.gubainfo.util.StartActivityUtils;
import com.elveza.android.gubalib.R;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.share.ShareHelper;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.ui.ptrlayout.PtrRefreshHandler;
import com.elveza.android.ui.ptrlayout.LoadMoreListener;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ViewUtils;
import com.elveza.config.GubaConfig;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.guba.manager.GubaRequestManager;
import com.elveza.service.guba.event.GubaEvent;
import com.elveza.threadpool.EMThreadFactory;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PostBaseListFragment extends ListBaseFragment {

    /**
     * Last parsed response, from cache or network; `lastRequestHasData`, `getErrorTxtText` and the
     * refresh pop count in `onCompleted` all read it.
     */
    protected PostList mPostList;  //请求回来的原始数据  postArticles
    /**
     * Posts currently displayed, in display order; `mGInfoDataList` holds their converted row data
     * and is removed from or replaced at the same index whenever this list is.
     */
    protected ArrayList<PostArticle> mList = new ArrayList<PostArticle>();
    protected ArrayList<GInfoData> mGInfoDataList = new ArrayList<GInfoData>();
    protected int mInsertPosition, mInsertCount;
    /**
     * Id of the first post after the last successful load; on the next refresh, `onCompleted`
     * counts how many new posts sit above it.
     */
    protected String mFirstId;
    protected PostListAdapter mAdapter;
    protected PostDataAdapter mDataAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because both `loadData` and `onEventBackgroundThread` convert posts with
        // it, so it must exist before any data arrives.
        mDataAdapter = new PostDataAdapter();
        mDataAdapter.setListType(getListType());
        mDataAdapter.setStyleType(getStyleType());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The floating top button scrolls the pull-to-refresh list back to its first row.
        getTopBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPtrLayout.scrollToTop();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share thumbnail that the share click decodes lazily and reuses for later
        // shares.
        if (share_bitmap != null && !share_bitmap.isRecycled()) {
            share_bitmap.recycle();
        }
    }

    @Override
    public void onCustomResumed() {
        super.onCustomResumed();
        // When the handler earlier found `canPassHandlerListView` false, it only set this flag.
        // Message 0 carries no `WrapData`, so the handler skips merging and just reruns the
        // broadcast and adapter steps on the data already in `mList`.
        if (isNotPassedHandlerListView) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void loadData() {
        // Reads the disk cache off the main thread; the result reaches the UI only through
        // `handler`.
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                PostList postList = DbCache.instance(getKey(KEY_POST_LIST)).withVersion(CACHE_VERSION).getObject(PostList.class);
                // With no cached list, or one without posts, nothing is posted and the list waits
                // for network data.
                if (postList == null || postList.getRe() == null) {
                    return;
                }
                WrapData wrapData = new WrapData();
                // Marked as a first request so that `mainCompleted` clears both lists before
                // adding the cached posts.
                wrapData.isFirstRequest = true;
                wrapData.postList = postList;
                if (postList.getRe() != null) {
                    wrapData.postArticles = postList.getRe();
                    //返回的是相对应的类型
                    wrapData.gInfoDatas = mDataAdapter.changeDataTypeList(wrapData.postArticles);
                }
                // The handler drops this `MSG_CACHE` message if a network success has already set
                // `hasNetData`, so stale cache never overwrites fresh data.
                Message msg = handler.obtainMessage(MSG_CACHE, wrapData);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void initListView() {

        mListView.setListType(getListType());
        mListView.setStyleType(getStyleType());

        // Pull-down calls `doRefresh` and reaching the bottom calls `doGetDown`; both request
        // methods come from the base fragment.
        mPtrLayout.setRefreshHandler(new PtrRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRefresh();
            }
        });

        mPtrLayout.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMoreBegin() {
                doGetDown();
            }
        });

        // The type code tells which part of a row was tapped. The post comes from the view's
        // `R.layout.item_gubainfo_listview` tag, and taps on views without a `PostArticle` there
        // return before any case runs.
        mListView.setOnItemContentClickListener(new GListAdapter.OnItemContentClickListener() {
            @Override
            public void onClick(int position, View view, int type) {
                final View textView = view;
                Object object = view.getTag(R.layout.item_gubainfo_listview);
                final PostArticle article = object != null && object instanceof PostArticle ? (PostArticle) object : null;
                if (article == null)
                    return;
                // Subclass hook that runs before the switch for every type code, including codes
                // the switch ignores.
                onItemContentClick(position, view, type, article);
                final String refrenText = (mActivity != null ? (mActivity.getClass().getSimpleName() + "-") : "") + "";
                String postId = article.getPost_id();
                switch (type) {
                    // Share. A post still under review only shows a toast. Otherwise the content
                    // and id are stored so `doShareReport` can report them later, when a
                    // `ShareBusEvent` for this activity arrives.
                    case 2:
                        if (article.isFackeData()) {
                            Toast.makeText(AppContext.getContext(), getStrResoure(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
                        } else {
                            ViewUtils.disableViewTemporarily(view, 500);
                            EMLogEvent.wGuBaNews(view, "gb.cell.share", postId, 0);
                            if (getListType() == 4) {
                                EMLogEvent.w(mActivity, "fx.tiezi.share");
                            }

                            // Decoded once and kept; `onDestroy` recycles it.
                            if (share_bitmap == null)
                                share_bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.wx_default_image);

                            int[] images = {};
                            String url = GubaConfig.createShareUrl(article.getPost_id());
                            String content = NumberFormatUtil.formatContent(article.getPost_content());
                            String PyqTitle = GubaUtils.getShareTitle_WX_PYQ(PostArticleUtils.getPostUserNameFormat(article),
                                    article.getStockBarNameFormat(),
                                    content, article.getPost_title(), article.getSource_post_id());

                            mCurrentShareContent = content;
                            mCurrentShareId = postId;
                            ShareHelper.share(images, mActivity, url, PyqTitle, content, share_bitmap, null, null, new MyShareCallback(article));
                        }
                        break;
                    // Open the post detail. With an attached activity it opens for a result and
                    // remembers the row, so `onActivityResult` can drop the post if it was deleted
                    // there.
                    case 3:
                        if (getActivity() != null) {
                            mDeletePosition = position;
                            StartActivityUtils.startGubaContentForResult(PostBaseListFragment.this, article.getPost_id(), article.getPost_type(), false, article.isFackeData());
                        } else {
                            StartActivityUtils.startGubaContent(mActivity, article.getPost_id(), article.getPost_type(), false, article.isFackeData());
                        }
                        break;
                    // Comment. `interceptViewClick` swallows repeat taps within 500 ms. A post
                    // with a non-empty comment count other than "0" opens its detail at the
                    // comments. Otherwise the reply dialog opens, prefilled from `getDraftsData`,
                    // unless `openAuthDialog` returns true.
                    case 4:

                        if (!ViewUtils.interceptViewClick(view, 500)) {
                            if (article.isFackeData()) {
                                Toast.makeText(AppContext.getContext(), getStrResoure(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
                            } else {
                                EMLogEvent.wGuBaNews(view, "gb.cell.pinglun", postId, 0);
                                if (getListType() == 4) {
                                    EMLogEvent.w(mActivity, "fx.tiezi.pinglun");
                                }

                                if (article instanceof SelectPost) {
                                    String selectCode = ((SelectPost) article).getSelectedPostCode();
                                    EMLogEvent.w(view, "", selectCode, postId);
                                }

                                if (!StringUtils.isEmpty(article.getPost_comment_count()) && !article.getPost_comment_count().equals("0")) {
                                    if (getActivity() != null) {
                                        mDeletePosition = position;
                                        StartActivityUtils.startGubaContentForResult(PostBaseListFragment.this, article.getPost_id(), article.getPost_type(), true);
                                    } else {
                                        StartActivityUtils.startGubaContent(mActivity, article.getPost_id(), article.getPost_type(), true);
                                    }
                                } else {
                                    if (openAuthDialog())
                                        break;

                                    DraftsData draftsData = getDraftsData(article);
                                    StartActivityUtils.startReplyDialog(mActivity, article.getPost_id(), "", PostArticleUtils.getNameFormat(article), draftsData);
                                }
                            }
                        }
                        break;
                    // Open the stock bar's home. This does not happen in list types 1 and 4, or
                    // when the stock name is grayed. For a forwarded post (`isRefer`), the source
                    // post's bar is used, and nothing opens if that is null.
                    case 6:
                        EMLogEvent.wGuBaNews(view, "", postId, 0);
                        Guba guba = article.getPost_guba();
                        if (guba != null && getListType() != 1
                                && getListType() != 4
                                && !article.getStockNameGray()) {
                            if (guba.isRefer())
                                guba = article.getSource_post_guba();

                            if (guba != null) {
                                StartActivityUtils.startStockHome(mActivity, guba);
                            }
                        }
                        break;
                    // Toggle like after a login check. The row's view holder and `GInfoData` are
                    // read from the tapped view's tags inside the callback, which is why the final
                    // `textView` copy is kept.
                    case 7:
                        if (article.isFackeData()) {
                            Toast.makeText(AppContext.getContext(), getStrResoure(R.string.guba_post_is_checking), Toast.LENGTH_SHORT).show();
                        } else {
                            EMLogEvent.wGuBaNews(view, "", postId, 0);
                            if (getListType() == 4) {
                                EMLogEvent.w(mActivity, "");
                            }
                            openLoginDialog(new LoginCallback() {
                                @Override
                                public void onFinish() {
                                    if (isLogin()) {
                                        NormalViewHolder holder = (NormalViewHolder) textView.getTag();
                                        GInfoData info = (GInfoData) textView.getTag(R.id.ll_look_all);
                                        if (article.getIsLikedFormat()) {
                                            sendCancelLike(article, position, holder, info);
                                        } else {
                                            sendLike(article, position, holder, info);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    //广告条支持
                    case 9:
                        openLoginDialog(new LoginCallback() {
                            @Override
                            public void onFinish() {
                                if (isLogin()) {
                                    int type = (Integer) textView.getTag(R.id.add_attention);
                                    if (type == 0) {
                                        EMLogEvent.w(mActivity, "guba.interested.guanzhu1");
                                    } else if (type == 1) {
                                        EMLogEvent.w(mActivity, "guba.interested.guanzhu2");
                                    } else if (type == 2) {
                                        EMLogEvent.w(mActivity, "guba.interested.guanzhu3");
                                    }
                                    try {
                                        sendFollowPerson(textView, position, article, type);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        break;
                    // Replace the batch of recommended users shown in this banner row.
                    case 10:
                        EMLogEvent.w(mActivity, "guba.interested.change");
                        try {
                            sendFavUser(textView, position, article);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Open a recommended user's home. The `type` parameter is reused here to hold
                    // the 0–2 index from the `add_attention` tag.
                    case 11:
                        GubaUserDataList gubaUserDataList = (GubaUserDataList) textView.getTag();
                        type = (Integer) textView.getTag(R.id.add_attention);
                        if (type == 0) {
                            EMLogEvent.w(mActivity, "guba.interested.touxiang1");
                        } else if (type == 1) {
                            EMLogEvent.w(mActivity, "guba.interested.touxiang2");
                        } else if (type == 2) {
                            EMLogEvent.w(mActivity, "guba.interested.touxiang3");
                        }
                        StartActivityUtils.startUserHome(mActivity, gubaUserDataList.uId);
                        break;
                    // Banner picture tap; a web page opens only when the picture has a non-empty
                    // link URL.
                    case 12:
                        EMLogEvent.w(mActivity, "guba.banner");
                        BannerRePic pic = (BannerRePic) textView.getTag();
                        int adPositon = (Integer) textView.getTag(R.layout.item_gubainfo_hots_viewpager);
                        if (pic != null && !TextUtils.isEmpty(pic.getBanner_link_url())) {
                            Intent i = new Intent(mActivity, GubaWebViewAcitivity.class);
                            i.putExtra("url", pic.getBanner_link_url());
                            mActivity.startActivity(i);
                        }
                        break;
                    // The row removes itself from both lists at the tapped position, then the
                    // adapter is told which index went away.
                    case 13:
                        //删除自己
                        mList.remove(position);
                        mGInfoDataList.remove(position);
                        mAdapter.notifyDataDelete2Index(position);
                        break;
                    default:
                        break;
                }
            }
        });
        mListView.setOnDataSetCompletedListener(new GListView.DataSetCompleted() {
            @Override
            public void preSetAdapter() {
                getAdapter().getListAdapter().setCanShowTopSimpleView(canShowTopSimpleView());
            }

            @Override
            public void onCompleted(int resultCode) {
                // After a load, the scan looks for the previous first post in the new list.
                // Example: if it is now at index 2, the pop shows "2"; at index 0 the pop shows
                // "". If it is missing, the count equals the list size.
                if (!isLoaded) {
                    if (mPostList != null && mPostList.getRe() != null && mRefreshPopEnable && resultCode == 0
                            && mPostList.getRe().size() > 0 && NetworkUtil.isNetworkAvailable()) {
                        int position = 0;
                        for (PostArticle postArticle : mPostList.getRe()) {
                            if (postArticle.getPost_id().equals(mFirstId)) {
                                break;
                            } else {
                                position++;
                            }
                        }
                        if (position == 0) {
                            showListRefreshPopResult("");
                        } else {
                            showListRefreshPopResult(position + "");
                        }
                    }
                }
                // Remember the new first post for the next refresh's count; this needs the same
                // conditions minus the network check.
                if (mPostList != null && mPostList.getRe() != null && mRefreshPopEnable && resultCode == 0
                        && mPostList.getRe().size() > 0) {
                    mFirstId = mPostList.getRe().get(0).getPost_id();
                }
                // List type 3 skips the load-complete listener and the tip reset.
                if (getListType() != 3) {
                    if (mListener != null) {
                        mListener.onMoreDataLoadComplete(resultCode);
                    }
                    handTip(ListBaseFragment.ErrorType.NORMAL);
                }
                // Cleared after every completion, whatever branch ran above.
                isLoaded = false;
            }
        });

        // Avatar tap. An alias account (`getUserIsMajia`) leads to its stock bar, except in list
        // types 1 and 4. A normal user leads to their home. In list type 2 this happens only when
        // the id equals the logged-in user's, because `&&` binds tighter than `||`.
        mListView.setOnImageProfileClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag(R.layout.item_gubainfo_listview);
                final PostArticle article = object != null && object instanceof PostArticle ? (PostArticle) object : null;
                if (article == null || article.getPost_user() == null)
                    return;
                String refrenText = (mActivity != null ? (mActivity.getClass().getSimpleName() + "-") : "") + "";
                EMLogEvent.wGuBaNews(view, "gb.cell.touxiang", article.getPost_id(), 0);

                if (article.getPost_user().getUserIsMajia()) {
                    //马甲
                    if (getListType() != 1
                            && getListType() != 4
                            && article.getPost_guba() != null) {
                        StartActivityUtils.startStockHome(mActivity, article.getPost_guba());
                    }
                } else {
                    String userId = article.getPost_user().getUser_id();
                    if (getListType() != 2 || userId != null && userId.equals(AccountManager.currentUser.getUID())) {
                        StartActivityUtils.startUserHome(mActivity, article.getPost_user().getUser_id());
                    }
                }
            }
        });

        mListView.setOnItemClickListener2(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A subclass returning true from `onItemClick` consumes the row tap; otherwise the
                // post detail opens the same way as type 3.
                if (!PostBaseListFragment.this.onItemClick(adapterView, view, position, id)) {
                    PostArticle article = null;
                    Object object = view.getTag(R.layout.item_gubainfo_listview);
                    if (object != null && object instanceof PostArticle) {
                        article = (PostArticle) object;
                    }

                    if (article == null)
                        return;

                    if (article instanceof SelectPost) {
                        String selectCode = ((SelectPost) article).getSelectedPostCode();
                        EMLogEvent.w(view, "", selectCode, article.getPost_id());
                    }

                    if (getActivity() != null) {
                        mDeletePosition = position;
                        StartActivityUtils.startGubaContentForResult(PostBaseListFragment.this, article.getPost_id(), article.getPost_type(), false, article.isFackeData());
                    } else {
                        StartActivityUtils.startGubaContent(mActivity, article.getPost_id(), article.getPost_type(), false, article.isFackeData());
                    }
                }
            }
        });

        // The list starts without an adapter; the handler sets a `PostListAdapter` once data
        // arrives.
        mListView.setAdapter(null);
    }

    /**
     * 子类可重写以处理条目内容点击
     */
    protected void onItemContentClick(int position, View view, int type, PostArticle article) {
    }

    /**
     * 点赞
     */
    private void sendLike(PostArticle article, int position, NormalViewHolder viewHolder, GInfoData info) {
        // Optimistic like. The row is updated at once and the request is sent after; its response
        // is not handled here. The count string is parsed as an int, so "12" becomes "13", and a
        // non-numeric count throws `NumberFormatException`.
        if (article == null || article.getPost_guba() == null)
            return;
        article.setPost_is_like("true");
        article.setPost_like_count("" + (Integer.parseInt(article.getPost_like_count()) + 1));
        // Rebuilds the row data so that later rebinds show the new like state, not only the holder
        // text changed below.
        mGInfoDataList.set(position, mDataAdapter.changeDataType(article));
        mAdapter.notifyDataChangedIndex(position);
        if (getListType() == 4) {
            viewHolder.txtLookAll.setText(PostArticleUtils.getLikeCountFormatBlack(article));
        } else {
            viewHolder.txtLookAll.setText(PostArticleUtils.getLikeCountFormat(article));
        }
        GubaUtils.setLikeView(true, viewHolder.txtLookAll);

        Animation anim = AnimationUtils.loadAnimation(AppContext.getContext() ,R.anim.scale_animation);
        viewHolder.txtLookAll.startAnimation(anim);

        GubaRequestManager.getInstance().like(article.getPost_id(), 0);
    }

    /**
     * 取消赞
     */
    private void sendCancelLike(PostArticle article, int position, NormalViewHolder viewHolder, GInfoData info) {
        // Mirror of `sendLike`: the flag is set to "false", the count drops by one ("13" becomes
        // "12"), the row is rebuilt and animated, and then the cancel request goes out.
        if (article == null || article.getPost_guba() == null)
            return;
        article.setPost_is_like("false");
        article.setPost_like_count("" + (Integer.parseInt(article.getPost_like_count()) - 1));
        mGInfoDataList.set(position, mDataAdapter.changeDataType(article));
        mAdapter.notifyDataChangedIndex(position);
        if (getListType() == 4) {
            viewHolder.txtLookAll.setText(PostArticleUtils.getLikeCountFormatBlack(article));
        } else {
            viewHolder.txtLookAll.setText(PostArticleUtils.getLikeCountFormat(article));
        }
        GubaUtils.setLikeView(false, viewHolder.txtLookAll);

        Animation anim = AnimationUtils.loadAnimation(AppContext.getContext() ,R.anim.scale_animation);
        viewHolder.txtLookAll.startAnimation(anim);

        GubaRequestManager.getInstance().cancelLike(article.getPost_id(), 0);
    }

    public void onEventBackgroundThread(GubaEvent event) {
        // Events from requests other than the current one are ignored, so late replies to replaced
        // requests change nothing.
        if (mRequest == null || event.requestId != mRequest.requestId) {
            return;
        }
        if (!event.success) {
            exceptionHandler.sendEmptyMessage(0);
        } else {
            final PostList postList = PostList.parseData((String) event.data);
            Logger.debug(TAG, "postList=" + postList);
            if (postList == null) {
                exceptionHandler.sendEmptyMessage(0);
            } else if ("1".equals(postList.getRc())) {
                // Set on this background thread and read by `handler` on the main thread, hence
                // `volatile`; once set, the handler drops any cached list that arrives later.
                hasNetData = true;
                WrapData wrapData = new WrapData();
                wrapData.isFirstRequest = event.requestId == mFirstRequestId;
                wrapData.postList = postList;
                if (postList.getRe() != null) {
                    // Only the first page is written to the cache and passed to `insertData`.
                    // `insertData` runs before the conversion below, so posts a subclass adds to
                    // `wrapData.postArticles` also get row data.
                    if (mRequest.requestId == mFirstRequestId) {
                        DbCache.instance(getKey(KEY_POST_LIST)).withVersion(CACHE_VERSION).putObject(postList);
                        wrapData.postArticles = postList.getRe();
                        insertData(wrapData, postList);
                    } else {
                        //去掉重复
                        wrapData.postArticles = removeRepeated(postList.getRe());
                    }
                    //返回的是相对应的类型
                    wrapData.gInfoDatas = mDataAdapter.changeDataTypeList(wrapData.postArticles);
                }
                Message msg = handler.obtainMessage(MSG_NETWORK, wrapData);
                handler.sendMessage(msg);

            } else {
                dataErrorHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 需要插入列表
     */
    protected void insertData(WrapData wrapData, PostList postList) {
    }

    /**
     * Runs on the main looper and does nothing once the fragment is detached from its activity.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                final int what = msg.what;
                Object obj = msg.obj;

                if (what == MSG_CACHE && hasNetData) {
                    LogUtil.debug(TAG, "hasNetData,cache removed");
                } else {
                    if ((what == MSG_NETWORK || what == MSG_CACHE) && obj != null && obj instanceof WrapData) {
                        // msg.obj不为空则包含了数据。
                        final WrapData wrapData = (WrapData) obj;
                        try {
                            // `mainCompleted` as shown only returns false, so the flow continues;
                            // an exception while merging skips the broadcast and adapter updates.
                            if (mainCompleted(wrapData))
                                return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Lets other components know that the refresh with `mRefreshId` has ended.
                    Intent intent = new Intent("com.action.gubainfo.refresh.end");
                    intent.putExtra("refreshId", mRefreshId);
                    LocalBroadcastUtil.sendBroadcast(mActivity, intent);

                    //如果当前界面不能通过这里
                    if (!canPassHandlerListView()) {
                        isNotPassedHandlerListView = true;
                    } else {
                        isNotPassedHandlerListView = false;
                        if (mListView != null) {
                            // A `mPageChangeFlag` of 0 means a refresh: the pull header closes and
                            // a new adapter is built over the same two lists. Any other value
                            // appends a page: load-more is re-enabled and the existing adapter is
                            // notified of the additions.
                            if (mPageChangeFlag == 0) {
                                mPtrLayout.refreshComplete();
                            } else {
                                mPtrLayout.setLoadMoreEnabled(true);
                            }
                            if (mAdapter == null || mPageChangeFlag == 0) {
                                mAdapter = new PostListAdapter(mList, mGInfoDataList);
                                mAdapter.setListType(getListType());
                                mAdapter.setStyleType(getStyleType());
                                mListView.setDataAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataAddAll();
                            }

                            //刷新返回不足10条时继续加载更多
                            if (what == MSG_NETWORK && mPageChangeFlag == 0 && mPtrLayout.isLoadMoreEnabled() && mList != null &&
                                    mList.size() > 0 && mList.size() < 10) {
                                doGetDown();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 处理主线程返回参数
     */
    private boolean mainCompleted(WrapData wrapData) {
        // A first request, cached or network, replaces both lists; later pages append.
        // `mLastGetId` becomes the last post's id, which the next page request uses.
        if (wrapData != null) {
            mPostList = wrapData.postList;
            if (wrapData.isFirstRequest) {
                mList.clear();
                mGInfoDataList.clear();
            }
            if (wrapData.postArticles != null) {
                //如果postArticles 有了则gInfoDatas肯定有
                mList.addAll(wrapData.postArticles);
                mGInfoDataList.addAll(wrapData.gInfoDatas);
            }
            if (mList.size() > 0) {
                mLastGetId = mList.get(mList.size() - 1).getPost_id();
            }
        }
        return false;
    }

    /**
     * Drops incoming posts whose id matches one of the last 30 posts already shown. Example: with
     * 50 posts in `mList`, indexes 49 down to 20 are compared. Posts with a null id are always
     * kept, and null input returns null.
     */
    private ArrayList<PostArticle> removeRepeated(ArrayList<PostArticle> dataAll) {
        if (dataAll == null) return null;
        ArrayList<PostArticle> list = new ArrayList<PostArticle>();
        ArrayList<PostArticle> txtAll = new ArrayList<PostArticle>();
        // Compares against a snapshot of `mList`, because this runs on the event thread while the
        // main thread may change `mList`.
        txtAll.addAll(mList);
        int length = txtAll.size();

        int num = length > 30 ? 30 : length;
        boolean rep;
        for (PostArticle e : dataAll) {
            rep = false;
            for (int i = 0; i < num; i++) {
                if (e.getPost_id() != null && e.getPost_id().equals(txtAll.get(length - i - 1).getPost_id())) {
                    Logger.debug(TAG, "removeRepeatedPostId:" + e.getPost_id());
                    rep = true;
                    break;
                }
            }
            if (!rep)
                list.add(e);
        }
        return list;
    }

    @Override
    public boolean isListEmpty() {

        // True when the list is null or has no posts.
        return !(mList != null && mList.size() > 0);

    }

    @Override
    protected boolean lastRequestHasData() {
        // True only when the last response held at least one post.
        return mPostList != null && mPostList.getRe() != null && mPostList.getRe().size() > 0;
    }

    @Override
    public String getErrorTxtText() {
        // Prefers the server's message from the last response and falls back to the base text when
        // no response exists yet.
        return mPostList != null ? mPostList.getMe() : super.getErrorTxtText();
    }

    protected void showTopBtn(int visibility) {
        getTopBtn().setVisibility(visibility);
    }

    public PostListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * `handler` tells these `what` values apart from message 0, which `onCustomResumed` sends.
     * Cache reads and writes both use `CACHE_VERSION`.
     */
    private static final int MSG_NETWORK = 200;
    private static final int MSG_CACHE = 300;
    private static final int CACHE_VERSION = 1;
    /**
     * Built from `KEY_HEAD` and passed through `getKey`, which gives this list its cache slot.
     */
    private final String KEY_POST_LIST = KEY_HEAD + "_postlist";

    /**
     * Carries one result from the worker or event thread to `handler`. `postArticles` and
     * `gInfoDatas` stay null when the response had no post list, and `mainCompleted` then adds
     * nothing.
     */
    static class WrapData {

        PostList postList;
        boolean isFirstRequest;
        ArrayList<PostArticle> postArticles;
        ArrayList<GInfoData> gInfoDatas;

        public WrapData() {
            postArticles = null;
            gInfoDatas = null;
        }
    }

    /**
     * Prefills the reply dialog. It takes the stock bar code when the post has a bar, plus the
     * mention name, title and content.
     */
    private DraftsData getDraftsData(PostArticle article) {
        DraftsData data = new DraftsData();
        final Guba guba = article.getPost_guba();
        if (guba != null)
            data.setCode(guba.getStockbar_code());
        data.setAtText(PostArticleUtils.getNameFormat(article));
        data.setPostTitle(article.getPost_title());
        data.setPostText(article.getPost_content());
        return data;
    }

    /**
     * Row opened for a result, or -1 when none was opened; it is set before each
     * `startGubaContentForResult` call in this class.
     */
    private int mDeletePosition = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 888 is handled. When the result reports `isSuccess`, the remembered
        // row is removed, after a bounds check against `mList`, since the list may have changed
        // meanwhile.
        if (requestCode == 888) {
            //是否有更改
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean deleted = data.getBooleanExtra("isSuccess", false);
                if (deleted && (mDeletePosition >= 0 && mDeletePosition < mList.size())) {
                    mList.remove(mDeletePosition);
                    mGInfoDataList.remove(mDeletePosition);
                    mAdapter.notifyDataDelete2Index(mDeletePosition);
                }
            }
        }
    }

    private boolean isLoaded;

    /**
     * 是广告条混列表时 ，需要返回true
     */
    protected boolean hasBanner() {
        return false;
    }

    private volatile boolean hasNetData = false;

    /**
     * Thumbnail shared with every share dialog from this fragment; `onDestroy` recycles it.
     */
    protected Bitmap share_bitmap;

    /**
     * 顶部一条信息专属
     */
    protected boolean canShowTopSimpleView() {
        return false;
    }

    /**
     * Logs which share target was picked. Item 9, forward, needs the post's stock bar and opens
     * the forward screen after a login check, with the post's text and the author's avatar URL.
     */
    private class MyShareCallback implements ShareHelper.OnShareListener {
        final PostArticle data;

        public MyShareCallback(PostArticle data) {
            this.data = data;
        }

        @Override
        public void onItemShared(int itemId) {
            if (data == null)
                return;
            String postId = data.getPost_id();
            switch (itemId) {
                case 0:
                    EMLogEvent.w(mActivity, "gb.share.zhw.qzone");
                    EMLogEvent.w(mActivity, "gb.share.zhw.mail");
                    EMLogEvent.w(mActivity, "gb.share.zhw.message");
                    break;
                case 1:
                    EMLogEvent.w(mRoot, "", postId);
                    break;
                case 2:
                    EMLogEvent.w(mRoot, "", postId);
                    break;
                case 3:
                    EMLogEvent.w(mRoot, "", postId);
                    break;
                case 9:
                    //转发
                    EMLogEvent.w(mRoot, "", postId);
                    if (data.getPost_guba() != null) {
                        openLoginDialog(new LoginCallback() {
                            @Override
                            public void onFinish() {
                                if (isLogin()) {
                                    StartActivityUtils.startRefer(mActivity, data.getPost_guba().getStockbar_code(),
                                            data.getPost_id(), PostArticleUtils.getNameFormat(data), data.getPost_title(), data.getPost_content(),
                                            AvatarLoader.getAvatarUrl(data.getPost_user().getUser_id()));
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


    /**
     * Disables the button until the reply arrives. The user is picked from the banner's list by
     * `index`. On success, the follow flag is flipped locally and the row rebuilt; the row is
     * found again with `indexOf`, because `position` may be stale by then.
     */
    protected void sendFollowPerson(final View view, int position, final PostArticle article, int index) {
        view.setEnabled(false);
        BannerRe reList = article.getBanner().getBanner_re();
        final GubaUserDataList user = reList.getReUsers().get(index);
        GubaFollowPersonManager.getInatance(user.uId, user.isFollow).send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                view.setEnabled(true);
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    if (bundle.getBoolean("isSuccess")) {
                        user.isFollow = !user.isFollow;
                        int position = mList.indexOf(article);
                        if (position >= 0) {
                            mGInfoDataList.set(position, mDataAdapter.changeDataType(article));
                            mAdapter.notifyDataChangedIndex(position);
                        }

                    }
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Asks for a new set of recommended users. On success, it replaces the banner's user list,
     * saves the banner through `BannerManager`, and rebuilds the row if the post is still listed.
     */
    private void sendFavUser(final View view, int position, final PostArticle article) {
        view.setEnabled(false);
        final BannerRe reList = article.getBanner().getBanner_re();
        GubaFavUserManager.getInatance().send(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                view.setEnabled(true);
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    if (bundle.getBoolean("isSuccess")) {
                        ArrayList<GubaUserDataList> userData = (ArrayList<GubaUserDataList>) bundle.getSerializable("UserData");
                        reList.setReUsers(userData);
                        BannerManager.getInstance(mActivity).saveData(article.getBanner());

                        int position = mList.indexOf(article);
                        if (position >= 0) {
                            mGInfoDataList.set(position, mDataAdapter.changeDataType(article));
                            mAdapter.notifyDataChangedIndex(position);
                        }

                    }
                }
                super.handleMessage(msg);
            }
        });
    }


    public void onEvent(ShareBusEvent event) {
        // Accepts only type-0 events whose id is 0 or matches this activity's `hashCode`.
        // Platforms 1–4 are mapped to report codes 3, 2, 41 and 15.
        if (event != null && event.getType() == 0 && (event.getId() == 0 || event.getId() == mActivity.hashCode())) {
            int flag = event.getPlatform();
            LogUtil.debug("EMShare", "EMShareEvent accepted !");
            switch (flag) {
                case 1:
                    doShareReport(3);
                    break;
                case 2:
                    doShareReport(2);
                    break;
                case 3:
                    doShareReport(41);
                    break;
                case 4:
                    doShareReport(15);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by the share click and read when the share event comes back; both stay null if no share
     * has been started.
     */
    private String mCurrentShareContent;
    private String mCurrentShareId;

    /**
     * Reports the most recently started share with the given platform code.
     */
    private void doShareReport(int shareType) {
        GubaRequestManager.getInstance().share(mCurrentShareId, "0", mCurrentShareContent, shareType);
    }
}
