/*
 * Keeps the set of read service message ids in memory, filled lazily from shared preferences by
 * the first isRead or markAsRead call. Each newly added id writes the whole set back.
 * refreshReadState throws the memory copy away, reloads it under the class lock, then calls its
 * listener on the main thread. Every read and write of the set holds the class lock.
 */
package com.elveza.android.berlin.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elveza.android.util.AppContext;

import java.util.HashSet;
import java.util.Set;

/** Which service messages the user has read (kept between starts). */
public final class HomeMessageManager {

    /** Told that the read state was read again. */
    public interface DataChangeListener {
        void onDataChanged();
    }

    private static final String PREFS = "home_messages";
    /**
     * Memory copy of the stored ids; it is only meaningful once loaded is true.
     */
    private static final Set<String> read = new HashSet<>();
    private static boolean loaded;

    private HomeMessageManager() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Runs under the class lock and fills the set once; later calls return at once until
     * refreshReadState clears the flag.
     */
    private static synchronized void load() {
        if (!loaded) {
            read.addAll(prefs().getStringSet("read", new HashSet<String>()));
            loaded = true;
        }
    }

    public static synchronized boolean isRead(String messageId) {
        load();
        // A null id always counts as unread.
        return messageId != null && read.contains(messageId);
    }

    public static synchronized void markAsRead(String messageId) {
        load();
        // A null id, or one already read, writes nothing, since add returns false for a duplicate.
        if (messageId != null && read.add(messageId)) {
            // Stores a copy of the whole set, so later adds to the memory set are not made on the
            // stored one.
            prefs().edit().putStringSet("read", new HashSet<>(read)).apply();
        }
    }

    /** Reads the kept state again, then tells the listener on the main thread. */
    public static void refreshReadState(final DataChangeListener listener) {
        synchronized (HomeMessageManager.class) {
            // Clearing the flag first makes load read preferences again instead of returning
            // early.
            loaded = false;
            read.clear();
            load();
        }
        // The post runs even when called on the main thread, so the listener is told after this
        // method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChanged();
            }
        });
    }
}
