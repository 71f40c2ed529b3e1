/*
 * Shows a text page with the Android version, the device maker and model, and memory readings.
 * Memory means the Java heap in use over the heap limit, in whole megabytes. init records it once,
 * startMonitor starts one daemon timer that adds a timestamped reading every ten seconds, and
 * onCreate prints the current reading, the start reading and the kept samples. The static state is
 * shared by the timer thread and the UI thread under the class lock.
 */
package com.elveza.android.update;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.elveza.android.berlin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The test page of the app's memory and system: the memory the app used at start and since
 * (sampled every ten seconds, the last 30 kept), and the system's details.
 */
public class NSM_MemoryAndSystemActivity extends Activity {

    private static final int KEEP = 30;
    private static final List<String> samples = new ArrayList<>();
    private static String startMemory;
    private static Timer timer;

    private static String usedMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Integer division drops fractions, so 5.9 MB in use prints as 5M.
        return used / 1024 / 1024 + "M / " + runtime.maxMemory() / 1024 / 1024 + "M";
    }

    /** Notes the memory the app uses at start. */
    public static synchronized void init() {
        startMemory = usedMemory();
    }

    /** Samples the memory every ten seconds, once started. */
    public static synchronized void startMonitor() {
        // A second call does nothing, so only one timer takes samples.
        if (timer != null) {
            return;
        }
        // A daemon timer thread does not keep the process's JVM alive on its own.
        timer = new Timer("memory-monitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (NSM_MemoryAndSystemActivity.class) {
                    samples.add(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + "  " + usedMemory());
                    // Drops the oldest readings so that at most 30 remain.
                    while (samples.size() > KEEP) {
                        samples.remove(0);
                    }
                }
            }
        }, 0, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsm_memory);
        StringBuilder text = new StringBuilder();
        text.append("系统: Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        text.append("设备: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        text.append("当前内存: ").append(usedMemory()).append('\n');
        synchronized (NSM_MemoryAndSystemActivity.class) {
            // Shows "-" when init was never called.
            text.append("启动内存: ").append(startMemory == null ? "-" : startMemory).append("\n\n");
            for (String sample : samples) {
                text.append(sample).append('\n');
            }
        }
        ((TextView) findViewById(R.id.nsm_memory_text)).setText(text);
    }
}
