package com.elveza.android.berlin.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.qrcode.CaptureActivity;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.CustomURL;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen reads a QR code from a picture of the album and opens what it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends HomeStubTest {

    /** A PNG of the text's QR code, as the album hands it over. */
    private static Uri qrPicture(String text) throws Exception {
        // The BitMatrix has one cell per pixel at the same 240×240 size, so each true cell becomes
        // a black pixel and each false cell a white one.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file name comes from the text's hash, so different texts get separate files, and the
        // same text overwrites its earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr-" + text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect; the decoder reads
            // exactly the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the scan screen by its address (the launcher module's "scanQRCode") and picks the picture from the album. */
    private static Activity scan(Uri picture) throws Exception {
        CustomURL.handle("dfcft://scan");
        Intent started = HomeTestSupport.nextStarted();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        ((EMTitleBar) capture.findViewById(R.id.title_bar)).getRightCtv().performClick();
        // The album button starts a picker, and receiveResult answers it directly, as if the album
        // had returned the picture.
        Intent picker = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        return capture;
    }

    @Test
    public void aQrCodeOfAnAppPageOpensItInTheApp() throws Exception {
        assertTrue(HomeTestSupport.loadAppConfig());
        String page = "https://h5.quotes.example/scan/landing";
        Activity capture = scan(qrPicture(page));
        Intent[] opened = new Intent[1];
        // Decoding can finish after scan returns, so await polls nextStarted. The one-element
        // array carries the intent out of the lambda, because a lambda can only capture
        // effectively final locals.
        assertTrue(HomeTestSupport.await(() -> (opened[0] = HomeTestSupport.nextStarted()) != null));
        assertEquals(WebH5Activity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(page, opened[0].getStringExtra("url"));
        // Once the scan screen hands the address over, it finishes.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void aQrCodeOfPlainTextIsNoTarget() throws Exception {
        Activity capture = scan(qrPicture("hello 123"));
        // Text that is no address opens nothing; the screen finishes and shows the scan_faild
        // toast.
        assertTrue(HomeTestSupport.await(capture::isFinishing));
        assertEquals(capture.getString(R.string.scan_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureWithoutACodeSaysSo() throws Exception {
        // A plain white 120×120 picture holds no code, so decoding finds nothing to read.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity capture = scan(Uri.fromFile(file));
        assertTrue(HomeTestSupport.await(capture::isFinishing));
        // A picture without a code gets a separate message, scan_faild_from_grallery, rather than
        // the plain-text one.
        assertEquals(capture.getString(R.string.scan_faild_from_grallery), ShadowToast.getTextOfLatestToast());
    }
}
