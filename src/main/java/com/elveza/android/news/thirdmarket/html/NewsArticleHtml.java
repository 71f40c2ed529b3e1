/*
 * Turns one News item into a complete HTML page string whose scripts call back through
 * window.android. buildHtml passes the body through NewsHtmlUtils steps in a fixed order: image
 * placeholders, related-stock extraction, link placeholders, style stripping, empty-paragraph
 * removal and paragraph conversion. It then adds the header, the related-news list and one
 * randomly chosen bottom ad. It picks one of two page templates, with or without a PDF link,
 * depending on whether the item has a PDF URL. The caller must set commentCount before buildHtml,
 * because buildHtml reads it and may reset it to 0.
 */
package com.elveza.android.news.thirdmarket.html;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.news.article.ArticleBase;
import com.elveza.android.news.bean.RelativeStockAndLinks;
import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.bean.HomePageData;
import com.elveza.home.config.AdConfigManager;
import com.elveza.service.news.bean.Image;
import com.elveza.service.news.bean.Link;
import com.elveza.service.news.bean.News;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.RelatedNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 普通资讯Html内容适配器
 */

public class NewsArticleHtml extends ArticleBase {

    /**
     * Holds all article data that buildHtml reads. It is set only by the constructor.
     */
    private News news;
    /**
     * Set by the caller. It is overwritten with 0 for items that disallow comments, and the field
     * stays 0 afterwards. Any value of 0 or below hides the comment-count link.
     */
    public int commentCount;

    public NewsArticleHtml(News news) {
        this.news = news;
    }

    @Override
    public ArticleBase bind(@NonNull NewsContentResp resp) {
        // Returns null without reading resp, because this class takes its data from the
        // constructor.
        return null;
    }

