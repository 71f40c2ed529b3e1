/*
 * Sits between a RecyclerView and an inner adapter, passing the inner rows through at the same
 * positions and adding one footer row after them while there are inner rows and either loading is
 * enabled or the footer's state is not idle. A registered observer relays the inner adapter's
 * change events as this adapter's own. The footer's text comes from a small state machine: binding
 * an idle, enabled footer switches it to LOADING and posts the listener call, and the owner then
 * moves it on with setHasMore, setFooterLoading, showNoMoreData or showLoadMoreError. Every footer
 * setter redraws the whole list.
 */
package com.elveza.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.display.R;

/**
 * Wraps a list adapter and adds a footer row (view type {@link #TYPE_FOOTER}) that asks for the
 * next page when it comes into view: it shows "loading" while the page is asked for, a message
 * when there is no more, and the error, tapped to try again, when the page failed.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner view types must differ from this value, since onCreateViewHolder builds a footer for
     * it.
     */
    public static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /** Asked for the next page. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * In IDLE a bind may start a load, and LOADING blocks another one until the owner resets it.
     * NO_MORE, ERROR and MESSAGE show footerText or a default string; any state but IDLE keeps the
     * footer even when loading is disabled.
     */
    private enum State { IDLE, LOADING, NO_MORE, ERROR, MESSAGE }

    private final RecyclerView.Adapter adapter;
    private OnLoadMoreListener listener;
    /**
     * Together with state, decides whether the footer exists (see hasFooter) and whether binding
     * starts a load; it starts true, so the footer asks for a page as soon as it first shows.
     */
    private boolean loadMoreEnabled = true;
    private State state = State.IDLE;
    private String footerText;
    private String noMoreText;
    /**
     * These are colour resource ids; 0 leaves the footer's current colour as it is.
     */
    private int footerBackground;
    private int footerTextColor;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // The inner rows keep their positions because the footer comes last, so range events pass
        // through unchanged except where the footer itself appears or goes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // If the inserted rows are all the rows (the list was empty), the footer appears
                // too, so a full refresh covers both; e.g. inserting 20 rows into an empty list
                // gives itemCount 20 == getItemCount() 20.
                if (adapter.getItemCount() == itemCount) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Removing the last row also removes the footer, because hasFooter needs at least
                // one row, and a plain range removal would not report that.
                if (adapter.getItemCount() == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Whether the footer asks for more when it shows (after a refresh, say). */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Turning loading back on leaves a running load alone but clears NO_MORE, ERROR or MESSAGE
        // to IDLE, so the next bind of the footer asks for a page again.
        if (enabled && state != State.LOADING) {
            state = State.IDLE;
        }
        notifyFooter();
    }

    public void setHasMore(boolean hasMore) {
        if (hasMore) {
            setLoadMoreEnabled(true);
        } else {
            // Uses the text stored by setNoMoreText; when that is null the footer shows the
            // default no-more string.
            showNoMoreData(noMoreText);
        }
    }

    public void setFooterLoading(boolean loading) {
        // Passing false returns to IDLE, so if loading is still enabled, the redraw's next bind of
        // the footer asks for another page.
        state = loading ? State.LOADING : State.IDLE;
        notifyFooter();
    }

    /** A fixed text in the footer (no more asked for). */
    public void setFooterText(String text) {
        showMessage(text);
    }

    public void showMessage(String text) {
        // Loading is switched off, so only setLoadMoreEnabled(true) or setHasMore(true) brings
        // back automatic loading.
        loadMoreEnabled = false;
        footerText = text;
        state = State.MESSAGE;
        notifyFooter();
    }

    /** The colour (a resource) of the footer's text. */
    public void setTextColor(int colorRes) {
        footerTextColor = colorRes;
        notifyFooter();
    }

    public void setFooterBackground(int colorRes) {
        footerBackground = colorRes;
        notifyFooter();
    }

    public void setNoMoreText(String text) {
        // Only stored, with no redraw; setHasMore(false) reads it.
        noMoreText = text;
    }

    public void setNoMoreMessage(String text) {
        showNoMoreData(text);
    }

    public void showNoMoreData(String text) {
        loadMoreEnabled = false;
        footerText = text;
        state = State.NO_MORE;
        notifyFooter();
    }

    public void showLoadMoreError(String text) {
        // Unlike showNoMoreData, this leaves loadMoreEnabled as it is; the footer stays, and
        // tapping it retries.
        footerText = text;
        state = State.ERROR;
        notifyFooter();
    }

    public void setErrorMessage(String text) {
        showLoadMoreError(text);
    }

    public void showLoadMoreFailed(String text) {
        showLoadMoreError(text);
    }

    private boolean hasFooter() {
        // With 0 inner rows there is no footer whatever the state; with 10 rows, loading disabled
        // and state NO_MORE, getItemCount gives 11.
        return adapter.getItemCount() > 0 && (loadMoreEnabled || state != State.IDLE);
    }

    private void notifyFooter() {
        // A full refresh covers the footer appearing, vanishing or changing in place.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the inner rows is the footer; there is at most one, at index
        // adapter.getItemCount().
        if (position >= adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position >= adapter.getItemCount() ? RecyclerView.NO_ID : adapter.getItemId(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer's views are built in code rather than inflated.
            return new FooterHolder(parent.getContext());
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch goes by holder class, not by position, so inner holders always reach the
        // inner adapter.
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    private void bindFooter(FooterHolder holder) {
        Context context = holder.itemView.getContext();
        if (footerBackground != 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, footerBackground));
        }
        if (footerTextColor != 0) {
            holder.text.setTextColor(ContextCompat.getColor(context, footerTextColor));
        }
        // State turns LOADING before the listener runs, so a rebind in between does not call it
        // twice. The call is posted, so it runs later on the main thread, outside this bind.
        if (state == State.IDLE && loadMoreEnabled && listener != null) {
            state = State.LOADING;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMore();
                }
            });
        }
        holder.progress.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case LOADING:
                holder.text.setText(context.getString(R.string.dsy_tip_loading));
                break;
            case NO_MORE:
                // Custom text wins; when footerText is null the built-in string is used.
                holder.text.setText(footerText != null ? footerText : context.getString(R.string.dsy_tip_no_more_data));
                break;
            case ERROR:
                holder.text.setText(footerText != null ? footerText : context.getString(R.string.dsy_tip_load_more_failed));
                break;
            default:
                // IDLE and MESSAGE show footerText, or an empty text when it is null.
                holder.text.setText(footerText == null ? "" : footerText);
        }
        // Only the ERROR footer is clickable. Other states clear any click listener left from an
        // earlier bind of this recycled holder.
        holder.itemView.setOnClickListener(state != State.ERROR ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sets LOADING and redraws before calling the listener, so the footer shows
                    // progress; with no listener the tap does nothing.
                    state = State.LOADING;
                    notifyFooter();
                    listener.onLoadMore();
                }
            }
        });
    }

    private static final class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        final TextView text;

        FooterHolder(Context context) {
            // The root is a centred LinearLayout in its default horizontal orientation, holding a
            // small spinner followed by the text.
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            // Converts 12dp to pixels, e.g. 36 px at density 3; the text gets half of that as its
            // left gap.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            text = new TextView(context);
            text.setPadding(pad / 2, 0, 0, 0);
            layout.addView(progress);
            layout.addView(text);
        }
    }
}
