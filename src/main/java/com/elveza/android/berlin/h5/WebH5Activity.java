package com.elveza.android.berlin.h5;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elveza.android.berlin.R;
import com.elveza.android.h5.base.H5BaseEvent;

import de.greenrobot.event.EventBus;

/**
 * A web page on its own screen (extras: "url", "title", and the page's flags such as "isCFH"):
 * back goes back in the page's history and then closes; a CFH page is told of back instead.
 */
public class WebH5Activity extends FragmentActivity {

    protected WebH5Fragment page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_h5);
        page = (WebH5Fragment) getSupportFragmentManager().findFragmentById(R.id.web_h5_frame);
        if (page == null) {
            page = WebH5Fragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.web_h5_frame, page).commit();
        }
    }

    public WebH5Fragment getPage() {
        return page;
    }

    @Override
    public void onBackPressed() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("isCFH", false)) {
            EventBus.getDefault().post(new H5BaseEvent());
        } else if (page != null && page.getView() != null) {
            page.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
