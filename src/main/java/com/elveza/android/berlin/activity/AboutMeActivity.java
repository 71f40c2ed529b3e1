/*
 * Shows the about screen with a title bar that closes the activity, the version label, entry rows
 * that open outside pages, copy an account name or open in-app web pages, and an agreement line
 * made of two clickable spans. All entry rows share one onClick that dispatches on view id, and
 * the agreement spans and the disclaimer row all go through openWebPage to the module router. Two
 * quick taps on the logo or the version text, caught by DebugTouchListener, either open
 * log-sharing options or show build info and turn on a test page. Each log-sharing request that
 * needs a file rebuilds the zip through createLogZip.
 */
package com.elveza.android.berlin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.listener.ShareItemListener;
import com.elveza.android.share.ShareUtils;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.ui.ShareDialog;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.JumpUtil;
import com.elveza.android.util.ZipUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.LogUtils;
import com.elveza.config.AnnounceConfig;
import com.elveza.config.SearchConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关于我们界面
 */
@SuppressWarnings("deprecation")
public class AboutMeActivity extends BaseActivity implements OnClickListener
{
    private EMTitleBar titleBar;

    // 版本号
    private TextView versionText;

    // 公众号
    private TextView publicNoText;

    // 厂商标志
    private TextView logoImg;

    // 官网入口布局
    private RelativeLayout eastmoneyLayout;

    // 在线客服入口布局
    private RelativeLayout hotlineLayout;

    // 微信入口布局
    private RelativeLayout weixinLayout;

    // 新浪微博入口布局
    private RelativeLayout xinlangLayout;

    // 相关声明布局
    private RelativeLayout disclaimerLayout;

