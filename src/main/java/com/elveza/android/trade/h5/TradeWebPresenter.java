/*
 * Bridges a trade web page and the native app: the page calls the contract and
 * @JavascriptInterface methods, and the presenter answers by running JavaScript in the H5 view,
 * opening native screens or sending local broadcasts. Account data the page reads, saves or
 * deletes is routed by type and key, to TradeLocalManager or HkTradeLocalManager for the
 * login/userId pair and to TradeConfigStore otherwise. A quote request runs two socket jobs in
 * order, the price quote first and the minute series second. Both write into shared fields
 * (priceData, buySellFiveData, fiveQuoteJson, resultJson) that the minute callback turns into one
 * JSON reply. Screenshot sharing draws the web view plus a generated footer into the static
 * shareBitmap, which is recycled before each new capture and on destroy.
 */
package com.elveza.android.trade.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.elveza.android.base.stock.StockConstantsManager;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.decode.RsaUtils;
import com.elveza.android.h5.view.WebH5View;
import com.elveza.android.lib.h5.base.H5AttachedView;
import com.elveza.android.lib.h5.presenter.BaseH5Presenter;
import com.elveza.android.lib.h5.view.H5View;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.listener.ShareItemListener;
import com.elveza.android.network.data.MinuteData;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5066.P5066;
import com.elveza.android.sdk.net.socket.protocol.p5504.P5504;
import com.elveza.android.sdk.net.socket.protocol.p5512.P5512;
import com.elveza.android.sdk.net.socket.protocol.p5513.P5513;
import com.elveza.android.share.ShareTextBuilder;
import com.elveza.android.share.ShareUtils;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.ui.ShareDialog;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.hk.trade.manager.HkTradeLocalManager;
import com.elveza.service.trade.bean.quote.BuySellFiveRespData;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.encode.EncodeUtils;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.quote.P5056Request;
import com.elveza.service.trade.req.quote.P5066Request;
import com.elveza.service.trade.req.quote.P5512Request;
import com.elveza.service.trade.req.quote.P5513Request;
import com.elveza.service.trade.response.quote.P5056Response;
import com.elveza.service.trade.response.quote.P5066Response;
import com.elveza.service.trade.response.quote.P5512Response;
import com.elveza.service.trade.response.quote.P5513Response;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeUtil;
import com.elveza.trade.TradeConfigStore;
import com.elbbbird.android.socialsdk.model.SocialShareScene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.lib.SkinManager;

/**
 * Lifecycle hooks, page callbacks and socket job callbacks all share the instance fields below, so
 * a new quote request resets the per-request ones before any job starts.
 */
public class TradeWebPresenter extends BaseH5Presenter implements TradeWebContract {

    /**
     * Bound to the main looper, so setMobileToCache can post from any thread and the URL is still
     * loaded on the main thread; handleMessage reads only the "url" string and ignores the
     * message's what code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            loadUrl(msg.getData().getString("url"));
        }
    };
    /**
     * Never reassigned in this class, so every request is built with, and every response parsed
     * against, the same id.
     */
    private short requestId = 0;
    /**
     * Market prefix upper-cased and joined to the code, e.g. type "sh" with code "600000" gives
     * "SH600000", which is the key the Stock is built from.
     */
    private String marketCode = "";
    private Stock stock = null;
    /**
     * Looping chart job; it is cancelled before a replacement is built and again in onDestroy, so
     * at most one loops at a time.
     */
    private Job oneDayChartJob;
    /**
     * Reply for the current quote request; getMinuteDataReq replaces it with an empty object, and
     * the minute callbacks fill it and send it to the page.
     */
    private JSONObject resultJson = new JSONObject();
    /**
     * Reused for the reply sent when the page asks for a quote without a stock code.
     */
    private JSONObject errorResultJson = new JSONObject();
    /**
     * Set to null by each new request and rebuilt only when a quote response parses successfully.
     * The minute callbacks add "fivequote" only when it is non-null, and that decides "result" 1
     * or 0.
     */
    private JSONObject fiveQuoteJson = new JSONObject();
    /**
     * Created once and never replaced, so each response overwrites its keys in place rather than
     * starting from an empty object.
     */
    private JSONObject realtimeQuoteJson = new JSONObject();
    /**
     * Static, so the last composed share image is held by the class rather than by one presenter;
     * recycleShareBitmap frees it and sets it back to null.
     */
    public static Bitmap shareBitmap;
    /**
     * Filled by the P5056/P5512 parsers; its decimal length is later read by the minute callbacks
     * to format their prices, which is why the minute job runs after the quote job.
     */
    private StockGroupPriceData priceData = new StockGroupPriceData();
    /**
     * The five bid and ask levels written by the same parsers, read into fiveQuoteJson right after
     * a successful parse.
     */
    private BuySellFiveRespData buySellFiveData = new BuySellFiveRespData();

    public TradeWebPresenter(H5View view) {
        super(view, TradeWebContract.class);
    }

