package com.elveza.android.drawing.drawable.graph.event;

/**
 * Something that happens to a graph, carrying what it is about.
 */
public class GraphEvent<T> {

    public final T type;

    public GraphEvent(T type) {
        this.type = type;
    }
}