    // 服务协议及隐私政策
    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up views
        // inside it.
        setContentView(R.layout.app_activity_about_me);
        initViews();
    }

    private void initViews()
    {
        // 标题栏
        titleBar = (EMTitleBar) findViewById(R.id.TitleBar);
        titleBar.setTitleText("关于我们");
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // logo图片
        logoImg = (TextView) findViewById(R.id.logo_img);
        // Each view gets its own DebugTouchListener instance, so tap counts on the logo and on the
        // version text are kept separately.
        logoImg.setOnTouchListener(new DebugTouchListener());

        // 版本号
        versionText = (TextView) findViewById(R.id.about_version);
        versionText.setText("V" + DeviceInfo.getVersionName());
        versionText.setOnTouchListener(new DebugTouchListener());

        // 公众号
        publicNoText = (TextView) findViewById(R.id.public_no);

        // 各个布局容器
        eastmoneyLayout = (RelativeLayout) findViewById(R.id.eastmoney);
        hotlineLayout = (RelativeLayout) findViewById(R.id.hotline);
        weixinLayout = (RelativeLayout) findViewById(R.id.weixin);
        xinlangLayout = (RelativeLayout) findViewById(R.id.xinlang);
        disclaimerLayout = (RelativeLayout) findViewById(R.id.disclaimer);
        agreementText = (TextView) findViewById(R.id.eastmoney_agreement);

        // 设置监听
        eastmoneyLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        xinlangLayout.setOnClickListener(this);
        disclaimerLayout.setOnClickListener(this);

        // A transparent highlight stops a tapped span from flashing a colored background.
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        String textStr = "《示例财经服务协议》及《隐私政策》";

        SpannableString spannable = new SpannableString(textStr);

        // The first span covers the first bracketed title, so its range is 0 to 10, because that
        // title is 10 characters long.
        spannable.setSpan(new AgreementSpan(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openWebPage(AnnounceConfig.getServiceAgreementUrl());
            }
        }), 0, "《示例财经服务协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second range skips the first title and the one joining character: it starts at 10 +
        // 1 = 11 and ends at 11 + 6 = 17, which is the end of the 17-character string.
        spannable.setSpan(new AgreementSpan(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openWebPage(AnnounceConfig.getPrivacyPolicyUrl());
            }
        }), "《示例财经服务协议》".length() + "及".length(), "《示例财经服务协议》".length() + "及".length() + "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // neither link would respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v)
    {
        // Ids that match none of the five rows fall through and nothing happens.
        int id = v.getId();
        if (id == R.id.eastmoney)
        {
            // 官网入口
            AlertDialogUtils.showDialog(this, null, null, "访问示例财经网官方网站？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent qqIntent = new Intent(Intent.ACTION_VIEW);
                    qqIntent.setData(Uri.parse("http://www.company.example"));
                    startActivity(qqIntent);
                }
            }, null, null, "取消", null);
        }
        else if (id == R.id.hotline)
        {
            // 在线客服的跳转
            JumpUtil.openUrl(this, CustomURL.OnlineService.getUrlPattern());
        }
        else if (id == R.id.weixin)
        {
            // 复制公众号到剪贴板
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The copied value is whatever publicNoText shows at that moment, and the toast
            // repeats the same value.
            String publicNo = publicNoText.getText().toString();
            cmb.setText(publicNo);
            Toast.makeText(this, "微信号\"" + publicNo + "\"已复制", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.xinlang)
        {
            // 新浪微博入口
            AlertDialogUtils.showDialog(this, null, null, "访问示例财经网微博？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent xinlangIntent = new Intent(Intent.ACTION_VIEW);
                    xinlangIntent.setData(Uri.parse("http://weibo.com/exampleaccount"));
                    startActivity(xinlangIntent);
                }
            }, null, null, "取消", null);
        }
        else if (id == R.id.disclaimer)
        {
            // 免责声明
            openWebPage(AnnounceConfig.getDisclaimerUrl());
        }

    }

    private void openWebPage(String url)
    {
        // A null or empty URL, for example one the config does not provide, is silently ignored,
        // and no page opens.
        if (!TextUtils.isEmpty(url))
        {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("supportThemeType", "w");
            // The application context is passed to the router, not this activity.
            ModuleRouter.navigate(AppContext.getContext(), AppModuleConstants.WEB, bundle);
        }
    }

    private void showLogOptions()
    {
        // The three numbers passed to the dialog are the same codes the switch below handles.
        ShareDialog.show(this, new int[] {
                1, 11, 8
        }, new ShareItemListener() {

            @Override
            public void onClick(int position)
            {
                // The device info text is built on every click before the switch, so codes 1 and 8
                // can both use it. Code 11 does not use it.
                StringBuffer infoBuffer = new StringBuffer();
                for (Map.Entry<String, String> entry : PhoneInfoHelper.getInfoMap(AboutMeActivity.this).entrySet())
                    infoBuffer.append(entry.getKey() + ":" + entry.getValue() + "\n");

                // Any value other than 1, 11 or 8 builds the info text and then does nothing.
                switch (position)
                {
                    case 1:
                        String log = infoBuffer.toString();
                        ShareUtils.shareText(AboutMeActivity.this, "", "日志", log, false, false);
                        break;

                    case 11:
                        // A fresh zip is built for each share. If no log directory exists,
                        // createLogZip returns null, and that null is passed on to shareFile.
                        File zip = createLogZip();
                        ShareUtils.shareFile(AboutMeActivity.this, "", "日志.zip", "", zip, false, false);
                        break;

                    case 8:
                        try
                        {
                            // ACTION_SEND_MULTIPLE is used so the attachment goes in as a list
                            // under EXTRA_STREAM, along with the subject, recipient and device
                            // text.
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                            String[] tos = {
                                "developer@company.example"
                            };
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "log");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, infoBuffer.toString());

                            ArrayList<Uri> attas = new ArrayList<Uri>();
                            File attach = createLogZip();
                            // If the zip could not be made, the list stays empty and the mail is
                            // sent with the device text only.
                            if (attach != null && attach.exists())
                            {
                                attas.add(Uri.fromFile(attach));
                            }

                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attas);
                            intent.setType("text/plain");
                            AboutMeActivity.this.startActivity(Intent.createChooser(intent, "Send logs Email"));
                        }
                        catch (Exception e)
                        {
                            // Any failure here, such as no app able to handle the chooser, is
                            // printed, and the click then ends quietly.
                            e.printStackTrace();
                        }

                        break;
                }
            }
        });
    }

    /**
     * 创建要压缩的日志文件
     */
    private File createLogZip()
    {
        // Returns the archive file on success. It returns null if LOG_DIR is not a directory or if
        // any step throws. The path is joined by plain string concatenation, so LOG_DIR must
        // already end with a separator.
        try
        {
            File fferf = new File(LogUtils.LOG_DIR);
            if (fferf.isDirectory())
            {
                File zipFerf = new File(LogUtils.LOG_DIR + "eastmoney_log.zip");
                // The old archive is deleted before the directory is listed. Its name starts with
                // the same prefix as the log files, so otherwise it would be zipped into the new
                // archive.
                if (zipFerf.exists())
                    LogUtil.debug(AboutMeActivity.class.getSimpleName(), "log zip file delete result: " + zipFerf.delete());

                List<File> zipFList = new ArrayList<File>();
                File[] allFiles = fferf.listFiles();
                for (final File file : allFiles)
                {
                    if (file.getName().startsWith("eastmoney_log"))
                        zipFList.add(file);
                }
                // Every file whose name has the prefix goes into the archive, with no filter on
                // age or size.
                ZipUtils.zipFiles(zipFList, zipFerf);
                LogUtil.debug(AboutMeActivity.class.getSimpleName(), "zip file success");
                return zipFerf;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 点击不同颜色
     */
    class AgreementSpan extends ClickableSpan
    {
        private final OnClickListener listener;

        public AgreementSpan(OnClickListener listener)
        {
            this.listener = listener;
        }

        /**
         * Exceptions thrown by the wrapped listener are swallowed, so a failing link tap does not
         * crash the activity.
         */
        @Override
        public void onClick(View w)
        {
            try
            {
                if (listener != null)
                {
                    listener.onClick(w);
                }
            }
            catch (Exception e)
            {

            }
        }

        /**
         * Replaces ClickableSpan's default link styling with the agreement_blue color and removes
         * the underline. A color lookup failure leaves the paint partly styled.
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            if (ds != null)
            {
                try
                {
                    ds.setColor(AboutMeActivity.this.getResources().getColor(R.color.agreement_blue));
                    ds.setUnderlineText(false);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * 调试
     */
    class DebugTouchListener implements View.OnTouchListener
    {
        /**
         * The tap count and the two timestamps make up the per-view state for one two-tap attempt.
         * They go back to zero after every second tap.
         */
        int clickCount = 0;

        int firstClickTime = 0;

        int secondClickTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            try
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    clickCount++;
                    if (clickCount == 1)
                    {
                        // The time is cut to int. Only the difference between the two taps is used
                        // later.
                        firstClickTime = (int) System.currentTimeMillis();
                    }
                    else if (clickCount == 2)
                    {
                        secondClickTime = (int) System.currentTimeMillis();
                        // Example: a tap at time t and another at t + 600 ms gives 600 < 1000, so
                        // the action runs. A second tap at t + 1500 ms runs nothing, but it still
                        // resets the count, so the next tap starts a new attempt.
                        if ((secondClickTime - firstClickTime) < 1000)
                        {
                            int id = v.getId();
                            if (id == R.id.logo_img)
                            {
                                showLogOptions();
                            }
                            else if (id == R.id.about_version)
                            {
                                Toast.makeText(AboutMeActivity.this, new StringBuffer().append("V:").append(DeviceInfo.getVersionName()).append("\nT:")
                                        .append("2018-03-02 14:41").append("\nG:").append("2837855b80").toString(), Toast.LENGTH_SHORT).show();
                                // Besides the toast, a successful double tap on the version text
                                // sets SearchConfig.enableTestPage to true.
                                SearchConfig.enableTestPage.update(true);
                            }
                        }

                        clickCount = 0;
                        firstClickTime = 0;
                        secondClickTime = 0;
                    }
                }
            }
            catch (Exception e)
            {

            }
            // Returning true consumes every touch, so these two views never go on to normal click
            // handling.
            return true;
        }

    }
}
