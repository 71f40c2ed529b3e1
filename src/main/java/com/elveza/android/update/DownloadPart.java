/*
 * Each instance is a thread that fetches the bytes from startPos to endPos, both inclusive, and
 * writes them at the same offsets in a shared file. Every instance registers itself in a static
 * list when built, so cancelAll can flag all of them; the copy loop checks that flag between
 * reads. Progress is exposed through volatile fields that another thread can poll. Any I/O failure
 * not caused by cancellation is reported to the static updater.
 */
package com.elveza.android.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one byte range of the update package into its place in the file (HTTP Range
 * request); the updater sums the parts' progress. A failed part tells the updater.
 */
public class DownloadPart extends Thread {

    private static ApkUpdater updater;
    /**
     * Read and changed only inside blocks synchronized on the list itself.
     */
    private static final List<DownloadPart> PARTS = new ArrayList<>();

    private final URL url;
    private final File file;
    private final int startPos;
    private final int endPos;
    private volatile int downloadedSize;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public DownloadPart(URL url, File file, int startPos, int endPos) {
        this.url = url;
        this.file = file;
        this.startPos = startPos;
        this.endPos = endPos;
        synchronized (PARTS) {
            PARTS.add(this);
        }
    }

    public static void setUpdater(ApkUpdater apkUpdater) {
        updater = apkUpdater;
    }

    /** Stops every part still downloading. */
    public static void cancelAll() {
        synchronized (PARTS) {
            for (DownloadPart part : PARTS) {
                part.cancelled = true;
            }
            PARTS.clear();
        }
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        // Opened in rw mode, so several parts can write into the same file, each at its own
        // offsets.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Range ends are inclusive: 0 to 1023 asks for 1024 bytes.
            conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                throw new IOException("answer " + code);
            }
            out.seek(startPos);
            try (InputStream in = conn.getInputStream()) {
                // A 200 answer sends the whole file from byte 0, so the bytes before this part are
                // read and dropped.
                if (code == HttpURLConnection.HTTP_OK) {
                    skipFully(in, startPos);
                }
                byte[] buf = new byte[8192];
                // Bytes still owed; each read is capped by this count, so nothing past endPos is
                // written, even from a 200 answer.
                int remaining = endPos - startPos + 1;
                for (int n; remaining > 0 && !cancelled && (n = in.read(buf, 0, Math.min(buf.length, remaining))) > 0; ) {
                    out.write(buf, 0, n);
                    downloadedSize += n;
                    remaining -= n;
                }
                // Set only when every byte has arrived; a cancelled part stays unfinished and
                // reports no failure.
                finished = remaining <= 0;
            }
            if (!finished && !cancelled) {
                throw new IOException("part ended early");
            }
        } catch (IOException e) {
            if (!cancelled && updater != null) {
                updater.notifyFailure();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                throw new IOException("cannot skip to the part");
            }
            n -= skipped;
        }
    }
}
