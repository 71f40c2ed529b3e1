package com.elveza.android.gubainfo.text.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.EditText;

import com.elveza.android.gubainfo.text.span.AtReplaceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions of users in the text being written: a mention is the token "[@nickname:uid]", shown
 * as "@nickname" and sent as such (with the ids apart).
 */
public final class AtUserTextHandler {

    static final Pattern TOKEN = Pattern.compile("\\[@([^:\\]]+):(\\w+)\\]");

    private AtUserTextHandler() {
    }

    public static String encode(String nickName, String userId) {
        return "[@" + nickName + ":" + userId + "]";
    }

    /** The text with each mention as "@nickname". */
    public static String decode(String text) {
        return text == null ? null : TOKEN.matcher(text).replaceAll("@$1");
    }

    /** The user id of a mention token, or "". */
    public static String decodeUserId(String token) {
        Matcher m = TOKEN.matcher(token == null ? "" : token);
        return m.find() ? m.group(2) : "";
    }

    /** A mention token as it shows in the editor. */
    public static SpannableString span(String token) {
        SpannableString span = new SpannableString(token);
        span.setSpan(new AtReplaceSpan(token), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Inserts the user picked by the follow search ("AT_USER", a token) at the cursor: for 107
     * (the user typed '@') in place of that '@', for 101 (the @ button) as it is.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, EditText editText) {
        if ((requestCode != 101 && requestCode != 107) || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String token = data.getStringExtra("AT_USER");
        if (token == null || !TOKEN.matcher(token).matches()) {
            return;
        }
        int cursor = Math.max(0, editText.getSelectionStart());
        if (requestCode == 107 && cursor > 0 && editText.getText().charAt(cursor - 1) == '@') {
            editText.getText().delete(cursor - 1, cursor);
            cursor--;
        }
        editText.getText().insert(cursor, span(token));
    }
}
