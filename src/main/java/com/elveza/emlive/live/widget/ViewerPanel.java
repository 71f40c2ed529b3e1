/*
 * Builds the room's top bar in code. On the left is a vertical block with the anchor's name and
 * the viewer count, which takes the spare width. After it come the ticket button, a hidden hand
 * hint and the close button. The room fills and clears the texts and sets click listeners through
 * the public methods. Other methods toggle visibility for the ad hint, for landscape and for
 * hiding the whole bar.
 */
package com.elveza.emlive.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.emlive.common.widget.LoadingButton;

/**
 * The top bar of a room: the anchor and the audience count, the anchor's ticket (diamonds
 * received), a hint pointing at the ad, and the close button.
 */
public class ViewerPanel extends LinearLayout {

    private final TextView anchorView;
    private final TextView viewersView;
    private final LoadingButton ticketView;
    private final TextView handView;
    private final ImageButton closeButton;

    public ViewerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(VERTICAL);
        anchorView = text(context);
        info.addView(anchorView);
        viewersView = text(context);
        info.addView(viewersView);
        // A width of 0 with weight 1 lets the name block take all the width the other views leave,
        // which pushes them to the right edge.
        addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // getTicketView hands this button out to callers.
        ticketView = new LoadingButton(context, null);
        ticketView.setTextColor(Color.WHITE);
        ticketView.setPadding(16, 8, 16, 8);
        addView(ticketView);
        handView = text(context);
        handView.setText("☞");
        // Hidden until startHandAnim. It only toggles visibility and plays no animation.
        handView.setVisibility(GONE);
        addView(handView);
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        addView(closeButton);
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 4, 16, 4);
        return view;
    }

    public void setAnchor(String name, int viewers) {
        anchorView.setText(name);
        // The count is shown as given, followed by the "people watching" suffix.
        viewersView.setText(viewers + "人在看");
    }

    public LoadingButton getTicketView() {
        return ticketView;
    }

    public void setTicket(long coins) {
        ticketView.setText("钻石 " + coins);
    }

    public void setTicketViewClickListener(View.OnClickListener listener) {
        ticketView.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setCloseBtnState(boolean shown) {
        closeButton.setVisibility(shown ? VISIBLE : GONE);
    }

    public void startHandAnim() {
        handView.setVisibility(VISIBLE);
    }

    public void stopAdHandAnim() {
        handView.setVisibility(GONE);
    }

    public void hideViewerList() {
        // INVISIBLE keeps the bar's space in the layout, so the views below it don't move.
        setVisibility(INVISIBLE);
    }

    public void showViewerList() {
        setVisibility(VISIBLE);
    }

    public void onViewerListChange2Land() {
        // In landscape only the viewer count line is removed, and the anchor's name stays.
        viewersView.setVisibility(GONE);
    }

    public void onViewerListChange2Portrait() {
        viewersView.setVisibility(VISIBLE);
    }

    /**
     * Clears only the three texts. Listeners, the hint and the visibility of the bar and the close
     * button are kept.
     */
    public void reset() {
        anchorView.setText("");
        viewersView.setText("");
        ticketView.setText("");
    }
}