    @Override
    public void onResume() {
        // Runs the base resume first, then, only for screens opened with the "isfund" flag set to
        // true, pushes the encrypted user info to the page again each time the screen returns to
        // the foreground.
        super.onResume();
        LogUtil.info("TradeWebPresenter","onResume ");
        if (mBundle!=null && mBundle.containsKey("isfund")){
            if (mBundle.getBoolean("isfund",false)){
                pushTradeInfo();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.info("TradeWebPresenter","onPause");
    }

    @Override
    public void onDestroy() {
        // The looping chart job is cancelled here, otherwise it would keep polling after the
        // screen is gone; the shared share bitmap is freed as well.
        super.onDestroy();
        LogUtil.info("TradeWebPresenter","onDestroy");
        errorResultJson = null;
        if (oneDayChartJob != null) {
            oneDayChartJob.cancel();
        }
        recycleShareBitmap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setMobileToCache(String secret) {
        // Saves the secret, reads back the trade URL stored for it and has the main-thread handler
        // load that URL. An empty URL is logged and still loaded as "". Any exception is logged
        // and shows a toast instead of propagating to the page.
        try{
            Logger.error(TradeWebPresenter.class.getSimpleName(),">>>>>Come into setMobileToCache");
            TradeConfigStore.saveTradeMobileSecret(AppContext.getContext(), secret);
            String newUrl = TradeConfigStore.getTradeUrl(AppContext.getContext());
            if(TextUtils.isEmpty(newUrl)){
                Logger.error(TradeWebPresenter.class.getSimpleName(),">>>>>Error setMobileToCache url is empty");
                newUrl="";
            }
            /*******跳转到根据secret获得的url*****/
            if (handler != null) {
                Logger.error(TradeWebPresenter.class.getSimpleName(),">>>>>setMobileToCache jump to url:"+newUrl);
                // Message code 0 is arbitrary: handleMessage does not look at it.
                Message message = handler.obtainMessage(0);
                Bundle bundle;
                // The view's own bundle is used when it returns one, otherwise a fresh one; either
                // way "url" and "currentId" (0) are written into the bundle attached to the
                // message.
                if (mH5WebView.getBundle() != null) {
                    bundle = mH5WebView.getBundle();
                } else {
                    bundle = new Bundle();
                }
                bundle.putString("url", newUrl);
                bundle.putInt("currentId", 0);
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                Logger.error(TradeWebPresenter.class.getSimpleName(),">>>>>Error setMobileToCache handler is null");
            }
    }catch(Exception e){
        Logger.error(TradeWebPresenter.class.getSimpleName(),e.toString()+">>>>>");
        Toast.makeText(AppContext.getContext(),"",Toast.LENGTH_SHORT).show();
    }
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void getLocalQuoteData(String stockCode, String stockType) {

    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void refereshQuoteData() {//已经弃用

        LogUtil.info("TradeWebPresenter", "refereshQuoteData");
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void openZSTradeClient() {//已弃用

        LogUtil.info("TradeWebPresenter", "openZSTradeClient");
    }

    @Override
    @JavascriptInterface
    public void capture(int height) {//获取截图并分享
        LogUtil.info("TradeWebPresenter", "capture");
        recycleShareBitmap();
        H5AttachedView jsView = this.attachView;
        if (jsView instanceof WebH5View){
            WebView webView = ((WebH5View) jsView).getWebView();
            showShareDialog(webView,height,jsView.getRootActivity());
        }
    }
    private void showShareDialog(final WebView webView, final int height,final Activity mAcitivty)
    {
        // The dialog offers three item ids, 1 to 3. Each click captures the web view afresh and
        // shares only when shareBitmap is non-null after the capture. Ids 1 and 2 call
        // ShareUtils.shareImage and differ only in its last boolean. Id 3 builds a share text and
        // sends the image to Weibo through the social SDK, keyed by the activity's hash code. Any
        // other id is ignored.
        recycleShareBitmap();

        final int[] shareItems =
                {
                        1, 2, 3
                };

        ShareDialog.show(mAcitivty, shareItems, new ShareItemListener()
        {
            @Override
            public void onClick(int itemId)
            {
                String userNick = "";
                String userUrl = "";
                switch (itemId){
                    case 1:
                        captureWebView(webView,height,mAcitivty);
                        if(shareBitmap != null)
                        {
                            ShareUtils.shareImage(mAcitivty, shareBitmap,  "", null, false);
                        }

                        break;
                    case 2:
                        captureWebView(webView,height,mAcitivty);
                        if(shareBitmap != null)
                        {
                            ShareUtils.shareImage(mAcitivty, shareBitmap, "", null, true);
                        }

                        break;
                    case 3:
                        captureWebView(webView,height,mAcitivty);
                        if(shareBitmap != null)
                        {
                            String behavior = ShareTextBuilder.build(userNick, userUrl, mAcitivty.getString(R.string.app_name));
                            final SocialShareScene scene = new SocialShareScene(mAcitivty.hashCode(), behavior, shareBitmap);
                            com.elbbbird.android.socialsdk.SocialSDK.shareToWeibo(mAcitivty, scene, false);
                        }
                        break;

                    default:
                        break;
                }
            }

        });
    }
    /**
     * Draws the web view into a new bitmap of the view's width and the captured height plus the
     * footer height, then stores it in shareBitmap. Any exception is swallowed, so shareBitmap is
     * not assigned on failure.
     */
    private void captureWebView(WebView webView,int screenHeight,Activity mAcitivty){

        if(webView != null)
        {
            try
            {
                float scale = webView.getScale();
                // The requested height is in page units, so it is scaled to pixels. Example:
                // height 500 at scale 2.0 gives 1000; with content height 800 the page is 1600
                // pixels, so 1000 is kept. Height 0, or 900 (1800 pixels), falls back to 1600, the
                // whole page.
                int screenShotHeight = (int) (screenHeight * scale);
                int webTotalHeight = (int) (webView.getContentHeight() * scale);
                if (screenShotHeight <= 0 || screenShotHeight > webTotalHeight){
                    screenShotHeight = webTotalHeight;
                }
                Bitmap bottomBitmap = createShareImage(mAcitivty, "查看实时个股行情，获取最新财经资讯");

                final Bitmap shareBackGround = Bitmap.createBitmap(webView.getWidth(),
                        screenShotHeight + bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                final Canvas canvas = new Canvas(shareBackGround);
                // The web view is drawn from the canvas origin; the canvas is then moved down by
                // the captured height so the footer lands directly below the page image.
                webView.draw(canvas);

                canvas.translate(0, screenShotHeight);
                canvas.drawBitmap(bottomBitmap, 0, 0, null);

                shareBitmap = shareBackGround;
            }
            catch (Exception e)
            {

            }
        }
    }
    public static Bitmap createShareImage(Activity mAcitivty,String pageDes)
    {
        final int strokeColor = SkinManager.getSkinResources().getColor(R.color.stock_minute_text_gray_color);
        final int textColor = SkinManager.getSkinResources().getColor(R.color.stock_minute_text_normal_color);

        final int defaultHeight = DeviceInfoUtil.getScreenWidth();

        final Bitmap shareQRBitmap = BitmapFactory.decodeResource(mAcitivty.getResources(), R.drawable.qr_code_trade_account_analyze);
        final Bitmap currdShareQRBitmap = Bitmap.createScaledBitmap(shareQRBitmap,
                (int) (DeviceInfoUtil.getScreenWidth() * 0.4),
                (int) (DeviceInfoUtil.getScreenWidth() * 0.4), false);
        // The same QR drawable, stretched to a full-width square, serves as the source bitmap that
        // the footer is cropped from; its top 80% becomes the footer.
        final Bitmap currBackGround = Bitmap.createScaledBitmap(shareQRBitmap, DeviceInfoUtil.getScreenWidth(), defaultHeight, false);

        // One dimension resource is reused as the vertical gap: above the QR code, between it and
        // the caption baseline, and between the two text baselines.
        final int  gap  = (int)mAcitivty.getResources().getDimension(R.dimen.stock_activity_index_height);

        final Bitmap resultBitmap = Bitmap.createBitmap(currBackGround, 0, 0,
                DeviceInfoUtil.getScreenWidth(), (int) (DeviceInfoUtil.getScreenWidth() * 0.8));

        final int bgColor = SkinManager.getSkinResources().getColor(R.color.stock_minute_bg_color);
        final Canvas canvas = new Canvas(resultBitmap);
        final Paint paint = new Paint();
        paint.setColor(bgColor);
        // The rectangle's height is the full screen width, taller than the 80%-high footer, so the
        // background colour covers the whole bitmap before anything is drawn on it.
        canvas.drawRect(0, 0, DeviceInfoUtil.getScreenWidth(), defaultHeight, paint);

        final int shareQRStart = (DeviceInfoUtil.getScreenWidth() - currdShareQRBitmap.getWidth()) / 2;

        //添加二维码
        canvas.drawBitmap(currdShareQRBitmap, shareQRStart, gap, new Paint());

        //添加描述信息
        int stickyStart = gap + currdShareQRBitmap.getHeight() + gap;
        paint.setTextSize(mAcitivty.getResources().getDimension(R.dimen.stockgroup_navigation_text_size));

        paint.setColor(strokeColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        final String shareText = "长按图片识别二维码，下载云帆APP";

        // With center alignment, the x of half the screen width centres the text; the y is the
        // text baseline, one gap below the QR code.
        canvas.drawText(shareText, DeviceInfoUtil.getScreenWidth() / 2, stickyStart, paint);

        // The description uses 1.2 times the caption size, e.g. a 30-pixel caption gives a
        // 36-pixel description, and its baseline sits one gap lower.
        paint.setTextSize((float) (paint.getTextSize() * 1.2));
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(pageDes, DeviceInfoUtil.getScreenWidth() / 2,  stickyStart+gap, paint);


        return resultBitmap;
    }
    public static void recycleShareBitmap()
    {
        if(shareBitmap != null)
        {
            if (!shareBitmap.isRecycled())
            {
                shareBitmap.recycle();
            }
        }
        shareBitmap = null;
        StockConstantsManager.clear();
    }


    @Override
    @JavascriptInterface
    public void getMinuteDataReq(String stockCode, String stockType, int timeOfPlaying) {
        // Entry point for a quote request from the page; timeOfPlaying is only logged. An empty
        // code gets a message and a refreshquote reply with result 0, and no job starts.
        LogUtil.info("TradeWebPresenter", "getMinuteDataReq  code:" + stockCode + " market:" + stockType + " position:" + timeOfPlaying);
        if(TextUtils.isEmpty(stockCode)){
            mH5WebView.showMessage("证券代码不能为空！");
            try {
                errorResultJson.put("result", 0);
                mH5WebView.loadJs("refreshquote('" + errorResultJson.toString() + "')");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        marketCode = stockType.toUpperCase() + stockCode;
        stock = new Stock(marketCode, "");
        // Per-request state is reset before any job starts, so keys from a previous stock cannot
        // leak into this reply, and fiveQuoteJson stays null until this request's quote parses.
        resultJson = new JSONObject();
        fiveQuoteJson = null;
        if (stock != null) {
            // Stocks served by the Windows server use P5512 for the quote and P5513 for the
            // minutes, and also start the looping one-day chart; all others use P5056
            // (StockQuoteFields) and P5066.
            if (stock.isToWindowsServer()) {
                // The minute job is only built here; startAfterQuote attaches it to the quote
                // job's finish callback, which starts it, so the minute callback can read the
                // prices the quote has parsed.
                final Job minuteJob = SocketJobBuilder.create(new P5513(), this.getClass().getSimpleName()+"").request(P5513Request.build(requestId, stock.getStockNum(), PushType.REQUEST)).onSuccess(hkMinuteDataCallback).onFailure(hkQuoteFailCallback).toJobBuilder().withOption(JobOptions.WINDOWS_SERVER).build();
                SocketJobBuilder.create(new P5512(), this.getClass().getSimpleName()+"").request(P5512Request.build(requestId, stock.getStockNum(), PushType.REQUEST)).onSuccess(quoteCallback).onFailure(quoteFailCallback).onFinish(startAfterQuote(minuteJob)).toJobBuilder().withOption(JobOptions.WINDOWS_SERVER).build().start();
                requestOneDayChart();
            } else {
                final Job minuteJob = SocketJobBuilder.create(new P5066(), this.getClass().getSimpleName()+"").request(P5066Request.build(requestId, stock.getStockNum(), 0L, PushType.REQUEST)).onSuccess(minuteDataCallback).onFailure(minuteDataFailCallback).toJobBuilder().withOption(JobOptions.DEFAULT_SERVER).build();
                SocketJobBuilder.create(new StockQuoteFields(), this.getClass().getSimpleName()+"").request(P5056Request.build(requestId, stock.getStockNum(), PushType.REQUEST)).onSuccess(fiveQuoteCallback).onFailure(fiveQuoteFailCallback).onFinish(startAfterQuote(minuteJob)).toJobBuilder().withOption(JobOptions.DEFAULT_SERVER).build().start();
            }
        }

    }

    /** The minute data's answer reads the prices of the quote's answer: it is asked for once the quote has answered. */
    private static JobCallback startAfterQuote(final Job minuteJob) {
        // Each call returns a new callback bound to one minute job, so jobs from separate requests
        // are never started by the wrong quote.
        return new JobCallback() {
            @Override
            public void run(Job job) {
                minuteJob.start();
            }
        };
    }

    private void requestOneDayChart() {
        // The request carries only the stock number; any earlier chart job is cancelled before
        // this one is built, so repeated quote requests do not pile up loops.
        DataBundle oneDayReqParam = new DataBundle();
        oneDayReqParam.put(P5504.STOCK_CODE, stock.getStockNum());
        if (oneDayChartJob != null) {
            oneDayChartJob.cancel();
        }
        oneDayChartJob = SocketJobBuilder.create(new P5504(), "OneDayChartFragment-P5504")
                .request(oneDayReqParam)
                .onSuccess(new JobCallback() {

                    @Override
                    public void run(Job job) {
                        // The job is built with LoopJob.DEFAULT_LOOP, so this callback runs on
                        // each loop; it only checks whether the response has any data rows.
                        if (job.getResponse().get(P5504.DATA).length > 0) {
                        }
                    }
                }).toJobBuilder().withOption(LoopJob.DEFAULT_LOOP)
                .build();
        oneDayChartJob.start();
    }

    @Override
    @JavascriptInterface
    public void getTradeInfoWithKey(String type, String key) {
        // For the login/userId pair the stored trade function number is sent back, and only when
        // it is non-null. Any other pair is looked up in TradeConfigStore and always answered, a
        // null value coming out as the text "null" through escapeJsString. Each value is escaped
        // before it goes into the script.
        LogUtil.info("TradeWebPresenter","getTradeInfoWithKey  src:"+type+" key:"+key);
        if ("login".equals(type) && "userId".equals(key)){
            String userData = TradeLocalManager.getTradeFuncNumber(AppContext.getContext());
            if (userData!=null){
                String info = "" + escapeJsString(type) + "','" + escapeJsString(key) + "','" + escapeJsString(userData) + "')";
                mH5WebView.loadJs(info);
                LogUtil.info("TradeWebPresenter","getTradeInfoWithKey  js:"+info);
            }
        }else{
            String value = TradeConfigStore.getTradeStoreValue(AppContext.getContext(),type,key);
            String info = "" + escapeJsString(type) + "','" + escapeJsString(key) + "','" + escapeJsString(value) + "')";
            mH5WebView.loadJs(info);
            LogUtil.info("TradeWebPresenter","getTradeInfoWithKey  js:"+info);
        }
    }

    @Override
    @JavascriptInterface
    public void saveTradeInfoWithKey(String type, String key, String value) {
        LogUtil.info("TradeWebPresenter","saveTradeInfoWithKey  src:"+type+" key:"+key+"  value:"+value);

        // A login/userId value may hold several ids separated by "|", each saved on its own; "A|B"
        // saves A then B, and "A|" saves only A because split drops trailing empty parts. An empty
        // value saves nothing. Other pairs are stored as one value.
        if ("login".equals(type) && "userId".equals(key)){
            if (!TextUtils.isEmpty(value)){
                String[] dates = value.split("\\|");
                for (int index=0;index<dates.length;index++){
                    TradeLocalManager.saveTradeFuncNumber(AppContext.getContext(),dates[index],"","");
                }
            }
        }else{
            TradeConfigStore.putTradeStoreValue(AppContext.getContext(),type,key,value);
        }
    }

    @Override
    @JavascriptInterface
    public void delteTradeInfoWithKey(String type, String key,String value) {
        LogUtil.info("TradeWebPresenter","delteTradeInfoWithKey  src:"+type+" key:"+key+" value:"+value);
        // For login/userId the value names the id to delete; for other pairs the entry is removed
        // by type and key, and the value is ignored.
        if ("login".equals(type) && "userId".equals(key)){
            TradeLocalManager.deleteTradeFuncNumber(AppContext.getContext(),value);
        }else{
            TradeConfigStore.removeTradeStoreValue(AppContext.getContext(),type,key);
        }
    }

    @Override
    @JavascriptInterface
    public void getHkTradeInfoWithKey(String type, String key) {
        // Only the login/userId pair is answered; any other pair sends nothing back to the page.
        LogUtil.info("TradeWebPresenter","getHkTradeInfoWithKey  src:"+type+" key:"+key);
        if ("login".equals(type) && "userId".equals(key)){
            String userData = HkTradeLocalManager.getTradeFuncNumber(AppContext.getContext());
            if (userData!=null){
                String info = "" + escapeJsString(type) + "','" + escapeJsString(key) + "','" + escapeJsString(userData) + "')";
                mH5WebView.loadJs(info);
                LogUtil.info("TradeWebPresenter","getHkTradeInfoWithKey  js:"+info);
            }
        }

    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return String.valueOf(s);
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003c"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    @Override
    @JavascriptInterface
    public void saveHkTradeInfoWithKey(String type, String key, String value) {
        LogUtil.info("TradeWebPresenter","saveHkTradeInfoWithKey  src:"+type+" key:"+key+"  value:"+value);
        // The same "|"-separated form as the mainland save: each non-empty part is stored as a
        // fund number, and an empty value or any other type/key pair stores nothing.
        if ("login".equals(type) && "userId".equals(key)){
            if (!TextUtils.isEmpty(value)){
                String[] dates = value.split("\\|");
                for (int index=0; index<dates.length; index++){
                    HkTradeLocalManager.saveFundNumber(AppContext.getContext(),"",dates[index]);
                }
            }
        }

    }

    @Override
    @JavascriptInterface
    public void deleteHkTradeInfoWithKey(String type, String key, String value) {
        LogUtil.info("TradeWebPresenter","deleteHkTradeInfoWithKey  src:"+type+" key:"+key+" value:"+value);
        // Only login/userId deletes anything; other pairs are ignored.
        if ("login".equals(type) && "userId".equals(key)){
            HkTradeLocalManager.deleteFundNumber(AppContext.getContext(),value);
        }
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void initTitleBarText(String title) {
        // Prefixes the title with the stored user's name, e.g. "Alice-Orders". When the bundle
        // holds no parsable user info, or no non-empty userName, the plain title is set. The catch
        // covers both a parse failure and a missing bundle.
        LogUtil.error("TradeWebPresenter","initTitleBarText:"+title);
        try {
            JSONObject json = new JSONObject(mBundle.getString("trade_uesrinfo", ""));
            if (json!=null && !TextUtils.isEmpty(json.optString("userName",""))){
                String info = json.optString("userName","")+"-"+title;
                mH5WebView.setTitle(info,"");
            }else{
                mH5WebView.setTitle(title,"");
            }

        } catch (Exception e) {
            mH5WebView.setTitle(title,"");
        }

    }

    @Override
    public void getLocalCurrentFuncidV2() {
        LogUtil.error("TradeWebPresenter","getLocalCurrentFuncidV2");
        // Sends the user info string saved by setUserInfo as it is, without escaping; when mBundle
        // is null nothing is sent.
        if (mBundle!=null){
            String userinfo = mBundle.getString("trade_uesrinfo","");
            LogUtil.error("TradeWebPresenter",userinfo);
            String info = "" + userinfo + "')";
            mH5WebView.loadJs(info);
        }
    }
    /** The signed-in user the page is given (getLocalCurrentFuncidV2), after a login. */
    public void setUserInfo(String userInfo) {
        // Writes into the presenter's bundle, so mBundle must already be set when this is called.
        mBundle.putString("trade_uesrinfo", userInfo);
    }

    public void callJs(String js){
        // A null argument throws at js.toString() and is caught here, so nothing is sent.
        try {
            LogUtil.error("TradeWebPresenter",js.toString());
            String info = "" + js + "')";
            mH5WebView.loadJs(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** The trade frame screen, opened from the app's context. */
    private static Intent tradeFrameIntent() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        return new Intent().setClassName(AppContext.getContext(), "com.elveza.android.trade.activity.TradeFrameActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    @Deprecated
    public void openNativeTradeClientV2(int type, String code, String name) {
        // The market is found from the local stock database by name and code; when no row matches,
        // it is derived from the code alone by TradeRule. The trade frame then opens on the tab
        // given by type with the stock preset.
        LogUtil.error("TradeWebPresenter","openNativeTradeClientV2  type = "+ type + "" + code + "" + name);
        String stockString = StockDataBaseHelper.queryStock(AppContext.getContext(),name,code);
        String market = "";
        if (TextUtils.isEmpty(stockString)) {
            market = TradeRule.getQuoteMarket(code);
        }else{
            market = StockCodeUtil.parseMarket(stockString);
        }
        Intent intent = tradeFrameIntent();
        intent.putExtra("islogin", "1");
        intent.putExtra("tab_position", type);
        intent.putExtra("stock_market", market);
        intent.putExtra("stock_code", code);
        intent.putExtra("stock_name", name);
        AppContext.getContext().startActivity(intent);
    }

    @Override
    @Deprecated
    public void openNativeWebFragmentV2(String url, String title, int refresh) {
        // Opens the trade frame on a web page; refresh is passed through as the FUNC_TAG extra,
        // and the screen is marked as logged in.
        LogUtil.error("TradeWebPresenter","openNativeWebFragmentV2 url = "+url);
        Intent intent = tradeFrameIntent();
        intent.putExtra("islogin", "1");
        intent.putExtra("url", url);
        intent.putExtra("TRADE_TITLE", title);
        intent.putExtra("FUNC_TAG", refresh);
        AppContext.getContext().startActivity(intent);
    }

    @Override
    public void openNativeLoginV2() {
        // Sent as a local broadcast, so it reaches only receivers registered in this app for the
        // logout/login action. It carries the timeout and from-web flags and the current user id.
        LogUtil.error("TradeWebPresenter","openNativeLoginV2 ");
        Intent intent = new Intent(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);
        intent.putExtra("istimeout",true);
        intent.putExtra("isfromeweb",true);
        intent.putExtra("login_funcid",UserInfo.getInstance().getUser().getUserId());
        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(),intent);
    }

    @Override
    public void opennativejumpurllogin(String url) {
        // Asks for the trade login screen; tempurl carries the page to go to after login.
        Intent intent = new Intent(TradeAction.ACTION_OPEN_TRADE_LOGIN_FRAGMENT);
        intent.putExtra("tempurl",url);
        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(),intent);
    }

    @Override
    public void openNativeDialogV2(String message) {
        LogUtil.error("TradeWebPresenter","openNativeDialogV2 message = "+message);
        mH5WebView.showMessage(message);
    }

    @Override
    public void currentAccountFinished(String uid, String isFinished) {
        LogUtil.error("TradeWebPresenter","currentAccountFinished  uid = "+uid +", isfinished = "+isFinished);
    }

    @Override
    public void goback(String historyurl) {
        // A non-empty history URL goes back to that entry; otherwise the view goes back one step.
        if (!TextUtils.isEmpty(historyurl)){
            mH5WebView.goBackTo(historyurl);
        }else{
            mH5WebView.goBack();
        }
    }

    @Override
    public void initH5Funcids(String fundIds) {
        // Ids arrive comma-separated, e.g. "11,22" saves 11 and 22, each with "--" for its two
        // other fields. saveLoadingWebView runs once after all are saved. An empty string saves
        // nothing.
        LogUtil.error("TradeWebPresenter","initH5Funcids  funcids = "+fundIds);
        if (!TextUtils.isEmpty(fundIds)) {
            String[] fundid = fundIds.split(",");
            if (fundid!=null){
                for (int index=0;index<fundid.length;index++){
                    TradeLocalManager.saveTradeFuncNumber(AppContext.getContext(),fundid[index],"--","--");
                }
                TradeLocalManager.saveLoadingWebView(AppContext.getContext());
            }
        }
    }

    @Override
    public void getTradeInfo() {
        // Answers the page's request with the same payload that pushTradeInfo sends unasked on
        // resume.
        JSONObject userInfo = buildUserInfoJson();
        String info = "" + userInfo + "')";
        mH5WebView.loadJs(info);
    }

    public void pushTradeInfo(){
        JSONObject userInfo = buildUserInfoJson();
        String info = "" + userInfo + "')";
        mH5WebView.loadJs(info);
    }
    public void loadUrl(String url){
        // Called from the main-thread handler when setMobileToCache switches pages.
        mH5WebView.loadUrl(url);
    }

    /**
     * 构造userinfo信息
     *
     * @return {"code":0,"data":"加密后的userinfo信息","version":"","appkey":""}
     */
    private JSONObject buildUserInfoJson() {
        // Every field is put inside one try, so if encryption or a put throws, the partly filled
        // object is still returned, with no "code" when the failure comes before it is put.
        JSONObject returnJson = new JSONObject();
        try {
            JSONObject userJson = new JSONObject();
            String uid = UserInfo.getInstance().getUser().getUserId();
            // A missing or timed-out user gets code 1 and empty data. Otherwise the user id,
            // session token and app details are serialised, encrypted with
            // RsaUtils.encryptByPublicKey and encoded to text by EncodeUtils.ByteEncoder, and sent
            // as data with code 0. Version and appkey are sent in clear in both cases.
            if (!UserInfo.getInstance().isUserAvailable() || UserInfo.getInstance().isLoginTimeout(uid)) {
                //未登录或者已超时
                returnJson.put("code", 1);
                returnJson.put("data","");
                returnJson.put("version", DeviceInfo.getAppVersion());
                returnJson.put("appkey", UserInfo.getInstance().getUser().getHardwareinfo());
            }else{
                userJson.put("userId", UserInfo.getInstance().getUser().getUserId());
                userJson.put("token", UserInfo.getInstance().getUser().getSessionId());
                userJson.put("", "Android");
                userJson.put("version", DeviceInfo.getAppVersion());
                userJson.put("appkey",UserInfo.getInstance().getUser().getHardwareinfo());
                String key = EncodeUtils.ByteEncoder.encode(RsaUtils.encryptByPublicKey(userJson.toString().getBytes(), ""));
                returnJson.put("code", 0);
                returnJson.put("data", key);
                returnJson.put("version", DeviceInfo.getAppVersion());
                returnJson.put("appkey", UserInfo.getInstance().getUser().getHardwareinfo());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    private void handleBackKey(int funcid) {
        Log.e("TradeWebPresenter","handleBackKeyClicked:"+funcid);
        // In back mode 1, funcid 1 lets the page handle back through tradeGoBack() and any other
        // funcid goes back in the native web view. In every other mode the page's goBack() is
        // called.
        if (HomeConfig2.backMode == 1){
            if (funcid == 1){
                mH5WebView.loadJs("tradeGoBack()");
            }else{
                mH5WebView.goBack();
            }
        }else{
            mH5WebView.loadJs("goBack()");
        }

    }

    /**
     * 行情接口回调
     */
    JobCallback fiveQuoteCallback = new JobCallback() {

        // Parses a P5056 response into priceData and buySellFiveData. On success it replaces
        // fiveQuoteJson with ten price/count pairs, prices formatted with the decimal length the
        // quote itself reported. On failure fiveQuoteJson keeps the null set by the request, so
        // the minute reply gets result 0.
        @Override
        public void run(Job job) {
            //获取五档行情
            boolean isS =  P5056Response.parse(job, priceData, buySellFiveData, requestId);
            if (isS){
                fiveQuoteJson = new JSONObject();
                try{
                    //卖一
                    fiveQuoteJson.put("sale1", DataDefaults.formatPrice(buySellFiveData.sale1, priceData.getDelLen()));
                    fiveQuoteJson.put("sale1_count", String.valueOf(buySellFiveData.sale1_count));
                    //卖二
                    fiveQuoteJson.put("sale2", DataDefaults.formatPrice(buySellFiveData.sale2, priceData.getDelLen()));
                    fiveQuoteJson.put("sale2_count", String.valueOf(buySellFiveData.sale2_count));
                    //卖三
                    fiveQuoteJson.put("sale3", DataDefaults.formatPrice(buySellFiveData.sale3, priceData.getDelLen()));
                    fiveQuoteJson.put("sale3_count", String.valueOf(buySellFiveData.sale3_count));
                    //卖四
                    fiveQuoteJson.put("sale4", DataDefaults.formatPrice(buySellFiveData.sale4, priceData.getDelLen()));
                    fiveQuoteJson.put("sale4_count", String.valueOf(buySellFiveData.sale4_count));
                    //卖五
                    fiveQuoteJson.put("sale5", DataDefaults.formatPrice(buySellFiveData.sale5, priceData.getDelLen()));
                    fiveQuoteJson.put("sale5_count", String.valueOf(buySellFiveData.sale5_count));
                    //买一
                    fiveQuoteJson.put("buy1", DataDefaults.formatPrice(buySellFiveData.buy1, priceData.getDelLen()));
                    fiveQuoteJson.put("buy1_count", String.valueOf(buySellFiveData.buy1_count));
                    //买二
                    fiveQuoteJson.put("buy2", DataDefaults.formatPrice(buySellFiveData.buy2, priceData.getDelLen()));
                    fiveQuoteJson.put("buy2_count", String.valueOf(buySellFiveData.buy2_count));
                    //买三
                    fiveQuoteJson.put("buy3", DataDefaults.formatPrice(buySellFiveData.buy3, priceData.getDelLen()));
                    fiveQuoteJson.put("buy3_count", String.valueOf(buySellFiveData.buy3_count));
                    //买四
                    fiveQuoteJson.put("buy4", DataDefaults.formatPrice(buySellFiveData.buy4, priceData.getDelLen()));
                    fiveQuoteJson.put("buy4_count", String.valueOf(buySellFiveData.buy4_count));
                    //买五
                    fiveQuoteJson.put("buy5", DataDefaults.formatPrice(buySellFiveData.buy5, priceData.getDelLen()));
                    fiveQuoteJson.put("buy5_count", String.valueOf(buySellFiveData.buy5_count));

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    };
    JobCallback fiveQuoteFailCallback = new JobCallback() {

        @Override
        public void run(Job job) {
            // Only logs; fiveQuoteJson stays null, which the minute reply turns into result 0.
            LogUtil.warn("TradeWebPresenter", "P5056 request failed!");
        }
    };
    JobCallback minuteDataCallback = new JobCallback() {

        @Override
        public void run(Job job) {
            // A null parse result skips the row conversion and the quote fields, and only result
            // and the page reply are sent.
            MinuteData minuteData = P5066Response.parse(job, requestId);
            Logger.info("TradeWebPresenter", "minuteData=" + minuteData + ">>>>");
            if (minuteData != null){
                try {
                    resultJson.put("code", stock.getCode());
                    JSONArray data = new JSONArray();
                    int length = minuteData.getRows().length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            // Each row becomes one comma-joined string: column 0 through
                            // formatTime, columns 1 and 2 through toDecimal and then formatDecimal
                            // with the quote's decimal length, and column 3 as it is. For example,
                            // four row values become "time,price,price,raw".
                            data.put(i, DataDefaults.formatTime((int) minuteData.getRows()[i][0]) + "," + DataDefaults.formatDecimal(DataDefaults.toDecimal((int) minuteData.getRows()[i][1]), priceData.getDelLen()) + "," + DataDefaults.formatDecimal(DataDefaults.toDecimal((int) minuteData.getRows()[i][2]), priceData.getDelLen()) + "," + minuteData.getRows()[i][3]);

                        }
                    }
                    // The name comes from the local stock database by stock number; it is written
                    // to both the reply and the realtime block.
                    String name = StockDataBaseHelper.getInstance().queryNameByCode(stock.getStockNum());
                    resultJson.put("code", stock.getStockNum());
                    resultJson.put("name", name);

                    realtimeQuoteJson.put("closePrice", priceData.getStrYesterdayClosePrice());//昨日收盘价格
                    realtimeQuoteJson.put("openPrice", priceData.getStrOpenPrice());//开盘价格
                    realtimeQuoteJson.put("currentPrice", priceData.getStrNewPrice());//现在价格
                    realtimeQuoteJson.put("code", stock.getStockNum());//股票代码
                    realtimeQuoteJson.put("name", name);//股票名称
                    realtimeQuoteJson.put("", priceData.getStrDeltaRate());//涨幅
                    realtimeQuoteJson.put("upStopPrice", priceData.getStrTopPrice());//涨停价
                    realtimeQuoteJson.put("downStopPrice", priceData.getStrDownPrice());//跌停价

                    // The two quote blocks are attached only when the quote parsed, since
                    // fiveQuoteJson is null otherwise; this is what the result check below looks
                    // at.
                    if(fiveQuoteJson != null && realtimeQuoteJson != null) {
                        resultJson.put("fivequote", fiveQuoteJson);//五档行情
                        resultJson.put("realtimequote", realtimeQuoteJson);//实时行情
                        Logger.info("TradeWebPresenter", ">>>HK>>fiveQuote=" + String.valueOf(fiveQuoteJson));
                    }
                    JSONObject infobojson = new JSONObject();
                    infobojson.put("", priceData.getStrNewPrice());//现在价格
                    infobojson.put("", priceData.getStrHighPrice());//最高价格
                    infobojson.put("", priceData.getStrLowPrice());//最低价格
                    infobojson.put("", priceData.getStrOpenPrice());//开盘价格
                    infobojson.put("", priceData.getStrYesterdayClosePrice());//昨日收盘价格
                    infobojson.put("time", "");//时间
                    infobojson.put("ticks", "");
                    resultJson.put("info", infobojson);
                    resultJson.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Result is 1 only when both quote blocks were attached. Because the request
                // starts from a new resultJson, that means this request's quote succeeded.
                if (resultJson != null && resultJson.has("fivequote") && resultJson.has("realtimequote")){
                    try {
                        resultJson.put("result",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        resultJson.put("result", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The script runs through mUIHandler rather than directly from the job callback;
                // resultJson is read when the runnable runs, not when it is posted.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("TradeWebPresenter", resultJson.toString());
                        mH5WebView.loadJs(""+resultJson.toString()+"')");
                    }
                });


            }else{
                // With no minute data nothing else is added to the fresh reply, so result is 1
                // only if an earlier response for this request already attached both quote blocks;
                // the page then gets refreshquote.
                if (resultJson != null && resultJson.has("fivequote") && resultJson.has("realtimequote")){
                    try {
                        resultJson.put("result",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        resultJson.put("result", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("TradeWebPresenter",resultJson.toString());
                        mH5WebView.loadJs("refreshquote('"+resultJson.toString()+"')");
                    }
                });
            }

        }
    };
    JobCallback minuteDataFailCallback = new JobCallback() {

        @Override
        public void run(Job job) {
            // Only logs; the page receives no reply for this failure.
            LogUtil.warn("TradeWebPresenter", "P5066 request failed!");
        }
    };
    /**
     * 五档行情
     */
    JobCallback quoteCallback = new JobCallback() {
        @Override
        public void run(Job job) {
            // Same five-level build as the P5056 callback, for Windows-server stocks, with
            // P5512Response as the parser.
            boolean isS = P5512Response.parse(job, priceData, buySellFiveData, requestId);
            if (isS) {
                fiveQuoteJson = new JSONObject();
                try{
                    //卖一
                    fiveQuoteJson.put("sale1", DataDefaults.formatPrice(buySellFiveData.sale1, priceData.getDelLen()));
                    fiveQuoteJson.put("sale1_count", String.valueOf(buySellFiveData.sale1_count));
                    //卖二
                    fiveQuoteJson.put("sale2", DataDefaults.formatPrice(buySellFiveData.sale2, priceData.getDelLen()));
                    fiveQuoteJson.put("sale2_count", String.valueOf(buySellFiveData.sale2_count));
                    //卖三
                    fiveQuoteJson.put("sale3", DataDefaults.formatPrice(buySellFiveData.sale3, priceData.getDelLen()));
                    fiveQuoteJson.put("sale3_count", String.valueOf(buySellFiveData.sale3_count));
                    //卖四
                    fiveQuoteJson.put("sale4", DataDefaults.formatPrice(buySellFiveData.sale4, priceData.getDelLen()));
                    fiveQuoteJson.put("sale4_count", String.valueOf(buySellFiveData.sale4_count));
                    //卖五
                    fiveQuoteJson.put("sale5", DataDefaults.formatPrice(buySellFiveData.sale5, priceData.getDelLen()));
                    fiveQuoteJson.put("sale5_count", String.valueOf(buySellFiveData.sale5_count));
                    //买一
                    fiveQuoteJson.put("buy1", DataDefaults.formatPrice(buySellFiveData.buy1, priceData.getDelLen()));
                    fiveQuoteJson.put("buy1_count", String.valueOf(buySellFiveData.buy1_count));
                    //买二
                    fiveQuoteJson.put("buy2", DataDefaults.formatPrice(buySellFiveData.buy2, priceData.getDelLen()));
                    fiveQuoteJson.put("buy2_count", String.valueOf(buySellFiveData.buy2_count));
                    //买三
                    fiveQuoteJson.put("buy3", DataDefaults.formatPrice(buySellFiveData.buy3, priceData.getDelLen()));
                    fiveQuoteJson.put("buy3_count", String.valueOf(buySellFiveData.buy3_count));
                    //买四
                    fiveQuoteJson.put("buy4", DataDefaults.formatPrice(buySellFiveData.buy4, priceData.getDelLen()));
                    fiveQuoteJson.put("buy4_count", String.valueOf(buySellFiveData.buy4_count));
                    //买五
                    fiveQuoteJson.put("buy5", DataDefaults.formatPrice(buySellFiveData.buy5, priceData.getDelLen()));
                    fiveQuoteJson.put("buy5_count", String.valueOf(buySellFiveData.buy5_count));

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }
    };
    JobCallback quoteFailCallback = new JobCallback() {
        @Override
        public void run(Job job) {
            // Only logs; fiveQuoteJson stays null, so the later minute reply carries result 0.
            LogUtil.warn("TradeWebPresenter", "P5512 request failed!");
        }

    };
    JobCallback hkMinuteDataCallback = new JobCallback() {
        @Override
        public void run(Job job) {
            // Unlike the P5066 callback, a null parse result sends nothing to the page. All JSON
            // work sits in one try, so an exception stops the callback before the reply is posted.
            MinuteData minuteData = P5513Response.parse(job, requestId);
            Logger.info("TradeWebPresenter", "wp minuteData=" + minuteData + ">>>>");
            try{
                JSONArray data;
                if (minuteData != null) {
                    data = new JSONArray();
                    int length = minuteData.getRows().length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            // Rows are converted exactly as in the P5066 callback: time, two
                            // decimals at the quote's decimal length, and the raw last column.
                            data.put(i, DataDefaults.formatTime((int) minuteData.getRows()[i][0]) + "," + DataDefaults.formatDecimal(DataDefaults.toDecimal((int) minuteData.getRows()[i][1]), priceData.getDelLen()) + "," + DataDefaults.formatDecimal(DataDefaults.toDecimal((int) minuteData.getRows()[i][2]), priceData.getDelLen()) + "," + minuteData.getRows()[i][3]);

                        }
                    }

                    String name = StockDataBaseHelper.getInstance().queryNameByCode(stock.getStockNum());
                    resultJson.put("code", stock.getStockNum());
                    resultJson.put("name", name);

                    realtimeQuoteJson.put("closePrice", priceData.getStrYesterdayClosePrice());//昨日收盘价格
                    realtimeQuoteJson.put("openPrice", priceData.getStrOpenPrice());//开盘价格
                    realtimeQuoteJson.put("currentPrice", priceData.getStrNewPrice());//现在价格
                    realtimeQuoteJson.put("code", stock.getStockNum());//股票代码
                    realtimeQuoteJson.put("name", name);//股票名称
                    // Only these six realtime keys are written here; because realtimeQuoteJson is
                    // never replaced, keys written by an earlier P5066 reply in this presenter
                    // remain in it.
                    realtimeQuoteJson.put("", priceData.getStrDeltaRate());//涨幅

                    if(fiveQuoteJson != null && realtimeQuoteJson != null) {
                        resultJson.put("fivequote", fiveQuoteJson);//五档行情
                        resultJson.put("realtimequote", realtimeQuoteJson);//实时行情
                        Logger.info("TradeWebPresenter", ">>>HK>>fiveQuote=" + String.valueOf(fiveQuoteJson));
                    }
                    JSONObject infobojson = new JSONObject();
                    infobojson.put("", priceData.getStrNewPrice());//现在价格
                    infobojson.put("", priceData.getStrHighPrice());//最高价格
                    infobojson.put("", priceData.getStrLowPrice());//最低价格
                    infobojson.put("", priceData.getStrOpenPrice());//开盘价格
                    infobojson.put("", priceData.getStrYesterdayClosePrice());//昨日收盘价格
                    infobojson.put("time", "");//时间
                    infobojson.put("ticks", "");
                    resultJson.put("info", infobojson);
                    resultJson.put("data", data);

                    // Same rule as the P5066 path: result is 1 only when both quote blocks were
                    // attached for this request.
                    if (resultJson != null && resultJson.has("fivequote") && resultJson.has("realtimequote")){
                        try {
                            resultJson.put("result",1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            resultJson.put("result", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("TradeWebPresenter",">>>2222>>"+resultJson.toString());
                            mH5WebView.loadJs(""+resultJson.toString()+"')");
                        }
                    });
                }
            }catch (JSONException e){
                e.printStackTrace();
            }


        }
    };
    JobCallback hkQuoteFailCallback = new JobCallback() {
        @Override
        public void run(Job job) {
            LogUtil.warn("TradeWebPresenter", "P5513 request failed!");
            mH5WebView.showMessage("获取行情失败！");
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        resultJson.put("result", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mH5WebView.loadJs("refreshquote('"+resultJson.toString()+"')");
                }
            });
        }
    };

    @Override
    public boolean isHandleBackPressed() {
        // Back is consumed only on trade screens, those whose bundle has "isTrade" true; the
        // bundle's "TAG" value (default 0) picks how handleBackKey goes back. Returning false
        // leaves back handling to the caller.
        if (mBundle!=null && mBundle.getBoolean("isTrade",false)){
            handleBackKey(mBundle.getInt("TAG",0));
            return true;
        }
        return false;
    }
}
