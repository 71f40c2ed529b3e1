/*
 * In-app keyboard for typing stock queries into a bound EditText, built on KeyboardView with a
 * letter layout and a symbol layout picked by screen orientation, starting on symbols. Printable
 * keys insert at the cursor, and negative key codes delete, clear, send a query message, close,
 * switch to the system keyboard or toggle layouts. setEditText suppresses the system keyboard and
 * shows this view when the field is touched. showKeyboard and hideKeyboard slide the parent view
 * in or out and also toggle a companion LeftKeyBoardView, shown only with the symbol layout.
 * setLeftKeyBoardView must be called before any show, hide or layout switch, because those use it.
 * It also copies the current editText and maxLength only at that call, so set those first.
 */
package com.elveza.android.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elveza.android.base.R;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.log.Logger;

public class StockQueryKeyBoardView extends KeyboardView {
    private Keyboard alphaKeyboard;
    private Keyboard symbolKeyboard;

    private EditText editText;

    /**
     * A negative value disables the limit. The default 0 means onText inserts nothing, and
     * symbol-layout keys insert nothing, until setMaxLength is called.
     */
    private int maxLength;

    /**
     * Becomes true on the first switch to letters, so shift is turned on automatically only that
     * once, and later shift choices are kept.
     */
    private boolean initialShiftDone = false;
    /**
     * Set before any animation starts. The hide animation's end callback checks it, so a show call
     * made during the 100 ms hide leaves the views visible.
     */
    private boolean keyboardShown = false; // 指示键盘是否显示

    private LeftKeyBoardView leftKeyBoardView;

    /**
     * Receives an empty message with what 0 when the query key is pressed. It is cleared on
     * detach.
     */
    private Handler queryHandler;

