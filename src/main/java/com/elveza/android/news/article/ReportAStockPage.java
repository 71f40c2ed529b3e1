/*
 * Builds the HTML page for a stock research report. bind pulls the report out of a NewsContentResp
 * and sets the inherited id, type, comment and share fields. buildHtml renders the title, date,
 * broker and content, with a PDF link placed both above and below the content, so it needs a
 * successful bind first.
 */
package com.elveza.android.news.article;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.ReportAStock;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class ReportAStockPage extends ArticleBase {
    /**
     * Set only by a bind call that finds a report, and read by buildHtml.
     */
    private ReportAStock reportAStock;

    @Override
    public String buildHtml() {
        // The trailing scripts apply the font size and then the theme, using functions from the
        // script loaded just before them.
        int fontSize = NewsDisplayUtil.getFontSize();
        // Title, date, broker and PDF URL are HTML-escaped, but the content is inserted as raw
        // HTML inside a paragraph.
        return "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset='UTF-8'>" +
                "<title></title>" +
                "<meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0'>" +
                "<meta name='format-detection' content='telephone=no, email=no' />" +
                "<link href='file:///android_asset/css/style.css' rel='stylesheet' type='text/css' />" +
                "</head>" +
                "<body>" +
                "<div class='zixun direct pdf'>" +
                "   <h3 id='title'>" + escapeHtml(reportAStock.getTitle()) + "</h3>" +
                "   <div class='info' id = 'from' >" +
                "       <span class='time'>" + escapeHtml(NewsHtmlUtils.trimDate(reportAStock.getDeclaredate())) + "</span >" +
                "       <span class='source' > 来源：" + escapeHtml(reportAStock.getBrokerName()) + "</span >" +
                "   </div >" +
                "   <a class='check-pdf' style='margin-bottom:1rem;' href = '" + escapeHtml(reportAStock.getUrl_pdf()) + "'>" +
                "       <i class='sprite-ico icons-icon5' ></i >" +
                "       <span > 查看PDF原文 </span >" +
                "   </a >" +
                "   <div class='content' id = 'newsContent' ><p>" + reportAStock.getContent() + "   </p></div >" +
                "   <a class='check-pdf' style='margin-top:1rem;' href = '" + escapeHtml(reportAStock.getUrl_pdf()) + "' >" +
                "       <i class='sprite-ico icons-icon5' ></i >" +
                "       <span > 查看PDF原文 </span >" +
                "   </a >" +
                "</div >" +
                "<script src='file:///android_asset/js/news_article.js'></script>" +
                "<script >changeContentSize('" + NewsDisplayUtil.getFontSizeName(fontSize) + "');</script>" +
                "<script >setBlackTheme(" + (SkinManager.getSkinTheme() == SkinTheme.BLACK) + ");</script>" +
                "</body >" +
                "</html >";
    }

    /**
     * Returns this when the response holds a stock report and null otherwise. On success comments
     * are always enabled and the type is fixed to "2".
     */
    @Override
    public ArticleBase bind(@NonNull NewsContentResp data) {
        ReportAStockPage $ = this;
        if (data.getReportAStock() == null) {
            $ = null;
        } else {
            reportAStock = data.getReportAStock();
            articleId = reportAStock.getId();
            articleType = "2";
            commentEnabled = true;

            shareTitle = reportAStock.getTitle();
            String content = NewsHtmlUtils.stripHtmlTags(reportAStock.getContent());
            // The summary is the content with tags stripped, cut to 100 characters plus an
            // ellipsis when longer, so 120 characters become 103.
            shareSummary = content.length() > 100 ? content.substring(0, 100) + "..." : content;
            shareUrl = data.getShareUrl();
            if (StringUtils.isEmpty(shareUrl)) {
                // Without a share URL in the response, the report's mobile URL is shared.
                shareUrl = reportAStock.getUrl_m();
            }
        }
        return $;
    }

    /**
     * null becomes the text "null" through String.valueOf before encoding.
     */
    private static String escapeHtml(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }
}
