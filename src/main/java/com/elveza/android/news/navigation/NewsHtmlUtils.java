/*
 * Rewrites the HTML of a news body for display in a WebView. Placeholder comments of the form
 * <!--Link#i--> and <!--IMG#i--> are swapped for anchors or image markup built from the matching
 * list entries. Stock and sector placeholders become links that call
 * window.android.clickRelatedCode, and a list of up to seven related items is collected. Every
 * text placed into markup goes through escapeHtml, and values placed inside inline script calls
 * first go through escapeJsArg. Small helpers format counts and dates, convert market codes and
 * strip tags, whitespace and styles.
 */
package com.elveza.android.news.navigation;

import com.elveza.android.news.bean.RelativeStockAndLinks;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.Image;
import com.elveza.service.news.bean.Link;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻正文HTML处理工具
 */
public class NewsHtmlUtils {

    /**
     * 去除html标签
     */
    public static String stripHtmlTags(String htmlStr){
        // Removes everything from a < to the next >, then all whitespace, so "<p>a b</p>" becomes
        // "ab"; a < with no closing > is kept.
        String regEx_html = "<[^>]*>"; //定义HTML标签的正则表达式
        Pattern p_html = Pattern.compile(regEx_html);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签

        htmlStr = removeWhitespace(htmlStr);

        return htmlStr;
    }

    public static String toParagraphs(String htmlStr){
        // The doubled CRLF is handled first so that it yields one paragraph break rather than two;
        // "&amp;?" matches "&amp;" or "&amp" and turns either into "&".
        String content = htmlStr.replaceAll("\r\n\r\n", "</p><p>");
        content = content.replaceAll("\r\n", "</p><p>");
        content = content.replaceAll("&amp;?", "&");
        content = content.replaceAll("<p></p>", "");
        return content;
    }

    public static String removeEmptyParagraphs(String body) {
        // Matches a paragraph holding only a line break, with optional spaces and an optional
        // self-closing slash, such as "<p><br/></p>".
        Pattern p = Pattern.compile("<p\\s*><br\\s*/?></p>");
        Matcher m = p.matcher(body);
        body = m.replaceAll("");
        return body;
    }

    public static String removeWhitespace(String str){
        if (str != null){
            // Because \s covers tab, CR and LF, the pattern removes all whitespace; a null input
            // gives "".
            Pattern pn = Pattern.compile("\\s*|\t|\r|\n");
            Matcher mn = pn.matcher(str);
            return mn.replaceAll("");
        }
        else{
            return "";
        }
    }

    /**
     * 超链接占位符转成超链接
     */
    public static String replaceLinkPlaceholders(String body, ArrayList<Link> links) {
        int c = links.size();
        for (int i = 0; i < c; ++i) {
            // Placeholder i is paired with links.get(i), and placeholders whose number is not
            // below the list size stay in the body. The URL is taken from the Android field, then
            // the mobile one, then the web one, whichever is first non-empty.
            String linkTag = "<!--Link#" + i + "-->";
            if (!body.contains(linkTag)) {
                continue;
            }
            Link link = links.get(i);
            String tag = link.getUrl_android();
            if (StringUtils.isEmpty(tag))
                tag = link.getUrl_m();
            if (StringUtils.isEmpty(tag))
                tag = link.getUrl_w();
            body = body.replace(linkTag, buildAnchor(tag, link.getText(), link.getClasss()));
        }
        return body;
    }

    public static String removeNonColorStyles(String body) {
        // Each match runs lazily from style=" to the next quote. The matcher keeps reading the
        // unmodified input, so removals do not shift it, and each replace removes every identical
        // copy of a style attribute that has no "color" in it.
        Pattern p = Pattern.compile("(style=\").*?\\\"");
        Matcher m = p.matcher(body);
        while (m.find()) {
            String style = m.group();
            if (!style.contains("color"))
                body = body.replace(style, "");
        }
        return body;
    }

