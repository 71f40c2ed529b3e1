package com.elveza.android.drawing.drawable.graph.property;

/**
 * The width of a graph's lines, in dp, 1 to 4.
 */
public class LineThicknessProperty extends GraphProperty<Integer> {

    public static final LineThicknessProperty DEFAULT = new LineThicknessProperty(1);

    public LineThicknessProperty(int thickness) {
        super(thickness);
    }
}
