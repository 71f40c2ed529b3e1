/*
 * Extends EditText with a clear icon at the right end, an optional custom on-screen keyboard run
 * through KeyboardManager, and two popups: a paste bubble after a long press and a tips bubble
 * above the field. A text watcher registered in initAttributes keeps the clear icon in step with
 * the text. In the cursor-left mode, the watcher also writes the hint into the text itself
 * whenever the field is empty, so getRealText, setSelection, setTextColor and the cursor helpers
 * all check isHintShowing. Focus changes and touches attach or detach the keyboard only after
 * setmKeyboardType has enabled it. Keyboard maps set here are merged, kept for later attaches and
 * pushed to a showing keyboard. A shared Handler times out the paste popup and positions the tips
 * arrow once the popup is on screen.
 */
package com.elveza.android.trade.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.keyboard.base.KeyboardManager;
import skin.lib.SkinManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class EditTextWithDel extends EditText {
    /**
     * Popup sizes are converted to pixels once, when the class loads, and are shared by every
     * instance; the width is also used to centre the popup on the touch point.
     */
    private static int pastePopupWidth = DeviceUtils.DimenUtil.dpToPx(50.0f);
    private static int pastePopupHeight = DeviceUtils.DimenUtil.dpToPx(30.0f);
    private boolean enableScaleAnim = false;
    private int scaleEndSize;
    private int scaleStartSize;
    private boolean showDeleteDrawable = true;
    private boolean showCustomPasteView = false;
    private boolean gravityCenterCursorLeft = false;
    private Drawable deleteDrawable;
    private int keyboardFlag = -1;

    private Handler leftKeyHandler;
    private LinearLayout keyboardViewContainer;

    /**
     * Handed to the keyboard builder on each attach; setting it through setmKeyboardType also
     * turns on customKeyboardEnabled.
     */
    private int keyboardType;
    private Context context;
    /**
     * Chooses between KeyboardManager and the system input method in detach and show checks, and
     * decides whether onTouchEvent consumes touches itself.
     */
    private boolean customKeyboardEnabled;
    private KeyBoardStateCallback keyBoardStateCallback = null;


    /**
     * Colours for real text in cursor-left mode; they are captured at init and replaced by
     * setTextColor so the hint colour can be swapped back out once the user types.
     */
    private ColorStateList normalTextColors;
    private ColorStateList hintTextColors;

    /**
     * Static, so at most one paste popup exists across all instances; message 0 and
     * onDetachedFromWindow null it after dismissing.
     */
    private static PopupWindow pastePopup;
    private PopupWindow tipsPopup;
    private int tipsPopupHeight = DeviceUtils.DimenUtil.dpToPx(35.0f);

    private OnClearListener listener;
    /**
     * Stops a second paste popup during the same press; the popup's dismiss listener resets it.
     */
    private boolean longPressTriggered;
    private int mmfx = -1;
    private long lastTouchTime = 0;

    /**
     * Message 0 dismisses the paste popup and is sent 2000 ms after it shows; message 1 re-aligns
     * the tips arrow after showTips has placed the popup.
     */
    private Handler popupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (pastePopup != null && pastePopup.isShowing()) {
                    pastePopup.dismiss();
                    pastePopup = null;
                }
            } else if (msg.what == 1) {
                // Any failure in the lookup or the layout-params cast is swallowed and leaves the
                // arrow where the layout put it.
                try {
                    if (tipsPopup != null && tipsPopup.isShowing()) {
                        int[] thisLocation = new int[2];
                        getLocationOnScreen(thisLocation);
                        int[] popupLocation = new int[2];
                        tipsPopup.getContentView().getLocationOnScreen(popupLocation);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipsPopup.getContentView()
                                .findViewById(R.id.bottom_iv).getLayoutParams();
                        // Horizontal centre of the text area minus half the arrow width; e.g.
                        // width 400, paddingRight 10, compoundPaddingRight 40, paddingLeft 10,
                        // arrow 20 gives (400-10-40)/2+10-10 = 175, then the screen-x difference
                        // is added so the arrow points at that spot wherever the popup landed.
                        float mmfx = (getWidth() - getPaddingRight() - getCompoundPaddingRight()) / 2f + getPaddingLeft() - layoutParams.width / 2f;
                        layoutParams.leftMargin = (int) (thisLocation[0] - popupLocation[0] + mmfx);
                        tipsPopup.update();
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * These maps build up through the setKeyboard* methods and are passed to the builder on every
     * attach, so their entries persist across attaches.
     */
    private Map<Integer, String> keyboardDataMap = new HashMap<>();
    private Map<Integer, Boolean> keyboardEnableKeysMap = new HashMap<>();

    private Map<Integer, Boolean> keyboardInterceptMap = new HashMap<>();

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);
    }


    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(attrs);
    }

    public void setmListener(OnClearListener mListener) {
        this.listener = mListener;
    }

    /**
     * With null attrs (the one-argument constructor) the field defaults apply; the default sizes
     * 14 and 24 are used as raw pixels, since getDimensionPixelSize returns its default
     * unconverted.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TradeEditTextScale);
            enableScaleAnim = typedArray.getBoolean(R.styleable.TradeEditTextScale_enableScaleAnim, false);
            scaleStartSize = typedArray.getDimensionPixelSize(R.styleable.TradeEditTextScale_scaleStartSize, 14);
            scaleEndSize = typedArray.getDimensionPixelSize(R.styleable.TradeEditTextScale_scaleEndSize, 24);
            showDeleteDrawable = typedArray.getBoolean(R.styleable.TradeEditTextScale_isShowDeleteDrawable, true);
            gravityCenterCursorLeft = typedArray.getBoolean(R.styleable.TradeEditTextScale_isGravityCenterCursorLeft, false);
            showCustomPasteView = typedArray.getBoolean(R.styleable.TradeEditTextScale_isShowCustomPasteView, false);
            typedArray.recycle();
        }
        // The drawable stays null when the icon is off, which makes isTouchOnDeleteIcon report no
        // hit and updateDeleteDrawable draw nothing.
        if (showDeleteDrawable) {
            deleteDrawable = SkinManager.getSkinResources().getDrawable(R.drawable.login_pop_item_delete);
        }
        // Colours are captured before any hint is written into the text, so they are the real text
        // colours.
        if (gravityCenterCursorLeft) {
            normalTextColors = getTextColors(); // 记录原文本颜色
            hintTextColors = getHintTextColors(); // 记录提示文本颜色
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made by this watcher, which
                // re-enter it. After showHintIfEmpty writes the hint, the re-entry sees the hint
                // showing and a text no longer than the hint, so it changes nothing and the
                // recursion ends.
                updateDeleteDrawable(EditTextWithDel.this.length() > 0);
                if (gravityCenterCursorLeft) {
                    showHintIfEmpty();
                }
                if (gravityCenterCursorLeft && EditTextWithDel.this.length() > 0) {
                    if (!isHintShowing()) {
                        EditTextWithDel.super.setTextColor(normalTextColors);
                    }
                    // When the user types while the hint is in the text, the hint is stripped out;
                    // e.g. hint "Price", cursor at 0, typing "5" gives "5Price" (6 > 5 and it
                    // contains the hint), which becomes "5" with the cursor at the end.
                    if (getHint() != null && getText().length() > getHint().length()
                            && getText().toString().contains(getHint())) {
                        String tempStr = getText().toString().replace(getHint(), "");
                        EditTextWithDel.this.setText(tempStr);
                        Selection.setSelection(getText(), getText().length());
                    }
                }
            }
        });
    }

    public void setmKeyboardType(int type) {
        keyboardType = type;
        customKeyboardEnabled = true;
    }

    public void setmKeyboardFlag(int flag) {
        keyboardFlag = flag;
    }

    /**
     * Puts the hint into the text and paints it in hint colours, so the centred field shows the
     * hint while the cursor can sit at its left.
     */
    private void showHintIfEmpty() {
        if (gravityCenterCursorLeft && length() == 0) {
            setText(getHint()); // 显示提示文本
            super.setTextColor(getHintTextColors()); // 使用提示文本颜色
        }
    }

    /**
     * True when the text equals the hint; an empty field with a null hint gives false.
     */
    private boolean isHintShowing() {
        return getText().toString().equals(getHint());
    }

    /**
     * The hint is written before focus moves, so the selection and touch logic that follows
     * already sees it.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        showHintIfEmpty();
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * While the hint is shown as text, any requested index becomes 0 so the cursor stays left of
     * the hint.
     */
    @Override
    public void setSelection(int index) {
        if (gravityCenterCursorLeft && isHintShowing()) {
            super.setSelection(0); // 如果显示了提示文本，强制光标在左侧
        } else {
            super.setSelection(index);
        }
    }

    /**
     * Callers should read the value through this method rather than getText, because in
     * cursor-left mode getText returns the hint while the field is logically empty.
     */
    public Editable getRealText() {
        if (gravityCenterCursorLeft && getHint() != null && super.getText().toString().equals(getHint().toString())) { // 如果显示的是提示文本，返回空字符串
            return new SpannableStringBuilder("");
        } else {
            return super.getText();
        }
    }

    public void setupKeyboardViewContainer(LinearLayout container) {
        this.keyboardViewContainer = container;
    }


    /**
     * Builds the keyboard from this field's maps, left-key handler and container. The attached
     * callback fires whenever the type check passes, even when no container was set and no
     * keyboard was shown.
     */
    public void attachCustomKeyboard() {
        if (keyboardType != -1) {
            if (keyboardViewContainer != null) {
                // 初始化新键盘
                KeyboardManager.getInstance().builder()
                        .setKeyboardType(keyboardType)
                        .setEditText(this)
                        .setFlag(false)
                        .setSubData(keyboardDataMap)
                        .setEnableKeysMap(keyboardEnableKeysMap)
                        .setInterceptMap(keyboardInterceptMap)
                        .setLeftKeyHandler(leftKeyHandler)
                        .setContainer(keyboardViewContainer)
                        .show(context);
            }
            if (keyBoardStateCallback != null) {
                keyBoardStateCallback.onKeyboardAttached(this);
            }
        }
    }


    /**
     * Hides whichever keyboard is in use: KeyboardManager's when custom mode is on, otherwise the
     * system one through this view's window token.
     */
    public void detachKeyboard() {
        if (customKeyboardEnabled) {
            KeyboardManager.getInstance().hide();
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Returns false without asking KeyboardManager when custom mode is off.
     */
    public boolean isCustomKeyboardShowing() {
        boolean b = false;
        if (customKeyboardEnabled) {
            b = KeyboardManager.getInstance().isShowing();
        }
        return b;
    }

    /** Shows the delete icon (when there is text to delete) or hides it. */
    public void setDelIconVisible(boolean visible) {
        // Passing true still hides the icon when the field is empty or the hint is showing.
        updateDeleteDrawable(visible && length() > 0);
    }

    /**
     * A displayed hint takes precedence over hasText. Intrinsic bounds give the drawable the
     * bounds that isTouchOnDeleteIcon reads for its hit test.
     */
    public void updateDeleteDrawable(boolean hasText) {
        if (gravityCenterCursorLeft && isHintShowing()) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if ((hasText)) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        LogHelper.Logger.log("EditTextWithDel", "onFocusChange: " + focused);
        // Attaches only if the keyboard is not already up and the view is enabled; detaches on
        // focus loss only if it is up. The listener is notified after the keyboard and tips are
        // handled.
        if (customKeyboardEnabled) {
            if (!focused) {
                if (KeyboardManager.getInstance().isShowing()) {
                    detachKeyboard();
                }
            } else {
                if (!KeyboardManager.getInstance().isShowing() && isEnabled()) {
                    attachCustomKeyboard();
                }
            }

        }
        if (!focused) dismissTips();
        if (listener != null) {
            listener.onFocusChange(focused);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() || isClickable()) {
            // 删除操作优先于键盘逻辑处理
            if (event.getAction() == MotionEvent.ACTION_UP && isTouchOnDeleteIcon(event)) {
                if (hasFocus()) {
                    if (listener != null) {
                        listener.onClear(); // 触发清空逻辑
                    }
                    // 清空EditText内容
                    setText("");
                }
            }

            // In custom-keyboard mode every event is consumed by returning true, so EditText's own
            // handling never runs; that is why the cursor, focus and keyboard are handled by hand
            // on ACTION_UP.
            if (customKeyboardEnabled) {
                if (showCustomPasteView) {
                    handleLongPressPaste(event);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showHintIfEmpty();
                    moveCursorToTouch(event);
                    requestFocus();
                    // Called on each release so focusing never raises the system keyboard
                    // alongside the custom one.
                    disableSoftInputOnFocus();
                    if (!KeyboardManager.getInstance().isShowing() && isEnabled()) {
                        attachCustomKeyboard();
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    public void setMmfx(int mmfx) {
        this.mmfx = mmfx;
    }

    /**
     * 按下超过1秒后移动或抬起时，弹出粘贴框
     */
    private void handleLongPressPaste(MotionEvent event) {
        // Time is measured from ACTION_DOWN; the popup appears on the first MOVE or UP more than
        // 1000 ms later, e.g. a move at 1200 ms shows it and later moves are blocked by
        // longPressTriggered.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis();

        } else if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {
            if (!longPressTriggered) {
                long touchTime = System.currentTimeMillis() - lastTouchTime;
                if (touchTime > 1000) {
                    longPressTriggered = true;
                    showPastePopup(event);
                }
            }
        }
    }

    private void moveCursorToTouch(MotionEvent event) {
        if (gravityCenterCursorLeft && isHintShowing()) {
            Selection.setSelection(getText(), 0); // 显示提示文本时，光标固定在左侧
        } else {
            // getOffsetForPosition gives -1 when there is no layout; that case falls back to
            // offset 0.
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (offset == -1) {
                offset = 0;
            }

            Selection.setSelection(getText(), offset);
        }
    }

    /**
     * 获取焦点时不弹出系统软键盘
     */
    private void disableSoftInputOnFocus() {
        // setShowSoftInputOnFocus is looked up and invoked by reflection; any failure is printed
        // and otherwise ignored, and the saved input type is written back in either case.
        int inType = getInputType(); // backup the input type
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                    boolean.class);
            method.setAccessible(true);
            method.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setInputType(inType);
    }


    /**
     * 判断点击位置是否在删除图标上
     */
    private boolean isTouchOnDeleteIcon(MotionEvent event) {
        if (deleteDrawable != null) {
            int x = (int) event.getX();

            // Width test spans the right compound padding up to the inner padding edge, e.g. width
            // 300, totalPaddingRight 60, paddingRight 10 gives x in [240, 290]; height test
            // centres the drawable, e.g. height 100 and drawable 40 give y in [30, 70].
            final boolean isInnerWidth = x >= getWidth() - getTotalPaddingRight() && x <= getWidth()
                    - getPaddingRight();
            final int drawableHeight = deleteDrawable.getBounds().height();
            final int y = (int) event.getY();
            final int top = (getHeight() - drawableHeight) / 2;
            final boolean isInnerHeight = y >= top && y <= top + drawableHeight;

            return isInnerWidth && isInnerHeight;
        }
        return false;
    }

    private void showPastePopup(MotionEvent event) {
        // Any earlier popup, from this or another instance, is dismissed and replaced, because the
        // field is static.
        if (pastePopup != null) {
            if (pastePopup.isShowing()) {
                pastePopup.dismiss();
            }
            pastePopup = null;
        }
        pastePopup = new PopupWindow(EditTextWithDel.this, pastePopupWidth, pastePopupHeight, true);
        TextView textView = new TextView(getContext());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm.hasPrimaryClip()) {
                    // The first clip item, coerced to text, replaces the whole content rather than
                    // being inserted at the cursor; the cursor then moves to the end.
                    Object pasteObj = cm.getPrimaryClip().getItemAt(0).coerceToText(getContext());
                    String pasteText = pasteObj.toString();
                    EditTextWithDel.this.setText(pasteText);
                    setSelection(EditTextWithDel.this.getText().toString().length());
                }
                pastePopup.dismiss();
            }
        });
        textView.setText(getContext().getString(R.string.trade_paste));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.shape_rectangle_round_3dp_blue);
        textView.setTextColor(Color.WHITE);
        pastePopup.setFocusable(false);
        pastePopup.setContentView(textView);
        pastePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                longPressTriggered = false;
            }
        });

        // showAsDropDown places the popup below the anchor; a negative y of the view height plus
        // 30 dp (the popup height) lifts it to sit just above the field.
        pastePopup.showAsDropDown(EditTextWithDel.this, getPastePopupOffsetX(event), -(getHeight() + DeviceUtils.DimenUtil.dpToPx(30.0f)));
        /*延迟关闭pastePopup*/
        popupHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Measures the text before the touch offset with a Paint at the current text size and centres
     * the popup on that point; e.g. a 120 px prefix and a 150 px popup give 120 - 75 = 45.
     */
    private int getPastePopupOffsetX(MotionEvent event) {
        int offset = getOffsetForPosition(event.getX(), event.getY());
        Paint pFont = new Paint();
        pFont.setTextSize(getTextSize());

        float curPosition = pFont.measureText(getText().toString().substring(0, offset));
        return (int) curPosition - pastePopupWidth / 2;
    }

    /**
     * One tips popup is reused per instance. Its width is estimated from the text at 13 sp plus
     * the tips_tv padding so it can be centred; message 1 then aligns its arrow. Exceptions are
     * swallowed.
     */
    public void showTips(String tips) {
        try {
            dismissTips();
            if (tipsPopup == null) {
                tipsPopup = new PopupWindow(EditTextWithDel.this,
                        ViewGroup.LayoutParams.WRAP_CONTENT, tipsPopupHeight, true);
                tipsPopup.setFocusable(false);
                tipsPopup.setOutsideTouchable(true);
                tipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                tipsPopup.setContentView(View.inflate(getContext(),
                        R.layout.view_tips_popup_window_content, null));
            }
            TextView tipswTv = (TextView) tipsPopup.getContentView()
                    .findViewById(R.id.tips_tv);
            tipswTv.setText(tips);
            Paint pFont = new Paint();
            pFont.setTextSize(DeviceUtils.DimenUtil.spToPx(13.0f));
            float tipsWidth = pFont.measureText(tips)
                    + tipsPopup.getContentView().findViewById(R.id.tips_tv).getPaddingLeft() + tipsPopup.getContentView().findViewById(R.id.tips_tv).getPaddingRight();
            // Centres the popup over the field and lifts it above it; e.g. width 400 and tipsWidth
            // 100 give x = 150.
            tipsPopup.showAsDropDown(EditTextWithDel.this, (int) (getWidth() / 2 - tipsWidth / 2f), -(getHeight() + tipsPopupHeight));
            popupHandler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }

    public void dismissTips() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending messages are removed first so no delayed dismiss or arrow update runs after
        // detachment; both popups are then dismissed.
        popupHandler.removeCallbacksAndMessages(null);
        if (pastePopup != null && pastePopup.isShowing()) {
            pastePopup.dismiss();
            pastePopup = null;
        }
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setLeftKeyHandler(Handler leftKeyHandler) {
        this.leftKeyHandler = leftKeyHandler;
    }


    @Override
    public void setTextColor(@ColorInt int color) {
        // Routed through the ColorStateList overload so the cursor-left colour rules also apply to
        // plain int colours.
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // Remembers the colours as the real-text colours but applies the hint colours while the
        // field is empty or the hint is showing.
        if (gravityCenterCursorLeft) {
            normalTextColors = colors;
            if (length() == 0) {
                super.setTextColor(getHintTextColors());
            } else if (!isHintShowing()) {
                super.setTextColor(normalTextColors);
            } else {
                super.setTextColor(getHintTextColors());
            }
        } else {
            super.setTextColor(colors);
        }
    }


    public void setRealText(CharSequence viewContent, boolean withAnim) {
        setTextWithAnimation(viewContent, withAnim);
    }

    /**
     * super.setText still fires the text watcher. The pulse runs only when the caller asks for it,
     * the attribute enabled it and the new text is not empty.
     */
    public void setTextWithAnimation(CharSequence viewContent, boolean withAnim) {
        super.setText(viewContent);
        if (withAnim && enableScaleAnim && !viewContent.toString().isEmpty()) {
            playScaleAnimation();
        }
    }


    /**
     * Animates the size from start to end and back to start over 500 ms, e.g. 14 → 24 → 14 px;
     * each update applies the value as a pixel text size.
     */
    private void playScaleAnimation() {
        ObjectAnimator scaleAnimator = ObjectAnimator.ofInt(this, "s",
                scaleStartSize, scaleEndSize, scaleStartSize); // 从标准文字大小到放大再到标准大小
        scaleAnimator.setDuration(500);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer scale = (Integer) animation.getAnimatedValue();
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scale);
            }
        });
        scaleAnimator.start();
    }


    /**
     * Entries are merged, so equal keys are overwritten and other keys kept; a showing keyboard
     * gets the merged map. The call is ignored while custom mode is off.
     */
    public void setKeyboardSubData(Map<Integer, String> keyboardSubData) {

        if (customKeyboardEnabled) {
            if (keyboardDataMap != null) {
                keyboardDataMap.putAll(keyboardSubData);
            }

            if (KeyboardManager.getInstance().isShowing()) {
                KeyboardManager.getInstance().updateSubData(keyboardDataMap);
            }
        }
    }

    public void setKeyboardEnableKeysMap(Map<Integer, Boolean> removeMap) {
        if (customKeyboardEnabled) {
            if (keyboardEnableKeysMap != null) {
                keyboardEnableKeysMap.putAll(removeMap);
            }
            if (KeyboardManager.getInstance().isShowing()) {
                KeyboardManager.getInstance().updateEnableKeysMap(keyboardEnableKeysMap);
            }
        }
    }

    public void setKeyboardInterceptMap(Map<Integer, Boolean> interceptMap) {
        if (customKeyboardEnabled) {
            if (keyboardInterceptMap != null) {
                keyboardInterceptMap.putAll(interceptMap);
            }
            if (KeyboardManager.getInstance().isShowing()) {
                KeyboardManager.getInstance().updateInterceptMap(keyboardInterceptMap);
            }
        }

    }

    /**
     * Only the sub-data map is cleared; the enable-keys and intercept maps keep their entries.
     */
    public void clearKeyboardData() {
        if (customKeyboardEnabled) {
            if (keyboardDataMap != null) {
                keyboardDataMap.clear();
            }
            if (KeyboardManager.getInstance().isShowing()) {
                KeyboardManager.getInstance().updateSubData(keyboardDataMap);
            }
        }
    }

    public void setKeyBoardStateCallback(KeyBoardStateCallback callback) {
        this.keyBoardStateCallback = callback;
    }

    public boolean isKeyboardShowing() {
        return isCustomKeyboardShowing();
    }

    public void hideKeyboard() {
        detachKeyboard();
    }

    /**
     * Lets the owner react each time attachCustomKeyboard passes its type check.
     */
    public interface KeyBoardStateCallback {
        /**
         * 当键盘附加时回调
         *
         * @param view 当前 EditTextWithDel 实例
         */
        void onKeyboardAttached(EditTextWithDel view);
    }

    /**
     * onClear fires before the text is emptied by a tap on the icon; onFocusChange fires at the
     * end of every focus change.
     */
    public interface OnClearListener {
        /**
         * 清空时触发
         */
        void onClear();
        /**
         * 焦点变化
         *
         * @param focus 是否获得焦点
         */
        void onFocusChange(boolean focus);
    }
}
