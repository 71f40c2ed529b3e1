package com.elveza.android.ui.pullablelist;

/** Told when a list's load of more rows ended: 0 done, -1 failed. */
public interface PullableListListener {
    void onMoreDataLoadComplete(int resultCode);
}
