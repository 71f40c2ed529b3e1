/*
 * Walks the find-account screen of KaihuFrameActivity from phone number to SMS code to the account
 * list, against the stub server that HomeStubTest starts before each test. Each test first calls
 * open(). input() and next() then look views up on whatever page is current, so a call made after
 * the page changes reads the new page. Server answers are not checked at the click. The tests poll
 * for them with HomeTestSupport.await, which runs the main looper until the toast or page appears
 * or 5 seconds pass.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elveza.android.kaihu.activity.KaihuFrameActivity;
import com.elveza.android.kaihu.fragment.FindAccountSucFragment;
import com.elveza.android.kaihu.ui.MyEditTextView;
import com.elveza.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Finding the fund accounts of a phone number (the trade login's "find the account"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FindAccountTest extends HomeStubTest {

    /**
     * Set by open(). The helpers dereference it, so it is null until a test calls open().
     */
    private KaihuFrameActivity screen;

    /** Opens the screen as the trade login's link does. */
    private void open() {
        // Built as the link builds it: an explicit component named by its class string and
        // ENTRY_KEY set to 1. The tests rely on the first page it shows holding view_phone_num and
        // kaihu_next.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.elveza.android.kaihu.activity.KaihuFrameActivity").putExtra("ENTRY_KEY", 1);
        // setup() takes the activity through create, start and resume, so the page's views exist
        // before input() reads them.
        screen = Robolectric.buildActivity(KaihuFrameActivity.class, intent).setup().get();
    }

    private MyEditTextView input(int id) {
        // The lookup is made again on each call. After a page switch, ids of the old page give
        // null, and an id that is not a MyEditTextView fails the cast.
        return (MyEditTextView) screen.getCurrentPage().getView().findViewById(id);
    }

    private View next() {
        return screen.getCurrentPage().getView().findViewById(R.id.kaihu_next);
    }

    @Test
    public void aMalformedNumberCannotAskForACodeAndAWrongCodeSaysSo() throws Exception {
        open();
        MyEditTextView phone = input(R.id.view_phone_num);
        assertFalse(phone.getSendAuthCodeView().isEnabled());
        // Five digits leave the send button off; the eleven-digit number on the next lines turns
        // it on.
        phone.setInputText("12345");
        assertFalse(phone.getSendAuthCodeView().isEnabled());
        phone.setInputText("13800138000");
        assertTrue(phone.getSendAuthCodeView().isEnabled());

        phone.getSendAuthCodeView().performClick();
        // Polled rather than read once, since the toast comes only after the server answers the
        // send.
        assertTrue(HomeTestSupport.await(() -> "验证码已发出".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(phone.getSendAuthCodeView().isCountingDown());

        // The server refuses "111111". Filling both fields is enough to enable next, which the
        // following line checks.
        input(R.id.view_sms_val_code).setInputText("111111");
        assertTrue(next().isEnabled());
        next().performClick();
        assertTrue(HomeTestSupport.await(() -> "短信验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theRightCodeShowsTheNumbersAccounts() throws Exception {
        open();
        input(R.id.view_phone_num).setInputText("13800138000");
        input(R.id.view_phone_num).getSendAuthCodeView().performClick();
        assertTrue(HomeTestSupport.await(() -> "验证码已发出".equals(ShadowToast.getTextOfLatestToast())));
        // "246810" is the code the server accepts for this number, unlike "111111" in the first
        // test.
        input(R.id.view_sms_val_code).setInputText("246810");
        next().performClick();
        // Both parts are needed: the fragment can be current before its view exists, and findText
        // would then get a null root.
        assertTrue(HomeTestSupport.await(() -> screen.getCurrentPage() instanceof FindAccountSucFragment
                && screen.getCurrentPage().getView() != null));
        // Each row is the account number, two spaces, then the masked name. Both accounts of the
        // number must show.
        assertNotNull(HomeTestSupport.findText(screen.getCurrentPage().getView(), "540100012345  王*明"));
        assertNotNull(HomeTestSupport.findText(screen.getCurrentPage().getView(), "540100067890  王*明"));
    }

    @Test
    public void aNumberThatNeedsAPictureCodeShowsIt() throws Exception {
        open();
        MyEditTextView phone = input(R.id.view_phone_num);
        // For this number the server asks for a picture code instead of sending the SMS code, so
        // the picture field is waited for.
        phone.setInputText("13900139000");
        phone.getSendAuthCodeView().performClick();
        MyEditTextView picture = input(R.id.view_img_val_code);
        assertTrue(HomeTestSupport.await(() -> picture.getVisibility() == View.VISIBLE));
        // The field's right image is where the picture shows; it must be visible along with the
        // field.
        assertEquals(View.VISIBLE, picture.getmRightImageView().getVisibility());
    }
}
