package com.elveza.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The market's clock: the server's time once it is known (kept as an offset from the phone's
 * clock), else the phone's; and the market's holidays (assets "vacation.txt", one yyyyMMdd a
 * line).
 */
public final class TimeManager {

    private static volatile long offset;
    private static final Set<String> vacations = new HashSet<>();

    private TimeManager() {
    }

    /** The server's date (yyyyMMdd) and time (HHmmss). */
    public static void setServerTime(int date, int time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US);
            long server = format.parse(String.format(Locale.US, "%08d %06d", date, time)).getTime();
            offset = server - System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static long getDayCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    /** Now, as "yyyyMMdd HHmmss". */
    public static String getTimeNow() {
        return new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US).format(getDayCurrentTime());
    }

    /** Whether the time (ms) falls on today's date. */
    public static boolean isTodayTime(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(getDayCurrentTime());
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static void initVacationList(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("vacation.txt")))) {
            Set<String> days = new HashSet<>();
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    days.add(line.trim());
                }
            }
            synchronized (vacations) {
                vacations.clear();
                vacations.addAll(days);
            }
        } catch (Exception e) {
            LogHelper.info("TimeManager", "no vacation list: " + e.getMessage());
        }
    }
}
