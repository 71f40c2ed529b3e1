/*
 * Lets a drag move a column in any of the four directions and turns off swiping. Each move hands
 * the from and to positions straight to ColumnGridAdapter.onItemMove, which rotates the caller's
 * list and notifies the grid.
 */
package com.elveza.android.news.adapter.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.elveza.android.news.adapter.ColumnGridAdapter;

/** Reorders the chosen columns' grid by dragging a column (after a long press) in any direction. */
public class ColumnItemTouchCallback extends ItemTouchHelper.Callback {
    private final ColumnGridAdapter adapter;

    public ColumnItemTouchCallback(ColumnGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so a column can never be swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The positions are taken at the moment of the move, and returning true tells
        // ItemTouchHelper the adapter already moved the item.
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * Swiping is turned off in getMovementFlags, so there is nothing to do here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
