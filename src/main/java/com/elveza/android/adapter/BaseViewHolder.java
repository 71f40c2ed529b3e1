package com.elveza.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.TableItemContainer;

/**
 * The holder of a table row: its child views looked up by id, and the row's scrolling cells, which
 * a {@link TableScrollHelper} moves sideways with the header.
 */
public class BaseViewHolder extends com.elveza.android.display.adapter.base.BaseViewHolder
        implements TableScrollHelper.ItemContainerProvider {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's scrolling cells: the row itself or its first {@link TableItemContainer}. */
    @Override
    public TableItemContainer getContainer() {
        return find(itemView);
    }

    private static TableItemContainer find(View view) {
        if (view instanceof TableItemContainer) {
            return (TableItemContainer) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TableItemContainer found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
