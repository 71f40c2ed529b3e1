package com.elveza.android.drawing.drawable.graph;

/** A filled arrow pointing down at the point. */
public class ArrowDownGraph extends ArrowUpGraph {

    @Override
    protected int direction() {
        return -1;
    }
}
