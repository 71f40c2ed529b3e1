/*
 * Builds the popup's whole layout in code: a name field, a precise checkbox and a row of two
 * buttons, stacked vertically on white. Each button reports to its own listener, if one is set,
 * and then dismisses the popup. The listeners are read only when a button is tapped, so the
 * chained setters can be called at any time before the tap.
 */
package com.elveza.android.lib.tracking.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elveza.android.lib.tracking.R;

/**
 * In visual config mode, asks the event name of a clicked view and whether it counts for that list
 * item alone (precise); its other button takes the view's event away.
 */
public class EventConfigPopup extends PopupWindow {

    /**
     * Gets the typed name and whether the precise box was checked; it is never called with an
     * empty name.
     */
    public interface OnEventNameListener {
        void onEventName(String eventName, boolean ischecked);
    }

    /**
     * Gets no data; it is called by the remove button only.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private OnEventNameListener onEventNameListener;
    private OnCloseListener onCloseListener;

    public EventConfigPopup(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Turns 16 dp into pixels for the padding; for example, density 2.0 gives 32 px on each
        // side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        final EditText name = new EditText(activity);
        name.setHint(R.string.em_track_event_name);
        final CheckBox precise = new CheckBox(activity);
        precise.setText(R.string.em_track_precise);
        LinearLayout buttons = new LinearLayout(activity);
        Button sure = new Button(activity);
        sure.setText(R.string.em_track_sure);
        Button remove = new Button(activity);
        remove.setText(R.string.em_track_remove);
        buttons.addView(sure);
        buttons.addView(remove);
        layout.addView(name);
        layout.addView(precise);
        layout.addView(buttons);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name skips the callback but still dismisses, so tapping the first
                // button with nothing typed just closes the popup.
                if (onEventNameListener != null && name.getText().length() > 0) {
                    onEventNameListener.onEventName(name.getText().toString(), precise.isChecked());
                }
                dismiss();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
                // Dismisses even when no close listener is set.
                dismiss();
            }
        });
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The popup is focusable so that the EditText inside it can take keyboard input.
        setFocusable(true);
    }

    /**
     * Returns this so that both setters can be chained after the constructor.
     */
    public EventConfigPopup setOnEventNameListener(OnEventNameListener listener) {
        onEventNameListener = listener;
        return this;
    }

    public EventConfigPopup setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
        return this;
    }
}
