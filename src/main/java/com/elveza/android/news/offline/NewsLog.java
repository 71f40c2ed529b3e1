/*
 * Sends the offline download's messages to the debug log under the tag "NewsOffline".
 */
package com.elveza.android.news.offline;

import com.elveza.android.util.log.Logger;

/**
 * The offline download's log.
 */
class NewsLog {

    static void log(String message) {
        Logger.d("NewsOffline", message);
    }
}