    /**
     * Runs inside the constructors, so the tag compared below can only come from layout
     * attributes, not from a later setTag call.
     */
    private void initKeyboards() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            alphaKeyboard = new Keyboard(getContext(), R.xml.stock_land);
            symbolKeyboard = new Keyboard(getContext(), R.xml.symbols_land);
        } else {
            Object tag = getTag();
            if (tag != null && tag.equals("customHeight")) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Passes mode 0, the full screen width and four fifths of the screen height. For
                // example, 1080x1920 gives width 1080 and height 1536 with integer math.
                alphaKeyboard = new Keyboard(getContext(), R.xml.stock, 0, dm.widthPixels, dm.heightPixels * 4 / 5);
                symbolKeyboard = new Keyboard(getContext(), R.xml.symbols, 0, dm.widthPixels, dm.heightPixels * 4 / 5);
            } else {
                alphaKeyboard = new Keyboard(getContext(), R.xml.stock);
                symbolKeyboard = new Keyboard(getContext(), R.xml.symbols);
            }
        }
        // Starts on symbols, which matches showKeyboard making the left pane visible for this
        // layout.
        setKeyboard(symbolKeyboard);

        setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void swipeUp() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void onText(CharSequence text) {
                if (editText != null) {
                    // The whole text is inserted or none of it. For example, with maxLength 6 and
                    // 4 characters already typed, "SH" fits and "SHA" is dropped. Unlike single
                    // key presses, the letter layout gets no exemption here.
                    if (maxLength < 0 || editText.length() + text.length() <= maxLength) {
                        int start = editText.getSelectionStart();
                        editText.getText().insert(start, text);
                    }
                }
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                Logger.log("f", "aaaaa" + editText);
                if (editText != null) { // 有目标编辑框
                    int start = editText.getSelectionStart();
                    switch (primaryCode) {
                        case -5: // 删除
                            // Deletes only the character before the selection start, and does
                            // nothing at position 0.
                            if (start > 0) {
                                editText.getText().delete(start - 1, start);
                            }
                            break;

                        case Keyboard.KEYCODE_SHIFT:
                            // Shift state only affects the default branch below, which uppercases
                            // the key code before inserting it.
                            if (!isShifted()) {
                                setShifted(true);
                            } else {
                                setShifted(false);
                            }
                            break;
                        case -6: // 清除
                            editText.setText("");
                            break;
                        case -7: // 查询
                            if (queryHandler != null) {
                                // Only signals the handler, which reads the query from the field
                                // itself.
                                queryHandler.sendEmptyMessage(0);
                            }
                            break;
                        case -3: // 关闭
                            hideKeyboard();
                            break;

                        case -8: // 系统键盘
                            // Closes this keyboard, switches the field to plain text input and
                            // asks the input method manager to show the system keyboard for it.
                            hideKeyboard();
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            imm.showSoftInput(editText, 0);
                            break;
                        case -2: // 字母切换
                            // Going to symbols shows the left pane, and going to letters hides it.
                            // The two event names record which layout was chosen.
                            if (getKeyboard() == alphaKeyboard) {
                                leftKeyBoardView.setVisibility(VISIBLE);
                                setKeyboard(symbolKeyboard);
                                EMLogEvent.w(getContext(), "search.keyboard.123");
                            } else {
                                leftKeyBoardView.setVisibility(GONE);
                                setKeyboard(alphaKeyboard);
                                EMLogEvent.w(getContext(), "search.keyboard.abc");
                                if (!initialShiftDone) {
                                    initialShiftDone = true;
                                    setShifted(true);
                                }
                            }
                            break;
                        default:
                            if (isShifted()) { // 大小写状态
                                primaryCode = Character.toUpperCase(primaryCode); // 大写
                            }

                            // Letters are never limited. For example, with maxLength 6 and six
                            // characters typed, a digit from the symbol layout is ignored but a
                            // letter is still inserted.
                            if (getKeyboard() == alphaKeyboard || maxLength < 0 || editText.length() + 1 <= maxLength) { // 字母键盘不做长度限制
                                editText.getText().insert(start, "" + (char) primaryCode);
                            }
                            break;
                    }
                }
            }
        });
    }

    public void setEditText(EditText editText) {
        // A null argument is ignored and keeps the earlier binding.
        if (editText != null) {
            this.editText = editText;
            // 让EditText一直显示光标
            this.editText.setLongClickable(false);
            this.editText.setCursorVisible(true);

            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On touch-down: focus the field, put the cursor at the touched character,
                    // hide the system keyboard and slide this one in. Returning false lets the
                    // EditText still handle the touch.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        StockQueryKeyBoardView.this.editText.requestFocus();
                        int index = StockQueryKeyBoardView.this.editText.getOffsetForPosition(event.getX(), event.getY());
                        // getOffsetForPosition returns -1 when the field has no text layout yet.
                        if (index == -1) {
                            // 坐标无效时取0
                            index = 0;
                        }
                        Selection.setSelection(StockQueryKeyBoardView.this.editText.getText(), index);

                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != imm)
                            imm.hideSoftInputFromWindow(StockQueryKeyBoardView.this.editText.getWindowToken(), 0);

                        if (!isKeyboardShown()) {
                            showKeyboard();
                        }
                    }
                    return false;
                }
            });

            // 隐藏系统软键盘
            Activity activity = findActivity(editText);
            if (activity != null) {
                // Keeps the system keyboard from opening for this window on its own.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            // A second hide, run later, re-reads editText when it runs, so a field bound in the
            // meantime is the one affected.
            DeviceInfo.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (StockQueryKeyBoardView.this.editText != null) {
                        final InputMethodManager imm = (InputMethodManager) StockQueryKeyBoardView.this.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(StockQueryKeyBoardView.this.editText.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the chain of ContextWrapper base contexts until it reaches an Activity. It returns
     * null for a null view, or when the chain ends without one, for example at an application
     * context.
     */
    public static Activity findActivity(View view) {
        if (null == view) return null;

        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Neither constructor leaves the keyboards unset, so getKeyboard comparisons in this class
     * always have both layouts to test against.
     */
    public StockQueryKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyboards();
    }

    public StockQueryKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKeyboards();
    }

    /**
     * Changes only this view's limit. A LeftKeyBoardView already set keeps the value it was given.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Clears the flag first, then slides the parent down by its own height over 100 ms. Both views
     * become GONE at the end only if no show happened meanwhile. If neither view is visible,
     * nothing runs.
     */
    public void hideKeyboard() {
        keyboardShown = false;
        boolean isKBViewVisible = getVisibility() == View.VISIBLE;
        boolean isLKBViewVisible = leftKeyBoardView.getVisibility() == View.VISIBLE;
        if (isKBViewVisible || isLKBViewVisible) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(100);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!keyboardShown) {
                        setVisibility(GONE);
                        leftKeyBoardView.setVisibility(GONE);
                    }
                }
            });
            try {
                ((ViewGroup) getParent()).startAnimation(animation);
            } catch (Exception e) {
                //防止动画执行出错导致键盘无法隐藏
                setVisibility(GONE);
                leftKeyBoardView.setVisibility(GONE);
            }
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Does nothing visible if this view is already shown. Otherwise it marks the views INVISIBLE
     * so they keep their layout space, slides the parent up from one height below, and makes them
     * visible when the animation starts. The left pane stays GONE with the letter layout.
     */
    public void showKeyboard() {
        keyboardShown = true;
        if (getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(100);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(VISIBLE);
                    if (getKeyboard() == alphaKeyboard) { // 左侧数字区不显示
                    } else { // 左侧数字区显示
                        leftKeyBoardView.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            setVisibility(INVISIBLE);
            if (getKeyboard() == alphaKeyboard) { // 左侧数字区不显示
                leftKeyBoardView.setVisibility(GONE);
            } else { // 左侧数字区显示
                leftKeyBoardView.setVisibility(INVISIBLE);
            }
            try {
                ((ViewGroup) getParent()).startAnimation(animation);
            } catch (Exception e) {
                //防止动画执行出错导致键盘异常
                if (getKeyboard() == alphaKeyboard) { // 左侧数字区不显示
                    leftKeyBoardView.setVisibility(GONE);
                } else { // 左侧数字区显示
                    leftKeyBoardView.setVisibility(VISIBLE);
                }
                setVisibility(VISIBLE);
            }
        }
    }

    public void setLeftKeyBoardView(LeftKeyBoardView leftKeyBoardView) {
        this.leftKeyBoardView = leftKeyBoardView;
        // Passes the field and limit as they are now. A later setEditText or setMaxLength does not
        // reach the left pane.
        this.leftKeyBoardView.setEditText(editText);
        this.leftKeyBoardView.setMaxLength(maxLength);
    }

    public void setQueryHandler(Handler queryHandler) {
        this.queryHandler = queryHandler;
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            // Cleared first, so a query key pressed after detach sends nothing. Exceptions from
            // super are printed and swallowed.
            queryHandler = null;
            super.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
