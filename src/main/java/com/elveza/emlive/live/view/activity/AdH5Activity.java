/*
 * Extends H5Activity to show its page either as a normal screen or, by default, as a centred
 * dialog covering 88% of the display with rounded corners. Intent extras read after the base
 * onCreate choose the mode, and in dialog mode the root, title bar, centre layout and window are
 * all sized to that one box. Between onCreate and onDestroy it listens on EventBus, so an H5Event
 * can close a dialog-mode page.
 */
package com.elveza.emlive.live.view.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elveza.emlive.R;
import com.elveza.emlive.common.stat.StatTracker;
import com.elveza.emlive.home.view.activity.H5Activity;
import com.elveza.emlive.live.event.H5Event;
import com.elveza.live.ui.TitleBar;

import de.greenrobot.event.EventBus;

public class AdH5Activity extends H5Activity {
    private TitleBar titleBar;
    private View rootLayout, centerLayout;
    private boolean isOpTypeDialog = true;
    private boolean isFloatingWindow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prepareWindow();
        super.onCreate(savedInstanceState);
        readIntentExtras();   //H5 参数读取处理
        if (isOpTypeDialog) {
            rootLayout = findViewById(R.id.root_layout);
            ViewGroup.LayoutParams ll = rootLayout.getLayoutParams();
            // Sizes are truncated to int. On a 1080x1920 display, 1080*0.88=950.4 gives a width of
            // 950 px and 1920*0.88=1689.6 gives a height of 1689 px.
            ll.width = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.88);
            ll.height = (int) ((getResources().getDisplayMetrics().heightPixels) * 0.88);
            rootLayout.setLayoutParams(ll);
            rootLayout.setBackgroundResource(R.drawable.background_white_round);

            titleBar = (TitleBar) findViewById(R.id.toolbar);
            ViewGroup.LayoutParams toolLp = titleBar.getLayoutParams();
            // The title bar and the centre layout take the root's width, and TitleBar is also
            // given that width as its screen width.
            toolLp.width = ll.width;
            titleBar.setLayoutParams(toolLp);
            titleBar.setBackgroundResource(R.drawable.background_white_corner_top);
            titleBar.setScreenWidth(ll.width);
            titleBar.requestLayout();   //在动态修改了toolbar的布局参数后，调用该方法来立即生效。

            centerLayout = findViewById(R.id.layout_center);
            ViewGroup.LayoutParams centerLL = centerLayout.getLayoutParams();
            centerLL.width = ll.width;
            centerLayout.setLayoutParams(centerLL);

            // The window is set to the same box, made transparent, given a rounded white decor and
            // centred, so the page floats as a dialog.
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                //ll.width, ll.height 两个参数为设置弹窗的宽和高
                dialogWindow.setLayout(ll.width, ll.height);
                dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                View view = dialogWindow.getDecorView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.background_white_round);
                }
                dialogWindow.setGravity(Gravity.CENTER); //居中
            }
        }
        setupTitleBar();
        setLeftAction(new TitleBar.TextAction(getString(R.string.dialog_close)) {
            @Override
            public void performAction(View v) {
                // The stat event is logged only for floating-window pages; the activity closes in
                // both cases.
                if (isFloatingWindow) {
                    StatTracker.getInstance().onEvent("zbj.gptcgb");
                }
                AdH5Activity.this.finish();
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * 读取弹窗参数
     */
    private void readIntentExtras() {
        // Any op type other than 1 turns dialog mode off, and a missing extra counts as 1. The
        // floating-window flag defaults to false.
        isOpTypeDialog = getIntent().getIntExtra("extra_ad_h5_op_type", 1) == 1;
        isFloatingWindow = getIntent().getBooleanExtra("extra_ad_h5_window_type", false);
    }

    @Override
    protected void setupStatusBar() {
    }

    @Override
    public void initShareButton() {
    }

    @Override
    public void setRightAction(String content, View.OnClickListener listener, int img) {

    }

    /**
     * Every close path, including the title bar action and H5Event, plays the dialog hide
     * animation with no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_dialog_hide);//设置弹窗关闭过渡动画
    }


    public void onEvent(H5Event event) {
        if (event != null) {
            // Only events of type 1 close the activity, and only in dialog mode; null events and
            // other types are ignored.
            if (event.getType() == 1) {
                if (isOpTypeDialog) {
                    AdH5Activity.this.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
