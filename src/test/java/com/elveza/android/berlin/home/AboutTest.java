/*
 * Opens the about page from its custom address and checks each entry on it. The address is handled
 * through CustomURL, and the started intent is read back through HomeTestSupport.nextStarted. That
 * intent is used to build the activity, whose account entry and disclaimer entry are then checked
 * for the clipboard and toast, and for the page they start.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.AboutMeActivity;
import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.util.CustomURL;
import com.elveza.config.AnnounceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The about page opens from its address (the settings' "about" entry), shows the version, copies the WeChat account, opens the disclaimer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutTest extends HomeStubTest {

    @Test
    public void theAboutPageOpensFromItsAddressAndItsEntriesWork() throws Exception {
        CustomURL.handle("dfcft://aboutme");
        // Handling the address only starts the activity; the intent has to be taken and built into
        // the screen by hand.
        Intent opened = HomeTestSupport.nextStarted();
        assertEquals(AboutMeActivity.class.getName(), opened.getComponent().getClassName());

        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, opened).setup().get();
        assertEquals("V8.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.weixin).performClick();
        String account = ((TextView) about.findViewById(R.id.public_no)).getText().toString();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the account text the page shows, so the two are compared
        // rather than either one being hard-coded.
        assertEquals(account, clipboard.getText().toString());
        assertEquals("微信号\"" + account + "\"已复制", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.disclaimer).performClick();
        Intent page = HomeTestSupport.nextStarted();
        assertEquals(WebH5Activity.class.getName(), page.getComponent().getClassName());
        // The page's url extra must be the disclaimer address from AnnounceConfig.
        assertEquals(AnnounceConfig.getDisclaimerUrl(), page.getStringExtra("url"));
    }
}
