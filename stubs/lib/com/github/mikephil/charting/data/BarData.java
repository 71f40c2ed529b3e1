/* Stand-in for the MPAndroidChart library (not served), written from this app's calls; the short names are the ones the app calls. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... sets) {
        super(sets);
    }
}
