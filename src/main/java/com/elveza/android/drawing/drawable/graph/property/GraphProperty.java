package com.elveza.android.drawing.drawable.graph.property;

/**
 * A setting of a drawn graph, such as its colour.
 */
public abstract class GraphProperty<T> {

    public final T value;

    protected GraphProperty(T value) {
        this.value = value;
    }
}
