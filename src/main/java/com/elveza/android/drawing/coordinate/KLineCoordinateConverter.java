/*
 * Maps between chart pixels and (time, price) by turning times into fractional bar indexes over
 * the times array. fromGraph and toGraph both measure from the index of screenStartTime and put a
 * bar's point at its centre, half a bar in. Prices map linearly, with screenMaxPrice at y 0 and
 * screenMinPrice at the graph height. createFrom copies another converter's view and keeps only
 * this one's isHidden.
 */
package com.elveza.android.drawing.coordinate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elveza.android.drawing.coordinate.value.CoordinateInput;
import com.elveza.android.drawing.coordinate.value.CoordinateValue;

import java.util.Arrays;

/**
 * The converter of a K-line chart: x is the time of a bar, each bar klineScreenPxWitdh pixels
 * wide, starting with the bar of screenStartTime; y is a price between screenMinPrice (bottom)
 * and screenMaxPrice (top). Times past the last bar go on at the last bars' step.
 */
public class KLineCoordinateConverter extends CoordinateConverter<CoordinateValue> {

    public long[] times;
    public double screenMaxPrice;
    public double screenMinPrice;
    public long screenStartTime;
    public long screenEndTime;
    public double klineScreenPxWitdh;
    public int isHidden;

    public KLineCoordinateConverter(double screenMaxPrice, double screenMinPrice, long[] times, long screenStartTime,
            long screenEndTime, double klineScreenPxWitdh, double graphWidth, double graphHeight) {
        this.screenMaxPrice = screenMaxPrice;
        this.screenMinPrice = screenMinPrice;
        // A null array becomes empty, so indexOf and timeAt then return NaN instead of throwing.
        this.times = times == null ? new long[0] : times;
        this.screenStartTime = screenStartTime;
        this.screenEndTime = screenEndTime;
        this.klineScreenPxWitdh = klineScreenPxWitdh;
        setGraphSize(graphWidth, graphHeight);
    }

    private long step() {
        int n = times.length;
        // The gap of the last two bars and never below 1; e.g. times {100, 160, 220} give 60, and
        // fewer than two bars give 1.
        return n >= 2 ? Math.max(1, times[n - 1] - times[n - 2]) : 1;
    }

    /** The bar index of a time, fractional between bars and past either end. */
    double indexOf(double time) {
        int n = times.length;
        if (n == 0) {
            return Double.NaN;
        }
        // Before the first bar, extrapolated at the step: time 40 with the times above gives (40 -
        // 100) / 60 = -1.
        if (time <= times[0]) {
            return (time - times[0]) / step();
        }
        if (time >= times[n - 1]) {
            return n - 1 + (time - times[n - 1]) / step();
        }
        // The times must be ascending for binarySearch; the time is floored to a whole value to
        // search for it.
        int i = Arrays.binarySearch(times, (long) Math.floor(time));
        if (i >= 0) {
            // An exact hit, plus any fraction over the gap to the next bar, or the step after the
            // last.
            return i + (time - times[i]) / Math.max(1, i + 1 < n ? times[i + 1] - times[i] : step());
        }
        // When there is no hit, binarySearch returns -(insertion point) - 1, so this is the bar
        // before the time; e.g. 130 has insertion point 1, lower 0, giving 30 / 60 = 0.5.
        int lower = -i - 2;
        return lower + (time - times[lower]) / (double) (times[lower + 1] - times[lower]);
    }

    /** The time at a fractional bar index. */
    double timeAt(double index) {
        int n = times.length;
        if (n == 0 || Double.isNaN(index)) {
            return Double.NaN;
        }
        // The inverse of indexOf: index 0.5 gives 100 + 0.5 * 60 = 130, and index -1 gives 40.
        if (index <= 0) {
            return times[0] + index * step();
        }
        if (index >= n - 1) {
            return times[n - 1] + (index - (n - 1)) * step();
        }
        int lower = (int) Math.floor(index);
        return times[lower] + (index - lower) * (times[lower + 1] - times[lower]);
    }

    @Override
    public CoordinateValue fromGraph(double x, double y) {
        double height = getGraphHeight();
        // A zero bar width, a missing or zero height, or an empty price range would divide by
        // zero, so these give a NaN point.
        if (klineScreenPxWitdh <= 0 || Double.isNaN(height) || height <= 0 || screenMaxPrice == screenMinPrice) {
            return new CoordinateValue(Double.NaN, Double.NaN);
        }
        // The half bar puts pixel 0 at the left edge of the start bar; e.g. with 10px bars and the
        // start bar at index 0, x 15 gives index 1.0, which is time 160.
        double index = indexOf(screenStartTime) + x / klineScreenPxWitdh - 0.5;
        // y 0 is screenMaxPrice and y equal to the height is screenMinPrice.
        double price = screenMaxPrice - y / height * (screenMaxPrice - screenMinPrice);
        return new CoordinateValue(timeAt(index), price);
    }

    @Override
    public double[] toGraph(CoordinateInput input) {
        double height = getGraphHeight();
        if (klineScreenPxWitdh <= 0 || Double.isNaN(height) || screenMaxPrice == screenMinPrice) {
            return new double[]{Double.NaN, Double.NaN};
        }
        // The inverse of fromGraph: time 160 with the start at 100 gives (1 - 0 + 0.5) * 10 =
        // 15px.
        double x = (indexOf(input.getX()) - indexOf(screenStartTime) + 0.5) * klineScreenPxWitdh;
        double y = (screenMaxPrice - input.getY()) / (screenMaxPrice - screenMinPrice) * height;
        return new double[]{x, y};
    }

    @Override
    public KLineCoordinateConverter createFrom(CoordinateConverter<?> other) {
        if (!(other instanceof KLineCoordinateConverter)) {
            // A converter of another kind gives this converter back unchanged.
            return this;
        }
        KLineCoordinateConverter o = (KLineCoordinateConverter) other;
        KLineCoordinateConverter converter = new KLineCoordinateConverter(o.screenMaxPrice, o.screenMinPrice, o.times,
                o.screenStartTime, o.screenEndTime, o.klineScreenPxWitdh, o.getGraphWidth(), o.getGraphHeight());
        // Only isHidden comes from this converter; everything else comes from the other.
        converter.isHidden = isHidden;
        return converter;
    }

    @Override
    public void drawCoordinateInfo(Canvas canvas, int width, int height) {
        // A new paint on each call; three text lines are drawn at fixed pixel offsets.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.MAGENTA);
        paint.setTextSize(24);
        canvas.drawText("max " + screenMaxPrice + " min " + screenMinPrice, 10, 30, paint);
        canvas.drawText("start " + screenStartTime + " end " + screenEndTime + " bar " + klineScreenPxWitdh + "px", 10, 60, paint);
        canvas.drawText("size " + width + "x" + height + " bars " + times.length, 10, 90, paint);
    }

    @Override
    public String toString() {
        return "KLineCoordinateConverter[" + screenStartTime + "-" + screenEndTime + ", " + screenMinPrice + "-" + screenMaxPrice + "]";
    }
}
