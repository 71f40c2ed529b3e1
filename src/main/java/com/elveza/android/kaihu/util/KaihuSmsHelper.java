package com.elveza.android.kaihu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the verification code out of the text message the account-opening service sends, while
 * a page waits for it: the first six digits of a received message go to the listener.
 */
public final class KaihuSmsHelper {

    /** Told of a code read (success) or of a message without one. */
    public interface SmsCodeListener {
        void onCodeReceived(boolean success, String code);
    }

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");
    private static final KaihuSmsHelper INSTANCE = new KaihuSmsHelper();

    private Context context;
    private BroadcastReceiver receiver;

    private KaihuSmsHelper() {
    }

    public static KaihuSmsHelper getInstance() {
        return INSTANCE;
    }

    /** Starts listening for messages; a listener registered before is replaced. */
    public synchronized void initialize(Context context, final SmsCodeListener listener) {
        unRegist();
        this.context = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String code = codeOf(intent.getExtras());
                listener.onCodeReceived(code != null, code);
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(SMS_RECEIVED));
    }

    /** Stops listening. */
    public synchronized void unRegist() {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
        }
        receiver = null;
    }

    /** The six-digit code of a received message's text, or null. */
    public static String codeOf(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = CODE.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String codeOf(Bundle extras) {
        if (extras == null || !(extras.get("pdus") instanceof Object[])) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Object pdu : (Object[]) extras.get("pdus")) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            if (message != null && message.getMessageBody() != null) {
                text.append(message.getMessageBody());
            }
        }
        return codeOf(text.toString());
    }
}
