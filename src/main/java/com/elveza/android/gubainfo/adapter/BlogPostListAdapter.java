/*
 * Keeps a RecyclerView in step with the blocks of a post being written: the head view sits at
 * position 0 and block i at position i + 1. Each bound text view writes its edits back into its
 * block and reports to the EditChanged listener. The text view that last gained focus becomes
 * currentEdt, which addPic uses to place a new picture and an empty text right after it. The head
 * view must be set before the head holder is created, the touch listener before binding; the other
 * listeners are read only when an event fires.
 */
package com.elveza.android.gubainfo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.elveza.android.gubainfo.fragment.BlogPostFragment;
import com.elveza.android.gubainfo.network.bean.BlogPostListData;
import com.elveza.android.gubainfo.photo.PhotoManager;
import com.elveza.android.gubainfo.text.SpannableUtil;
import com.elveza.android.gubainfo.ui.GubaInfoInputView;
import com.elveza.android.gubalib.R;
import com.elveza.android.util.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * The blocks of a blog post being written, under its head (the title): texts to edit and
 * pictures. A picture goes in after the text being edited, with a new text after it. Each text
 * carries its position under the tag R.id.edtContent.
 */
public class BlogPostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is always the head; every other position takes its type from whether its block is
     * a picture.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_PIC = 2;

    private final Context context;
    /**
     * Shared with the caller and changed in place by addPic and the text watchers; a block's index
     * is its adapter position minus one.
     */
    private final List<BlogPostListData> blocks;
    private View headView;
    private View.OnTouchListener touchListener;
    private BlogPostFragment.EditChanged editChanged;
    private GubaInfoInputView inputView;
    /**
     * Used only to scroll after a picture is added; may stay null.
     */
    private RecyclerView parentView;
    /**
     * Starts true, so getCurrentEdt returns null until a text block gains focus; set back from
     * outside through setTitleIsfocus.
     */
    private boolean titleFocus = true;
    /**
     * The text view that last gained focus; its keyed tag R.id.edtContent holds its block index.
     */
    private EditText currentEdt;

    public BlogPostListAdapter(Context context, List<BlogPostListData> blocks) {
        this.context = context;
        this.blocks = blocks;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnEditChangedListener(BlogPostFragment.EditChanged listener) {
        this.editChanged = listener;
    }

    public void setGubaInfoInputView(GubaInfoInputView inputView) {
        this.inputView = inputView;
    }

    public void setParentView(RecyclerView parentView) {
        this.parentView = parentView;
    }

    /** Whether the title (rather than a text block) has the focus. */
    public void setTitleIsfocus(boolean focus) {
        this.titleFocus = focus;
    }

    /** The text block being edited, or null. */
    public EditText getCurrentEdt() {
        // The title having focus wins over a text block focused earlier.
        return titleFocus ? null : currentEdt;
    }

    /** Whether any text block holds text. */
    public boolean hasText() {
        for (BlogPostListData block : blocks) {
            // Pictures are skipped and whitespace-only text counts as empty, so a block holding "
            // " does not make this true.
            if (!block.isPicture() && block.getText() != null && block.getText().trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a focused text at index i, the picture goes to i + 1 and a new empty text to i + 2;
     * with none, both are appended. The focused view's tag moves to the new text's index, so a
     * second picture added before any rebind goes after that text. Example for addPics with two
     * paths and focus on index 0: the first picture lands at 1, its text at 2 and the tag becomes
     * 2; the second picture lands at 3 and its text at 4.
     */
    public void addPic(String path) {
        int at = blocks.size();
        if (currentEdt != null && currentEdt.getTag(R.id.edtContent) instanceof Integer) {
            at = (Integer) currentEdt.getTag(R.id.edtContent) + 1;
            currentEdt.setTag(R.id.edtContent, at + 1);
        }
        BlogPostListData picture = new BlogPostListData();
        picture.setPicPath(path);
        // Clamping keeps a stale tag larger than the list from throwing; at worst the picture is
        // appended.
        blocks.add(Math.min(at, blocks.size()), picture);
        blocks.add(Math.min(at + 1, blocks.size()), new BlogPostListData());
        PhotoManager.sBlogImgTotal.incrementAndGet();
        notifyDataSetChanged();
        if (parentView != null) {
            // Adapter position at + 2 is the new empty text (block at + 1 plus the head's offset),
            // clamped to the last row.
            parentView.scrollToPosition(Math.min(at + 2, getItemCount() - 1));
        }
    }

    public void addPics(List<String> paths) {
        for (String path : paths) {
            addPic(path);
        }
    }

    /**
     * Only the view references are dropped; the blocks and the listeners stay.
     */
    public void destroy() {
        currentEdt = null;
        headView = null;
    }

    @Override
    public int getItemCount() {
        // The extra row is the head.
        return blocks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : blocks.get(position - 1).isPicture() ? TYPE_PIC : TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The head is the single view given by setHeadView, never inflated.
        View view = viewType == TYPE_HEAD ? headView
                : LayoutInflater.from(context).inflate(viewType == TYPE_PIC ? R.layout.item_blog_post_pic : R.layout.item_blog_post_text,
                parent, false);
        // An empty subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The head's content is left to whoever set it.
        if (position == 0) {
            return;
        }
        final BlogPostListData block = blocks.get(position - 1);
        if (block.isPicture()) {
            ImageView image = (ImageView) holder.itemView;
            // A local path wins over the URL; pictures added through addPic carry only a path.
            if (block.getPicPath() != null) {
                BitmapUtils.displayImage(new File(block.getPicPath()), image);
            } else {
                BitmapUtils.displayImage(block.getPicUrl(), image, R.drawable.guba_image_default);
            }
            return;
        }
        final EditText edit = (EditText) holder.itemView;
        // The keyed tag holds the block index read by addPic; the unkeyed tag holds the view's
        // current TextWatcher.
        edit.setTag(R.id.edtContent, position - 1);
        Object old = edit.getTag();
        // A recycled view still carries the watcher of its former block; removing it before
        // setText keeps that block from being overwritten with this block's text.
        if (old instanceof TextWatcher) {
            edit.removeTextChangedListener((TextWatcher) old);
        }
        edit.setText(SpannableUtil.handPostText(block.getText()));
        edit.setOnTouchListener(touchListener);
        // Focus makes this view the insertion point for pictures and enables the input view's
        // layout button.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentEdt = edit;
                    titleFocus = false;
                    if (inputView != null) {
                        inputView.setLayoutBtnEnable(true);
                    }
                }
            }
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 1 means a single character was inserted, so only a typed '@' fires
                // onAtInsert, not one inside a longer pasted run.
                if (count == 1 && s.charAt(start) == '@' && editChanged != null) {
                    editChanged.onAtInsert();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full text goes into the captured block before hasText scans all blocks, so
                // the listener sees the new state.
                block.setText(s.toString());
                if (editChanged != null) {
                    editChanged.onEditChanged(hasText());
                }
            }
        };
        edit.addTextChangedListener(watcher);
        // Kept so the next bind of this view can remove it.
        edit.setTag(watcher);
    }
}
