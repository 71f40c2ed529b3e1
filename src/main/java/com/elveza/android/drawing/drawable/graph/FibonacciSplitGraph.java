/*
 * Places vertical lines at Fibonacci multiples of the horizontal distance between the two key
 * points, counted from the first point, with each line labelled by its multiple. fibonacci()
 * chooses the multiples, and getSegments and drawExtra each recompute it from the same points and
 * bounds, so the lines and labels match.
 */
package com.elveza.android.drawing.drawable.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Fibonacci time zones: vertical lines at 0, 1, 2, 3, 5, 8, 13 ... times the distance between the
 * two points, from the first point to the right edge.
 */
public class FibonacciSplitGraph extends Graph {

    public FibonacciSplitGraph() {
        super(0, 0, 40, 0);
    }

    private List<Integer> fibonacci(Rect bounds) {
        List<Integer> numbers = new ArrayList<>();
        // Negative when the second point is to the left, so the lines then run leftward.
        double unit = keyPoints[1].x - keyPoints[0].x;
        numbers.add(0);
        if (Math.abs(unit) < 1) {
            return numbers;
        }
        // The sequence starts with 1 and 2, giving 0, 1, 2, 3, 5, 8 ...; 1 is added without a
        // bounds check.
        int a = 1;
        int b = 2;
        numbers.add(1);
        // At most 30 multiples, stopping at the first that falls outside the bounds; e.g. a first
        // x of 100, a unit of 40 and a right edge of 400 give 0, 1, 2, 3, 5, since 8 would land at
        // 420.
        while (numbers.size() < 30) {
            double x = keyPoints[0].x + unit * b;
            if (x < bounds.left || x > bounds.right) {
                break;
            }
            numbers.add(b);
            int next = a + b;
            a = b;
            b = next;
        }
        return numbers;
    }

    @Override
    protected List<float[]> getSegments(Rect bounds) {
        List<float[]> list = new ArrayList<>();
        double unit = keyPoints[1].x - keyPoints[0].x;
        for (int n : fibonacci(bounds)) {
            float x = (float) (keyPoints[0].x + unit * n);
            list.add(new float[]{x, bounds.top, x, bounds.bottom});
        }
        return list;
    }

    @Override
    protected void drawExtra(Canvas canvas, Rect bounds) {
        // The path effect is cleared so that labels are drawn plain.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * density);
        double unit = keyPoints[1].x - keyPoints[0].x;
        for (int n : fibonacci(bounds)) {
            // Each label sits 2 * density right of its line and 12 * density below the top.
            canvas.drawText(String.valueOf(n), (float) (keyPoints[0].x + unit * n) + 2 * density, bounds.top + 12 * density, paint);
        }
    }
}
