package com.elveza.android.gubainfo;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicSelfStockTitle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.DynamicTitle;
import com.elveza.android.gubainfo.fragment.UserHomeDynamicFragment;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubalib.R;
import com.elveza.service.guba.bean.DynamicCFH;
import com.elveza.service.guba.bean.DynamicRecentPosition;
import com.elveza.service.guba.bean.DynamicSelfStock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user's home page: the dynamic tab's sections. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserHomeTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        stub = GubaTestSupport.start("1002");
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void theDynamicTabShowsTheUsersSectionsWithKnownStocksOnly() throws Exception {
        UserHomeDynamicFragment fragment = new UserHomeDynamicFragment();
        Bundle args = new Bundle();
        args.putString("uid", "1001");
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
        assertTrue(GubaTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5));
        List<String> kinds = new ArrayList<>();
        List<?> rows = ((com.elveza.android.display.list.adapter.MultiTypeAdapter) getInner(list)).getData();
        for (Object row : rows) {
            kinds.add(row.getClass().getSimpleName());
        }
        assertEquals(DynamicTitle.class, rows.get(0).getClass());
        assertEquals("最近调仓", ((DynamicTitle) rows.get(0)).getTitle());
        assertEquals(DynamicRecentPosition.class, rows.get(1).getClass());
        assertEquals("他的自选股", ((DynamicSelfStockTitle) rows.get(2)).getTitle());
        // 300059 is not in the stock table, so two of the three self stocks stay.
        assertEquals("浦发银行", ((DynamicSelfStock) rows.get(3)).getStockName());
        assertEquals("腾讯控股", ((DynamicSelfStock) rows.get(4)).getStockName());
        assertTrue(kinds.toString(), kinds.contains(DynamicCFH.class.getSimpleName()));
        assertTrue(kinds.toString(), kinds.contains(PostArticle.class.getSimpleName()));
    }

    private static RecyclerView.Adapter<?> getInner(RecyclerView list) throws Exception {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (java.lang.reflect.Field field : adapter.getClass().getDeclaredFields()) {
            if (RecyclerView.Adapter.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (RecyclerView.Adapter<?>) field.get(adapter);
            }
        }
        return adapter;
    }
}
