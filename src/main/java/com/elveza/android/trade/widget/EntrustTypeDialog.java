package com.elveza.android.trade.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses how an entrust is priced: a limit price, or one of the market-price kinds the exchange
 * allows; a help link explains them.
 */
public class EntrustTypeDialog extends Dialog {

    /** The entrust kinds, by the code the server lists them with. */
    public enum EntrustTypeDict {
        xjwt("0", "限价委托"),
        wdjc("1", "最优五档即时成交剩余撤销"),
        wdzx("2", "最优五档即时成交剩余转限价"),
        dsfzy("3", "对手方最优价格"),
        bfzy("4", "本方最优价格"),
        jscx("5", "即时成交剩余撤销"),
        qecx("6", "全额成交或撤销");

        private final String code;
        private final String label;

        EntrustTypeDict(String code, String label) {
            this.code = code;
            this.label = label;
        }

        public String getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /** Told of the kind chosen, or that help was asked for. */
    public interface OnTypeSelectListener {
        void onTypeSelected(EntrustTypeDict type);

        void onHelpClick();
    }

    private final LinearLayout content;
    private OnTypeSelectListener listener;

    public EntrustTypeDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    /** The kinds of a comma-separated list of codes; the limit price is always among them. */
    public static List<EntrustTypeDict> parseTypes(String codes) {
        List<EntrustTypeDict> types = new ArrayList<EntrustTypeDict>();
        types.add(EntrustTypeDict.xjwt);
        if (codes != null) {
            for (String code : codes.split(",")) {
                for (EntrustTypeDict type : EntrustTypeDict.values()) {
                    if (type.code.equals(code.trim()) && !types.contains(type)) {
                        types.add(type);
                    }
                }
            }
        }
        return types;
    }

    public void setTypes(EntrustTypeDict current, List<EntrustTypeDict> types) {
        content.removeAllViews();
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        for (final EntrustTypeDict type : types) {
            TextView item = new TextView(getContext());
            item.setText(type.getLabel());
            item.setPadding(pad, pad, pad, pad);
            item.setSelected(type == current);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onTypeSelected(type);
                    }
                }
            });
            content.addView(item);
        }
        TextView help = new TextView(getContext());
        help.setText("委托方式说明");
        help.setPadding(pad, pad, pad, pad);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onHelpClick();
                }
            }
        });
        content.addView(help);
    }

    /** As {@link OnTypeSelectListener}, under the credit pages' names. */
    public interface OnEntrustTypeListener {
        void onHelpClick();

        void onEntrustTypeSelected(EntrustTypeDict type);
    }

    /** The kinds a market allows, as the credit pages name {@link #parseTypes}. */
    public static List<EntrustTypeDict> parseEntrustTypes(String codes) {
        return parseTypes(codes);
    }

    /** Shows the kinds, the current one marked. */
    public void show(EntrustTypeDict current, List<EntrustTypeDict> types) {
        setTypes(current, types);
        show();
    }

    public void setOnEntrustTypeListener(final OnEntrustTypeListener listener) {
        setOnTypeSelectListener(new OnTypeSelectListener() {
            @Override
            public void onTypeSelected(EntrustTypeDict type) {
                listener.onEntrustTypeSelected(type);
            }

            @Override
            public void onHelpClick() {
                listener.onHelpClick();
            }
        });
    }

    public void setOnTypeSelectListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }
}
