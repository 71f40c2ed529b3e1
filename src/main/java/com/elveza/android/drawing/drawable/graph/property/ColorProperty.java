package com.elveza.android.drawing.drawable.graph.property;

/**
 * The colour of a graph's lines.
 */
public class ColorProperty extends GraphProperty<Integer> {

    /** The colours offered, row by row. */
    public static final int[][] PALETTE = {
            {0xFFEA5504, 0xFFE8B80A, 0xFF2EA34A, 0xFF3074C2},
            {0xFF8E44AD, 0xFFE91E63, 0xFF333333, 0xFF999999}
    };

    public static final int DEFAULT_COLOR = PALETTE[0][0];

    public static final ColorProperty DEFAULT = new ColorProperty(DEFAULT_COLOR);

    public ColorProperty(int color) {
        super(color);
    }
}
