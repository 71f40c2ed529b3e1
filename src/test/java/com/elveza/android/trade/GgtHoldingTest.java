/*
 * Opens the HK connect holdings fragment with CreditStubTest's open helper and checks the asset
 * figures and held stocks it shows from the server. It then opens a holding's detail fragment with
 * the positions list taken from that page's adapter. The helpers find the holdings child fragment
 * by tag, search its views for the first ListView, unwrap header adapters, and gather every
 * TextView's text in view order, one per line, so that assertions can match a label followed by
 * its value.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.trade.fragment.ggt.GGTTradeHoldingDetailFragment;
import com.elveza.android.trade.fragment.ggt.GGTTradeHoldingFragment;
import com.elveza.service.trade.bean.ggt.GGTPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The HK connect holdings tab: the assets and the stocks held as the trade stand-in computes them
 * (HKD prices, reference rates), and a holding's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GgtHoldingTest extends CreditStubTest {

    @Test
    public void theHoldingsTabShowsTheAssetsAndTheStocksHeld() throws Exception {
        final GGTTradeHoldingFragment page = open(new GGTTradeHoldingFragment());
        // The figures arrive after server replies, so the test waits until the total shows a
        // decimal point and the list has two rows.
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(page, R.id.all_asset).contains(".") && list(page) != null && rows(list(page)).getCount() == 2;
            }
        }));
        assertEquals("197596.00", text(page, R.id.all_asset));
        assertEquals("108440.00", text(page, R.id.ggt_total_sz));
        // 100000 RMB and 100000 / 0.92 HKD
        assertEquals("208695.65", text(page, R.id.available_asset));
        ListView list = list(page);
        View row = rows(list).getView(0, null, list);
        assertEquals("腾讯控股", ((TextView) row.findViewById(R.id.holding_name)).getText().toString());
        // 57920.00 is 200 x 289.600, the first holding's value.
        assertEquals("57920.00", ((TextView) row.findViewById(R.id.holding_value)).getText().toString());

        // the detail of the second holding: 800 x 63.150 HKD, bought at 62.000
        @SuppressWarnings("unchecked")
        ArrayList<GGTPosition> held = new ArrayList<GGTPosition>((java.util.List<GGTPosition>) (java.util.List) ((com.elveza.android.common.adapter.TradeListAdapter) rows(list)).getData());
        // The detail reads the whole positions list and the index to show from its arguments;
        // index 1 is the second row.
        GGTTradeHoldingDetailFragment detail = new GGTTradeHoldingDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_POSITION_LIST", held);
        args.putInt("BUNDLE_KEY_POSITION", 1);
        detail.setArguments(args);
        // Labels and values are joined with newlines, so each pair reads as a label, a newline and
        // then the value.
        String texts = texts(open(detail).getView());
        assertTrue(texts, texts.contains("汇丰控股\n00005"));
        // 920.00 is (63.150 - 62.000) x 800 in HKD.
        assertTrue(texts, texts.contains("参考盈亏(港元)\n920.00"));
        assertTrue(texts, texts.contains("股东账号\nHK00012345"));
    }

    /** The rows of a list, without its header and footer. */
    private static ListAdapter rows(ListView list) {
        // Unwraps HeaderViewListAdapter, so that counts and positions refer to data rows only.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static ListView list(Fragment page) {
        // Null while the child tagged GGTTradeTabMyHoldingFragment or its view is missing, so
        // polling keeps trying.
        Fragment child = page.getChildFragmentManager().findFragmentByTag("GGTTradeTabMyHoldingFragment");
        return child == null || child.getView() == null ? null : findList(child.getView());
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    /**
     * Appends each TextView's text and a newline in depth-first order; only ViewGroups are
     * searched further.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
