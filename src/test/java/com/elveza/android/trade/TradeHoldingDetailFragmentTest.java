/*
 * Builds a holding detail page by hand over a two-holding list opened at index 0, then checks the
 * fields shown and how the previous and next switches enable as it steps forward. The fragment
 * gets the list and the start index through its argument bundle, so the key strings here must
 * match the ones the fragment reads. AppContext and SkinManager are initialised before the
 * fragment is created, and the fragment is hosted in a bare FragmentActivity.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elveza.android.trade.fragment.TradeHoldingDetailFragment;
import com.elveza.android.util.AppContext;
import com.elveza.service.trade.bean.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import skin.lib.SkinManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A holding's detail shows the holding it was opened at and steps through the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeHoldingDetailFragmentTest {

    @Test
    public void theDetailShowsTheHoldingAndStepsToTheNextOne() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        ArrayList<Position> holdings = new ArrayList<Position>();
        holdings.add(position("600000", "浦发银行", "1000"));
        holdings.add(position("000001", "平安银行", "500"));
        Bundle args = new Bundle();
        // putSerializable needs Position to be Serializable, and the list is passed as an
        // ArrayList.
        args.putSerializable("BUNDLE_KEY_POSITION_LIST", holdings);
        // Opens on the first holding.
        args.putInt("BUNDLE_KEY_POSITION", 0);
        TradeHoldingDetailFragment detail = new TradeHoldingDetailFragment();
        detail.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is ready for the assertions
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();

        assertEquals("浦发银行", text(detail, R.id.holding_detail_name));
        // At index 0 there is no earlier holding, so the previous switch is disabled.
        assertFalse(detail.getView().findViewById(R.id.operation_switch_prev).isEnabled());
        // Next moves to index 1, the last of the two, so previous turns on and next turns off.
        detail.getView().findViewById(R.id.operation_switch_next).performClick();
        assertEquals("000001", text(detail, R.id.holding_detail_code));
        assertTrue(detail.getView().findViewById(R.id.operation_switch_prev).isEnabled());
        assertFalse(detail.getView().findViewById(R.id.operation_switch_next).isEnabled());
    }

    /**
     * Only the code, name and quantity are filled in; every other field keeps its default.
     */
    private static Position position(String code, String name, String quantity) {
        Position p = new Position();
        p.mZqdm = code;
        p.mZqmc = name;
        p.mZqsl = quantity;
        return p;
    }

    private static String text(TradeHoldingDetailFragment detail, int id) {
        return ((TextView) detail.getView().findViewById(id)).getText().toString();
    }
}
