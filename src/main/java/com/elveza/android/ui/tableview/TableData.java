package com.elveza.android.ui.tableview;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a quote table that have come: a window of the whole list starting at startIndex.
 * Rows are numbered in the whole list.
 */
public class TableData {
    private final List<DataBundle> rows;
    private int startIndex;
    private Byte resultFlag;
    private SocketField keyField;

    public TableData(List<DataBundle> rows) {
        this.rows = rows == null ? new ArrayList<DataBundle>() : rows;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setResultFlag(Byte resultFlag) {
        this.resultFlag = resultFlag;
    }

    public Byte getResultFlag() {
        return resultFlag;
    }

    /** The field whose value tells rows apart, such as the code. */
    public void setKeyField(SocketField keyField) {
        this.keyField = keyField;
    }

    public SocketField getKeyField() {
        return keyField;
    }

    /** The row of the whole list, or null when it is outside the window. */
    public DataBundle getItem(int rowNum) {
        int i = rowNum - startIndex;
        return i >= 0 && i < rows.size() ? rows.get(i) : null;
    }

    /** The rows of the whole list up to the end of the window. */
    public int getCount() {
        return rows.isEmpty() ? 0 : startIndex + rows.size();
    }
}
