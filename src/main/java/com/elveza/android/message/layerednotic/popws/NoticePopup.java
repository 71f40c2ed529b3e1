package com.elveza.android.message.layerednotic.popws;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.service.trade.bean.NoticEntity;

/**
 * A notice shown over the page: its title, its content (HTML, whose links open) and one button
 * that closes it.
 */
public class NoticePopup extends Dialog {

    public NoticePopup(Context context, NoticEntity notice) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(notice.getTitle());
        title.setTextSize(17);
        TextView body = new TextView(context);
        body.setText(notice.getContent() == null ? "" : Html.fromHtml(notice.getContent()));
        body.setMovementMethod(LinkMovementMethod.getInstance());
        Button button = new Button(context);
        button.setText(notice.getBtnText() == null ? context.getString(android.R.string.ok) : notice.getBtnText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(title);
        content.addView(body);
        content.addView(button);
        setContentView(content);
    }

    public void showNotice() {
        show();
    }

    public void dismissNotice() {
        dismiss();
    }
}
