/*
 * Runs speed measurement against the stub server. The first test schedules a control request and
 * waits for its answer to rewrite the SpeedMeasureConfig intervals, the sampling switch and
 * ServerTime. The second starts measuring and checks that the quote remark text is stored next to
 * its MD5 digest.
 */
package com.elveza.android.start;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.network.speedmeasurement.NetworkSpeedMeasurement;
import com.elveza.android.network.speedmeasurement.ServerListReader;
import com.elveza.android.util.Md5Util;
import com.elveza.android.speedmeasure.SpeedMeasureScheduler;
import com.elveza.android.speedmeasure.ServerTime;
import com.elveza.config.SpeedMeasureConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpeedMeasureTest extends StartTestSupport {

    @Test
    public void theControlAnswerSwitchesSamplingOnAndSetsTheIntervals() throws Exception {
        // Starting from 10 makes the wait for 30 proof that the control answer arrived.
        SpeedMeasureConfig.ctrlInterval.update(10);
        SpeedMeasureScheduler.scheduleControlMsg(60000, true);

        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SpeedMeasureConfig.ctrlInterval.get() == 30;
            }
        }));
        assertEquals(Integer.valueOf(1), SpeedMeasureConfig.isOpenSampling.get());
        assertEquals(Integer.valueOf(60), SpeedMeasureConfig.postInterval.get());
        // After the answer, ServerTime must stay within one minute of the local clock.
        assertTrue(Math.abs(ServerTime.getInstance().currentTimeMillis() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void measuringKeepsTheQuoteRemarksWhoseDigestChanged() throws Exception {
        // This is the preferences file in which measuring keeps the quote remark text and its
        // digest.
        final SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
        NetworkSpeedMeasurement.getInstance().startMeasuring();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the stored remark text contains the expected remark phrase.
                return kept.getString(ServerListReader.PHONE_QUOTE_REMARK_FILENAME, "").contains("港股行情延时");
            }
        }));
        // The digest kept under "PhoneQuoteRemark.xml" must equal the MD5 of the stored remark
        // text.
        assertEquals(Md5Util.getMd5(kept.getString(ServerListReader.PHONE_QUOTE_REMARK_FILENAME, "")),
                kept.getString("PhoneQuoteRemark.xml", null));
    }
}
