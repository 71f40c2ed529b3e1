package com.elveza.android.gubainfo.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elveza.android.gubainfo.db.manager.GubaDbHelper;
import com.elveza.android.gubainfo.network.bean.DraftsData;
import com.elveza.android.util.JsonUtil;
import com.elveza.threadpool.EMThreadFactory;

/**
 * The user's drafts of posts and replies: a save gives a new draft its id (and replaces the draft
 * with the id it has); saves and deletes run off the main thread.
 */
public class DraftsDataCache {

    /** Told on the main thread whether a save worked. */
    public interface Completed {
        void onCompleted(boolean isSuccess);
    }

    private final GubaDbHelper helper;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DraftsDataCache(Context context) {
        helper = GubaDbHelper.get(context);
    }

    public void saveCache(final String uid, final DraftsData data, final Completed completed) {
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    data.setSaveTime(System.currentTimeMillis());
                    ContentValues row = new ContentValues();
                    row.put("uid", uid);
                    row.put("save_time", data.getSaveTime());
                    if (data.getId() > 0) {
                        row.put("json", JsonUtil.toJson(data));
                        ok = helper.getWritableDatabase().update("drafts", row, "id = ?", new String[]{String.valueOf(data.getId())}) > 0;
                    } else {
                        row.put("json", "{}");
                        long id = helper.getWritableDatabase().insert("drafts", null, row);
                        data.setId(id);
                        row.put("json", JsonUtil.toJson(data));
                        ok = id > 0 && helper.getWritableDatabase().update("drafts", row, "id = ?", new String[]{String.valueOf(id)}) > 0;
                    }
                } catch (RuntimeException e) {
                    ok = false;
                }
                final boolean result = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completed != null) {
                            completed.onCompleted(result);
                        }
                    }
                });
            }
        });
    }

    public void deleteCache(final String id) {
        EMThreadFactory.newThread().start(new Runnable() {
            @Override
            public void run() {
                helper.getWritableDatabase().delete("drafts", "id = ?", new String[]{id});
            }
        });
    }

    /** The helper keeps one database open for the app, so there is nothing to close here. */
    public void close() {
    }
}
