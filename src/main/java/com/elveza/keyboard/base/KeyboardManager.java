/*
 * Builds a number keyboard into a page-given container for one input at a time and routes its key
 * presses. A page chains Builder setters and calls show, which tears down any earlier keyboard,
 * copies the Builder's maps into the shared subData, enableKeys and interceptKeys, and lays out a
 * four-column grid under a hide key. Each press either edits the current input at its cursor or
 * goes to the page's handler as a Message. The update methods merge new values into the shared
 * maps while the keyboard is up.
 */
package com.elveza.keyboard.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The trade pages' number keyboard, shown in a container of the page for one input at a time:
 * digits, the point, delete and hide, and four keys on the right whose labels a page gives (such
 * as the limit prices or a share of the maximum) and whose presses go to the page's handler as
 * messages with the key's code.
 */
public class KeyboardManager {

    /** The codes of the right-hand keys, top to bottom. */
    public static final int[] SIDE_KEYS = {-26, -20, -21, -22};
    /**
     * Code of the "完成" key above the grid: press hides the keyboard instead of typing, unless this
     * code is intercepted.
     */
    public static final int KEY_HIDE = -3;

    private static final KeyboardManager INSTANCE = new KeyboardManager();
    private EditText editText;
    private LinearLayout container;
    private View keyboard;
    /**
     * Receives a Message for every side-key press and every intercepted press; when null, those
     * presses do nothing.
     */
    private Handler leftKeyHandler;
    /**
     * Labels by key code; a side key shows its entry here, or stays blank without one.
     */
    private final Map<Integer, String> subData = new HashMap<Integer, String>();
    /**
     * Only a Boolean.FALSE entry disables a key; a missing code stays enabled.
     */
    private final Map<Integer, Boolean> enableKeys = new HashMap<Integer, Boolean>();
    /**
     * A code mapped to true goes to the handler instead of the input, even for digits, delete or
     * hide.
     */
    private final Map<Integer, Boolean> interceptKeys = new HashMap<Integer, Boolean>();
    /**
     * The key views of the current grid by code, used by refreshKeys to relabel and enable them.
     */
    private final Map<Integer, TextView> keys = new HashMap<Integer, TextView>();

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    /** How the next keyboard is shown. */
    public class Builder {
        private int type;
        private EditText target;
        private Map<Integer, String> data;
        private Map<Integer, Boolean> enable;
        private Map<Integer, Boolean> intercept;
        private Handler handler;
        private LinearLayout into;

        public Builder setKeyboardType(int type) {
            this.type = type;
            return this;
        }

        public Builder setEditText(EditText editText) {
            this.target = editText;
            return this;
        }

        /** Whether the keyboard replaces the system one; it always does here. */
        public Builder setFlag(boolean flag) {
            return this;
        }

        public Builder setSubData(Map<Integer, String> data) {
            this.data = data;
            return this;
        }

        public Builder setEnableKeysMap(Map<Integer, Boolean> enable) {
            this.enable = enable;
            return this;
        }

        public Builder setInterceptMap(Map<Integer, Boolean> intercept) {
            this.intercept = intercept;
            return this;
        }

        public Builder setLeftKeyHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setContainer(LinearLayout container) {
            this.into = container;
            return this;
        }

        /**
         * Hands this Builder's settings to the single shared manager, so a later show replaces
         * what an earlier one set.
         */
        public void show(Context context) {
            KeyboardManager.this.show(context, this);
        }
    }

    public Builder builder() {
        return new Builder();
    }

