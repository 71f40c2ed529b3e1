/*
 * Builds the HTML page for an industry research report. bind extracts the report from a
 * NewsContentResp and fills the inherited id, type, comment and share fields. buildHtml renders
 * the title, date, broker and content, with the PDF link repeated above and below the content, and
 * reads the report stored by bind.
 */
package com.elveza.android.news.article;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.ReportIndustry;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

public class ReportIndustryPage extends ArticleBase {
    /**
     * Assigned only when bind finds an industry report, and read by buildHtml.
     */
    private ReportIndustry reportIndustry;

    @Override
    public String buildHtml() {
        // Here the theme script runs before the font-size script, both calling functions from the
        // article script loaded just before them.
        int fontSize = NewsDisplayUtil.getFontSize();
        // Title, date, broker and PDF URL go through escapeHtml, while the report content is
        // placed unescaped as HTML inside a paragraph.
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
                "   <h3 id='title'>" + escapeHtml(reportIndustry.getTitle()) + "</h3>" +
                "   <div class='info' id = 'from' >" +
                "       <span class='time'>" + escapeHtml(NewsHtmlUtils.trimDate(reportIndustry.getDeclaredate())) + "</span >" +
                "       <span class='source' > 来源：" + escapeHtml(reportIndustry.getBrokerName()) + "</span >" +
                "   </div >" +
                "   <a class='check-pdf' style='margin-bottom:1rem;' href = '" + escapeHtml(reportIndustry.getUrl_pdf()) + "'>" +
                "       <i class='sprite-ico icons-icon5' ></i >" +
                "       <span > 查看PDF原文 </span >" +
                "   </a >" +
                "   <div class='content' id = 'newsContent' ><p>" + reportIndustry.getContent() + "   </p></div >" +
                "   <a class='check-pdf' style='margin-top:1rem;' href = '" + escapeHtml(reportIndustry.getUrl_pdf()) + "' >" +
                "       <i class='sprite-ico icons-icon5' ></i >" +
                "       <span > 查看PDF原文 </span >" +
                "   </a >" +
                "</div >" +
                "<script src='file:///android_asset/js/news_article.js'></script>" +
                "<script >setBlackTheme(" + (SkinManager.getSkinTheme() == SkinTheme.BLACK) + ");</script>" +
                "<script >changeContentSize('" + NewsDisplayUtil.getFontSizeName(fontSize) + "');</script>" +
                "</body >" +
                "</html >";

    }

    /**
     * Returns null without changing any field when the response lacks an industry report.
     * Otherwise it stores the report, uses type "2" and always enables comments.
     */
    @Override
    public ArticleBase bind(@NonNull NewsContentResp data) {
        ReportIndustryPage $ = this;
        if (data.getReportIndustry() == null) {
            $ = null;
        } else {
            reportIndustry = data.getReportIndustry();
            articleId = reportIndustry.getId();
            articleType = "2";
            commentEnabled = true;

            shareTitle = reportIndustry.getTitle();
            String content = NewsHtmlUtils.stripHtmlTags(reportIndustry.getContent());
            // Tags are stripped before measuring, and text longer than 100 characters keeps its
            // first 100 plus an ellipsis, so 140 characters become 103.
            shareSummary = content.length() > 100 ? content.substring(0, 100) + "..." : content;
            shareUrl = data.getShareUrl();
            if (StringUtils.isEmpty(shareUrl)) {
                // The report's mobile URL is the fallback when the response carries no share URL.
                shareUrl = reportIndustry.getUrl_m();
            }
        }
        return $;
    }

    /**
     * Null input is encoded as the text "null", because String.valueOf runs first.
     */
    private static String escapeHtml(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }
}