    @Override
    public String buildHtml() {
        String showtime = news.getShowtime();
        // Only a trimmed 19-character time is shortened. substring(5, 16) turns a "yyyy-MM-dd
        // HH:mm:ss" value into "MM-dd HH:mm". Other lengths, and null, pass through unchanged.
        if (showtime != null && showtime.trim().length() == 19) {
            showtime = showtime.trim().substring(5, 16);
        }
        // Forcing 0 here makes both templates hide the count link, whatever the caller set.
        if (!news.isIscomment())
            commentCount = 0;
        // 是否是pdf格式
        String pdfUrl = news.getPdfUrl();
        // Every NewsHtmlUtils step below takes the previous step's output, so content carries all
        // earlier changes forward.
        String content = news.getBody();
        ArrayList<Image> images;
        // Image placeholders are replaced only when the item has an image list. With a null list
        // the body keeps its placeholders.
        if ((images = news.getImages()) != null) {
            // 图片格式化处理
            content = NewsHtmlUtils.replaceImagePlaceholders(content, images);
        }
        ArrayList<Link> links;
        RelativeStockAndLinks relativeStockAndLinks;
        // With no links, an empty stock string keeps the "相关股票" prefix out of the page and the
        // body is left untouched. Otherwise replaceLinkPlaceholders must work on the body returned
        // by extractRelatedStocks, not on the original content.
        if ((links = news.getLinks()) == null || links.isEmpty()) {
            relativeStockAndLinks = new RelativeStockAndLinks();
            relativeStockAndLinks.setRelativeStock("");
        } else {
            // 资讯相关股票处理
            relativeStockAndLinks = NewsHtmlUtils.extractRelatedStocks(content, links);
            // 处理本文相关链接
            content = NewsHtmlUtils.replaceLinkPlaceholders(relativeStockAndLinks.getBody(), links);
        }
        // 处理资讯首字母
        content = NewsHtmlUtils.removeNonColorStyles(content);
        // Runs after style removal and before toParagraphs, so paragraph conversion works on the
        // cleaned body.
        content = NewsHtmlUtils.removeEmptyParagraphs(content);
        // 处理HTML版本
        content = NewsHtmlUtils.toParagraphs(content);

        // Read once here. It is turned into a name by getFontSizeName only in the inline
        // changeContentSize script at the end of the page.
        int contentSize = NewsDisplayUtil.getFontSize();
        String source;
        // An empty or null source falls back to the site's own name.
        if (StringUtils.isEmpty(news.getSource()))
            source = "示例资讯站";
        else
            source = news.getSource();

        String textEditor = "";
        // The editor credit is added only for items from another source. The comparison uses the
        // raw source because escaping happens after it.
        if (!source.equals("示例资讯站")) {
            textEditor = "<div class='texteditor' id='editor'>" + "编辑：示例资讯站" + "</div>";
        }
        // showtime and source are escaped exactly once here, then inserted into the page as they
        // are.
        showtime = escapeHtml(showtime);
        source = escapeHtml(source);
        // 处理相关股票数据
        String relativeStock = relativeStockAndLinks.getRelativeStock();
        // The prefix is added only when there is stock text. With no links it is "", so nothing is
        // inserted into the page.
        if (StringUtils.isNotEmpty(relativeStock)) {
            relativeStock = "相关股票：" + relativeStock;
        }

        // 相关新闻处理方式
        ArrayList<RelatedNews> relatedNewsArr = news.getRelatedNewsArr();
        StringBuilder stringBuilderRelateNews = new StringBuilder();
        // The related-news block is built only for a non-null, non-empty list. Otherwise the empty
        // builder contributes "" to the page.
        if (relatedNewsArr != null) {
            int size = relatedNewsArr.size();
            if (size > 0) {
                stringBuilderRelateNews.append("<div class='xgnews'>")
                        .append("<div class='xgnewst'>相关新闻</div>")
                        .append("<ul>");
                for (int i = 0; i < size; i++) {
                    RelatedNews relatedNews = relatedNewsArr.get(i);
                    // The URL goes inside a single-quoted href. htmlEncode turns ' into &#39;, so
                    // a quote in the URL cannot close the attribute.
                    stringBuilderRelateNews.append("<li>")
                            .append("<a href='")
                            .append(escapeHtml(relatedNews.getUrl_m()))
                            .append("'>")
                            .append(escapeHtml(relatedNews.getTitle()))
                            .append("</a>")
                            .append("</li>");
                }
                stringBuilderRelateNews.append("</ul>")
                        .append("</div>");
            }
        }

        String adHtml = "";
        // A null or empty ad list leaves adHtml as "", and the page has no ad block.
        List<HomePageData> advs = AdConfigManager.getInstance().getBottomAds();
        // 新闻详情底部增加广告
        if (advs != null && advs.size() > 0) {
            // Picks an index uniformly from 0 to size-1. For example, three ads yield 0, 1 or 2,
            // so each view may show a different ad.
            int position = new Random().nextInt(advs.size());
            HomePageData adv = advs.get(position);
            String jumpUrl;
            // A non-empty app jump URL takes priority. Otherwise the web URL is used, even if it
            // is empty.
            if (StringUtils.isNotEmpty(adv.getJumpAppUrl())) {
                jumpUrl = adv.getJumpAppUrl();
            } else {
                jumpUrl = adv.getJumpWebUrl();
            }
            // The value is JS-escaped first and HTML-escaped second, because the browser decodes
            // entities in onclick before JavaScript parses it. For example, it's becomes it\'s,
            // then it\&#39;s in the attribute, which decodes back to it\'s for the script.
            adHtml = "<div style='padding-top:10px;'><img src='" + escapeHtml(adv.getImageUrl()) + "' style='width:100%;height:auto;'" +
                    " onclick=\"window.android.onWebAdvClicked('" + escapeHtml(escapeJsString(jumpUrl)) + "','"
                    + escapeHtml(escapeJsString(adv.getLogeventStr())) + "')\" "
                    + "/></div>";
            // Only log output; it does not affect the returned HTML.
            LogUtil.e("News", "add news advertise at position " + position);
            LogUtil.e("News", "advertise jump url is " + jumpUrl);
            LogUtil.e("News", "advertise image url is " + adv.getImageUrl());
        }

        String newsHtmlContent;
        // Only null selects the page without a PDF link. An empty string still goes to the PDF
        // template with an empty href.
        if (pdfUrl == null) {
            // The comment link uses visibility:hidden when the count is 0 or below, so it keeps
            // its space in the layout. The setBlackTheme argument is a Java boolean concatenated
            // into the script as the literal true or false.
            newsHtmlContent = "<!DOCTYPE html>"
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
                    + escapeHtml(news.getTitle())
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
                    + relativeStock
                    + "   <div class='content' id='newsContent'>"
                    + "      <p>"
                    + content
                    + textEditor
                    + "   </div>"
                    + "   <div class='share-wrap'>"
                    + "       <p>分享到</p>"
                    + "       <ul>"
                    + "           <li>"
                    + "               <i class='sprite-ico icons-icon2'></i>"
                    + "               <span onclick='window.android.onWXFShareClicked()'>微信</span>"
                    + "           </li>"
                    + "           <li>"
                    + "               <i class='sprite-ico icons-icon3'></i>"
                    + "               <span onclick='window.android.onWXPYQShareClicked()'>朋友圈</span>"
                    + "           </li>"
                    + "           <li>"
                    + "               <i class='sprite-ico icons-icon4'></i>"
                    + "               <span onclick='window.android.onSinaWBShareClicked()'>微博</span>"
                    + "           </li>"
                    + "       </ul>"
                    + "   </div>"
                    + stringBuilderRelateNews.toString()
                    + adHtml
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
            // Same layout as the other template, plus a check-pdf anchor placed between the
            // related-stock line and the content. The PDF URL is HTML-escaped for its
            // single-quoted href.
            newsHtmlContent = "<!DOCTYPE html>"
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
                    + escapeHtml(news.getTitle())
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
                    + relativeStock
                    + "   <a class='check-pdf' style='margin-bottom:1rem;' href = '"
                    + escapeHtml(pdfUrl)
                    + "'>"
                    + "       <i class='sprite-ico icons-icon5' ></i >"
                    + "       <span > 查看PDF原文 </span >"
                    + "   </a >"
                    + "   <div class='content' id='newsContent'>"
                    + "      <p>"
                    + content
                    + textEditor
                    + "   </div>"
                    + "   <div class='share-wrap'>"
                    + "       <p>分享到</p>"
                    + "       <ul>"
                    + "           <li>"
                    + "               <i class='sprite-ico icons-icon2'></i>"
                    + "               <span onclick='window.android.onWXFShareClicked()'>微信</span>"
                    + "           </li>"
                    + "           <li>"
                    + "               <i class='sprite-ico icons-icon3'></i>"
                    + "               <span onclick='window.android.onWXPYQShareClicked()'>朋友圈</span>"
                    + "           </li>"
                    + "           <li>"
                    + "               <i class='sprite-ico icons-icon4'></i>"
                    + "               <span onclick='window.android.onSinaWBShareClicked()'>微博</span>"
                    + "           </li>"
                    + "       </ul>"
                    + "   </div>"
                    + stringBuilderRelateNews.toString()
                    + adHtml
                    + "</div>"
                    + "<script  type='text/javascript' src='file:///android_asset/js/news_article_imgjump.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/zwtable.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/news_article_openacc.js'></script>"
                    + "<script  type='text/javascript'  src='file:///android_asset/js/news_article_removea.js'></script>"
                    + "<script >changeContentSize('" + NewsDisplayUtil.getFontSizeName(contentSize) + "');</script>"
                    + "<script >setBlackTheme(" + (SkinManager.getCurrentTheme() == SkinTheme.BLACK) + ");</script>"
                    + "</body>"
                    + "</html>";
        }

        // The result depends on global state read during the call: the font-size setting, the
        // current skin theme and the random ad choice.
        return newsHtmlContent;
    }

    /**
     * String.valueOf turns a null argument into the text "null" before encoding. htmlEncode then
     * replaces &, <, >, " and ' with entities.
     */
    private static String escapeHtml(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Backslashes are doubled first, so the backslashes added by the later replacements are not
     * doubled again. For example, a'b becomes a\'b and not a\\'b. Line breaks become \n and \r so
     * the value stays inside one single-quoted JavaScript literal.
     */
    private static String escapeJsString(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
