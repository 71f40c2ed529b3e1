package com.elveza.service.trade.bean;

/**
 * A message of the trade message center: its id, kind (what opening it leads to, see
 * MessageSkipConfig), title, text, time ("yyyy-MM-dd HH:mm:ss") and whether it was read.
 */
public class Message {

    public String ucid;
    public int ctype;
    public String title;
    public String content;
    public String time;
    public int citemstatus;

    public boolean isRead() {
        return citemstatus == 1;
    }
}
