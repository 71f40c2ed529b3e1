package com.elveza.android.start;

import com.elveza.android.network.speedmeasurement.RemoteFileSum;
import com.elveza.android.network.speedmeasurement.ServerListReader;
import com.elveza.android.speedmeasure.SpeedMeasureScheduler;
import com.elveza.android.speedmeasure.ServerTime;
import com.elveza.config.SpeedMeasureConfig;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SpeedMeasureTest extends StartTestSupport {

    @Test
    public void theControlAnswerSwitchesSamplingOnAndSetsTheIntervals() throws Exception {
        SpeedMeasureConfig.ctrlInterval.update(10);
        SpeedMeasureScheduler.scheduleControlMsg(60000, true);

        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SpeedMeasureConfig.ctrlInterval.get() == 30;
            }
        }));
        assertEquals(Integer.valueOf(1), SpeedMeasureConfig.isOpenSampling.get());
        assertEquals(Integer.valueOf(60), SpeedMeasureConfig.postInterval.get());
        assertTrue(Math.abs(ServerTime.getInstance().currentTimeMillis() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void theServerListDigestsComeFromBesideTheList() {
        RemoteFileSum sum = new ServerListReader().getRemoteFileSum();
        assertNotNull(sum);
        assertEquals("", sum.getServerListMd5());
        assertEquals(32, sum.getPhoneQuoteRemarkMd5().length());
        assertEquals(300000, sum.getIntervalMs());
        assertTrue(new ServerListReader().getRemotePhoneQuoteRemarkFile().contains("港股行情延时"));
    }
}
