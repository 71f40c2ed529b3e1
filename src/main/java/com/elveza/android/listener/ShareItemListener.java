package com.elveza.android.listener;

/** A tap on a share channel of the share dialog (1 WeChat, 2 moments, 3 Weibo, 0 copy, ...). */
public interface ShareItemListener {
    void onClick(int item);
}
