/*
 * Lets a user write a blog post, with a title field in a header view and a body edited as a
 * RecyclerView of BlogPostListData blocks through BlogPostListAdapter, plus a bottom input panel
 * for faces, @ mentions, camera shots and gallery photos. Every title or body change is checked
 * again and reported to the host through EditChanged, so the host's send button follows whether a
 * post is allowed. Drafts are serialized to JSON and stored through DraftsDataCache, and sending
 * hands the title, blocks, reply flag and draft id to GubaBlogUploadImageManager. setBlogDraftData
 * or setBlogUpdateData must run before onActivityCreated, because that is where postid, title and
 * mList are read. The 20-picture cap lives in the static PhotoManager.sBlogImgTotal counter, which
 * onDestroy resets to zero.
 */
package com.elveza.android.gubainfo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.gubainfo.activity.GubaInfoProjPostActivity;
import com.elveza.android.gubainfo.activity.GubaInfoSearchAtFollowActivity;
import com.elveza.android.gubainfo.activity.SelectPhotoActivity;
import com.elveza.android.gubainfo.adapter.BlogPostListAdapter;
import com.elveza.android.gubainfo.fragment.base.ParentFragment;
import com.elveza.android.gubainfo.manager.FaceDataManager;
import com.elveza.android.gubainfo.manager.GubaBlogUploadImageManager;
import com.elveza.android.gubainfo.network.bean.BlogPostData;
import com.elveza.android.gubainfo.network.bean.BlogPostListData;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.gubainfo.photo.PhotoManager;
import com.elveza.android.gubainfo.text.editfilter.impl.BlogTitleInputFilter;
import com.elveza.android.gubainfo.text.handler.AtUserTextHandler;
import com.elveza.android.gubainfo.ui.FaceView;
import com.elveza.android.gubainfo.ui.GubaInfoInputView;
import com.elveza.android.gubainfo.util.db.DraftsDataCache;
import com.elveza.android.gubalib.R;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.KeyboardUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.config.GubaConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.service.guba.event.GubaEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted by GubaInfoProjPostActivity, because several methods cast mActivity to it to
 * reach its camera-permission wrapper, isSending flag and title bar.
 */
public class BlogPostFragment extends ParentFragment {

