/*
 * Robolectric tests of importing stocks recognised in a picture. `open` copies a picture from the
 * stub server's data into a temporary file and starts the recognise screen with that file's path.
 * One test waits for the list of recognised stocks, unticks one row, imports the rest and checks
 * the self-stock manager. The other test feeds a picture with no stocks and checks the hint shown
 * instead.
 */
package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.gubainfo.activity.RecognizeStockActivity;
import com.elveza.android.gubalib.R;
import com.elveza.stock.selfstock.SelfStockTestSupport;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Importing the stocks of a picture: the stand-in recognises four codes, the screen lists the three in the stock table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognizeStockTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("");
    }

    @After
    public void stop() {
        stub.stop();
    }

    private RecognizeStockActivity open(String picture) throws Exception {
        // `createTempFile` already creates the file, so the copy needs REPLACE_EXISTING or it
        // would throw FileAlreadyExistsException.
        File copy = File.createTempFile("guba", ".png");
        Files.copy(new File(stub.data, "guba/pic/" + picture).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizeStockActivity.class);
        // The screen reads the picture's location from the "path" extra.
        intent.putExtra("path", copy.getPath());
        return Robolectric.buildActivity(RecognizeStockActivity.class, intent).setup().get();
    }

    @Test
    public void theStocksOfAPictureAreListedTickedAndImported() throws Exception {
        // the self-stock manager keeps its groups from earlier tests (and isInitSuccess said true
        // before a reload had ended): start from an emptied default group, loaded
        SelfStockTestSupport.emptySignedOut();
        RecognizeStockActivity activity = open("holdings.png");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Recognition is asynchronous. The list becomes visible only once its rows are ready.
        assertTrue(GubaTestSupport.await(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(3, list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView makes it create its child views. Without this,
        // `getChildAt` returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.txt_recognize_name);
        assertEquals("浦发银行", first.getText().toString());
        // Clicking the third row unticks it, so only the first two stocks are imported, as the
        // last three assertions check.
        list.getChildAt(2).performClick();
        // Signed out, the ticked stocks go to the default self-stock group.
        final SelfStockManager selfStocks = SelfStockManager.getInstance();
        activity.findViewById(R.id.txt_import).performClick();
        assertTrue(GubaTestSupport.await(activity::isFinishing));
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(selfStocks.isHaveSelfStock("SH600000", true));
        assertTrue(selfStocks.isHaveSelfStock("SZ000001", true));
        assertFalse(selfStocks.isHaveSelfStock("SH600519", true));
    }

    @Test
    public void aPictureWithoutStocksAsksForAnother() throws Exception {
        RecognizeStockActivity activity = open("chart1.png");
        final TextView message = (TextView) activity.findViewById(R.id.txt_msg);
        // With nothing recognised, the message view becomes visible instead of the list, and the
        // import button's text switches to the hint to pick another photo.
        assertTrue(GubaTestSupport.await(() -> message.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.gubainfo_import_stock_no_stock_data_from_photo_hint), message.getText().toString());
        assertEquals(activity.getString(R.string.gubainfo_import_stock_to_select_photo_hint),
                ((TextView) activity.findViewById(R.id.txt_import)).getText().toString());
    }
}
