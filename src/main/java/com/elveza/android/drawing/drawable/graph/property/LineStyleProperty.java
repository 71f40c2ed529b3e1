package com.elveza.android.drawing.drawable.graph.property;

import com.elveza.android.drawing.drawable.graph.property.bean.LineStyle;

/**
 * Whether a graph's lines are solid, dashed or dash-dotted.
 */
public class LineStyleProperty extends GraphProperty<LineStyle> {

    public static final LineStyleProperty DEFAULT = new LineStyleProperty(LineStyle.DEFAULT);

    public LineStyleProperty(LineStyle style) {
        super(style);
    }
}
