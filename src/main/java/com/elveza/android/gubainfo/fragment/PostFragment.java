/*
 * Composes a forum post from text and up to nine photos, and sends it or saves it as a draft. The
 * text can hold emoji image spans, @-mention spans and topic spans, and the photos sit in a
 * draggable three-column grid. The photo pickers write into the shared static list
 * PhotoManager.drr, and onCustomResumed folds that list into mImagePaths through displayImg or
 * deletePhoto. Sending starts at pubArticle(): with photos, UploadImageTask uploads them into
 * imgUrls by index and then calls pubArticle(stockid, tContent); without photos, that call happens
 * directly. It hands the post to GubaPostManager, finishes the activity, and
 * gubaPostManagerHandler later broadcasts success or saves a draft on failure. The host activity
 * is cast to GubaInfoProjPostActivity throughout, so the fragment only works inside that activity.
 */
package com.elveza.android.gubainfo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.gubainfo.activity.GbTopicSearchActivity;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.activity.GubaInfoSearchAtFollowActivity;
import com.elveza.android.gubainfo.activity.SelectPhotoActivity;
import com.elveza.android.gubainfo.adapter.NineGridAdapter;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.manager.FaceDataManager;
import com.elveza.android.gubainfo.manager.GubaPostManager;
import com.elveza.android.gubainfo.model.GubaInfoResult;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.photo.PhotoManager;
import com.elveza.android.gubainfo.text.SpannableUtil;
import com.elveza.android.gubainfo.text.editfilter.impl.GubaPostInputFilter;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.text.handler.TopicTextHandler;
import com.elveza.android.gubainfo.text.span.AtReplaceSpan;
import com.elveza.android.gubainfo.text.span.TopicReplaceSpan;
import com.elveza.android.gubainfo.ui.FaceView;
import com.elveza.android.gubainfo.ui.GubaInfoInputView;
import com.elveza.android.gubainfo.ui.TripleButtonView;
import com.elveza.android.gubainfo.util.DialogUtil;
import com.elveza.android.gubainfo.util.db.DraftsDataCache;
import com.elveza.android.gubalib.R;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.network.upload.ImageUploader;
import com.elveza.android.network.upload.UploadResponse;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.FileUtil;
import com.elveza.android.util.KeyboardUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.android.util.StringUtils;
import com.elveza.config.GubaConfig;
import com.elveza.config.GubaLegacyConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.stock.util.StockCodeListUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PostFragment extends ParentFragment
{
    /**
     * Character limit checked against the edit text's length; init replaces this starting 140 with
     * MAX_3000 for this screen, and showDialogMaxError picks its wording by comparing the two.
     */
    public int MAX = 140;
    /**
     * Holds 30000, the value init assigns to MAX.
     */
    public int MAX_3000 = 30000;
    
    /**
     * Message code that afterTextChanged sets when the text is longer than MAX; mRefresHander
     * shows the over-limit dialog only for this code.
     */
    public final static int HANDLER_WHAT_1 = 1;
    
    /**
     * Local paths of the chosen photos in grid order; UploadImageTask uploads the entry at index i
     * into imgUrls[i], so drag reordering here decides the order of the uploaded URLs.
     */
    List<String> mImagePaths = new ArrayList<>();
    private EditText edtContent;
    /**
     * Camera output file chosen in doGetFromCamera and read back when request 102 returns.
     */
    private File tempFile;
    
    private AlertDialog warningDialog;
    private int mKeyboardHeight;
    InputMethodManager inputMethodManager;
    /**
     * When non-null after a failed upload, onPostExecute shows its message as a toast; otherwise
     * it shows the retry dialog.
     */
    UploadResponse result;
    private DraftsDataCache mDraftsDataCache;
    private Dialog dlg = null;
    
    /**
     * Set to 1 when the sent text contains topic markup according to TopicTextHandler.hasTopic,
     * otherwise 0; it is left unchanged when the content is empty, and GubaPostManager receives it
     * as a boolean.
     */
    private int isTopic;
    private String contentStr;
    /**
     * Nine upload result slots, one per photo index; pubArticle() resets them before each send and
     * getImgs joins the non-empty ones.
     */
    private String[] imgUrls;
    public boolean isNeedResumeSendReply = false;
    /**
     * Draft being edited, taken from the arguments; null for a new post, and setDraftsData reuses
     * it so a re-save keeps its id.
     */
    public DraftsData mDraftsData;
    private View mRoot;
    private RecyclerView mRvNineGrid;
    private NineGridAdapter mNineGridAdapter;
    public GubaInfoInputView gubaInputView;
    private String selectedTopicName = "";
    private String selectedTopicId = "";
    private String stockId = "";
    private String stockName = "";
    /**
     * TID, HID, YID and the following routing strings come from the arguments and are copied into
     * a newly created draft in setDraftsData.
     */
    public String TID = "";
    public String HID = "";
    public String YID = "";
    public String AT_TEXT = "";
    public String POST_TITLE = "";
    public String POST_TEXT = "";
    public String IMG_URL = "";
    /**
     * Topic preset by the caller: init inserts it into the text, pubArticle passes it to
     * GubaPostManager, and isCanSaveDraft refuses drafts while it is set.
     */
    private String mTopicId;
    private String mTopicName;
    /**
     * Target path handed to SelectPhotoActivity; onCustomResumed adds the file when it exists and
     * then clears the path so it is consumed once.
     */
    private String tempFilePath;
    
    /**
     * Bound to the main looper and used only to post mHideFaceRunnable with a delay and to cancel
     * it; its handleMessage adds nothing.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment; it receives every afterTextChanged message but ignores the counter text in
     * msg.obj.
     */
    Handler mRefresHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLER_WHAT_1:
                showDialogMaxError();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * The message is a prefix string, the current MAX, then a suffix; because init sets MAX to
     * MAX_3000, the post-content prefix is the one normally used and the reply prefix only applies
     * if MAX is changed.
     */
    private void showDialogMaxError()
    {
        String messageStr;
        if (MAX == MAX_3000)
        {
            messageStr = this.getString(R.string.ac_post_content_already_beyond) + MAX
                    + this.getString(R.string.ac_post_content_title);
        }
        else
        {
            messageStr = this.getString(R.string.ac_post_reply_already_beyond) + MAX
                    + this.getString(R.string.ac_post_content_title);
        }
        DialogUtils.showMessageDialog(mActivity, this.getString(R.string.ac_alter_personal_remind_title), messageStr);
    }
    
    /**
     * Reconciles mImagePaths with PhotoManager.drr while keeping the existing order and appending
     * new paths at the end. Example: mImagePaths [a,b,c] and drr [c,a,d] become [a,c] after the
     * removal pass and [a,c,d] after the add pass.
     */
    private void displayImg()
    {
        List<String> inner = new ArrayList<String>();
        for (String currentDrr : mImagePaths)
        {
            if (!PhotoManager.drr.contains(currentDrr))
            {
                inner.add(currentDrr);
            }
        }
        // Stale paths are collected first and removed here in one call, because removing them
        // while iterating mImagePaths would throw ConcurrentModificationException.
        mImagePaths.removeAll(inner);
        for (String currentDrr : PhotoManager.drr)
        {
            if (!mImagePaths.contains(currentDrr))
            {
                mImagePaths.add(currentDrr);
            }
        }
        mNineGridAdapter.setDataList(mImagePaths);
        mNineGridAdapter.notifyDataSetChanged();
        // Photos always enable the send button; with no photos the button is disabled only when
        // the text is empty, and otherwise it keeps its current state.
        if (mImagePaths.size() > 0)
        {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(true);
        }
        else
        {
            try
            {
                // Encodes with the platform default charset and decodes as UTF-8; on Android the
                // default is UTF-8, so the text comes back unchanged, and the empty catch is only
                // there because the checked exception must be handled.
                String sendText = new String(this.edtContent.getText().toString().getBytes(), "utf-8");
                if (StringUtils.isEmpty(sendText))
                {
                    ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(false);
                }
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
        // Marks the pending photo change as consumed so the next onCustomResumed does not process
        // it again.
        PhotoManager.startChanged = -1;
    }
    
    /**
     * Any message posted here shows the retry dialog; onPostExecute uses it when an upload fails
     * without a stored result.
     */
    Handler mHandlerShowDialog = new Handler() {
        
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            showErrorDialog();
        };
        
    };
    
    /**
     * The retry button calls pubArticle(), which validates again, resets imgUrls and re-uploads
     * every photo from scratch; any exception while building the dialog is logged instead of
     * propagated.
     */
    protected void showErrorDialog() {
        try {
            DialogUtils
                    .showTwoButtonDialog(
                            mActivity,
                            getString(R.string.ac_alter_personal_remind_title),
                            getString(R.string.ac_post_post_unsuccess_remind),
                            getString(R.string.gubainfo_btn_cancel) ,
                            getString(R.string.ac_post_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restarts the whole send flow, not just the failed step.
                                    pubArticle();
                                }
                            });

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }
    
    /**
     * Receives the GubaPostManager outcome on the main looper; progress and isSending are reset
     * for every message before the result is inspected, so a malformed message still unlocks the
     * UI.
     */
    Handler gubaPostManagerHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ((GubaInfoProjPostActivity) mActivity).closeProgress();
            ((GubaInfoProjPostActivity) mActivity).isSending = false;
            // msg.obj is expected to be a Bundle carrying a serializable GubaInfoResult under
            // "GubaInfoResult"; missing pieces end handling silently.
            Bundle mBundle = (Bundle) msg.obj;
            if (mBundle != null) {
                GubaInfoResult result = (GubaInfoResult) mBundle.getSerializable("GubaInfoResult");
                if (result != null) {
                    // rc == 1 is success: the created article is broadcast locally and, when the
                    // post came from a stored draft (id > 0), that draft is deleted and its
                    // removal broadcast.
                    if (result.rc == 1) {
                        Intent intent = new Intent("com.eastmonet.android.gubainfo.success");
                        intent.putExtra("ARTICLE", getFakeArticle(result));
                        LocalBroadcastUtil.sendBroadcast(mActivity.getApplicationContext(), intent);

                        if (mDraftsData != null && mDraftsData.getId() > 0) {
                            if (mDraftsDataCache == null) {
                                mDraftsDataCache = new DraftsDataCache(mActivity);
                            }
                            mDraftsDataCache.deleteCache(mDraftsData.getId() + "");

                            Intent intentDelete = new Intent("com.eastmonet.android.deletdraft.success");
                            LocalBroadcastUtil.sendBroadcast(mActivity.getApplicationContext(), intentDelete);
                        }

                    } else {
                        // ...失败保存草稿
                        if (mActivity.isFinishing()) {
                            // Failure path: pubArticle(stockid, tContent) finishes the activity
                            // right after sending, so the activity is normally finishing by now.
                            // The text and photo paths are then kept as a draft, a per-user "has
                            // new draft" flag is set, and an error broadcast is sent.
                            setDraftsData();
                            PrefsUtil.putBoolean("has_new_draf" + AccountManager.AccountInfo.getUID(), true);
                            Intent intent = new Intent("com.eastmonet.android.gubainfo.errormsg");
                            LocalBroadcastUtil.sendBroadcast(mActivity.getApplicationContext(), intent);
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Returns the server's main_post, filling its content with the trimmed sent text when the
     * server left it empty; a null main_post is returned as is and goes into the broadcast extra.
     */
    protected PostArticle getFakeArticle(GubaInfoResult result)
    {
        PostArticle article = result.main_post;
        if (article != null)
        {
            if (TextUtils.isEmpty(article.getPost_content()))
            {
                article.setPost_content(contentStr.trim());
            }
        }
        return article;
    }
    
    /**
     * Saves the current text and photo paths as a draft under the current user's UID. An existing
     * draft keeps its routing fields and id, while a new one is filled from the argument fields;
     * time, pictures, text and post type 0 are refreshed in both cases.
     */
    private void setDraftsData()
    {
        // Reuses the loaded draft object so saveCache updates that record rather than adding a
        // second one for the same post.
        DraftsData draftsData = (mDraftsData != null) ? mDraftsData : new DraftsData();
        if (mDraftsData == null)
        {
            draftsData.setCode(stockId);
            draftsData.setYid(YID);
            draftsData.setTid(TID);
            draftsData.setHuifuid(HID);
            draftsData.setAtText(AT_TEXT);
            draftsData.setPostTitle(POST_TITLE);
            draftsData.setPostText(POST_TEXT);
            draftsData.setImgUrl(IMG_URL);
        }
        draftsData.setPublishTime(DataDefaults.getCurrentTime());
        draftsData.setPic(getDraftPics());
        draftsData.setText(edtContent.getText().toString());
        draftsData.setPostType(0);
        
        // The cache is opened lazily here or in the result handler and closed in onDestroy.
        if (mDraftsDataCache == null)
        {
            mDraftsDataCache = new DraftsDataCache(mActivity);
        }
        // Completion is reported asynchronously; only success sends the draft-saved broadcast, and
        // a failure is just logged.
        mDraftsDataCache.saveCache(AccountManager.AccountInfo.getUID(), draftsData, new DraftsDataCache.Completed()
        {
            
            @Override
            public void onCompleted(boolean bSuccess)
            {
                if (bSuccess)
                {
                    LocalBroadcastUtil.sendBroadcast(mActivity, new Intent("com.elveza.android.draft.save.action"));
                }
                else
                {
                    LogUtil.error("data", "fail");
                }
            }
        });
    }
    
    /**
     * Joins the non-null local photo paths with commas and no leading separator, e.g. [a, null, b]
     * gives "a,b"; an empty list gives "".
     */
    private String getDraftPics()
    {
        String pics = "";
        if (mImagePaths != null)
        {
            StringBuffer sb = new StringBuffer();
            for (String path : mImagePaths)
            {
                if (path != null)
                {
                    if (sb.length() != 0)
                    {
                        sb.append(",");
                    }
                    sb.append(path);
                }
            }
            pics = sb.toString();
        }
        return pics;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        mRoot = inflater.inflate(R.layout.fragment_gubainfo_post, null);
        return mRoot;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // The camera handler is handed to the activity first so permission results can reach it;
        // getData must run before init because init reads the draft, stock and topic fields, and
        // init must run before the gubaInputView calls below because it assigns that view.
        super.onActivityCreated(savedInstanceState);
        ((GubaInfoProjPostActivity) mActivity).setPermissinCameraHandler(cameraHandler);
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        getData();
        init();
        initKeyborad();
        
        gubaInputView.setCbReplyVisivable(View.INVISIBLE);
        gubaInputView.setAllShow();
        gubaInputView.setTopicShow();
        
        // Computes the first send-button state explicitly, because draft text is set in init
        // before mTextWatcher is attached and so never reaches its onTextChanged.
        if (mImagePaths.size() <= 0 && TextUtils.isEmpty(edtContent.getText().toString()))
        {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(false);
        }
        else
        {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(true);
        }
    }
    
    private void getData()
    {
        // getArguments() must be non-null; the fragment cannot start without its argument bundle.
        Bundle bundlePoat = getArguments();
        mDraftsData = (DraftsData) bundlePoat.getSerializable("mDraftsData");
        stockId = bundlePoat.getString("stockId");
        stockName = bundlePoat.getString("stockName");
        TID = bundlePoat.getString("TID");
        HID = bundlePoat.getString("HID");
        YID = bundlePoat.getString("YID");
        AT_TEXT = bundlePoat.getString("AT_TEXT");
        POST_TITLE = bundlePoat.getString("POST_TITLE");
        POST_TEXT = bundlePoat.getString("POST_TEXT");
        IMG_URL = bundlePoat.getString("IMG_URL");
        mTopicId = bundlePoat.getString("topicId");
        mTopicName = bundlePoat.getString("topicName");
    }
    
    private void init()
    {
        ((GubaInfoProjPostActivity) mActivity).isSending = false;
        
        // Wires the bottom input bar's emoji, @, camera, emoji-toggle, photo and topic buttons to
        // the listeners defined below.
        gubaInputView = (GubaInfoInputView) getView().findViewById(R.id.inputview_guba_post);
        gubaInputView.setOnItemFaceClickListener(faceClickListener);
        gubaInputView.setOnBtnAtClickListener(onBtnAtClickListener);
        gubaInputView.setOnCameraClickListener(onCameraClickListener);
        gubaInputView.setOnBtnFaceClickListener(onBtnFaceClickListener);
        gubaInputView.setOnPhotoClickListener(onPhotoClickListener);
        gubaInputView.setOnBtnTopicClickListener(onBtnTopicClickListener);
        
        edtContent = (EditText) getView().findViewById(R.id.edt_post_content);
        
        // Draft text is turned back into spans by SpannableUtil.handPostText, and the cursor is
        // placed at its end.
        if (mDraftsData != null)
        {
            CharSequence content = SpannableUtil.handPostText(mDraftsData.getText());
            edtContent.setText(content);
            edtContent.setSelection(content.length());
        }
        
        // Gaining focus re-enables and shows the input bar's buttons; losing focus changes
        // nothing.
        edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    gubaInputView.setLayoutBtnEnable(hasFocus);
                    gubaInputView.setAllShow();
                    gubaInputView.setTopicShow();
                }
            }
        });
        
        // Attached after the draft text is restored, so restoring a draft neither opens the @
        // picker nor posts a counter message, while the topic insertion further down does reach
        // the watcher.
        edtContent.addTextChangedListener(mTextWatcher);
        // setFilters replaces any filters declared in the layout, leaving GubaPostInputFilter as
        // the only one.
        edtContent.setFilters(new InputFilter[] {new GubaPostInputFilter()});
        // Nine slots, matching the nine-photo limit checked by the camera and picker buttons.
        imgUrls = new String[9];
        edtContent.setOnTouchListener(onTouchListener);
        // A trailing "吧" is stripped from the stock name only when both name and id are present.
        if (StringUtils.isNotEmpty(stockName) && StringUtils.isNotEmpty(stockId))
        {
            if (stockName.endsWith("吧"))
            {
                stockName = stockName.substring(0, (stockName.length() - 1));
            }
        }
        edtContent.setHint(this.getString(R.string.ac_post_input_content_please));
        // Raises the limit used by the counter, the over-limit dialog and the send-time length
        // check.
        MAX = MAX_3000;
        
        // A caller-supplied topic is encoded by TopicTextHandler and inserted at the cursor, which
        // is position 0 for a new post and the end for a restored draft.
        if (StringUtils.isNotEmpty(mTopicId) && StringUtils.isNotEmpty(mTopicName))
        {
            String content = TopicTextHandler.encode(mTopicName, mTopicId);
            getEditText().getEditableText().insert(getEditText().getSelectionStart(), content);
        }
        
        mRvNineGrid = (RecyclerView) mRoot.findViewById(R.id.rv_nine_grid);
        // Three columns, so nine photos fill three rows.
        GridLayoutManager gGridLayoutManager = new GridLayoutManager(mActivity, 3);
        mRvNineGrid.setLayoutManager(gGridLayoutManager);
        mRvNineGrid.setItemAnimator(new DefaultItemAnimator());
        
        // Every cell gets a 3dp gap on its left and bottom, converted to pixels once outside the
        // callback.
        final int space = DensityUtil.dip2px(3.0f);
        mRvNineGrid.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.left = space;
                outRect.bottom = space;
            }
        });
        mNineGridAdapter = new NineGridAdapter();
        mNineGridAdapter.setDataList(mImagePaths);
        mRvNineGrid.setAdapter(mNineGridAdapter);
        
        // Enables drag-to-reorder in all four directions with swiping disabled (swipe flags 0,
        // empty onSwiped).
        new ItemTouchHelper(new ItemTouchHelper.Callback()
        {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // The adapter has a trailing add cell only while there are fewer than MAX_PIC
                // photos, so only then is the last adapter position excluded from dragging.
                if (mImagePaths.size() < NineGridAdapter.MAX_PIC && viewHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1)
                {
                    // 添加按钮不允许拖动
                    return makeMovementFlags(0, 0);
                }
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
            
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                // Moves the item by adjacent swaps so the items in between shift by one. Example:
                // dragging index 0 to 2 in [a,b,c] gives [b,a,c] after the first swap and [b,c,a]
                // after the second.
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
                if (toPosition == mImagePaths.size())
                {
                    // 添加按钮上不允许换位置
                    return false;
                }
                // The adapter list and mImagePaths are swapped in step so the grid and the upload
                // order agree.
                if (fromPosition < toPosition)
                {
                    for(int i = fromPosition;i < toPosition; i++)
                    {
                        Collections.swap(mNineGridAdapter.getDataList(), i, i + 1);
                        // 同步交换图片路径
                        Collections.swap(mImagePaths, i, i + 1);
                    }
                }
                else
                {
                    for(int i = fromPosition; i > toPosition; i--)
                    {
                        Collections.swap(mNineGridAdapter.getDataList(), i, i - 1);
                        Collections.swap(mImagePaths, i, i - 1);
                    }
                }
                // Notified only after both lists are updated, so the animation runs on the final
                // data.
                mNineGridAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
            }
            
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
            {
                super.onSelectedChanged(viewHolder, actionState);
                // The dragged cell grows to 110% while dragged, and clearView restores it to 100%
                // when the drag ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                {
                    viewHolder.itemView.setScaleX(1.1f);
                    viewHolder.itemView.setScaleY(1.1f);
                }
            }
            
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1f);
                viewHolder.itemView.setScaleY(1f);
            }
        }).attachToRecyclerView(mRvNineGrid);
        
        // A confirmed single tap on the content area opens the keyboard; double taps and scrolls
        // do not.
        final GestureDetectorCompat mGestureDetector = new GestureDetectorCompat(mActivity, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                showKeyBoard();
                return true;
            }
        });
        // Returns false so the touch still reaches the views underneath, such as the edit text and
        // the grid.
        mRoot.findViewById(R.id.vg_content).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // The add cell opens the photo picker and collapses the bottom emoji or keyboard panel.
        mNineGridAdapter.setOnAddPicListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFromPhotos();
                gubaInputView.hideBottom();
            }
        });
        // Removal from the grid is routed through deletePhoto so the shared PhotoManager.drr list
        // is updated as well.
        mNineGridAdapter.setOnItemRemoved(new NineGridAdapter.OnItemRemoved()
        {
            @Override
            public void onItemRemoved(String path, int index)
            {
                deletePhoto(index);
            }
        });
    }
    
    /**
     * index must be valid for mImagePaths; the path at that index is removed by value from both
     * lists, so if the same path appeared twice only its first occurrence would go.
     */
    private void deletePhoto(int index)
    {
        String path = mImagePaths.get(index);
        // Clears any pending change so onCustomResumed does not apply it after this removal.
        PhotoManager.startChanged = -1;
        PhotoManager.drr.remove(path);
        mImagePaths.remove(path);
        mNineGridAdapter.setDataList(mImagePaths);
    
        // A full refresh is used when the list empties or drops from MAX_PIC to MAX_PIC - 1
        // photos, because the add cell then reappears and the cell count does not shrink by one;
        // otherwise a single animated removal is enough.
        if (mImagePaths.size() + 1 == NineGridAdapter.MAX_PIC || mImagePaths.size() == 0)
        {
            mNineGridAdapter.notifyDataSetChanged();
        }
        else
        {
            mNineGridAdapter.notifyItemRemoved(index);
        }
    
        // Without photos the send button depends on the text alone, so it is disabled here only
        // when the text is empty.
        if (mImagePaths.isEmpty())
        {
            try
            {
                String sendText = new String(this.edtContent.getText().toString().getBytes(), "utf-8");
                if (StringUtils.isEmpty(sendText))
                {
                    ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(false);
                }
            }
            catch (UnsupportedEncodingException ignored)
            {
            }
        }
    }
    
    private EditText getEditText()
    {
        return edtContent;
    }
    
    /**
     * The activity sends what 0 to launch the camera; other codes are ignored. Created without a
     * Looper, so it binds to the constructing thread's looper.
     */
    private Handler cameraHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                doGetFromCamera();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * On API 23 and later the launch is left to the activity's camera permission wrapper, paired
     * with cameraHandler registered in onActivityCreated; older versions launch directly.
     */
    private void getFromCamera()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ((GubaInfoProjPostActivity) mActivity).insertCameraPermissionWrapper();
        }
        else
        {
            doGetFromCamera();
        }
    }
    
    /**
     * Asks a camera app to write a full-size JPEG into the gubainfo folder on external storage;
     * the result arrives as request 102.
     */
    private void doGetFromCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder is created on demand; mkdirs does nothing when it already exists.
        File path = new File(Environment.getExternalStorageDirectory() + "/gubainfo/");
        if (!path.exists())
        {
            path.mkdirs();
        }
        tempFile = new File(path, getPhotoFileName());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // When no app handles the capture intent, nothing is launched and no message is shown.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null)
        {
            startActivityForResult(intent, 102);
        }
    }
    
    /**
     * The quoted 'IMG' is a literal, so names look like IMG_ followed by date_time digits and
     * ".jpg"; two calls within the same second give the same name.
     */
    private String getPhotoFileName()
    {
        Date date = new Date(System.currentTimeMillis());
        // Format pattern built without an explicit Locale, so the default locale applies to the
        // digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    
    /**
     * 显示键盘并隐藏多余的键盘
     */
    public void showKeyBoard()
    {
        // Before asking for the keyboard, the emoji panel is swapped for a keyboard-height
        // placeholder, so the layout keeps its size while the keyboard appears.
        preShowKeyBoard();
        if (inputMethodManager != null)
        {
            getEditText().requestFocus();
            inputMethodManager.showSoftInput(getEditText(), 0);
        }
    }
    
    /**
     * 显示键盘前准备
     */
    private void preShowKeyBoard()
    {
        // Only when the emoji panel is hidden does the window stop resizing and show the
        // placeholder; when emoji is showing, its panel already occupies that height.
        if (!gubaInputView.isFaceShowing())
        {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // Heights of 100 px or less are treated as no saved measurement, and the input view
            // keeps its own default height.
            if (mKeyboardHeight > 100)
            {
                gubaInputView.setKeyboardBackHeight(mKeyboardHeight);
            }
            gubaInputView.showKeyBoardBack();
        }
        
        // After 500 ms mHideFaceRunnable restores resizing and hides the bottom panel, by which
        // time the keyboard is expected to be up; showFace cancels it.
        mHandler.postDelayed(mHideFaceRunnable, 500);
    }
    
    /**
     * 显示表情界面，并隐藏键盘
     */
    public void showFace()
    {
        // Cancels a pending keyboard-switch hide so it cannot collapse the emoji panel that is
        // about to open.
        mHandler.removeCallbacks(mHideFaceRunnable);
        // Stops the window from resizing, so hiding the keyboard does not make the content jump
        // before the emoji panel takes its place.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (inputMethodManager != null)
        {
            inputMethodManager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }
        
        // The emoji panel takes the saved keyboard height when a plausible one (over 100 px) is
        // known, so switching between the two keeps the same height.
        if (mKeyboardHeight > 100)
        {
            gubaInputView.setFaceViewHeight(mKeyboardHeight);
        }
        gubaInputView.showFace();
    }
    
    /**
     * Posted by preShowKeyBoard: hands layout control back to the keyboard by resizing the window
     * and hiding the emoji or placeholder panel.
     */
    Runnable mHideFaceRunnable = new Runnable()
    {
        
        @Override
        public void run()
        {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            gubaInputView.hideBottom();
        }
    };
    
    /**
     * The inserted text comes from FaceDataManager.getFaceText, and the emoji bitmap is drawn over
     * all of it as a FACE_SIZE square ImageSpan, so the text behind the image is what gets posted.
     */
    private FaceView.OnItemFaceClickListener faceClickListener = new FaceView.OnItemFaceClickListener()
    {
        
        @Override
        public void onItemClick(View v, Bitmap faceBmp, String faceText)
        {
            EMLogEvent.w(mActivity, "guba.fatie.express");
            String realText = FaceDataManager.getFaceText(faceText);
            SpannableString sp = new SpannableString(realText);
            Drawable drawable = new BitmapDrawable(faceBmp);
            drawable.setBounds(0, 0, FaceDataManager.FACE_SIZE, FaceDataManager.FACE_SIZE);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the emoji from
            // joining its span.
            sp.setSpan(new ImageSpan(drawable), 0, realText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Inserted at the selection start, which replaces nothing and pushes later text to the
            // right.
            getEditText().getText().insert(getEditText().getSelectionStart(), sp);
        }
    };
    
    /**
     * Opens the follower search for an @-mention; its result arrives as request 101.
     */
    private View.OnClickListener onBtnAtClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            EMLogEvent.w(v, "ft.atyh");
            gubaInputView.hideBottom();
            // Request 101 is handled in onActivityResult together with 107, which comes from
            // typing '@'.
            startActivityForResult(new Intent(mActivity, GubaInfoSearchAtFollowActivity.class), 101);
        }
    };
    private View.OnClickListener onBtnTopicClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            EMLogEvent.w(v, "ft.ht");
            // Counts the topic spans already in the text; with three or more, the picker is not
            // opened.
            TopicReplaceSpan[] spans = getEditText().getEditableText().getSpans(0, getEditText().length(), TopicReplaceSpan.class);
            if (spans.length >= 3)
            {
                Toast.makeText(getContext(), "您添加的话题已达上线!", Toast.LENGTH_SHORT).show();
                return;
            }
            gubaInputView.hideBottom();
            startActivityForResult(new Intent(mActivity, GbTopicSearchActivity.class), 108);
        }
    };
    private View.OnClickListener onCameraClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            EMLogEvent.w(v, "gb.fatie.photo");
            // The limit is checked on the shared PhotoManager.drr list, the same list that camera
            // results are added to.
            if (PhotoManager.drr.size() >= 9)
            {
                Toast.makeText(AppContext.getContext(), "最多上传9张照片", Toast.LENGTH_SHORT).show();
            }
            else
            {
                getFromCamera();
                gubaInputView.hideBottom();
            }
        }
    };
    
    private View.OnClickListener onBtnFaceClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // The emoji button toggles: when the emoji panel is showing it switches back to the
            // keyboard, otherwise it opens the panel.
            if (gubaInputView.isFaceShowing())
            {
                showKeyBoard();
            }
            else
            {
                EMLogEvent.w(v, "ft.bq");
                showFace();
            }
        }
    };
    
    private View.OnClickListener onPhotoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Logged before the login check, so the event is recorded for logged-out users as
            // well.
            EMLogEvent.w(v, "ft.tp");
            // Returns false when already logged in; in that case the callback has already opened
            // the photo picker below the limit.
            boolean result = openLoginDialogOnlyForNormal(mActivity, getString(R.string.ac_alter_personal_remind_title),
                    getString(R.string.ac_photo_eastmoney_select), getString(R.string.ac_photo_eastmoney_nologin), 2, null, selectPhotoCheckLoginCallback);
            
            // false means the user was logged in and selectPhotoCheckLoginCallback has already
            // run, so reaching the limit here only adds the toast; true means a login dialog is
            // showing and nothing else happens now.
            if (!result)
            {
                if (PhotoManager.drr.size() >= 9)
                {
                    Toast.makeText(AppContext.getContext(), "最多上传9张照片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Runs right away for a logged-in user, or after login through the Messenger passed to the
     * login module. On login it updates the title bar with the user's name and opens the picker
     * while fewer than 9 photos are held.
     */
    private LoginCallback selectPhotoCheckLoginCallback = new LoginCallback()
    {
        @Override
        public void onFinish()
        {
            // Login is checked again because the callback can fire after a login attempt that did
            // not succeed.
            if (PostFragment.this.isLogin())
            {
                ((GubaInfoProjPostActivity) mActivity).titleBar.setTitleName2Line(getString(R.string.ac_post_begin_discuss),
                        getUserName());
                if (PhotoManager.drr.size() < 9)
                {
                    getFromPhotos();
                    gubaInputView.hideBottom();
                }
            }
        }
    };
    
    /**
     * Returns true only when a login dialog was shown; when already logged in, the callback runs
     * synchronously before returning and the result is false.
     */
    private boolean openLoginDialogOnlyForNormal(
            final Activity activity,
            String title,
            String message,
            String detailText,
            final int backToFlag,
            final String scheme,
            final LoginCallback callBack)
    {
        // The first argument is used for the dialog and the login routing; a null title falls back
        // to a built-in login prompt title.
        boolean isOpenDialog = false;
        if (isLogin())
        {
            if (callBack != null)
            {
                callBack.onFinish();
            }
        }
        else
        {
            if (title == null)
            {
                title = "登录提示";
            }
            // The login button opens the login module with the back-to flag, an optional scheme,
            // and the callback wrapped in a Messenger, through which it can be told when login
            // finishes.
            AlertDialogUtils.showDialog(activity, null, title, message, "登录", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInface, int which)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BACK_TO_FLAG", backToFlag);
                    if (!TextUtils.isEmpty(scheme))
                    {
                        bundle.putString("EXTRA_URI", scheme);
                    }
                    if (callBack != null)
                    {
                        // Wrapping the callback in a Messenger lets it travel in a Bundle as a
                        // Parcelable.
                        bundle.putParcelable("EXTRA_MESSAGER", new Messenger(new LoginCallback.CallbackStub(callBack)));
                    }
                    ModuleRouter.open(activity, AppModuleConstants.LOGIN_MODULE, "login", bundle);
                }
                
            }, null, null, detailText, null);
            isOpenDialog = true;
        }
        return isOpenDialog;
    }
    
    /**
     * Falls back to a "not logged in" string when there is no session.
     */
    private String getUserName() {
        return (isLogin()) ? AccountManager.AccountInfo.getNickName() : getString(R.string.frg_personal_unload);
    }
    
    /**
     * Starts the picker without a result code; the picker is given a new file path up front, and
     * onCustomResumed checks whether that file exists to learn that a photo was taken.
     */
    private void getFromPhotos()
    {
        File path = new File(Environment.getExternalStorageDirectory() + "/gubainfo/");
        if (!path.exists())
        {
            path.mkdirs();
        }
        // Same folder and timestamp naming as the camera, so the file lands next to camera shots.
        tempFilePath = Environment.getExternalStorageDirectory() + "/gubainfo/" + getPhotoFileName();
        Intent intent = new Intent(mActivity, SelectPhotoActivity.class);
        intent.putExtra("tempFilePath", tempFilePath);
        startActivity(intent);
    }
    
    /**
     * Typing '@' by hand opens the same follower search, but only for a logged-in user, and the
     * result is handled as request 107.
     */
    private void onAtInsert()
    {
        if (isLogin())
        {
            startActivityForResult(new Intent(mActivity, GubaInfoSearchAtFollowActivity.class), 107);
        }
    }
    
    /**
     * Keeps the send button, the @ shortcut and the length limit in sync with every edit.
     */
    TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Enabled whenever there is text or at least one photo; photos alone are enough to
            // post.
            if (mImagePaths.size() <= 0 && TextUtils.isEmpty(s))
            {
                ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(false);
            }
            else
            {
                ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(true);
            }
            // start is where the change begins, so s.charAt(start) is the first character
            // inserted. count == 1 means a single typed character: typing "@" at position 5 gives
            // start 5 and count 1, while pasting "@abc" gives count 4 and does not open the
            // picker.
            if (s != null && s.length() > start)
            {
                if ('@' == s.charAt(start))
                {
                    if (count == 1)
                    {
                        onAtInsert();
                    }
                }
                
            }
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Remaining = MAX minus the length. Example with MAX 30000: 29990 characters leave 10
            // and produce the "remaining" text; 30005 give -5 and produce the "beyond by 5" text
            // with HANDLER_WHAT_1.
            Message msg = new Message();
            String str = s.toString();
            // Counts UTF-16 chars of the editable, including the hidden text behind emoji and
            // topic spans.
            int num = MAX - str.length();
            String strAdd = "";
            
            if (num >= 0)
            {
                strAdd = getString(R.string.ac_post_input_limit) + num
                        + getString(R.string.ac_post_input_limit_title);
            }
            else
            {
                strAdd = getString(R.string.ac_post_input_already_beyond) + Math.abs(num)
                        + getString(R.string.ac_post_input_limit_title);
            }
            msg.obj = strAdd;
            // A message is sent on every change, but only over-limit ones carry HANDLER_WHAT_1, so
            // each further edit while over the limit shows the dialog again.
            if (num < 0)
            {
                msg.what = HANDLER_WHAT_1;
            }
            mRefresHander.sendMessage(msg);
        }
    };
    
    /**
     * Three-button chooser: top opens the gallery picker, middle the camera, bottom just closes;
     * dlg is kept so onDestroy can dismiss it.
     */
    private void showPhotoSelectDialog()
    {
        TripleButtonView pickView = new TripleButtonView(mActivity);
        dlg = DialogUtil.showDoubleButtonDialog(mActivity, pickView);
        pickView.setOnTopButtonClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                getFromPhotos();
                dlg.dismiss();
            }
        });
        
        pickView.setOnMidButtonClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                getFromCamera();
                dlg.dismiss();
            }
        });
        
        pickView.setOnBottomButtonClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        dlg.show();
    }
    
    /**
     * Starts from the saved keyboard height and keeps it updated. The listener delivers the
     * measured height in msg.what, and a new value is stored both in the field and in persistent
     * storage for later screens.
     */
    private void initKeyborad()
    {
        mKeyboardHeight = KeyboardUtil.getKeyboardHeight(mActivity);
        KeyboardUtil.registerKeyboardListener(mActivity, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Skips saving when the reported height equals the one already known.
                if (msg.what != mKeyboardHeight)
                {
                    mKeyboardHeight = msg.what;
                    KeyboardUtil.saveKeyboardHeight(mActivity, msg.what);
                }
            }
        });
    }
    
    /**
     * Touching the edit text hands layout back to the keyboard: on finger-up the window resizes
     * again and the emoji panel is hidden.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP)
            {
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                gubaInputView.hideBottom();
            }
            // Returns false so the edit text still handles the touch, such as cursor placement and
            // focus.
            return false;
        }
    };
    
    /**
     * Entry point of the send flow, also used by retry and auth callbacks. It rejects an empty
     * post, checks the network, then either uploads photos first (UploadImageTask calls the
     * two-argument pubArticle when done) or publishes the text directly.
     */
    public void pubArticle()
    {
        try
        {
            // contentStr is kept in a field because UploadImageTask.onPostExecute and
            // getFakeArticle read it later.
            contentStr = new String(this.edtContent.getText().toString().getBytes(), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        // Text or photos are enough to continue; only a post with neither gets the prompt.
        if (StringUtils.isEmpty(contentStr) && mImagePaths.size() <= 0)
        {
            popupDialog(this.getString(R.string.ac_post_input_content_please));
        }
        else
        {
            // isSending is set before the async upload starts so the activity can tell a send is
            // in progress.
            if (NetworkUtil.isNetworkAvailable())
            {
                ((GubaInfoProjPostActivity) mActivity).isSending = true;
                // Fresh slots for every attempt, so URLs from an earlier failed attempt are not
                // reused.
                imgUrls = new String[9];
                boolean isUImg = false;
                // With photos, publishing is deferred to the upload task's completion; without
                // photos, it happens immediately below.
                if (mImagePaths.size() > 0)
                {
                    LogUtil.debug(">>>>", "upload imgs");
                    isUImg = true;
                    doImageUpdate();
                }
                if (!isUImg)
                {
                    LogUtil.debug(">>>>", "no img");
                    pubArticle(stockId.trim(), contentStr.trim());
                }
            }
            else
            {
                Toast.makeText(mActivity, this.getString(R.string.ac_post_net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Shows a one-button message unless the previous warning is still on screen, so repeated taps
     * do not stack dialogs.
     */
    public void popupDialog(String message)
    {
        // The OK handler is empty because AlertDialog dismisses itself when a button is pressed.
        if (warningDialog == null || !warningDialog.isShowing())
        {
            warningDialog = new AlertDialog.Builder(mActivity).setMessage(message)
                    .setPositiveButton(this.getString(R.string.gubainfo_double_dialog_tv_sure), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).show();
        }
    }
    
    /**
     * 上传图片后回调函数正确调用pubArticle(),错误msg.what为0
     */
    public void doImageUpdate()
    {
        Logger.debug("doImageUpdate...");
        // The string argument is unused by the task; the upload runs on AsyncTask's default
        // executor.
        new UploadImageTask().execute("");
    }
    
    /**
     * Final send step. It rejects text longer than MAX, works out whether the text has topics,
     * logs the topic names, hands the post to GubaPostManager with gubaPostManagerHandler, and
     * finishes the activity without waiting for the result.
     */
    public void pubArticle(String stockid, final String tContent)
    {
        // Uses the live edit text length, not tContent, so the check also covers trailing spaces
        // removed by trim.
        if (getEditText().getText().length() > MAX)
        {
            Toast.makeText(mActivity, this.getString(R.string.ac_post_post_words_limits), Toast.LENGTH_SHORT).show();
            ((GubaInfoProjPostActivity) mActivity).isSending = false;
            return;
        }
        if (NetworkUtil.isNetworkAvailable())
        {
            ((GubaInfoProjPostActivity) mActivity).startProgress();
            ((GubaInfoProjPostActivity) mActivity).isSending = true;
            // isTopic is only recomputed for non-empty content; a photo-only post keeps the
            // previous value.
            if (StringUtils.isNotEmpty(tContent))
            {
                if (TopicTextHandler.hasTopic(tContent))
                {
                    isTopic = 1;
                }
                else
                {
                    isTopic = 0;
                }
            }
            // Joins the text under each topic span with commas. Two spans over X and Y first give
            // ",X,Y", and the substring(1) below gives "X,Y".
            String showTopicNames = "";
            TopicReplaceSpan[] spans = getEditText().getEditableText().getSpans(0, getEditText().length(), TopicReplaceSpan.class);
            if (spans.length > 0)
            {
                
                for (int i = 0; i < spans.length; i++)
                {
                    TopicReplaceSpan span = spans[i];
                    int start = getEditText().getEditableText().getSpanStart(span);
                    int end = getEditText().getEditableText().getSpanEnd(span);
                    CharSequence subSequence = getEditText().getEditableText().subSequence(start, end);
                    showTopicNames = showTopicNames + "," + subSequence;
                    
                }
                // Only reached when at least one span was appended, so the string always starts
                // with a comma here.
                showTopicNames = showTopicNames.substring(1);
            }
            
            if (StringUtils.isNotEmpty(showTopicNames))
            {
                EMLogEvent.w(((GubaInfoProjPostActivity) mActivity).titleBar.mRightButton, "ft.tz.tjht", showTopicNames);
            }
            // The image list comes from getImgs, so it holds only URLs that the upload task
            // stored; mTopicId is the caller's preset topic, not ones added through the picker.
            GubaPostManager.getInatance(stockid, tContent, getImgs(), mTopicId, isTopic == 1).send(gubaPostManagerHandler);
            // The activity closes right after sending, so the outcome is handled by
            // gubaPostManagerHandler while the activity is finishing.
            if (!mActivity.isFinishing())
            {
                mActivity.finish();
                RealNameAuthHelper.setAlwaysCheck(true);
            }
        }
        else
        {
            ((GubaInfoProjPostActivity) mActivity).isSending = false;
            ((GubaInfoProjPostActivity) mActivity).closeProgress();
            Toast.makeText(mActivity, this.getString(R.string.ac_post_net_error), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Joins non-empty upload URLs with commas in photo order, e.g. slots [u1, null, u3] give
     * "u1,u3".
     */
    private String getImgs()
    {
        StringBuffer sb = new StringBuffer();
        // Iterates all nine slots; empty ones belong to photos that were not uploaded or do not
        // exist.
        for (String url : imgUrls)
        {
            if (!TextUtils.isEmpty(url))
            {
                if (sb.length() != 0)
                {
                    sb.append(",");
                }
                sb.append(url);
            }
        }
        String result = sb.toString();
        LogUtil.debug("test", "getImgs:" + result);
        return result;
    }
    
    /**
     * Same rule as onTextChanged, used when returning to the screen, since photos may have changed
     * while away.
     */
    private void switchSendButton()
    {
        if (isCanPost())
        {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(true);
        }
        else
        {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(false);
        }
    }
    
    /**
     * True when there is any text or at least one photo.
     */
    public boolean isCanPost()
    {
        return (!StringUtils.isEmpty(getEditText().getText().toString())) || (mImagePaths.size() > 0);
    }
    
    /**
     * Runs when the screen comes back, for example from the photo picker or editor. It refreshes
     * the send button, focus and panels, then applies any pending photo change recorded in
     * PhotoManager.
     */
    @Override
    public void onCustomResumed()
    {
        super.onCustomResumed();
        // Resets a shared flag that other screens using PhotoManager may have set.
        PhotoManager.isBlog = false;
        switchSendButton();
        if (edtContent != null)
        {
            getEditText().requestFocus();
        }
        gubaInputView.hideBottom();
        // A file written by the picker at tempFilePath is added to the shared list, and
        // startChanged records its index as the pending change.
        if (!TextUtils.isEmpty(tempFilePath))
        {
            File file = new File(tempFilePath);
            if (file.exists() && PhotoManager.drr.size() < 9)
            {
                PhotoManager.startChanged = PhotoManager.drr.size();
                PhotoManager.drr.add(file.getPath());
            }
            tempFilePath = null;
        }
        // startChanged >= 0 means a change is pending. After the photo editor it is treated as an
        // index to delete from mImagePaths; otherwise the grid is rebuilt from PhotoManager.drr.
        if (PhotoManager.startChanged >= 0)
        {
            // The edit flag is reset right after the deletion so the next resume falls back to
            // displayImg.
            if (PhotoManager.isFromPhotoEdit)
            {
                deletePhoto(PhotoManager.startChanged);
                PhotoManager.isFromPhotoEdit = false;
            }
            else
            {
                displayImg();
            }
            
        }
        // The @ button is offered only to logged-in users, matching onAtInsert.
        gubaInputView.setCanAtShow(isLogin());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to the real-name helper, whose listener republishes when
        // the user is now verified.
        RealNameAuthHelper.handleAuthResult(requestCode, onDealBindPhoneEvent);
        switch (requestCode)
        {
        // Stock selection: the name loses a trailing "吧", and the code is normalised only when a
        // name came back.
        case 100:
            if (resultCode == Activity.RESULT_OK)
            {
                stockId = data.getStringExtra("STOCK_CODE");
                stockName = data.getStringExtra("STOCK_NAME");
                if (StringUtils.isNotEmpty(stockName))
                {
                    if (stockName.endsWith("吧"))
                    {
                        stockName = stockName.substring(0, (stockName.length() - 1));
                    }
                    stockId = StockCodeListUtils.formatStockCode(stockId);
                }
            }
            break;
        // Both @ paths share the same handling: 101 from the button, 107 from typing '@'.
        case 101:
        case 107:
            if (resultCode == Activity.RESULT_OK)
            {
                // Span texts are stored as both key and value, so the map acts as a set of
                // distinct mentions and repeated mentions count once.
                Map<String, String> atMap = new HashMap<>();
                String name = data.getStringExtra("AT_USER");
                AtReplaceSpan[] spans = getEditText().getEditableText().getSpans(0, getEditText().length(), AtReplaceSpan.class);
                for (AtReplaceSpan span : spans)
                {
                    int start = getEditText().getEditableText().getSpanStart(span);
                    int end = getEditText().getEditableText().getSpanEnd(span);
                    CharSequence subSequence = getEditText().getEditableText().subSequence(start, end);
                    atMap.put(subSequence.toString(), subSequence.toString());
                    
                }
                // With three or more distinct mentions, a new one is refused; it is still inserted
                // when the returned AT_USER string equals the text of an existing span.
                if (atMap.size() >= 3)
                {
                    if (atMap.containsKey(name))
                    {
                        AtUserTextHandler
                                .onActivityResult(requestCode, resultCode, data, getEditText());
                    }
                    else
                    {
                        Toast.makeText(mActivity, "最多只能@3个股友!", Toast.LENGTH_SHORT).show();
                    }
                    
                }
                else
                {
                    AtUserTextHandler
                            .onActivityResult(requestCode, resultCode, data, getEditText());
                }
            }
            break;
        // Camera result: the captured file is added to the shared list and marked as the pending
        // change, and onCustomResumed then shows it through displayImg.
        case 102:
            if (tempFile.exists() && resultCode == Activity.RESULT_OK && PhotoManager.drr.size() < 9)
            {
                PhotoManager.startChanged = PhotoManager.drr.size();
                PhotoManager.drr.add(tempFile.getPath());
            }
            break;
        case 105:
            if (data != null)
            {
                Bundle extras = data.getExtras();
                Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                if (bitmap != null)
                {
                }
            }
            break;
        // Topic picker result: the encoded topic is compared with the text under each existing
        // topic span after trimming, and a duplicate is refused; the three-topic cap is enforced
        // earlier, when the button is pressed.
        case 108:
            if (resultCode == Activity.RESULT_OK)
            {
                selectedTopicName = data.getStringExtra("SelectedTopicName");
                selectedTopicId = data.getStringExtra("SelectedTopicId");
                if (StringUtils.isNotEmpty(selectedTopicName) && StringUtils.isNotEmpty(selectedTopicId))
                {
                    boolean isContainSameTopg = false;
                    TopicReplaceSpan[] spans = getEditText().getEditableText().getSpans(0, getEditText().length(), TopicReplaceSpan.class);
                    // Encoded once so the same string is used for the duplicate check and the
                    // insertion.
                    String content = TopicTextHandler.encode(selectedTopicName, selectedTopicId);
                    if (spans.length > 0)
                    {
                        for (TopicReplaceSpan span : spans)
                        {
                            int start = getEditText().getEditableText().getSpanStart(span);
                            int end = getEditText().getEditableText().getSpanEnd(span);
                            CharSequence subSequence = getEditText().getEditableText().subSequence(start, end);
                            if (content.trim().equals(subSequence.toString().trim()))
                            {
                                isContainSameTopg = true;
                                Toast.makeText(getContext(), "您已添加该话题,不可重复添加!", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            
                        }
                        if (isContainSameTopg == false)
                        {
                            getEditText().getEditableText().insert(getEditText().getSelectionStart(), content);
                        }
                    }
                    else if (spans.length == 0)
                    {
                        getEditText().getEditableText().insert(getEditText().getSelectionStart(), content);
                    }
                    
                }
            }
            break;
        
        // Return from login: when the user is logged in and beginAuthFlow returns false, the post
        // is published at once; otherwise publishing is left to onDealBindPhoneLoginEvent.
        case 109:
            if (isLogin() && !RealNameAuthHelper.beginAuthFlow(
                    mActivity,
                    GubaConfig.isBindPhoneTipType.get(),
                    RemoteConfigManager.getInstance().getReportPhoneText(),
                    onDealBindPhoneLoginEvent))
            {
                pubArticle();
            }
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Called by the real-name helper after the flow started from request 109; publishes only if
     * the session still exists.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneLoginEvent = new RealNameAuthHelper.SelfEventListener()
    {
        @Override
        public void dealSelfEvent()
        {
            if (isLogin())
            {
                pubArticle();
            }
        }
    };
    /**
     * Passed to handleAuthResult for every activity result; publishes only once the user counts as
     * real-name verified.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneEvent = new RealNameAuthHelper.SelfEventListener()
    {
        @Override
        public void dealSelfEvent()
        {
            if (RealNameAuthHelper.isRealNameUser())
            {
                pubArticle();
            }
        }
    };
    
    /**
     * mDraftsData must be non-null here. Unchanged text closes the screen without saving, even if
     * photos changed; changed text is saved and RESULT_OK is returned to the caller.
     */
    public void dealDraft()
    {
        // Compares plain strings, so spans are ignored and only the characters decide whether the
        // draft changed.
        if (mDraftsData.getText() != null && mDraftsData.getText().equals(edtContent.getText().toString()))
        {
            getActivity().finish();
        }
        else
        {
            setDraftsData();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
    
    /**
     * No draft for posts that started from a preset topic; otherwise any text or photo is enough.
     */
    public boolean isCanSaveDraft()
    {
        boolean result = false;
        // TextUtils.isEmpty treats both null and "" as no topic.
        if ( TextUtils.isEmpty(mTopicId) && ((StringUtils.isNotEmpty(edtContent.getText().toString())) || (mImagePaths.size() > 0)))
        {
            result = true;
        }
        return result;
    }
    
    /**
     * Saves without the topic restriction of isCanSaveDraft; empty posts are still skipped.
     */
    public void saveDraft()
    {
        if ((StringUtils.isNotEmpty(edtContent.getText().toString())) || (mImagePaths.size() > 0))
        {
            setDraftsData();
        }
    }
    
    /**
     * Releases the draft cache and dismisses the chooser dialog if it is open.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mDraftsDataCache != null)
        {
            mDraftsDataCache.close();
            mDraftsDataCache = null;
        }
        // PhotoManager holds static state, so it is cleared here so the next compose screen starts
        // with no photos and a zero blog image count.
        PhotoManager.drr.clear();
        PhotoManager.sBlogImgTotal.set(0);
        mImagePaths.clear();
        if (dlg != null && dlg.isShowing())
        {
            dlg.dismiss();
        }
    }
    
    /**
     * Uploads each local photo and stores the returned URL in imgUrls at the same index. Progress
     * is shown before the work starts, and onPostExecute either publishes or reports the failure.
     */
    class UploadImageTask extends AsyncTask<String, String, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ((GubaInfoProjPostActivity) mActivity).startProgress();
            ((GubaInfoProjPostActivity) mActivity).isSending = true;
        }
        
        /**
         * Result 1 means every non-null path uploaded; the first rejected upload returns 0 at
         * once, and any exception also yields 0, so a partial upload never publishes.
         */
        @Override
        protected Integer doInBackground(String...params)
        {
            Integer result = 1;
            InputStream inputStream;
            // Upload endpoint read from config; mHashtable carries no extra form fields.
            String upLoadUrl = GubaLegacyConfig.uploadPIC.get();
            Hashtable<String, String> mHashtable = new Hashtable<String, String>();
            try
            {
                for (int i = 0; i < mImagePaths.size(); i++)
                {
                    if (mImagePaths.get(i) == null)
                    {
                        continue;
                    }
                    LogUtil.debug(">>>>", "doInBackground:" + i);
                    String upImagePath = mImagePaths.get(i);
                    // Size is compared with 300 in the unit selected by the 2 argument, the same
                    // unit as the later byte count divided by 1024.
                    int size = (int) FileUtil.getFileSize(upImagePath, 2);
                    String rs;
                    // 图片小于300k不压缩
                    if (size < 300)
                    {
                        rs = ImageUploader.upload(upLoadUrl, mHashtable, FileUtil.readBytes(upImagePath));
                    }
                    else
                    {
                        // The first decode reads only the bounds (inJustDecodeBounds) to pick a
                        // sample size without loading pixels; the stream is reopened for the real
                        // decode because the first one was consumed.
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        newOpts.inJustDecodeBounds = true;
                        inputStream = new BufferedInputStream(new FileInputStream(new File(upImagePath)));
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
                        inputStream.close();
                        int w = newOpts.outWidth;
                        int h = newOpts.outHeight;
                        
                        // Landscape images are scaled against a 1080 width and portrait ones
                        // against a 1920 height, with integer division. Example: 4000x3000 gives
                        // 4000/1080 = 3; 1000x1500 gives 0, which becomes 1, meaning no
                        // downsampling.
                        int rs_scale;
                        if (w >= h)
                        {
                            rs_scale = w / 1080;
                        }
                        else
                        {
                            rs_scale = h / 1920;
                        }
                        // BitmapFactory rounds inSampleSize down to a power of two, so a value of
                        // 3 decodes at half size.
                        if (rs_scale > 1)
                        {
                            newOpts.inSampleSize = rs_scale;
                        }
                        else
                        {
                            newOpts.inSampleSize = 1;
                        }
                        newOpts.inJustDecodeBounds = false;
                        inputStream = new BufferedInputStream(new FileInputStream(new File(upImagePath)));
                        bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
                        inputStream.close();
                        ByteArrayOutputStream outs = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outs);
                        // Quality starts at 100 and drops by 5 until the JPEG is at most 300 KB by
                        // integer division, so up to 300 KB plus 1023 bytes passes.
                        int options = 100;
                        // Each pass re-encodes the same decoded bitmap into the reset buffer, so
                        // quality losses do not accumulate.
                        while (outs.toByteArray().length / 1024 > 300)
                        {
                            options -= 5;
                            outs.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, options, outs);
                        }
                        // When re-encoding made the image larger than the original file, the
                        // original bytes are uploaded instead.
                        if (outs.toByteArray().length / 1024 > size)
                        {
                            rs = ImageUploader.upload(upLoadUrl, mHashtable, FileUtil.readBytes(upImagePath));
                        }
                        else
                        {
                            rs = ImageUploader.upload(upLoadUrl, mHashtable, outs.toByteArray());
                        }
                        
                    }
                    // Any response that cannot be parsed or whose code is not 1 counts as a failed
                    // upload.
                    UploadResponse response = UploadResponse.parse(rs);
                    if (response == null || response.getCode() != 1)
                    {
                        return 0;
                    }
                    // Stored by index so getImgs keeps the grid order; skipped null paths leave
                    // their slot empty.
                    imgUrls[i] = response.getUrl();
                    LogUtil.debug(">>>>", "upload filename:" + response.getUrl());
                }
            }
            catch (Exception e)
            {
                // Any exception while reading, decoding or uploading fails the whole batch.
                result = 0;
                e.printStackTrace();
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            ((GubaInfoProjPostActivity) mActivity).closeProgress();
            // On success the two-argument pubArticle runs with the text captured before the upload
            // started.
            if (result == 1)
            {
                pubArticle(stockId.trim(), contentStr.trim());
            }
            else
            {
                ((GubaInfoProjPostActivity) mActivity).isSending = false;
                // On failure the sending flag is cleared, then either the stored response's
                // message is shown or the retry dialog is posted.
                if (PostFragment.this.result != null)
                {
                    Toast.makeText(mActivity, PostFragment.this.result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mHandlerShowDialog.sendEmptyMessage(0);
                }
            }
        }
    }
    
}
