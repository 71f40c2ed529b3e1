/*
 * Opens the remark screen for one stock twice under Robolectric: it writes a note, reads it back,
 * then clears it. The open helper builds the screen from an intent that carries the stock. The
 * save helper types into the note field and taps save. RemarkStore is checked between the steps,
 * so the second open sees what the first save stored.
 */
package com.elveza.android.stockdetail.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.util.RemarkStore;
import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.Stock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note on a stock is kept on save and shown again; an emptied note is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemarkActivityTest {

    @Before
    public void init() {
        // Runs before each test so the app's shared context holds the Robolectric application
        // before any screen is built.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private RemarkActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行"));
        return Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
    }

    /**
     * Each save must end the screen with RESULT_OK and finish it, so a save that leaves the screen
     * open fails here rather than in the store check.
     */
    private static void save(RemarkActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.remark_content)).setText(text);
        activity.findViewById(R.id.save_remark).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedNoteIsShownBackAndAnEmptyOneRemovesIt() {
        save(open(), "等回调再买");
        assertTrue(RemarkStore.hasRemark("SH600000"));

        RemarkActivity again = open();
        assertEquals("等回调再买", ((EditText) again.findViewById(R.id.remark_content)).getText().toString());
        // The hint counts what is left: the saved note takes five characters, leaving 295.
        assertEquals("还可以输入295字", ((TextView) again.findViewById(R.id.num_hint)).getText().toString());

        // Saving an empty field over an existing note deletes the note rather than keeping an
        // empty one.
        save(again, "");
        assertFalse(RemarkStore.hasRemark("SH600000"));
    }
}
