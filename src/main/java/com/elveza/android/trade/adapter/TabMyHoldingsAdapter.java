package com.elveza.android.trade.adapter;

public class TabMyHoldingsAdapter {
    public static class SourceType {
    }
}
