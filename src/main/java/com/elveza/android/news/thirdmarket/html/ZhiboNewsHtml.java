/*
 * Builds an HTML page string for one SBZhiBoNews item, using the same asset scripts and
 * window.android callbacks as the other article pages. Whether the item has an id decides which
 * getters supply the time, title and source. With an id, the first attachment's URL becomes a PDF
 * link and a null org falls back to a fixed source name. The text is run through removeWhitespace
 * and toParagraphs, the header fields are escaped once, and one of two templates is chosen by
 * whether a PDF URL was found. The comment link reads the inherited commentCount, so the caller
 * must set it before buildHtml.
 */
package com.elveza.android.news.thirdmarket.html;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.news.article.ArticleBase;
import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.thirdmarket.bean.SBZhiBoNews;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 直播资讯
 */

public class ZhiboNewsHtml extends ArticleBase {

    /**
     * Source of every value on the page. It is set only by the constructor.
     */
    private SBZhiBoNews zhiboNews;

    public ZhiboNewsHtml(SBZhiBoNews zhiboNews) {
        this.zhiboNews = zhiboNews;
    }

    @Override
    public ArticleBase bind(@NonNull NewsContentResp resp) {
        // Returns null without reading resp, because the data comes from the constructor.
        return null;
    }

    @Override
    public String buildHtml() {
        String showtime;
        String title;
        String source;
        String urlPdf = null;
        // The presence of an id selects the lowercase getters and the attachment/org fields.
        // Without an id, the other getter set is used and docreader supplies the source.
        if (zhiboNews.getId() != null) {
            showtime = zhiboNews.getdate();
            title = zhiboNews.gettitle();
            // Only the first attachment's URL is used. A null or empty attachment list leaves
            // urlPdf null.
            if (zhiboNews.getAttach() != null && !zhiboNews.getAttach().isEmpty()) {
                urlPdf = zhiboNews.getAttach().get(0).getUrl();
            }
            // Only the id branch has a fallback source. In the other branch a null docreader stays
            // null until escapeHtml turns it into the text "null".
            if (zhiboNews.getOrg() != null) {
                source = zhiboNews.getOrg();
            } else {
                source = "公司公告";
            }
        } else {
            showtime = zhiboNews.getDate();
            title = zhiboNews.getTitle();
            source = zhiboNews.getDocreader();
        }

        // A trimmed 19-character "yyyy-MM-dd HH:mm:ss" value becomes "MM-dd HH:mm". Other lengths,
        // and null, are left as they are.
        if (showtime != null && showtime.trim().length() == 19) {
            showtime = showtime.trim().substring(5, 16);
        }
        // Null or empty text becomes the placeholder "无", so the content paragraph is never blank.
        String content = TextUtils.isEmpty(zhiboNews.getText()) ? "无" : (zhiboNews.getText());
        // 处理资讯首字母
        content = NewsHtmlUtils.removeWhitespace(content);
        // 处理HTML版本
        content = NewsHtmlUtils.toParagraphs(content);

        // Read once, then mapped to a name for the inline changeContentSize call at the end of the
        // page.
        int contentSize = NewsDisplayUtil.getFontSize();
        String textEditor = "";
        // Written as constant.equals(source) so a null source does not throw. A null source
        // therefore gets the editor credit.
        if (!"示例资讯站".equals(source)) {
            // Unlike the other article page, the credit is wrapped in its own paragraph.
            textEditor = "<div class='texteditor' id='editor'><p>" + "编辑：示例资讯站" + "</p></div>";
        }
        // These are escaped exactly once here and inserted directly below. Escaping them again
        // would show entities such as &amp; on the page.
        title = escapeHtml(title);
        showtime = escapeHtml(showtime);
        source = escapeHtml(source);
        String news;

        // urlPdf stays null with no id or attachment, which selects the page without the PDF link.
        if (urlPdf == null) {
            // Content is wrapped in an explicit paragraph. The comment link is hidden with
            // visibility:hidden when commentCount is 0 or below.
            news = "<!DOCTYPE html>"
                    + "<html>"
                    + "<head>"
                    + "<meta charset='UTF-8'>"
                    + "<title></title>"
                    + "<meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0'>"
                    + "<meta name='format-detection' content='telephone=no, email=no' />"
                    + "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/style.css'/>"
                    + "<script  type='text/javascript' src='file:///android_asset/js/news_article.js'></script>"
                    + "</head>"
                    + "<body>"
                    + "<div class='zixun'>"
                    + "   <h3 id='title'>"
                    + title
                    + "</h3>"
                    + "   <div class='info'>"
                    + "       <div class='left'>"
                    + "           <span class='time'>"
                    + showtime
                    + "</span>"
                    + "           <span class='source' id='from'>来源："
                    + source
                    + "</span>"
                    + "       </div>"
                    + "       <div class='right'>"
                    + "           <a href='javascript:;' class='comment-total' id='replycount'"
                    + "  onclick='window.android.showReply(true)' "
                    + (commentCount <= 0 ? "style='visibility:hidden;'" : "")
                    + ">"
                    + commentCount
                    + "评论</a>"
                    + "       </div>"
                    + "   </div>"
                    + "   <div class='content' id='newsContent'>"
                    + "      <p>"
                    + content
                    + "      </p>"
                    + textEditor
                    + "   </div>"
                    + "</div>"
                    + "<script  type='text/javascript' src='file:///android_asset/js/news_article_imgjump.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/zwtable.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/news_article_openacc.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/news_article_removea.js'></script>"
                    + "<script >changeContentSize('" + NewsDisplayUtil.getFontSizeName(contentSize) + "');</script>"
                    + "<script >setBlackTheme(" + (SkinManager.getCurrentTheme() == SkinTheme.BLACK) + ");</script>"
                    + "</body>"
                    + "</html>";
        } else {
            // Adds a pdfTitle link with a local icon (21 by 18 pixels) above the content. The PDF
            // URL is escaped for its single-quoted href.
            news = "<!DOCTYPE html>" + "<html>" + "<head>" + "<meta charset='UTF-8'>" +

                    "<title></title>"
                    + "<meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0'>"
                    + "<meta name='format-detection' content='telephone=no, email=no' />"
                    + "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/style.css'/>"
                    + "<script  type='text/javascript' src='file:///android_asset/js/news_article.js'></script>"
                    + "</head>"
                    + "<body>"
                    + "<div class='zixun'>"
                    + "   <h3 id='title'>"
                    + title
                    + "</h3>"
                    + "   <div class='info'>"
                    + "       <div class='left'>"
                    + "           <span class='time'>"
                    + showtime
                    + "</span>"
                    + "           <span class='source' id='from'>来源："
                    + source
                    + "</span>"
                    + "       </div>"
                    + "       <div class='right'>"
                    + "           <a href='javascript:;' class='comment-total' id='replycount'"
                    + "  onclick='window.android.showReply(true)' "
                    + (commentCount <= 0 ? "style='visibility:hidden;'" : "")
                    + ">"
                    + commentCount
                    + "评论</a>"
                    + "       </div>"
                    + "   </div>"
                    + "       <div class='pdfTitle' style='margin-bottom:0.7em'>"
                    + "<a href='"
                    + escapeHtml(urlPdf)
                    + "' style='vertical-align: bottom;border:none;'>"
                    + "<img src='file:///android_asset/downloadpdf.png' style='vertical-align: bottom;' width='21' height='18'/>"
                    + "查看PDF原文</a></div>"

                    + "   <div class='content' id='newsContent'>"
                    + "      <p>" + content + "      </p>" + textEditor + "   </div>" + "</div>"
                    + "<script  type='text/javascript' src='file:///android_asset/js/news_article_imgjump.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/zwtable.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/news_article_openacc.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/news_article_removea.js'></script>"
                    + "<script >changeContentSize('" + NewsDisplayUtil.getFontSizeName(contentSize) + "');</script>"
                    + "<script >setBlackTheme(" + (SkinManager.getCurrentTheme() == SkinTheme.BLACK) + ");</script>"
                    + "</body>" + "</html>";
        }

        // The theme and font-size scripts reflect the global settings at the time of this call,
        // not when the page is shown.
        return news;
    }

    /**
     * Null becomes the text "null" through String.valueOf. htmlEncode then encodes &, <, >, " and
     * '.
     */
    private static String escapeHtml(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }
}
