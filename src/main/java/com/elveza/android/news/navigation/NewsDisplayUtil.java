package com.elveza.android.news.navigation;

import com.elveza.android.util.PrefsUtil;

/**
 * The article font size the reader chose: a level from 1 (small) to 4 (largest), kept in the
 * preferences; the article pages name it by its CSS class.
 */
public class NewsDisplayUtil {

    private static final String KEY_FONT_SIZE = "news_font_size";
    private static final int DEFAULT_FONT_SIZE = 2;
    private static final String[] NAMES = {"small", "middle", "big", "large"};
    private static final String[] TEXTS = {"小号字体", "中号字体", "大号字体", "特大号字体"};

    public static int getFontSize() {
        return clamp(PrefsUtil.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE));
    }

    public static void saveFontSize(int level) {
        PrefsUtil.putInt(KEY_FONT_SIZE, clamp(level));
    }

    /** The level as the web pages take it. */
    public static int getFontSizeLevel() {
        return getFontSize();
    }

    /** The CSS class of a level, as the article's changeContentSize takes it. */
    public static String getFontSizeName(int level) {
        return NAMES[clamp(level) - 1];
    }

    public static String getFontSizeValue(int level) {
        return getFontSizeName(level);
    }

    /** The text that tells the reader a level. */
    public static String getFontSizeText(int level) {
        return TEXTS[clamp(level) - 1];
    }

    private static int clamp(int level) {
        return Math.max(1, Math.min(NAMES.length, level));
    }
}
