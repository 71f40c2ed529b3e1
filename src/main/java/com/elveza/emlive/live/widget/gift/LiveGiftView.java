/*
 * The gift panel. It builds a horizontal gift list and a bar with the diamond balance, a red
 * packet button, a count selector and a send button. The room calls initGiftSendView first, which
 * sets the send listener and the lists. A tap on a gift selects and highlights it, the count label
 * cycles through the batch counts for gifts that allow several, and send checks price times count
 * against the diamonds last set. send then reports to the listener with a running combo count for
 * repeats of the same gift. Showing and hiding report to the visibility listener.
 */
package com.elveza.emlive.live.widget.gift;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.emlive.sdk.gift.model.GiftItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel of a room: the anchor's gifts (a tap picks one, a long press shows it large),
 * the count to send at once, the user's diamonds, a send button and the red packet button.
 */
public class LiveGiftView extends LinearLayout {

    /** What the panel asks of its room. */
    public interface GiftSendListener {
        /**
         * From send(), lightUpdate is true from the second send of the same gift onward, and
         * comboIndex is always 0.
         */
        void onSendGift(GiftItem giftInfo, int count, boolean lightUpdate, int comboCount, int comboIndex);

        void onNotEnoughMoney();

        /**
         * This view never calls clearMultiSelect. Its own public clearMultiSelect resets the count
         * label.
         */
        void clearMultiSelect();

        void onRechargeClick();

        void onRechargePageClick();
    }

    /** The red packet button of the panel. */
    public interface RedPacketSendListener {
        void onRedPacketClick();
    }

    public interface GiftVisibilityListener {
        void onShow();

        void onDismiss();
    }

    private final LinearLayout giftList;
    private final TextView countView;
    private final TextView diamondView;
    private final Button sendButton;
    private final List<GiftItem> gifts = new ArrayList<>();
    /**
     * The batch counts from the last reset. getSendCount uses them only for a selected gift that
     * allows several.
     */
    private final List<Integer> multiCounts = new ArrayList<>();
    private GiftSendListener sendListener;
    private RedPacketSendListener redPacketListener;
    private GiftFullPreviewListener previewListener;
    private GiftVisibilityListener visibilityListener;
    private GiftItem selected;
    /**
     * Index into multiCounts. Selecting a gift resets it to 0.
     */
    private int countIndex;
    /**
     * Used only for the balance check in send and the balance label. It is set by setMyDiamond.
     */
    private long myDiamond;
    /**
     * Sends in a row of the selected gift. It resets when another gift is chosen or the lists are
     * reset.
     */
    private int combo;
    private boolean inited;

