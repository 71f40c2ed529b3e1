/*
 * Tests both paths out of the screenshot popup. A plain activity and a 36×64 PNG in its cache
 * directory stand in for the screen, and popup shows a ScreenshotPopup pointing at that file. The
 * feedback button closes the popup and starts FeedbackActivity. Submitting empty feedback only
 * toasts; submitting text starts a chooser whose inner ACTION_SEND carries subject, text and the
 * file. The share button starts ImageEditorActivity, whose right button sends the same file on
 * through a chooser.
 */
package com.elveza.android.berlin.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.elveza.android.activity.settingactivity.FeedbackActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.activity.ImageEditorActivity;
import com.elveza.android.berlin.ui.view.ScreenshotPopup;
import com.elveza.android.ui.titlebar.EMTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The screenshot popup hands the screenshot to the feedback page or to the picture page, which send it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenshotTest extends HomeStubTest {

    /**
     * Each call builds and shows a new popup, because the feedback tap dismisses the first one.
     */
    private static ScreenshotPopup popup(Activity activity, File shot) {
        ScreenshotPopup popup = new ScreenshotPopup(activity).setImagePath(shot.getPath())
                .setScreenshot(Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        // show returns whether the popup actually appeared, so a false here stops the test before
        // any button is looked up.
        assertTrue(popup.show());
        return popup;
    }

    @Test
    public void theScreenshotGoesToFeedbackOrIsShared() throws Exception {
        assertTrue(HomeTestSupport.loadAppConfig());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ScreenshotPopup popup = popup(activity, shot);
        popup.getContentView().findViewById(R.id.action_feedback).performClick();
        // The feedback tap closes the popup before the next screen opens.
        assertTrue(!popup.isShowing());
        Intent opened = HomeTestSupport.nextStarted();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, opened).setup().get();
        EMTitleBar titleBar = (EMTitleBar) feedback.findViewById(R.id.titleBar);
        titleBar.getRightCtv().performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // Empty feedback is refused with the feedback_empty toast and starts no activity, so
        // nextStarted stays null.
        assertNull(HomeTestSupport.nextStarted());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("行情刷新慢");
        titleBar.getRightCtv().performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, the way a chooser does, so the
        // mail is read from that extra.
        Intent mail = HomeTestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // the first kind of question of the remote config is chosen
        assertEquals("意见反馈 [1] 行情", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("行情刷新慢", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is the file at the popup's image path, not the bitmap handed to
        // setScreenshot.
        assertEquals(Uri.fromFile(shot), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        popup(activity, shot).getContentView().findViewById(R.id.action_share).performClick();
        opened = HomeTestSupport.nextStarted();
        assertEquals(ImageEditorActivity.class.getName(), opened.getComponent().getClassName());
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, opened).setup().get();
        ((EMTitleBar) editor.findViewById(R.id.titleBar)).getRightCtv().performClick();
        Intent share = HomeTestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The editor's right button sends the same file as a stream, again wrapped in a chooser
        // intent.
        assertEquals(Uri.fromFile(shot), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
