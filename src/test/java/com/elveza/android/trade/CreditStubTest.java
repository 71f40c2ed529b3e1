package com.elveza.android.trade;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.service.trade.common.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A credit trade test: the trade stand-in runs, the credit user is logged in, a page opens in an
 * activity; at the end the page closes and the user logs out.
 */
abstract class CreditStubTest {

    protected StubServer stub;
    private ActivityController<FragmentActivity> controller;

    @Before
    public void startStub() throws Exception {
        stub = TradeTestSupport.startStub();
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
    }

    @After
    public void stopStub() {
        // the page's requests end with it
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UserInfo.getInstance().loginOutAllFunc();
        stub.stop();
    }

    /** Opens a page in an activity. */
    protected <T extends Fragment> T open(T page) {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** Waits for the page's list to hold at least the rows given; returns the list. */
    static ListView listOf(Fragment page, final int rows) throws Exception {
        final ListView list = (ListView) page.getView().findViewById(R.id.content_listview);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
            }
        }));
        return list;
    }

    /** Waits for the toast that tells the user the network failed. */
    static void waitForNetworkFailure() throws Exception {
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    static String text(Fragment page, int id) {
        return page == null || page.getView() == null ? ""
                : ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Waits for a dialog other than the one given to show a text; returns its texts. */
    static String waitForDialog(final Dialog before) throws Exception {
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && texts(ShadowDialog.getLatestDialog()).length() > 0;
            }
        }));
        return texts(ShadowDialog.getLatestDialog());
    }

    /** The texts of a dialog showing, one a line, else "". */
    static String texts(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
