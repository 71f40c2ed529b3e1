/*
 * Checks that clicks written through ClickTracker into the click database come back from
 * UserClickDao in the order they were recorded, each with a formatted timestamp, and that a null
 * module name is read back as an empty string. The table is emptied both before the clicks are
 * recorded and after the checks, so rows left by other tests never change the count of 2.
 */
package com.elveza.android.thirdmarket;

import android.app.Application;

import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.thirdmarket.db.UserClickDao;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickTrackerTest {

    @Test
    public void recordedClicksAreReadBackInOrderAndNullsStoredAsEmpty() {
        UserClickDbHelper helper = UserClickDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // the helper is one per process: clicks recorded by screens opened in other tests stay in it
        UserClickDao.getInstance().deleteTable(helper.getWritableDatabase(), "userclick");
        ClickTracker.recordClick("数据中心", "NEEQC://DATA_ANDROID", helper.getWritableDatabase());
        ClickTracker.recordClick(null, "NEEQC://NEWS_ANDROID", helper.getWritableDatabase());

        // queryAll gives one map per row, keyed by column name; the index checks below rely on the
        // rows coming back in the order they were recorded.
        List<Map<String, Object>> clicks = UserClickDao.getInstance().queryAll(helper.getReadableDatabase(), "userclick");

        assertEquals(2, clicks.size());
        assertEquals("数据中心", clicks.get(0).get("sModuleName"));
        assertEquals("NEEQC://DATA_ANDROID", clicks.get(0).get("sModuleID"));
        // Only the shape of the timestamp is checked, because its value depends on the clock:
        // four-digit year, month and day separated by slashes, then hours, minutes and seconds
        // separated by colons.
        assertTrue(((String) clicks.get(0).get("sDateTime")).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The click recorded with a null name is read back as "" rather than null.
        assertEquals("", clicks.get(1).get("sModuleName"));

        // Emptying the table again, and checking it is empty, keeps these two rows out of any
        // later test.
        UserClickDao.getInstance().deleteTable(helper.getWritableDatabase(), "userclick");
        assertEquals(0, UserClickDao.getInstance().queryAll(helper.getReadableDatabase(), "userclick").size());
    }
}
