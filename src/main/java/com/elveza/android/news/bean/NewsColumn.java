package com.elveza.android.news.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news column: its id (the app's key of the column, as the server's config names it), its
 * title, the column code that the news list service is asked for, its position in the column
 * bar, and for a web column the page's URL (then the id is empty).
 */
public class NewsColumn implements Parcelable {

    private String id;
    private String name;
    private String columnId;
    private int index;
    private String webUrl;

    public NewsColumn(String id, String name) {
        this(id, name, "");
    }

    public NewsColumn(String id, String name, String columnId) {
        this(id, name, columnId, 0);
    }

    public NewsColumn(String id, String name, String columnId, int index) {
        this.id = id;
        this.name = name;
        this.columnId = columnId;
        this.index = index;
    }

    /** A web column: no id, its page at webUrl. */
    public NewsColumn(String name, int index, String webUrl) {
        this("", name, "", index);
        this.webUrl = webUrl;
    }

    protected NewsColumn(Parcel in) {
        id = in.readString();
        name = in.readString();
        columnId = in.readString();
        index = in.readInt();
        webUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColumnId() {
        return columnId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(columnId);
        dest.writeInt(index);
        dest.writeString(webUrl);
    }

    public static final Creator<NewsColumn> CREATOR = new Creator<NewsColumn>() {
        @Override
        public NewsColumn createFromParcel(Parcel in) {
            return new NewsColumn(in);
        }

        @Override
        public NewsColumn[] newArray(int size) {
            return new NewsColumn[size];
        }
    };
}
