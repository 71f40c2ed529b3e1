/*
 * Scans QR codes either live through the camera or from a gallery image, then acts on the decoded
 * text. Live frames are decoded by CaptureActivityHandler, which reports back through
 * handleDecodeResult, while gallery images go through openImagePicker, onActivityResult and
 * decodeQrBitmap. Both paths end in handleScanResult, which routes the text to CustomURL, an
 * in-app H5 page or the browser and then finishes. The flags hasSurface, resumePending and
 * activityResultPending decide whether the camera opens now, in surfaceCreated, or not at all.
 */
package com.elveza.android.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.R;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.UrlUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.config.RemoteConfigManager;
import com.em_zxinglib.camera.CameraManager;
import com.em_zxinglib.decode.AmbientLightManager;
import com.em_zxinglib.decode.InactivityTimer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    private CaptureActivityHandler captureHandler;
    private boolean hasSurface;
    /**
     * Hints for gallery decoding; this class adds no entries, so the reader uses its defaults
     * unless another caller fills this public map.
     */
    public final Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private AmbientLightManager ambientLightManager;

    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    private EMTitleBar titleBar;
    private SurfaceView surfaceView;
    //用来判断是否有激活状态再去初始化SurfaceView
    private boolean activityResultPending = false;
    /**
     * Set by onPause so the next onResume re-runs initSurface, and so a surfaceCreated arriving in
     * between does not open the camera before a new CameraManager exists.
     */
    private boolean resumePending = false;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Passed to setPermissinCameraHandler in onCreate: message 0 re-runs initSurface and -1
     * finishes the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    CaptureActivity.this.finish();
                    break;
                case 0:
                    initSurface();
                    break;
            }
        }
    };

    /**
     * Opens the camera at once when the surface still exists, otherwise waits for surfaceCreated;
     * called from onCreate, onResume and the handler above.
     */
    private void initSurface() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera2(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_layout);
        initViews();
        setPermissinCameraHandler(handler);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        ambientLightManager = new AmbientLightManager(this);
        PreferenceManager.setDefaultValues(this, com.em_zxinglib.R.xml.preferences, false);
        // From API 23 the camera needs a runtime permission, so a separate check is used below
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insertCameraPermissionWrapper();
        } else {
            checkCameraPermissionUnderSdk23();
        }

        // 初始化surfaceview
        initSurface();
    }

    private void initViews() {
        initTitleBar();
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    }

    private void initTitleBar() {
        titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.try_scan));
        titleBar.setRightText(getString(R.string.grallery));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Request code 1 is used from KitKat on and 2 below it, and onActivityResult handles both the
     * same way.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(intent, 1);
        } else {
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Never cleared in this class, so the following onResume skips camera setup; the OK and
        // cancel outcomes below each end in handleScanResult, which finishes the activity.
        activityResultPending = true;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    // Missing result data is treated as an empty result, which shows the gallery
                    // failure message.
                    if (data == null) {
                        handleScanResult("", true);
                        return;
                    }
                    Uri selectedImage = data.getData();
                    try {
                        // The image is sampled against a 300 by 300 target before decoding,
                        // keeping the pixel array small; failure to open the stream reports a
                        // gallery failure.
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(this, getContentResolver().openInputStream(selectedImage), 300, 300);
                        decodeQrBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        handleScanResult(null, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handleScanResult(null, true);
                    }
                    return;
            }

        } else if (resultCode == RESULT_CANCELED) {
            handleScanResult(null, true);
        }
    }

    /**
     * Decodes the picked image on a background task, and onPostExecute hands the text, or null on
     * failure, to handleScanResult on the main thread.
     */
    public void decodeQrBitmap(final Bitmap bitmap) {
        /**
         * 图像解析的方法
         */
        AsyncTask asyncTask = new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                return decode((Void[])params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((String)o);
            }

            protected String decode(Void... params) {
                String scanResult = null;
                try {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One int per pixel, so a 300 by 300 bitmap needs 90,000 entries.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    //生成ZXing认可的RGB数据格式
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    //使用ZXing类库解析RGB数据
                    Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), decodeHints);
                    scanResult = result.getText();
                } catch (Exception e) {
                }
                // Stays null when anything above throws, including when no code is found, and null
                // reaches handleScanResult as a gallery failure.
                return scanResult;
            }

            protected void showResult(String result) {
                Log.d(TAG, "result=" + result);
                handleScanResult(result, true);
            }
        };

        // Each call creates a new cached thread pool rather than using the AsyncTask default
        // executor.
        asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh CameraManager is built on every resume and shared with the viewfinder, the
        // ambient light manager and, through initCamera2, the capture handler.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderView);
        viewfinderView.setCameraManager(cameraManager);

        // Cleared so initCamera2 builds a new CaptureActivityHandler for the new CameraManager.
        captureHandler = null;

        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        // After a pause, initSurface runs before resumePending is cleared; a surfaceCreated that
        // follows still opens the camera because the flag is false by then.
        if (!activityResultPending) {
            decodeFormats = null;
            characterSet = null;
            if (resumePending) {
                initSurface();
                resumePending = false;
            }

        }
    }

    @Override
    protected void onPause() {
        resumePending = true;
        if (captureHandler != null) {
            // The capture handler is stopped before the camera driver is closed below.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // Removes the callback added by initSurface when it is still waiting for a surface.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        cameraManager.stopPreview();
        if (cameraManager.isOpen()) {
            cameraManager.closeDriver();
        }
        super.onDestroy();
    }

    /**
     * Creates the decode handler only once per camera open; a call while the camera is already
     * open returns early, and open failures are only logged, leaving captureHandler null so no
     * live decoding starts.
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void handleDecodeResult(Result rawResult, Bitmap barcode,
                                   float scaleFactor) {
        Log.d(TAG, "rawResult=" + rawResult);
        // A non-null barcode image marks a successful live decode; a null one shows the failure
        // toast and finishes.
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            handleScanResult(rawResult.getText(), false);
        } else {
            showScanFailure();
        }
    }


    private void showScanFailure() {
        Toast.makeText(CaptureActivity.this, getString(R.string.scan_faild), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Non-empty text goes first to CustomURL, then to handleScanText if it is a URL, and otherwise
     * shows the failure toast; null or empty text shows the gallery or generic failure message
     * depending on fromGallery. Each branch finishes the activity.
     */
    private void handleScanResult(String resultString, boolean fromGallery) {
        String scan_faild = getString(R.string.scan_faild);
        if (resultString != null && !StringUtils.isEmpty(resultString)) {
            if (CustomURL.canHandle(resultString)) {
                CustomURL.handle(resultString);
            } else {
                if (StringUtils.isUrl(resultString)) {
                    handleScanText(resultString);
                } else {
                    Toast.makeText(CaptureActivity.this, scan_faild, Toast.LENGTH_LONG).show();
                }
            }
            LogUtil.info(TAG, "onActivityResult resultString = " + resultString);
            finish();
        } else {
            if (fromGallery) {
                Toast.makeText(CaptureActivity.this, getString(R.string.scan_faild_from_grallery), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CaptureActivity.this, scan_faild, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    private void handleScanText(String text) {
        // URLs whose domain is in the remote top-menu config open in the in-app H5 page, and any
        // other URL goes to an external viewer.
        if (isHomeUrl(text)) {
            openH5Page(text);
        } else {
            openInBrowser(text);
        }
    }

    /**
     * 浏览器打开
     */
    private void openInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 判断是否是配置中的域名
     */
    private boolean isHomeUrl(String url) {
        return UrlUtils.isInDomains(url, RemoteConfigManager.getInstance().getTopMenu());
    }

    /**
     * 走h5
     */
    private void openH5Page(String url) {
        // The H5 screen's intent comes from ModuleRouter, and the address travels in the "url"
        // extra.
        Intent intent = ModuleRouter.get(H5Module.class).createIntent(this);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is recorded even when camera setup is deferred, so a later initSurface opens
        // the camera directly.
        hasSurface = true;
        if (!activityResultPending && !resumePending) {
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next initSurface wait for a new surfaceCreated instead of opening the camera
        // on a destroyed surface.
        hasSurface = false;
    }
}
