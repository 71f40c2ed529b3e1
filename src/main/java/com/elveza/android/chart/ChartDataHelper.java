package com.elveza.android.chart;

/**
 * The data source that the charts of a level-2 screen share, under the name that screen uses.
 */
public class ChartDataHelper extends ChartDataSource {
}
