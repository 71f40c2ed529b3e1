/*
 * Robolectric test of WarningSettingActivity opened for 浦发银行 at a last price of 6.66: it fills the
 * rise and fall price fields, taps save and checks the toast, whether the screen closes, and what
 * a new screen shows.
 */
package com.elveza.android.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.elveza.android.stock.R;
import com.elveza.android.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A price alert is kept and shown again; a rise price not above the last price is refused with its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WarningSettingActivityTest {

    @Before
    public void init() {
        // Points AppContext at the Robolectric application before the screen is built.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static WarningSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarningSettingActivity.class)
                .putExtra("stockCode", "SH600000").putExtra("stockName", "浦发银行")
                .putExtra("price", "6.66").putExtra("range", "0.60%");
        // Each call builds a new activity through create, start and resume, so the second one
        // reads the alert only from what the first saved.
        return Robolectric.buildActivity(WarningSettingActivity.class, intent).setup().get();
    }

    private static void save(WarningSettingActivity screen, String up, String down) {
        ((EditText) screen.findViewById(R.id.warning_up_price)).setText(up);
        ((EditText) screen.findViewById(R.id.warning_down_price)).setText(down);
        screen.findViewById(R.id.warning_save).performClick();
    }

    @Test
    public void alertIsKeptAndAWrongPriceGetsItsMessage() {
        WarningSettingActivity screen = open();
        // 6.50 is not above the last price 6.66, so saving is refused and the screen stays open.
        save(screen, "6.50", "");
        assertEquals("上涨提醒价格应高于最新价", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // 7.00 is above 6.66, so the alert is kept and the screen finishes.
        save(screen, "7.00", "6.20");
        assertEquals("提醒已设置", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        WarningSettingActivity again = open();
        assertEquals("7.00", ((EditText) again.findViewById(R.id.warning_up_price)).getText().toString());
        assertEquals("6.20", ((EditText) again.findViewById(R.id.warning_down_price)).getText().toString());
    }
}
