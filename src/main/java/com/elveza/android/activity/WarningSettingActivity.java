/*
 * The stock code, latest price and display texts come from the intent. Both alert prices are kept
 * as strings in preferences under keys built from the kind and the stock code, and are loaded back
 * into the fields when the screen opens. Saving runs check, which returns the first problem
 * message or null. Only when it returns null are both fields stored, with empty ones stored as
 * empty strings, and the screen closes.
 */
package com.elveza.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.stock.R;
import com.elveza.android.util.PrefsUtil;

import java.math.BigDecimal;

/**
 * A stock's price alert: the price it should rise to or fall to, kept for the stock and shown
 * again when the screen opens. A rise price at or below the last price, or a fall price at or
 * above it, is refused with a message.
 */
public class WarningSettingActivity extends BaseActivity implements View.OnClickListener {

    private String stockCode;
    private String price;
    private EditText upPrice;
    private EditText downPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_setting);
        stockCode = getIntent().getStringExtra("stockCode");
        price = getIntent().getStringExtra("price");
        ((TextView) findViewById(R.id.warning_stock)).setText(getIntent().getStringExtra("stockName") + "  " + stockCode);
        ((TextView) findViewById(R.id.warning_price)).setText("最新价 " + price + "   涨跌幅 " + getIntent().getStringExtra("range"));
        upPrice = (EditText) findViewById(R.id.warning_up_price);
        downPrice = (EditText) findViewById(R.id.warning_down_price);
        upPrice.setText(PrefsUtil.getString(key("up"), ""));
        downPrice.setText(PrefsUtil.getString(key("down"), ""));
        findViewById(R.id.nav_back).setOnClickListener(this);
        findViewById(R.id.warning_save).setOnClickListener(this);
    }

    /**
     * For stock code 600000 the rise key is price_warning_up_600000 and the fall key is
     * price_warning_down_600000.
     */
    private String key(String kind) {
        return "price_warning_" + kind + "_" + stockCode;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
            return;
        }
        String up = upPrice.getText().toString().trim();
        String down = downPrice.getText().toString().trim();
        // The latest price is the intent's text, compared exactly as it was given.
        String message = check(up, down, price);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }
        PrefsUtil.putString(key("up"), up);
        PrefsUtil.putString(key("down"), down);
        Toast.makeText(this, "提醒已设置", Toast.LENGTH_SHORT).show();
        finish();
    }

    /** Why the prices can't be kept, or null when they can. */
    static String check(String up, String down, String latest) {
        // One price is enough; leaving both empty is refused before anything is parsed.
        if (TextUtils.isEmpty(up) && TextUtils.isEmpty(down)) {
            return "请输入提醒价格";
        }
        // A latest price that does not parse does not block the save; it only skips the range
        // checks below.
        BigDecimal last = toDecimal(latest);
        BigDecimal upValue = toDecimal(up);
        BigDecimal downValue = toDecimal(down);
        // A non-empty field that is not a number, such as "1.2.3", is refused here, because
        // toDecimal turned it into null.
        if ((!TextUtils.isEmpty(up) && upValue == null) || (!TextUtils.isEmpty(down) && downValue == null)) {
            return "请输入正确的价格";
        }
        // compareTo ignores scale, so against a latest price of 10.00 a rise price of 10 counts as
        // equal and is refused, while 10.01 passes.
        if (last != null && upValue != null && upValue.compareTo(last) <= 0) {
            return "上涨提醒价格应高于最新价";
        }
        // In the same way, a fall price of 10 against 10.00 is refused, while 9.99 passes.
        if (last != null && downValue != null && downValue.compareTo(last) >= 0) {
            return "下跌提醒价格应低于最新价";
        }
        return null;
    }

    private static BigDecimal toDecimal(String text) {
        try {
            // Text that BigDecimal rejects, such as "abc", becomes null just like an empty field;
            // callers tell the two apart by checking the text itself.
            return TextUtils.isEmpty(text) ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
