/*
 * Keeps one process-wide offset between the device clock and an NTP server's clock, which
 * currentTimeMillis adds to the device time. A Job built by buildNtpRequest tries the
 * comma-separated servers in order: query sends one SNTP request over UDP and returns the measured
 * offset, or null on any failure. The first answer is stored in offset, and the round stops there.
 * writeTime and readTime convert between Java epoch milliseconds and the 64-bit NTP timestamp.
 * createJob wraps the request job so that it repeats.
 */
package com.elveza.android.speedmeasure;

import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.util.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The device clock corrected by NTP (SNTP over UDP port 123): a sync asks the servers in turn
 * and keeps the offset of the first that answers.
 */
public final class NtpClock {

    /** True while a sync round runs. */
    public static volatile boolean ntpSyncing;

    private static final NtpClock INSTANCE = new NtpClock();
    /**
     * The gap between the NTP epoch and the Java epoch, in ms. It is added on write and subtracted
     * on read.
     */
    private static final long SEVENTY_YEARS_MS = 2208988800000L;
    /**
     * Volatile because a sync job writes it while other threads read it. It is 0 until the first
     * successful sync, so the clock is the device clock until then.
     */
    private volatile long offset;

    private NtpClock() {
    }

    public static NtpClock getInstance() {
        return INSTANCE;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public long getOffset() {
        return offset;
    }

    /** A sync of the comma-separated servers, each given the timeout (ms). */
    public Job buildNtpRequest(final String servers, final int timeoutMs) {
        return new Job("NtpRequest") {
            @Override
            protected State doWork() {
                ntpSyncing = true;
                // An empty entry, as in "a,,b" or "", reaches query as "" and returns null, so it
                // is skipped. If no server answers, offset keeps its previous value.
                for (String server : String.valueOf(servers).split(",")) {
                    Long measured = query(server.trim(), timeoutMs);
                    if (measured != null) {
                        offset = measured;
                        ntpSyncing = false;
                        return State.success();
                    }
                }
                ntpSyncing = false;
                return State.failure();
            }
        };
    }

    /** The sync, repeated. */
    public LoopJob createJob(Job request) {
        return request == null ? null : request.toLoopJob();
    }

    /** The server's clock minus the device's (ms), or null when it did not answer. */
    static Long query(String host, int timeoutMs) {
        if (host.isEmpty()) {
            return null;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            // receive throws SocketTimeoutException after timeoutMs, and that counts as no answer.
            // A timeout of 0 waits forever.
            socket.setSoTimeout(timeoutMs);
            byte[] buf = new byte[48];
            buf[0] = 0x1B;
            long t0 = System.currentTimeMillis();
            // The client send time goes into the transmit field, which the server echoes back.
            writeTime(buf, 40, t0);
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(host), 123));
            DatagramPacket answer = new DatagramPacket(new byte[48], 48);
            socket.receive(answer);
            long t3 = System.currentTimeMillis();
            byte[] in = answer.getData();
            // Per the NTP layout, offset 32 is the server's receive time and offset 40 is its
            // transmit time.
            long t1 = readTime(in, 32);
            long t2 = readTime(in, 40);
            // The standard offset averages both legs, so the delay cancels. For example, t0=1000,
            // t1=1600, t2=1610 and t3=1020 give (600+590)/2 = 595.
            return ((t1 - t0) + (t2 - t3)) / 2;
        } catch (Exception e) {
            Logger.w("NtpClock", "no NTP answer from " + host + ": " + e);
            return null;
        }
    }

    static long readTime(byte[] b, int at) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // Builds the two unsigned 32-bit big-endian fields in a long, so high-bit seconds do
            // not go negative.
            seconds = (seconds << 8) | (b[at + i] & 0xff);
            fraction = (fraction << 8) | (b[at + 4 + i] & 0xff);
        }
        // The fraction is in units of 1/2^32 s, so 0x80000000 gives 500 ms.
        return seconds * 1000 + fraction * 1000 / 0x100000000L - SEVENTY_YEARS_MS;
    }

    static void writeTime(byte[] b, int at, long millis) {
        long ntp = millis + SEVENTY_YEARS_MS;
        long seconds = ntp / 1000;
        // Scales the milliseconds to 1/2^32 s. For example, 500 ms gives 0x80000000.
        long fraction = (ntp % 1000) * 0x100000000L / 1000;
        // Fills each field from its last byte backwards, taking the low 8 bits each time, which
        // writes it big-endian.
        for (int i = 3; i >= 0; i--) {
            b[at + i] = (byte) seconds;
            b[at + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
