/*
 * Holds the fixed option sets that SocketJob reads: server replaces the protocol's own server kind
 * when not null, retries sets how many more attempts follow a failed one, and a non-null loop
 * makes SocketJob.withOption turn on looping and add that life. MarketLife decides each later run
 * of a loop by the current time in its market's zone, set against pairs of session minutes; a
 * combined MarketLife asks each of its markets in turn.
 */
package com.elveza.android.sdk.net.socket.option;

import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * How a socket job is sent: to which kind of server (none: the protocol's own), how often a
 * failed request is tried again, and whether it keeps being sent. The lives below pace loops:
 * the intervals, and the markets' trading hours outside of which a loop sleeps after its
 * first run.
 */
public class JobOptions {

    public final Nature.ServerType server;
    /**
     * doWork tries attempts 0 to retries, opening a new connection after each IOException. So 0
     * sends once, and RETRY_ONCE's 1 sends at most twice.
     */
    public final int retries;
    public final LoopJob.Life loop;

    public JobOptions(Nature.ServerType server, int retries, LoopJob.Life loop) {
        this.server = server;
        this.retries = retries;
        this.loop = loop;
    }

    /**
     * All of its fields are unset: the protocol's own server, no retry, no loop. The aliases below
     * it are this same instance.
     */
    public static final JobOptions DEFAULT = new JobOptions(null, 0, null);
    public static final JobOptions DEFAULT_OPTION = DEFAULT;
    public static final JobOptions QUOTE = DEFAULT;
    public static final JobOptions QUOTE_OPTION = DEFAULT;
    public static final JobOptions QUOTE_LIST = DEFAULT;
    public static final JobOptions PRICE_BOARD = DEFAULT;
    public static final JobOptions PRIORITY_HIGH = DEFAULT;
    public static final JobOptions SH_SZ = new JobOptions(Nature.ServerType.LINUX, 0, null);
    public static final JobOptions DEFAULT_SERVER = SH_SZ;
    public static final JobOptions QUOTE_SERVER = SH_SZ;
    public static final JobOptions LEVEL2 = new JobOptions(Nature.ServerType.LINUX_SUPER_L2, 0, null);
    public static final JobOptions HONG_KONG = new JobOptions(Nature.ServerType.WINDOWS, 0, null);
    public static final JobOptions USA = HONG_KONG;
    public static final JobOptions WINDOWS_SERVER = HONG_KONG;
    public static final JobOptions RETRY_ONCE = new JobOptions(null, 1, null);
    /**
     * Only this set carries a loop. Passing it to withOption makes the job repeat at
     * LoopJob.DEFAULT_LOOP.
     */
    public static final JobOptions PUSH = new JobOptions(null, 0, LoopJob.DEFAULT_LOOP);

    /** Loop intervals. */
    public static final LoopJob.Life STANDARD = new LoopJob.IntervalLife(3000);
    public static final LoopJob.Life REDUCED = new LoopJob.IntervalLife(10000);
    public static final LoopJob.Life PRE_MARKET = new LoopJob.IntervalLife(5000);
    public static final LoopJob.Life POST_MARKET = PRE_MARKET;

    /** Trading hours, in minutes of the market's day. */
    public static final LoopJob.Life ALL_DAY = LoopJob.DEFAULT_LIFE;
    /**
     * Sessions come in start and end pairs of minutes since midnight. Here they are 555 to 690
     * (9:15 to 11:30) and 780 to 900 (13:00 to 15:00).
     */
    public static final LoopJob.Life A_SHARE = new MarketLife("Asia/Shanghai", 9 * 60 + 15, 11 * 60 + 30, 13 * 60, 15 * 60);
    public static final LoopJob.Life HK = new MarketLife("Asia/Hong_Kong", 9 * 60 + 30, 12 * 60, 13 * 60, 16 * 60);
    public static final LoopJob.Life US = new MarketLife("America/New_York", 9 * 60 + 30, 16 * 60);
    /**
     * The casts are needed because the fields are declared as Life. The combined life is alive
     * while either market trades.
     */
    public static final LoopJob.Life HK_US = new MarketLife((MarketLife) HK, (MarketLife) US);
    public static final LoopJob.Life A_SHARE_US = new MarketLife((MarketLife) A_SHARE, (MarketLife) US);

    /** Alive for a loop's first run, then only while one of its markets trades. */
    static class MarketLife extends LoopJob.Life {
        private final String zone;
        private final int[] sessions;
        private final MarketLife[] markets;

        MarketLife(String zone, int... sessions) {
            this.zone = zone;
            this.sessions = sessions;
            // A single market lists itself, so getState walks markets the same way for single and
            // combined lives.
            this.markets = new MarketLife[]{this};
        }

        MarketLife(MarketLife... markets) {
            this.zone = null;
            this.sessions = null;
            this.markets = markets;
        }

        boolean trading(long time) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
            calendar.setTimeInMillis(time);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // On Saturday or Sunday the loop never starts, so the result is false. Both ends are
            // inclusive and seconds are ignored: at 11:30:59 the minute is 690 and the A-share
            // market still trades, while at 11:31 it does not.
            for (int i = 0; day != Calendar.SATURDAY && day != Calendar.SUNDAY && i < sessions.length; i += 2) {
                if (minute >= sessions[i] && minute <= sessions[i + 1]) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public State getState(LoopJob job) {
            // The first run is always alive, so a loop fetches once even outside trading hours.
            if (job.getRunCount() == 0) {
                return State.STATE_ALIVE;
            }
            for (MarketLife market : markets) {
                if (market.trading(System.currentTimeMillis())) {
                    return State.STATE_ALIVE;
                }
            }
            // Outside every session the loop sleeps rather than ends, so it can wake when a
            // session opens.
            return State.STATE_SLEEPING;
        }
    }
}
