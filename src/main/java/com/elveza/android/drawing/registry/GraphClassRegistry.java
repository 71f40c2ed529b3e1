/*
 * Maps the saved names of figure types to their Graph subclasses and back, so a saved drawing can
 * be rebuilt from its name.
 */
package com.elveza.android.drawing.registry;

import com.elveza.android.drawing.drawable.graph.ArrowDownGraph;
import com.elveza.android.drawing.drawable.graph.ArrowLineSegmentGraph;
import com.elveza.android.drawing.drawable.graph.ArrowUpGraph;
import com.elveza.android.drawing.drawable.graph.FibonacciSplitGraph;
import com.elveza.android.drawing.drawable.graph.GoldenSplitGraph;
import com.elveza.android.drawing.drawable.graph.Graph;
import com.elveza.android.drawing.drawable.graph.HalfLineGraph;
import com.elveza.android.drawing.drawable.graph.HalfLineHGraph;
import com.elveza.android.drawing.drawable.graph.LineSegmentGraph;
import com.elveza.android.drawing.drawable.graph.ParallelLineSegmentGraph;
import com.elveza.android.drawing.drawable.graph.RectangleGraph;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The names that graph classes are saved under.
 */
public class GraphClassRegistry {

    /**
     * LinkedHashMap keeps the order in which names were put. Each class appears once, so getName
     * finds at most one name.
     */
    private static final Map<String, Class<? extends Graph>> CLASSES = new LinkedHashMap<>();

    static {
        // These keys are what gets saved, so renaming one makes getGraphClass return null for
        // drawings saved under the old name.
        CLASSES.put("arrow_up", ArrowUpGraph.class);
        CLASSES.put("arrow_down", ArrowDownGraph.class);
        CLASSES.put("half_line_h", HalfLineHGraph.class);
        CLASSES.put("half_line", HalfLineGraph.class);
        CLASSES.put("line_segment", LineSegmentGraph.class);
        CLASSES.put("parallel_line_segment", ParallelLineSegmentGraph.class);
        CLASSES.put("arrow_line_segment", ArrowLineSegmentGraph.class);
        CLASSES.put("golden_split", GoldenSplitGraph.class);
        CLASSES.put("fibonacci_split", FibonacciSplitGraph.class);
        CLASSES.put("rectangle", RectangleGraph.class);
    }

    /**
     * Linear scan that compares exact classes, so a subclass of a listed class, or any class not
     * listed, gives null.
     */
    public static String getName(Class<? extends Graph> graphClass) {
        for (Map.Entry<String, Class<? extends Graph>> entry : CLASSES.entrySet()) {
            if (entry.getValue() == graphClass) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown or null name.
     */
    public static Class<? extends Graph> getGraphClass(String name) {
        return CLASSES.get(name);
    }
}
