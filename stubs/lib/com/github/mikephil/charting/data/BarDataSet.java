/* Stand-in for the MPAndroidChart library (not served), written from this app's calls; the short names are the ones the app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
