/*
 * Shows one ETF row (type, name, change and change range) from an EtfData holder in four text
 * views inflated from a layout. setETFData always fills the views on the main thread, running the
 * update directly when called there and posting it otherwise. Empty text falls back to
 * DataDefaults.DEFAULT_TEXT, and the sign of the parsed change picks one color that is shared by
 * the change and range texts.
 */
package com.elveza.android.stocktable.ui.view;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.stock.R;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DeviceInfo;

public class ETFBlockView extends FrameLayout {

    private TextView typeView;
    private TextView nameView;
    private TextView deltaView;
    private TextView rangeView;

    public ETFBlockView(Context context) {
        super(context);
        initView(context);
    }

    public ETFBlockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ETFBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout to this FrameLayout, so the returned
        // view is this and the lookups search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_etf_block, this);
        typeView = view.findViewById(R.id.atv_etf_type);
        nameView = view.findViewById(R.id.atv_etf_name);
        deltaView = view.findViewById(R.id.atv_etf_delta);
        rangeView = view.findViewById(R.id.atv_etf_range);
    }

    public void setETFData(final EtfData etfData) {
        // Null data is ignored and the previously shown values stay on screen.
        if (etfData == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The colors are resolved inside the runnable, so they are read when the update
                // actually runs.
                final int normalColor = ColorUtil.getColor(R.color.em_skin_color_12);
                final int downColor = ColorUtil.getColor(R.color.em_skin_color_19);
                final int upColor = ColorUtil.getColor(R.color.em_skin_color_20);
                String type = etfData.getType();
                if (!TextUtils.isEmpty(type)) {
                    typeView.setText(type);
                } else {
                    typeView.setText(DataDefaults.DEFAULT_TEXT);
                }
                String name = etfData.getName();
                if (!TextUtils.isEmpty(name)) {
                    nameView.setText(name);
                    nameView.setTextColor(ColorUtil.getColor(R.color.em_skin_color_16_1));
                } else {
                    nameView.setText(DataDefaults.DEFAULT_TEXT);
                    nameView.setTextColor(normalColor);
                }
                String delta = etfData.getDelta();
                String range = etfData.getRange();
                // Only delta is parsed: "1.5" gives the up color, "-0.3" the down color and "0"
                // the normal color. A null or non-numeric delta throws, and both change and range
                // then show the default text, whatever range holds.
                try {
                    double dValue = Double.parseDouble(delta);
                    int color = normalColor;
                    if (dValue > 0) {
                        color = upColor;
                    } else if (dValue < 0) {
                        color = downColor;
                    }
                    deltaView.setText(delta);
                    deltaView.setTextColor(color);
                    rangeView.setText(range);
                    rangeView.setTextColor(color);
                } catch (Exception e) {
                    deltaView.setText(DataDefaults.DEFAULT_TEXT);
                    deltaView.setTextColor(normalColor);
                    rangeView.setText(DataDefaults.DEFAULT_TEXT);
                    rangeView.setTextColor(normalColor);
                }
            }
        };
        // Runs inline on the main thread and posts from any other thread, because views may only
        // be touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            DeviceInfo.postToMainThread(runnable);
        }
    }

    /**
     * Plain holder of four display strings with no checks; the view decides how empty or
     * non-numeric values are shown.
     */
    public static class EtfData {
        //类型
        private String type;
        //名称
        private String name;
        //增减
        private String delta;
        //幅度
        private String range;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDelta() {
            return delta;
        }

        public void setDelta(String delta) {
            this.delta = delta;
        }

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }
    }
}