    public LiveGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.argb(0xe6, 0x21, 0x21, 0x21));
        // The panel starts hidden. showSendView and hideSendView toggle it and tell the visibility
        // listener.
        setVisibility(GONE);
        giftList = new LinearLayout(context);
        giftList.setOrientation(HORIZONTAL);
        addView(giftList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        diamondView = text(context, "");
        bar.addView(diamondView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView redPacket = text(context, "红包");
        redPacket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redPacketListener != null) {
                    redPacketListener.onRedPacketClick();
                }
            }
        });
        bar.addView(redPacket);
        countView = text(context, "x1");
        countView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the count. With batch counts [1, 10, 66] and index 2, the next tap wraps
                // to index 0 and shows "x1". Taps do nothing when the selected gift doesn't allow
                // several or there are no batch counts.
                if (selected != null && selected.isSupportMulti() && !multiCounts.isEmpty()) {
                    countIndex = (countIndex + 1) % multiCounts.size();
                    countView.setText("x" + getSendCount());
                }
            }
        });
        bar.addView(countView);
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(sendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        view.setText(text);
        return view;
    }

    /**
     * Call this before any send, because send returns early while sendListener is null.
     */
    public void initGiftSendView(GiftSendListener listener, List<GiftItem> giftItems, List<Integer> multiSendIds) {
        sendListener = listener;
        inited = true;
        resetSendView(giftItems, multiSendIds);
    }

    /** Whether the panel has been set up for its room. */
    public boolean isSendViewInited() {
        return inited;
    }

    public void resetSendView(List<GiftItem> giftItems, List<Integer> multiSendIds) {
        multiCounts.clear();
        if (multiSendIds != null) {
            multiCounts.addAll(multiSendIds);
        }
        // Drops the selection and combo. updateSendView then rebuilds the items, so no highlight
        // remains either.
        selected = null;
        combo = 0;
        updateSendView(giftItems);
    }

    /** Shows these gifts (the panel's list after more of them were fetched). */
    public void updateSendView(List<GiftItem> giftItems) {
        // Replaces the list and rebuilds every item, but does not change which gift is selected.
        gifts.clear();
        gifts.addAll(giftItems);
        giftList.removeAllViews();
        for (final GiftItem gift : gifts) {
            final TextView item = text(getContext(), gift.getGiftName() + "\n" + gift.getPrice() + "钻");
            item.setGravity(Gravity.CENTER);
            // select() finds the highlighted item by comparing this tag with the gift by
            // reference.
            item.setTag(gift);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(gift);
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (previewListener != null) {
                        previewListener.onShowGiftFullPreview(gift);
                    }
                    // Returning true consumes the long press, so no tap selection follows it.
                    return true;
                }
            });
            giftList.addView(item);
        }
    }

    private void select(GiftItem gift) {
        // Choosing a different gift starts a new combo. A second tap on the same gift keeps the
        // combo.
        if (selected != gift) {
            combo = 0;
        }
        selected = gift;
        // A new selection always starts at the first batch count, or at 1 when batch counts don't
        // apply.
        countIndex = 0;
        countView.setText("x" + getSendCount());
        for (int i = 0; i < giftList.getChildCount(); i++) {
            View item = giftList.getChildAt(i);
            item.setBackgroundColor(item.getTag() == gift ? Color.rgb(0xff, 0x98, 0x00) : Color.TRANSPARENT);
        }
    }

    private int getSendCount() {
        // One gift is sent at a time when nothing is selected, the gift doesn't allow several, or
        // no batch counts were given.
        if (selected == null || !selected.isSupportMulti() || multiCounts.isEmpty()) {
            return 1;
        }
        return multiCounts.get(countIndex);
    }

    private void send() {
        if (selected == null || sendListener == null) {
            return;
        }
        int count = getSendCount();
        // A gift priced 10 sent as 66 costs 660. With 500 diamonds that is more than the balance,
        // so the listener hears onNotEnoughMoney and nothing is sent.
        if (selected.getPrice() * count > myDiamond) {
            sendListener.onNotEnoughMoney();
            return;
        }
        // The combo is counted before reporting, so the first send carries combo 1 and lightUpdate
        // false.
        combo++;
        if (!selected.isSupportMulti()) {
            // A gift that allows only one at a time disables the button until
            // enableSendButtonBySpecialGift is called.
            sendButton.setEnabled(false);
        }
        sendListener.onSendGift(selected, count, combo > 1, combo, 0);
    }

    public void setMyDiamond(long diamond) {
        myDiamond = diamond;
        // The balance label and the amount send() checks are both updated from this one value.
        diamondView.setText("钻石: " + diamond);
    }

    /**
     * Only the count and its label are reset. The selected gift and the combo stay.
     */
    public void clearMultiSelect() {
        countIndex = 0;
        countView.setText("x1");
    }

    public void enableSendButtonBySpecialGift() {
        sendButton.setEnabled(true);
    }

    public void showSendView() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onShow();
        }
    }

    public void hideSendView() {
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onDismiss();
        }
    }

    public boolean isGiftSendViewVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The same check as isGiftSendViewVisible.
     */
    public boolean isGiftSendViewDisplayed() {
        return isGiftSendViewVisible();
    }

    /**
     * Both mode methods set the same horizontal orientation, so the list is laid out the same way
     * in either mode.
     */
    public void change2LandMode() {
        giftList.setOrientation(HORIZONTAL);
    }

    public void change2PortMode() {
        giftList.setOrientation(HORIZONTAL);
    }

    public void setRedPacketSendListener(RedPacketSendListener listener) {
        redPacketListener = listener;
    }

    public void setGiftFullPreviewListener(GiftFullPreviewListener listener) {
        previewListener = listener;
    }

    public void setGiftVisibilityListener(GiftVisibilityListener listener) {
        visibilityListener = listener;
    }
}