    private void show(Context context, Builder builder) {
        // Removes the previous keyboard first, so at most one panel is added to a container.
        hide();
        editText = builder.target;
        container = builder.into;
        leftKeyHandler = builder.handler;
        subData.clear();
        enableKeys.clear();
        interceptKeys.clear();
        if (builder.data != null) {
            subData.putAll(builder.data);
        }
        if (builder.enable != null) {
            enableKeys.putAll(builder.enable);
        }
        if (builder.intercept != null) {
            interceptKeys.putAll(builder.intercept);
        }
        // Without a container the input, handler and maps are still set, but no keys are built.
        if (container == null) {
            return;
        }
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        keys.clear();
        // Each null is a side slot in the fourth column. The nulls sit at positions 3, 7, 11 and
        // 15, so they take -26, -20, -21 and -22 in order.
        String[] rows = {"1", "2", "3", null, "4", "5", "6", null, "7", "8", "9", null, ".", "0", "⌫", null};
        int side = 0;
        for (String label : rows) {
            // A digit or point uses its char value as the code: '1' gives 49 and '.' gives 46.
            // Delete is -5.
            final int code = label == null ? SIDE_KEYS[side++] : label.equals("⌫") ? -5 : label.charAt(0);
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
            key.setText(label == null ? subData.containsKey(code) ? subData.get(code) : "" : label);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(code);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // A zero width with weight 1f splits the row into four equal columns.
            params.width = 0;
            grid.addView(key, params);
            keys.put(code, key);
        }
        TextView hide = new TextView(context);
        hide.setGravity(Gravity.CENTER);
        hide.setText("完成");
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(KEY_HIDE);
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFF2F2F2);
        panel.addView(hide);
        panel.addView(grid);
        keyboard = panel;
        container.addView(keyboard);
        container.setVisibility(View.VISIBLE);
        refreshKeys();
    }

    /**
     * Runs after show and after each map update, so labels and enabled states follow the latest
     * merged maps.
     */
    private void refreshKeys() {
        for (Map.Entry<Integer, TextView> key : keys.entrySet()) {
            Boolean enabled = enableKeys.get(key.getKey());
            key.getValue().setEnabled(enabled == null || enabled);
            if (subData.containsKey(key.getKey())) {
                key.getValue().setText(subData.get(key.getKey()));
            }
        }
    }

    /** A key pressed: typed into the input, or handed to the page. */
    void press(int code) {
        if (editText == null) {
            return;
        }
        Boolean intercepted = interceptKeys.get(code);
        // Side keys are every negative code except delete and hide. They never edit the text; the
        // Message carries the key's label, or null when it has none.
        boolean side = code < 0 && code != -5 && code != KEY_HIDE;
        if ((intercepted != null && intercepted) || side) {
            if (leftKeyHandler != null) {
                Message.obtain(leftKeyHandler, code, subData.get(code)).sendToTarget();
            }
            return;
        }
        Editable text = editText.getText();
        if (code == KEY_HIDE) {
            hideKeyboard();
        } else if (code == -5) {
            // A negative selection end means there is no cursor, so the end of the text is used.
            // With "12.3" and the cursor at 4, delete removes index 3 and leaves "12.".
            int end = editText.getSelectionEnd() < 0 ? text.length() : editText.getSelectionEnd();
            // At the start of the text there is nothing before the cursor, so delete does nothing.
            if (end > 0) {
                text.delete(end - 1, end);
            }
        } else {
            int at = editText.getSelectionEnd() < 0 ? text.length() : editText.getSelectionEnd();
            // Casting the code back to char types what the key shows: 53 inserts "5" at the
            // cursor.
            text.insert(at, String.valueOf((char) code));
        }
    }

    public boolean isShowing() {
        // The keyboard counts as showing only while its panel is still attached to a parent.
        return keyboard != null && keyboard.getParent() != null;
    }

    public EditText getCurrentEditText() {
        return editText;
    }

    public void hide() {
        if (keyboard != null && container != null) {
            container.removeView(keyboard);
        }
        keyboard = null;
    }

    public void hideKeyboard() {
        hide();
    }

    public void dismiss() {
        hide();
        // Dropping the input also makes press ignore every key until the next show.
        editText = null;
    }

    /**
     * Entries are merged into the current labels, not swapped for them; refreshKeys then updates
     * the keys on screen.
     */
    public void updateSubData(Map<Integer, String> data) {
        if (data != null) {
            subData.putAll(data);
        }
        refreshKeys();
    }

    public void updateEnableKeysMap(Map<Integer, Boolean> enable) {
        if (enable != null) {
            enableKeys.putAll(enable);
        }
        refreshKeys();
    }

    /**
     * No refresh is needed because press reads the intercept map at the moment a key is pressed.
     */
    public void updateInterceptMap(Map<Integer, Boolean> intercept) {
        if (intercept != null) {
            interceptKeys.putAll(intercept);
        }
    }
}
