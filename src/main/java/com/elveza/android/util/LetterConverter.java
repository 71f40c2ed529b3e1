/*
 * Copies a string, turning each ASCII letter into its upper-case full-width form; null returns
 * null.
 */
package com.elveza.android.util;

/**
 * 把查询中的半角英文字母转换为全角字母（码表中的名称如"ＳＴ"、"Ａ股"使用全角字母），其余字符不变。
 */
public class LetterConverter {

    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // Upper-casing first makes 'a' and 'A' both 0x41, and 0x41 + 0xFEE0 gives 0xFF21,
                // the full-width Ａ.
                c = (char) (Character.toUpperCase(c) + 0xFEE0);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
