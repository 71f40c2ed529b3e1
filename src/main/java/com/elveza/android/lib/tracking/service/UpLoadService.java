/*
 * Background worker that turns tracking intents into cached files and uploads. Each intent carries
 * an integer uploadAction and usually a JSON string in uploadData. onHandleIntent first reloads
 * the current batch and its file path through initBatch, then dispatches to one handler. Event
 * handlers append to that batch, save it after each change, and roll over to a new file under the
 * batch directory once it holds 100 events. Crash and raw-data handlers write a new file and hand
 * it to UploadManager at once. IntentService handles intents one at a time on its worker thread,
 * so handlers reached through onHandleIntent do not run concurrently.
 */
package com.elveza.android.lib.tracking.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elveza.android.lib.tracking.TrackConfig;
import com.elveza.android.lib.tracking.data.AppTrackEventEntity;
import com.elveza.android.lib.tracking.data.CrashEntity;
import com.elveza.android.lib.tracking.upload.UploadManager;
import com.elveza.android.lib.tracking.utils.CommonUtils;
import com.elveza.android.lib.tracking.utils.JsonUtils;
import com.elveza.android.lib.tracking.utils.TrackCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class UpLoadService extends IntentService {
    /**
     * The file the current batch is saved to. It is replaced by a new name under the batch
     * directory on rollover.
     */
    private String currentPath;
    /**
     * The in-memory batch being filled. initBatch rebuilds it at the start of every intent, so the
     * saved file, not this field, carries the batch from one intent to the next.
     */
    private AppTrackEventEntity currentBatch;
    public boolean wifiOnly = false;

    public UpLoadService() {
        super("UpLoadService");

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Runs before the intent check, so a null intent or an unknown action still reloads
            // the batch state.
            initBatch();
            if (intent != null) {
                // A missing extra gives -1, which matches no case and does nothing. The codes are:
                // 1000 event, 1001 event with token plus directory upload, 1002 append only, 1003
                // crash, 1004 raw data, 1005 Wi-Fi-only setting.
                int uploadAction = intent.getIntExtra("uploadAction", -1);
                Log.e("UpLoadService", "Action:" + uploadAction);
                switch (uploadAction) {
                    case 1000: {
                        uploadEvent(intent);
                    }
                    break;
                    case 1001: {
                        uploadEventWithToken(intent);
                    }
                    break;
                    case 1002: {
                        appendEvent(intent);
                    }
                    break;
                    case 1003: {
                        uploadCrash(intent);
                    }
                    break;
                    case 1004: {
                        saveRawData(intent);
                    }
                    break;
                    case 1005: {
                        // Kept in the field and also passed to UploadManager.
                        wifiOnly = intent.getBooleanExtra("isWifiOnly", false);
                        UploadManager.setWifiOnly(wifiOnly);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from a handler, for example from parsing or saving, is logged and the
            // intent is dropped.
            Log.e("UpLoadService", "Exception:" + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保存无token的事件类型数据
     *
     * @param intent
     */
    public void uploadEvent(Intent intent) {
        String uploadData = intent.getStringExtra("uploadData");
        if (!CommonUtils.isBlank(uploadData)) {
            AppTrackEventEntity.Event eventEntity = JsonUtils.fromJson(uploadData, AppTrackEventEntity.Event.class);
            if (eventEntity != null) {
                // With isTrackActual set, the event is sent at once as a one-event entity with the
                // "records" argument and is never added to the batch file.
                boolean trackActual = intent.getBooleanExtra("isTrackActual", false);
                if (trackActual) {
                    AppTrackEventEntity appTrackEntity = new AppTrackEventEntity();
                    appTrackEntity.eventList = new ArrayList<>();
                    appTrackEntity.eventList.add(eventEntity);
                    UploadManager.upload(appTrackEntity, "records");
                } else {
                    if (currentBatch != null && currentBatch.eventList != null) {
                        // Rollover example: a batch with 99 events takes the new one, reaches 100
                        // and is saved to the same file. The next event finds 100, so it starts a
                        // new batch containing only itself at a new path, and the full file stays
                        // on disk.
                        if (currentBatch.eventList.size() < 100) {
                            currentBatch.eventList.add(eventEntity);
                        } else {
                            currentBatch = new AppTrackEventEntity();
                            currentBatch.eventList = new ArrayList<>();
                            currentBatch.eventList.add(eventEntity);
                            currentPath = TrackConfig.getBatchDir() + CommonUtils.buildKeyWithPackage(0);
                        }
                        // The whole batch is rewritten to the file after each event, not just the
                        // new event.
                        if (currentPath != null) {
                            TrackCacheUtils.save(currentPath, currentBatch);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存用户行为数据，并上传缓存目录
     *
     * @param intent
     */
    public void uploadEventWithToken(Intent intent) {
        String uploadData = intent.getStringExtra("uploadData");
        String trackGToken = intent.getStringExtra("trackGToken");
        wifiOnly = intent.getBooleanExtra("isWifiOnly", false);
        if (!CommonUtils.isBlank(uploadData)) {
            AppTrackEventEntity.Event eventEntity = JsonUtils.fromJson(uploadData, AppTrackEventEntity.Event.class);
            if (eventEntity != null && currentBatch != null && currentBatch.eventList != null) {
                if (currentBatch.eventList.size() < 100) {
                    // The token from this intent replaces any token already on the batch, so a
                    // batch carries the token of its latest event.
                    currentBatch.gToken = trackGToken;
                    currentBatch.eventList.add(eventEntity);
                } else {
                    currentBatch = new AppTrackEventEntity();
                    currentBatch.gToken = trackGToken;
                    currentBatch.eventList = new ArrayList<>();
                    currentBatch.eventList.add(eventEntity);
                    currentPath = TrackConfig.getBatchDir() + CommonUtils.buildKeyWithPackage(0);
                }
                if (currentPath != null) {
                    TrackCacheUtils.save(currentPath, currentBatch);
                }
            }
            // Runs whenever uploadData is non-blank, even when the event failed to parse or was
            // not added.
            UploadManager.uploadDir(TrackConfig.getBatchDir());
        }
    }

    /**
     * 保存数据，达到100条后新建缓存文件
     *
     * @param intent
     */
    public void appendEvent(Intent intent) {
        // Uses the same append-and-rollover steps as the batched path of uploadEvent, with no
        // immediate sending and no token.
        String uploadData = intent.getStringExtra("uploadData");
        if (!CommonUtils.isBlank(uploadData)) {
            AppTrackEventEntity.Event eventEntity = JsonUtils.fromJson(uploadData, AppTrackEventEntity.Event.class);
            if (eventEntity != null && currentBatch != null && currentBatch.eventList != null) {
                if (currentBatch.eventList.size() < 100) {
                    currentBatch.eventList.add(eventEntity);
                } else {
                    currentBatch = new AppTrackEventEntity();
                    currentBatch.eventList = new ArrayList<>();
                    currentBatch.eventList.add(eventEntity);
                    currentPath = TrackConfig.getBatchDir() + CommonUtils.buildKeyWithPackage(0);
                }
                if (currentPath != null) {
                    TrackCacheUtils.save(currentPath, currentBatch);
                }
            }
        }
    }


    /**
     * 保存Crash事件
     *
     * @param intent
     */
    public void uploadCrash(Intent intent) {
        String uploadData = intent.getStringExtra("uploadData");
        if (!CommonUtils.isBlank(uploadData)) {
            CrashEntity crashEntity = JsonUtils.fromJson(uploadData, CrashEntity.class);
            if (crashEntity != null) {
                if (currentBatch != null) {
                    // Attaches the current batch's events to the crash as context, keeping only
                    // the last 4000 characters of their JSON. For example, a 5000-character string
                    // keeps characters 1000 to 4999.
                    if (currentBatch.eventList.size() > 0) {
                        String eventLists = JsonUtils.toJson(currentBatch.eventList);
                        if (eventLists != null) {
                            if (eventLists.length() <= 4000)
                                crashEntity.beforeCrashOper = eventLists;
                            else
                                crashEntity.beforeCrashOper = eventLists.substring(eventLists.length() - 4000);
                        }
                    }
                }
                // Each crash gets its own file in the crash directory. It is saved as JSON and
                // handed to UploadManager at once, apart from the event batch.
                String crashPath = TrackConfig.getCrashDir() + CommonUtils.buildKeyWithPackage(0);
                TrackCacheUtils.save(crashPath, JsonUtils.toJson(crashEntity));
                UploadManager.uploadFile(new File(crashPath));
            }
        }
    }

    /**
     * 保存原始数据
     *
     * @param intent
     */
    public void saveRawData(Intent intent) {
        String uploadData = intent.getStringExtra("uploadData");
        if (!CommonUtils.isBlank(uploadData)) {
            // Raw data is saved unparsed into a new file in the raw directory and uploaded
            // straight away.
            String rawPath = TrackConfig.getRawDir() + CommonUtils.buildKeyWithPackage(0);
            TrackCacheUtils.save(rawPath, uploadData);
            UploadManager.uploadRawFile(new File(rawPath));
        }
    }

    /**
     * Restores batch state through TrackCacheUtils. With no saved path, it starts an empty batch
     * at a new batch-directory path, and nothing is written there until the first event is added.
     * Otherwise it loads the saved batch, which the event handlers null-check before use.
     */
    public void initBatch() {
        currentPath = TrackCacheUtils.loadPath();
        if (currentPath == null) {
            currentPath = TrackConfig.getBatchDir() + CommonUtils.buildKeyWithPackage(0);
            currentBatch = new AppTrackEventEntity();
            currentBatch.eventList = new ArrayList<>();
        } else {
            currentBatch = TrackCacheUtils.loadBatch();
        }
    }

}