    private View mRoot;
    private RecyclerView mRecyclerView;
    private FrameLayout mFraContent;
    /**
     * A non-empty postid means an existing article is being edited. In that case the title is
     * locked, and the id goes into both the draft and the upload.
     */
    private String postid;
    /**
     * Read only in initHeadView, so it has to be set before the view is built.
     */
    private String title;
    private EditText edtTitle;
    /**
     * Set by the host. It receives canPost from both the title watcher and the adapter's body
     * watcher.
     */
    private EditChanged editChanged;
    InputMethodManager inputMethodManager;
    public GubaInfoInputView gubaInputView;
    private LinearLayoutManager mLayoutManager;
    private View mHeadView;
    /**
     * Starts from KeyboardUtil's saved value and is updated by the keyboard listener. It sizes the
     * panels only when it is above 100.
     */
    private int mKeyboardHeight;
    /**
     * The last view that got ACTION_UP. It is used to restore focus on resume and to scroll a body
     * field into view when the keyboard opens.
     */
    private View touchView;
    /**
     * Decides whether getEditText returns the title or the adapter's current body field.
     */
    private boolean isTitleHasFocus;
    private BlogPostListAdapter mAdapter;
    /**
     * The body blocks. The same list object is shared with the adapter, the upload manager and any
     * draft, so edits made in the adapter show up in what gets sent or saved.
     */
    private ArrayList<BlogPostListData> mList;
    public boolean isNeedResumeSendReply = false;
    private List<Bitmap> mPhotoList = new ArrayList<>();
    private Dialog dlg = null;
    /**
     * Output file for the camera intent. Its path survives recreation under the "tempFile" key, so
     * request 102 can still find it.
     */
    private File tempFile;
    /**
     * Path given to the photo picker. It is read and cleared once in onCustomResumed.
     */
    private String tempFilePath;
    private DraftsDataCache mDraftsDataCache;
    /**
     * Paths delivered by GubaEvent code 0. They are appended to the body on the next resume and
     * then cleared.
     */
    private List<String> mBlogPhotoList = new ArrayList<>();
    /**
     * Consulted only when editing an existing article with no draft data.
     */
    private boolean mBlogPostEnableReply = true;
    /**
     * A value above 0 names an existing draft row. After the first successful save it is filled
     * in, so later saves overwrite that row.
     */
    private int draftId;
    /**
     * When non-null, its replyauthority decides the initial state of the reply checkbox on resume.
     */
    private BlogPostData mBlogPostDraftData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The draft cache opened here is closed in onDestroyView.
        mRoot = inflater.inflate(R.layout.fragment_gubainfo_blog_post, null);
        mDraftsDataCache = new DraftsDataCache(AppContext.getContext());
        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GubaInfoProjPostActivity) mActivity).setPermissinCameraHandler(cameraHandler);
        // Restores the camera file only if it is not already known, so a capture started before
        // the fragment was recreated can still be collected in onActivityResult.
        if (savedInstanceState != null && tempFile == null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Order matters. init needs getView() and creates gubaInputView, and initView builds the
        // header with the title. The adapter below needs both.
        init();
        initView();
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        initKeyborad();
        // With no draft list, the body starts with one empty block, so there is a field to type
        // in. isContentNotEmpty then looks at that block's text.
        if (mList == null) {
            mList = new ArrayList<>();
            mList.add(new BlogPostListData());
        }
        mAdapter = new BlogPostListAdapter(mActivity, mList);
        mAdapter.setHeadView(mHeadView);
        mAdapter.setOnTouchListener(touchListener);
        mAdapter.setOnEditChangedListener(contentEditChanged);
        mAdapter.setGubaInfoInputView(gubaInputView);
        mAdapter.setParentView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        // Editing an existing article: the title is greyed and disabled, and the adapter is told
        // the title is not focused.
        if (!TextUtils.isEmpty(postid)) {
            edtTitle.setHint("");
            edtTitle.setTextColor(0xff999999);
            edtTitle.setEnabled(false);
            mAdapter.setTitleIsfocus(false);
        } else {
            edtTitle.requestFocus();
        }

        // Pushes the starting state once, so a restored draft that already has a title and body
        // enables sending right away.
        if (editChanged != null) {
            if (isCanPost()) {
                editChanged.onEditChanged(true);
            } else {
                editChanged.onEditChanged(false);
            }
        }
        // Focuses whatever getEditText picks, which is the title for a new post unless the adapter
        // has a current field.
        showKeyBoard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getPath());
        }
    }

    private void initView() {
        initHeadView();
        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.listView);
    }

    private void initHeadView() {
        mHeadView = LayoutInflater.from(mActivity).inflate(R.layout.ui_gubainfo_blog_post_head, (ViewGroup) mRoot, false);
        edtTitle = (EditText) mHeadView.findViewById(R.id.edtTitle);
        edtTitle.setFilters(new InputFilter[]{new BlogTitleInputFilter()});
        if (title != null) edtTitle.setText(title);
        edtTitle.setOnTouchListener(touchListener);
        edtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Feeds getEditText. Focusing the title also hides every panel in the input view.
                isTitleHasFocus = hasFocus;
                if (gubaInputView != null && hasFocus) {
                    gubaInputView.setAllInvisible();
                }
            }
        });
        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posting needs both a title and a body. For example, title "A" with a single
                // empty block reports false, and clearing the title always reports false.
                if (editChanged != null) {
                    if (!TextUtils.isEmpty(s)) {
                        if (isContentNotEmpty()) {
                            editChanged.onEditChanged(true);
                        } else {
                            editChanged.onEditChanged(false);
                        }
                    } else {
                        editChanged.onEditChanged(false);
                    }
                }
            }
        });
    }

    /**
     * Any second block counts as content even if every text in it is empty. One block counts only
     * when its content is non-empty. A null or empty list gives false.
     */
    private boolean isContentNotEmpty() {
        if (mList != null) {
            if (mList.size() > 1) {
                return true;
            } else if (mList.size() == 1) {
                if (!TextUtils.isEmpty(mList.get(0).getContent())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnEditChangedListener(EditChanged changed) {
        editChanged = changed;
    }

    /**
     * 标题有内容且内容部分有文字或到大一定数量的图片时开放发帖入口
     */
    public boolean isCanPost() {
        // Same rule as the title watcher, but it reads the live title. It returns false before the
        // header exists.
        if (edtTitle == null || TextUtils.isEmpty(edtTitle.getText().toString()) || !isContentNotEmpty()) {
            return false;
        }

        return true;
    }

    private void init() {
        ((GubaInfoProjPostActivity) mActivity).isSending = false;
        // getView() is non-null only after onCreateView, which is why this runs from
        // onActivityCreated.
        gubaInputView = (GubaInfoInputView) getView().findViewById(R.id.inputview_guba_blog_post);
        gubaInputView.setOnItemFaceClickListener(faceClickListener);
        gubaInputView.setOnBtnAtClickListener(onBtnAtClickListener);
        gubaInputView.setOnCameraClickListener(onCameraClickListener);
        gubaInputView.setOnBtnFaceClickListener(onBtnFaceClickListener);
        gubaInputView.setOnPhotoClickListener(onPhotoClickListener);
        mFraContent = (FrameLayout) getView().findViewById(R.id.frag_content);
    }

    /**
     * Target for face insertion, @ results and the soft keyboard: the title when it has focus,
     * otherwise the adapter's current field, falling back to the title.
     */
    public EditText getEditText() {
        EditText editText = edtTitle;
        if (!isTitleHasFocus) {
            if (mAdapter != null) {
                EditText v = mAdapter.getCurrentEdt();
                if (v != null) {
                    editText = v;
                }
            }
        }
        return editText;
    }

    /**
     * Falls back to the title when the last touched view was not an EditText or nothing was
     * touched yet.
     */
    public EditText getLastTouchedView() {
        EditText editText = edtTitle;
        if (touchView != null && touchView instanceof EditText) {
            editText = (EditText) touchView;
        }
        return editText;
    }

    private void getFromCamera() {
        // From API 23 the activity asks for the camera permission first, and the capture later
        // starts through cameraHandler. Older versions open the camera directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((GubaInfoProjPostActivity) mActivity).insertCameraPermissionWrapper();
        } else {
            doGetFromCamera();
        }
    }

    private void doGetFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 打开相机的Intent
        File file = new File(Environment.getExternalStorageDirectory() + "/gubainfo/");
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        // Set before launch so onSaveInstanceState and request 102 can find it. It is set even
        // when no camera app resolves and nothing is launched.
        tempFile = new File(file, getPhotoFileName());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivityForResult(intent, 102);
        }
    }
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }


    public void showKeyBoard() {
        // Panel and soft-input mode are prepared before the field is focused and the keyboard
        // shown.
        preShowKeyBoard();
        if (inputMethodManager != null) {
            getEditText().requestFocus();
            inputMethodManager.showSoftInput(getEditText(), 0);
        }
    }

    private void preShowKeyBoard() {
        // With the face panel closed, ADJUST_NOTHING plus a keyboard-high placeholder keeps the
        // layout still while the keyboard appears. The saved height is applied only if it is above
        // 100.
        if (!gubaInputView.isFaceShowing()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (mKeyboardHeight > 100) {
                gubaInputView.setKeyboardBackHeight(mKeyboardHeight);
            }
            gubaInputView.showKeyBoardBack();
        }
        // After 500 ms mHideFaceRunnable switches back to ADJUST_RESIZE and hides the bottom area.
        // showFace cancels it so the face panel is not closed by a stale post.
        mHandler.postDelayed(mHideFaceRunnable, 500);
    }

    public void showFace() {
        mHandler.removeCallbacks(mHideFaceRunnable);
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (inputMethodManager != null) {
            // The keyboard is hidden while ADJUST_NOTHING is set, so the face panel can take its
            // place without the content resizing.
            inputMethodManager.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        }
        if (mKeyboardHeight > 100) {
            gubaInputView.setFaceViewHeight(mKeyboardHeight);
        }
        gubaInputView.showFace();
    }

    /**
     * Returns false when already logged in, after running callBack at once. Returns true when a
     * login dialog is shown instead. Its button routes to the main app's login module with
     * BACK_TO_FLAG, an optional EXTRA_URI and callBack wrapped in a Messenger.
     */
    private boolean openLoginDialogOnlyForNormal(final Activity activity, String title, String preText, final String messageText, final int backToFlag,
                                                 final String scheme, final LoginCallback callBack) {
        boolean result;
        if (isLogin()) {
            result = false;
            if (null != callBack) {
                callBack.onFinish();
            }
        } else {
            result = true;
            if (title == null) {
                title = "登录提示";
            }

            AlertDialogUtils.showDialog(activity, null, title,
                    preText, "登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle b = new Bundle();

                            b.putInt("BACK_TO_FLAG", backToFlag);
                            if (!TextUtils.isEmpty(scheme)) {
                                b.putString("EXTRA_URI", scheme);
                            }

                            if (null != callBack) {
                                b.putParcelable("EXTRA_MESSAGER", new Messenger(
                                        new LoginCallback.MessengerCallback(callBack)));
                            }

                            ModuleRouter.route(activity, AppModuleConstants.MAIN_APP, "login", b);
                        }
                    }, null, null, messageText, null);
        }
        return result;
    }

    /**
     * Logged-in nickname, or the not-logged-in string resource.
     */
    private String getUserName() {
        String retName = null;
        if (isLogin()) {
            retName = AccountManager.AccountInfo.getNickName();
        } else {
            retName = getString(R.string.frg_personal_unload);
        }
        return retName;
    }

    /**
     * The picker is started without expecting a result. A file written to tempFilePath is picked
     * up in onCustomResumed only if it exists.
     */
    private void getFromPhotos() {
        File file = new File(Environment.getExternalStorageDirectory() +
                "/gubainfo/");
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        tempFilePath = Environment.getExternalStorageDirectory() +
                "/gubainfo/" + getPhotoFileName();
        Intent intent = new Intent(mActivity, SelectPhotoActivity.class);
        intent.putExtra("tempFilePath", tempFilePath);
        startActivity(intent);
    }

    /**
     * Main-looper handler, used here only to post and cancel mHideFaceRunnable.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void initKeyborad() {
        mKeyboardHeight = KeyboardUtil.getKeyboardHeight(mActivity);
        // new Handler() binds to the calling thread's looper, which here is the main thread.
        // msg.what carries the keyboard height, which is stored whenever it changes.
        KeyboardUtil.registerKeyboardListener(mActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != mKeyboardHeight) {
                    mKeyboardHeight = msg.what;
                    KeyboardUtil.saveKeyboardHeight(mActivity, msg.what);
                }
                // A height above 50 is taken as the keyboard being open, and the touched body
                // field is scrolled into view.
                if (msg.what > 50) {
                    scrollToPosition();
                }
            }
        });
    }

    /**
     * Acts only for body fields, whose tag under R.id.edtContent holds their block position. For
     * example, tag 3 with last visible row 2 scrolls row 4 to the top, refocuses the field and
     * shows the keyboard 200 ms later.
     */
    public void scrollToPosition() {
        if (touchView == null || touchView == edtTitle) return;
        if (mAdapter == null || mRecyclerView == null) return;
        int position = -1;
        Object object = touchView.getTag(R.id.edtContent);
        if (object != null && object instanceof Integer) {
            position = (int) object;
            if (position + 1 > mLayoutManager.findLastVisibleItemPosition()) {
                mLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                touchView.requestFocus();
                uiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(touchView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        }
    }

    /**
     * canPost is sent on every title or body change. onAtInsert is passed on from the adapter to
     * the host.
     */
    public interface EditChanged {
        void onEditChanged(boolean canPost);

        void onAtInsert();
    }

    /**
     * Returns the window to resize mode and closes the bottom panel. It is queued by
     * preShowKeyBoard and cancelled by showFace.
     */
    Runnable mHideFaceRunnable = new Runnable() {
        @Override
        public void run() {
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            gubaInputView.hideBottom();
        }
    };

    /**
     * Must run before onActivityCreated. The draft's list is assigned, not copied. A null draft
     * leaves postid, title and mList untouched but still records draftId and clears
     * mBlogPostDraftData.
     */
    public void setBlogDraftData(BlogPostData blogPostData, int draftId) {
        if (blogPostData != null) {
            this.postid = blogPostData.getPostid();
            this.title = blogPostData.getTitle();
            this.mList = blogPostData.getmList();
        }
        this.draftId = draftId;
        this.mBlogPostDraftData = blogPostData;
    }

    /**
     * 更新已经存在的文章
     *
     * @param postid 文章id
     * @param title  标题
     */
    public void setBlogUpdateData(String postid, String title) {
        // An empty postid leaves both fields as they were, so the title is not replaced either.
        if (!TextUtils.isEmpty(postid)) {
            this.postid = postid;
            this.title = title;
        }
    }

    /**
     * The only check is length. For example, a 41-character title shows a toast and returns false,
     * while an empty title passes.
     */
    public boolean checkCanSend() {
        String postTitle = edtTitle.getText().toString();
        if (!TextUtils.isEmpty(postTitle) && postTitle.length() > 40) {
            Toast.makeText(AppContext.getContext(), "标题不能超过40个字符", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        return false;
    }

    public void send(final boolean enableReply) {
        String postTitle = edtTitle.getText().toString();
        // Reply permission is coded 0 for allowed and 3 for blocked, the same values saveDraft
        // writes and onCustomResumed reads.
        int replyauthority = enableReply ? 0 : 3;
        // postid is null for a new post. The live mList and draftId are handed over, and this
        // method does not wait for any outcome.
        GubaBlogUploadImageManager blogUploadImageManager = new GubaBlogUploadImageManager(postid, mList, postTitle, replyauthority, draftId);
        blogUploadImageManager.execute("");
    }

    /**
     * Only code 0 is used, and its data is taken as the list of picked photo paths. It replaces
     * the pending list, which is applied on the next resume.
     */
    public void onEvent(GubaEvent event) {
        if (event.getCode() == 0) {
            mBlogPhotoList = (List<String>) event.getData();
        }
    }

    /**
     * Adapter callback for body edits. canPost from the body is combined with a non-empty title
     * before it is forwarded.
     */
    private EditChanged contentEditChanged = new EditChanged() {

        @Override
        public void onEditChanged(boolean canPost) {
            if (editChanged != null) {
                if (canPost && !TextUtils.isEmpty(edtTitle.getText().toString())) {
                    editChanged.onEditChanged(true);
                } else {
                    editChanged.onEditChanged(false);
                }
            }
        }

        @Override
        public void onAtInsert() {
            if (editChanged != null) {
                editChanged.onAtInsert();
            }
        }
    };

    /**
     * Enables the title bar's right button when isCanPost allows it.
     */
    private void switchSendButton() {
        if (isCanPost()) {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(true);
        } else {
            ((GubaInfoProjPostActivity) mActivity).titleBar.setCustomRightButtonENable(false);
        }
    }

    @Override
    public void onCustomResumed() {
        super.onCustomResumed();
        // isBlog is set just above, so the addBlogImg check further down passes on this path.
        PhotoManager.isBlog = true;
        switchSendButton();
        EditText editText = getLastTouchedView();
        if (editText != null) {
            editText.requestFocus();
        }

        // A draft's stored permission takes priority. Only when there is no draft and an existing
        // article is being edited does mBlogPostEnableReply decide.
        if (mBlogPostDraftData != null) {
            /**
             * 显示草稿是设置是否允许评论
             */
            if (mBlogPostDraftData.getReplyauthority() == 3) {
                gubaInputView.setCbReplyChecked(false);
            } else {
                gubaInputView.setCbReplyChecked(true);
            }
        } else if (!TextUtils.isEmpty(postid)) {
            /**
             * 编辑已经存在的文章时是否支持回复
             */
            if (mBlogPostEnableReply) {
                gubaInputView.setCbReplyChecked(true);
            } else {
                gubaInputView.setCbReplyChecked(false);
            }
        }

        gubaInputView.setCbReplyVisivable(View.VISIBLE);
        gubaInputView.hideBottom();

        // A picker file is added only if it exists and fewer than 20 pictures are counted. The
        // path is cleared either way, so it is never added twice.
        if (!TextUtils.isEmpty(tempFilePath)) {
            File file = new File(tempFilePath);
            if (file.exists()) {
                if (PhotoManager.sBlogImgTotal.get() < 20) {
                    addPic(file.getPath());
                }
            }
            tempFilePath = null;
        }

        if (PhotoManager.isBlog) {
            addBlogImg();
        }

        // The @ button is offered only to logged-in users.
        gubaInputView.setCanAtShow(isLogin());
    }

    /**
     * Sends, then finishes the activity without waiting for the upload. Any exception is printed
     * and the screen stays open.
     */
    public void postBlog() {
        try {
            if (checkCanSend()) {
                send(gubaInputView.isReplyChecked());
                if (!getActivity().isFinishing()) {
                    getActivity().finish();
                    RealNameAuthHelper.setAlwaysCheck(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加单张图片
     *
     * @param filePath 图片路径
     */
    public void addPic(String filePath) {
        // The 20-picture cap is checked by callers, not here.
        mAdapter.addPic(filePath);
    }

    /**
     * 添加图片
     *
     * @param paths 图片路径list
     */
    public void addPicAll(List<String> paths) {
        mAdapter.addPics(paths);
    }

    /**
     * 添加博客图片
     */
    private void addBlogImg() {
        // Cleared after adding, so later resumes do not insert the same photos again.
        if (mBlogPhotoList.size() > 0) {
            addPicAll(mBlogPhotoList);
            mBlogPhotoList.clear();
        }
    }

    /**
     * 有内容和图片的情况下才可以不用设置title,都是不会保存文章的
     */
    public boolean isCanSaveDraft() {
        // && binds tighter than ||, so this reads (title exists and is non-empty) or the body has
        // content. For example, an empty title with body text "x" returns true.
        if (edtTitle != null && !TextUtils.isEmpty(edtTitle.getText().toString()) || isContentNotEmpty()) {
            return true;
        }
        return false;
    }

    public void saveDraft() {
        if (isCanSaveDraft()) {
            saveDraft(gubaInputView.isReplyChecked());
        }
    }

    public void saveDraft(boolean enableReply) {
        // Same test as isCanSaveDraft, except here the header must also exist.
        if (edtTitle != null && (isContentNotEmpty()
                || !TextUtils.isEmpty(edtTitle.getText().toString()))) {
            final BlogPostData blogPostData = new BlogPostData();
            // The live list is stored and serialized right away by toJson into the draft text, so
            // later edits do not change this saved record.
            blogPostData.setmList(mList);
            blogPostData.setPostid(postid);
            blogPostData.setReplyauthority(enableReply ? 0 : 3);
            blogPostData.setTitle(edtTitle.getText().toString());

            final DraftsData draftsData = new DraftsData();
            draftsData.setPublishTime(DataDefaults.getCurrentTime());
            draftsData.setPostType(10);
            draftsData.setText(blogPostData.toJson());

            // Overwrites the known draft row. Otherwise a new row is written, and its id is read
            // back from draftsData after a successful save.
            if (draftId > 0) {
                draftsData.setId(draftId);
            }
            mDraftsDataCache.saveCache(AccountManager.AccountInfo.getUID(), draftsData,
                    new DraftsDataCache.Completed() {
                        @Override
                        public void onCompleted(boolean isSuccess) {
                            if (isSuccess) {
                                if (draftId <= 0) {
                                    draftId = (int) draftsData.getId();
                                }
                            }
                            // The broadcast goes out whether or not the save succeeded.
                            Intent intent = new Intent("com.elveza.android.draft.save.action");
                            LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result passes through the real-name helper and the @-user handler, and requestCode
        // decides whether either one acts. @ picks started with 101 come back here.
        RealNameAuthHelper.handleAuthResult(requestCode, onDealBindPhoneEvent);
        AtUserTextHandler.onActivityResult(requestCode, resultCode, data, getEditText());
        // After a login for request 109, a false result from beginAuthFlow means no verification
        // step is needed, so the post goes out now. Otherwise onDealBindPhoneLoginEvent posts
        // later.
        if (requestCode == 109) {
            if (isLogin()) {
                if (!RealNameAuthHelper.beginAuthFlow(mActivity, GubaConfig.isBindPhoneTipType.get(), RemoteConfigManager.getInstance().getReportPhoneText(), onDealBindPhoneLoginEvent)) {
                    postBlog();
                }
            }
        }
        if (requestCode == 102) {
            // A shot is added only when the file exists, the result is RESULT_OK and fewer than 20
            // pictures are counted.
            if (tempFile != null && tempFile.exists()) {
                // A cancelled capture still leaves tempFile unused.
                if (resultCode == Activity.RESULT_OK) {
                    if (PhotoManager.sBlogImgTotal.get() < 20) {
                        addPic(tempFile.getPath());
                    }
                }
            }
        } else if (requestCode == 105) {
            if (data != null) {
                Bundle extras = data.getExtras();
                Bitmap photo = (Bitmap) extras
                        .getParcelable("data");
            }
        }
    }

    /**
     * Records the released view for focus restore and scrolling, marks title focus in the adapter,
     * then delegates to onTouchListener, which never consumes the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchView = view;
                if (mAdapter != null && view == edtTitle) {
                    mAdapter.setTitleIsfocus(true);
                }
            }
            return onTouchListener != null ? onTouchListener.onTouch(view, event) : false;
        }
    };

    /**
     * Touching any field returns to keyboard mode by setting ADJUST_RESIZE and closing the bottom
     * panel.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mActivity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                gubaInputView.hideBottom();
            }
            return false;
        }
    };

    private FaceView.OnItemFaceClickListener faceClickListener = new FaceView.OnItemFaceClickListener() {

        // Inserts the face's text code at the cursor of the field getEditText picks, drawn as a
        // FACE_SIZE square image.
        public void onItemClick(View view, Bitmap bitmap, String bitmapKey) {
            EMLogEvent.w(mActivity, "guba.fatie.express");
            String faceText = FaceDataManager.getFaceText(bitmapKey);
            SpannableString spannableString = new SpannableString(faceText);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, FaceDataManager.FACE_SIZE, FaceDataManager.FACE_SIZE);
            ImageSpan imageSpan = new ImageSpan(drawable);
            // The image covers the whole face text, so the stored text stays the face code.
            spannableString.setSpan(imageSpan, 0, faceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getEditText().getText().insert(
                    getEditText().getSelectionStart(), spannableString);
        }
    };


    private View.OnClickListener onBtnAtClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            EMLogEvent.w(view, "bk.atyh");
            gubaInputView.hideBottom();
            // Request 101. The result reaches AtUserTextHandler in onActivityResult, aimed at the
            // current field.
            startActivityForResult(new Intent(mActivity, GubaInfoSearchAtFollowActivity.class),
                    101);
        }
    };

    /**
     * Opens the camera on what 0. Any other value is ignored.
     */
    private Handler cameraHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    doGetFromCamera();
                    break;

                default:
                    break;
            }
        }
    };


    private View.OnClickListener onCameraClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            EMLogEvent.w(view, "gb.fatie.photo");
            // The shared picture counter caps shots at 20 with a toast.
            if (PhotoManager.sBlogImgTotal.get() >= 20) {
                Toast.makeText(AppContext.getContext(), "最多上传20张照片", Toast.LENGTH_SHORT).show();
            } else {
                getFromCamera();
                gubaInputView.hideBottom();
            }

        }
    };

    private View.OnClickListener onBtnFaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Toggles between the face panel and the keyboard.
            if (gubaInputView.isFaceShowing()) {
                showKeyBoard();
            } else {
                EMLogEvent.w(view, "bk.bq");
                showFace();
            }
        }
    };

    private View.OnClickListener onPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            EMLogEvent.w(view, "bk.tp");
            // Picking photos requires login. When logged in, the callback opens the picker only
            // below the limit; otherwise the limit toast below is shown.
            if (!openLoginDialogOnlyForNormal(mActivity, getString(R.string.ac_alter_personal_remind_title), getString(R.string.ac_photo_eastmoney_select),
                    getString(R.string.ac_photo_eastmoney_nologin), 2, null, selectPhotoCheckLoginCallback)) {
                // This runs only when already logged in. In that case the callback has already
                // run, so at the cap the toast is shown and the picker is not opened.
                if (PhotoManager.sBlogImgTotal.get() >= 20) {
                    Toast.makeText(AppContext.getContext(), "最多上传20张照片", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Runs directly when already logged in, or through the Messenger after login. It checks login
     * again, shows the user name in the title bar and opens the picker only below 20 pictures.
     */
    private LoginCallback selectPhotoCheckLoginCallback = new LoginCallback() {
        @Override
        public void onFinish() {
            if (isLogin()) {
                ((GubaInfoProjPostActivity) mActivity).titleBar.setTitleName2Line(getString(R.string.ac_post_begin_discuss), getUserName());
                if (PhotoManager.sBlogImgTotal.get() < 20) {
                    getFromPhotos();
                    gubaInputView.hideBottom();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The adapter is destroyed and the draft cache closed with the view, so drafts must be
        // saved before this runs.
        super.onDestroyView();
        mAdapter.destroy();
        if (mDraftsDataCache != null) {
            mDraftsDataCache.close();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static photo state, so the next composer starts with a count of 0.
        super.onDestroy();
        PhotoManager.drr.clear();
        mPhotoList.clear();
        PhotoManager.sBlogImgTotal.set(0);
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Used when posting follows the login for request 109. It posts only if the user is still
     * logged in.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneLoginEvent
            = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            if (isLogin()) {
                postBlog();
            }
        }
    };

    /**
     * Given to handleAuthResult on every activity result. It posts only for users the helper
     * reports as real-name users.
     */
    RealNameAuthHelper.SelfEventListener onDealBindPhoneEvent = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            if (RealNameAuthHelper.isRealNameUser()) {
                postBlog();
            }
        }
    };

    /**
     * Read in onCustomResumed only when editing an existing article without draft data.
     */
    public void setIsReply(boolean isReply) {
        this.mBlogPostEnableReply = isReply;
    }

}
