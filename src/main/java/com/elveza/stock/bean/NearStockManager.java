package com.elveza.stock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of stocks around the one opened, in list order, so that a stock screen can step to the
 * previous and the next one. Handed from a list to the stock screen in the intent.
 */
public class NearStockManager implements Serializable {
    /** The stock last shown, kept across a restore of the stock screen. */
    public static Stock mStock;

    private final List<StockInfo> stocks = new ArrayList<>();
    private int currentPosition;

    public static NearStockManager newInstance() {
        return new NearStockManager();
    }

    public void add(String codeWithMarket, String name) {
        stocks.add(new StockInfo(codeWithMarket, name, null, null, null, 0));
    }

    public void add(String codeWithMarket, String name, String price, String delta, String rate) {
        stocks.add(new StockInfo(codeWithMarket, name, price, delta, rate, 0));
    }

    public void add(String codeWithMarket, String name, String price, String delta, String rate, int color) {
        stocks.add(new StockInfo(codeWithMarket, name, price, delta, rate, color));
    }

    /** Puts another stock in the position; a position outside the list changes nothing. */
    public void replaceStockAt(int position, String codeWithMarket, String name) {
        if (position >= 0 && position < stocks.size()) {
            stocks.set(position, new StockInfo(codeWithMarket, name, null, null, null, 0));
        }
    }

    public int getCount() {
        return stocks.size();
    }

    public boolean isEmpty() {
        return stocks.isEmpty();
    }

    public boolean isNull() {
        return stocks.isEmpty();
    }

    public void clean() {
        stocks.clear();
        currentPosition = 0;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** The stock at the position, or null when the position is outside the list. */
    public Stock getStockAt(int position) {
        if (position < 0 || position >= stocks.size()) {
            return null;
        }
        return stocks.get(position).toStock();
    }

    /** Steps back one stock, from the first to the last, and returns it. */
    public Stock getPreviousStock() {
        if (stocks.isEmpty()) {
            return null;
        }
        currentPosition = (currentPosition - 1 + stocks.size()) % stocks.size();
        return getStockAt(currentPosition);
    }

    /** Steps on one stock, from the last to the first, and returns it. */
    public Stock getNextStock() {
        if (stocks.isEmpty()) {
            return null;
        }
        currentPosition = (currentPosition + 1) % stocks.size();
        return getStockAt(currentPosition);
    }

    /** The position of the stock with the code, -1 when it is not in the list. */
    public int getPosition(String codeWithMarket) {
        for (int i = 0; i < stocks.size(); i++) {
            if (stocks.get(i).code != null && stocks.get(i).code.equals(codeWithMarket)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<StockInfo> getCopyArrayList() {
        return new ArrayList<>(stocks);
    }

    public void copy(List<StockInfo> list) {
        stocks.clear();
        stocks.addAll(list);
    }

    /** One stock of the list: its code with market, name, and the quote texts shown with it. */
    public static class StockInfo implements Parcelable, Serializable {
        final String code;
        final String name;
        final String price;
        final String delta;
        final String rate;
        final int color;

        StockInfo(String code, String name, String price, String delta, String rate, int color) {
            this.code = code;
            this.name = name;
            this.price = price;
            this.delta = delta;
            this.rate = rate;
            this.color = color;
        }

        Stock toStock() {
            return price == null ? new Stock(code, name) : new Stock(code, name, price, delta, rate, color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(name);
            dest.writeString(price);
            dest.writeString(delta);
            dest.writeString(rate);
            dest.writeInt(color);
        }

        public static final Creator<StockInfo> CREATOR = new Creator<StockInfo>() {
            @Override
            public StockInfo createFromParcel(Parcel in) {
                return new StockInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
            }

            @Override
            public StockInfo[] newArray(int size) {
                return new StockInfo[size];
            }
        };
    }
}