    public static String buildAnchor(String href, String label, String style) {
        // Escaping the single quote keeps href and class values from ending their single-quoted
        // attributes.
        return "<a href='" + escapeHtml(href) + "' class='" + escapeHtml(style) + "'>" + escapeHtml(label) + "</a>";
    }

    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes for a single-quoted JavaScript string, then HTML-escapes the result. This order is
     * needed because the value sits inside a double-quoted onclick attribute, which the HTML
     * parser decodes before the script runs. U+2028 and U+2029 are escaped because JavaScript
     * treats them as line terminators.
     */
    private static String escapeJsArg(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(ch);
            }
        }
        return escapeHtml(sb.toString());
    }

    public static RelativeStockAndLinks extractRelatedStocks(String body, ArrayList<Link> links){
        RelativeStockAndLinks relativeStockAndLinks = new RelativeStockAndLinks();

        String relateStockBody = "";

        // Only placeholders wrapped in a span with an id attribute match; bare <!--Link#i--> tags
        // are left for replaceLinkPlaceholders.
        Pattern p = Pattern.compile("<span id=\"[A-Za-z0-9_\\.]+\"><!--Link#(\\d*)--></span>");
        Matcher m = p.matcher(body);
        String stockCode = "";
        ArrayList<String> stockCodes = new ArrayList<String>();
        while (m.find()) {
            String linkTag = m.group();
            stockCode = linkTag;
            try {
                // An empty number or an index outside the links list throws; the catch below logs
                // it and leaves that span unchanged.
                int index = Integer.parseInt(stockCode.substring(
                        stockCode.indexOf("<!--Link#") + "<!--Link#".length(),
                        stockCode.indexOf("-->")));
                Link link2 = links.get(index);
                String text = link2.getText();
                String url = link2.getUrl_m();
                if (StringUtils.isEmpty(url))
                    url = link2.getUrl_w();
                if (stockCode.contains("stock_")) {
                    // Example: id "stock_6000001" gives "6000001", whose last digit 1 is the
                    // market, so the code becomes "SH600000". An id ending in "_TB" is treated as
                    // market 2, so "stock_300001_TB" becomes "SZ300001".
                    stockCode = stockCode.substring(
                            stockCode.indexOf("stock_") + "stock_".length(),
                            stockCode.indexOf("\">")).trim();
                    stockCode = toStockCode(stockCode.endsWith("_TB") ? "2" :
                            stockCode.substring(stockCode.length() - 1),
                            stockCode.endsWith("_TB") ? stockCode.substring(0,
                                    stockCode.length() - "_TB".length())
                                    : stockCode.substring(0, stockCode.length() - 1));
                    body = body.replace(linkTag,
                            buildStockLink(stockCode, text, url, link2.getClasss()));
                    // Every matched span in the body becomes a link, but the related list keeps at
                    // most 7 distinct codes.
                    if (stockCodes.size() < 7 && !stockCodes.contains(stockCode)) {
                        relateStockBody += " " +
                                buildRelatedItem(stockCode, text, url);
                        stockCodes.add(stockCode);
                    }
                } else if (stockCode.contains("bk_")) {
                    // Example: "bk_477" has three characters after the prefix, so it is padded to
                    // "0477" and becomes "BI0477".
                    stockCode = stockCode.substring(
                            stockCode.indexOf("bk_") + "bk_".length(),
                            stockCode.indexOf("\">")).trim();
                    if (stockCode.length() == 3)
                        stockCode = "0" + stockCode;
                    stockCode = "BI" + stockCode;
                    body = body.replace(linkTag,
                            buildStockLink(stockCode, text, url, link2.getClasss()));

                    if (stockCodes.size() < 7 && !stockCodes.contains(stockCode)) {
                        relateStockBody += " " +
                                buildRelatedItem(stockCode, text, url);
                        stockCodes.add(stockCode);
                    }
                } else {
                    // Spans with neither prefix become the escaped link text only.
                    body = body.replace(linkTag, escapeHtml(text));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns "" rather than null when no code was collected.
        relativeStockAndLinks.setRelativeStock(stockCodes.size() == 0 ? "" : relateStockBody);
        relativeStockAndLinks.setBody(body);
        return relativeStockAndLinks;
    }

    private static String buildRelatedItem(String code, String text,
                                           String url) {
        // Passes false as the last clickRelatedCode argument, while buildStockLink passes true, so
        // the app can tell a related-list item from an inline body link.
        return "<li><a href='javascript:void(0);'  onclick=\"window.android.clickRelatedCode('" + escapeJsArg(code)
                + "','" + escapeJsArg(text)
                + "','" + escapeJsArg(url) + "',false)\">" + escapeHtml(text) + "</a></li>";
    }

    private static String buildStockLink(String code, String text,
                                         String url, String style) {
        return "<a href='javascript:void(0);' class='" + escapeHtml(style) + "'  onclick=\"window.android.clickRelatedCode('"
                + escapeJsArg(code) + "','" + escapeJsArg(text)
                + "','" + escapeJsArg(url) + "',true)\">" + escapeHtml(text) + "</a>";
    }

    public static String replaceImagePlaceholders(String body, ArrayList<Image> images) {
        int c = images.size();
        for (int i = 0; i < c; ++i) {
            String imageTag = "<!--IMG#" + i + "-->";
            // Every placeholder gets the same bundled placeholder image at first; the real image
            // element starts hidden with an empty src.
            String unloadedImage = "file:///android_asset/img/news_ic_dfcfw.png";
            String html = buildImageHtml(unloadedImage, i);
            if (body.contains(imageTag)) {
                body = body.replace(imageTag, html);
            }
        }
        return body;
    }

    private static String buildImageHtml(String defaultUrl, int num) {
        // Each id carries num, so script can find every part of image num, and showImage receives
        // num together with the span's name value.
        return " <span class='art-img2' name='unloadimg' id='imgcontent"
                + num + "' onclick='window.android.showImage(" + num
                + ",this.name)'>" + "<img  class='tipimg' id='tipimg" + num + "' src='"
                + defaultUrl + "' alt=''/>"
                + "<span class='imgtip'  id='tip" + num + "' style='visibility:hidden;'>[点击查看]</span>"
                + " <img  class='showimg' id='img" + num + "'  src='' name='showpic' style='visibility:hidden;' />"
                + "</span>";
    }

    public static String toStockCode(String marketType, String code) {
        // Market 1 and any unknown value get "SH", 2 gets "SZ" and 5 gets "HK|"; for 7, "X_Y.Z"
        // becomes "X|Y_Z".
        if (marketType.equals("1")) {// 上海证券交易所
            code = "SH" + code;
        } else if (marketType.equals("2")) {// 深圳证券交易所
            code = "SZ" + code;
        } else if (marketType.equals("5")) {// 香港证券交易所
            code = "HK|" + code;
        } else if (marketType.equals("7")) {
            code = code.replace("_", "|");
            code = code.replace(".", "_");
        } else {
            code = "SH" + code;
        }
        return code;
    }

    public static String formatCount(int count) {
        // Example: 12345 gives "1.2万" and 100000 gives "10.0万", while 9999 is returned as "9999".
        if (count >= 10000) {
            DecimalFormat df = new DecimalFormat("#.0");
            return df.format((double) count / 10000) + "万";
        }
        return count + "";
    }

    public static String trimDate(String date) {
        if (StringUtils.isEmpty(date)) {
            return "";
        } else if (date.length() >= 19) {
            date = date.trim().substring(0, 10);
        }
        return date;
    }

    /**
     * 获取文件名称后缀
     *
     * @return 无后缀时返回 ""
     */
    public static String getFileExtension(String imgName) {
        String ext = "";
        int index = imgName.lastIndexOf(".");
        // Requiring index > 0 means "a.png" gives "png" while ".png" and "png" both give "".
        if (index > 0) {
            ext = imgName.substring(index + 1);
        }
        return ext;
    }
}
