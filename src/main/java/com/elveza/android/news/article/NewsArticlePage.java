/*
 * Turns one news article into a complete HTML page whose links and buttons call functions on
 * window.android. bind copies the article out of a NewsContentResp and fills the inherited id,
 * type, comment and share fields. buildHtml then runs the body through NewsHtmlUtils to fill image
 * and link placeholders, pull out related stocks and strip non-color styles and empty paragraphs.
 * It wraps that body with the header, share buttons, related reports and one randomly picked
 * bottom ad. bind must succeed before buildHtml or getImages, since both read the article it
 * stores.
 */
package com.elveza.android.news.article;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.news.R;
import com.elveza.android.news.bean.RelativeStockAndLinks;
import com.elveza.android.news.navigation.NewsDisplayUtil;
import com.elveza.android.news.navigation.NewsHtmlUtils;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.config.ShareConfig;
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
 * 新闻资讯详情页,包括新闻正文、相关股票、相关报道和广告内容
 */
public class NewsArticlePage extends ArticleBase {
    /**
     * Set only by bind, so it stays null until a bind call finds an article in the response.
     */
    private News news;

    @Override
    public String buildHtml() {
        String showtime = news.getShowtime();
        // A trimmed value of exactly 19 characters is cut to characters 5 through 15, dropping the
        // first five and the last three. For a yyyy-MM-dd HH:mm:ss pattern this keeps MM-dd HH:mm;
        // any other length is shown unchanged.
        if (showtime != null && showtime.trim().length() == 19) {
            showtime = showtime.trim().substring(5, 16);
        }

        // 不可评论时不显示评论数
        if (!commentEnabled) {
            // Forcing zero makes the comment link below render with visibility:hidden, because it
            // is hidden whenever commentCount is zero or less.
            commentCount = 0;
        }

        // Images are substituted first, so the link and stock passes below see the body with
        // images already in place.
        String body = NewsHtmlUtils.replaceImagePlaceholders(news.getBody(), news.getImages());
        RelativeStockAndLinks relativeStockAndBody = null;
        ArrayList<Link> links = news.getLinks();
        if (links != null && !links.isEmpty()) {
            // extractRelatedStocks returns both the related-stock HTML and a reworked body, and
            // the link placeholders are then filled in that reworked body rather than the
            // original.
            relativeStockAndBody = NewsHtmlUtils.extractRelatedStocks(body, links);
            body = NewsHtmlUtils.replaceLinkPlaceholders(relativeStockAndBody.getBody(), links);
        } else {
            // Without links there is no stock extraction, so an empty related-stock string makes
            // the related-stock list below come out empty.
            relativeStockAndBody = new RelativeStockAndLinks();
            relativeStockAndBody.setRelativeStock("");
        }

        // Both cleanup passes run after all placeholders are filled, so they also act on the HTML
        // that the substitutions inserted.
        body = NewsHtmlUtils.removeNonColorStyles(body);
        body = NewsHtmlUtils.removeEmptyParagraphs(body);
        // 原标题
        if (StringUtils.isNotEmpty(news.getArt_OriginalTitle())) {
            // Appended after the cleanup passes, so this paragraph is never altered by them, and
            // the original title is escaped because it is plain text.
            body += "<div> <p>(原标题：" + escapeHtml(news.getArt_OriginalTitle()) + ")</p></div>";
        }
        int fontSize = NewsDisplayUtil.getFontSize();
        // A missing or empty source falls back to a default resource string.
        String source = !StringUtils.isEmpty(news.getSource()) ? news.getSource() : ResourceUtil.getString(R.string.eastmoney);
        String editor = "";
        // The editor line is added only when the source differs from that default string,
        // including when the article names it explicitly.
        if (!source.equals(ResourceUtil.getString(R.string.eastmoney))) {
            editor = "<p class='endding'>编辑：东方财富网</p>";
        }

        String relativeStock = relativeStockAndBody.getRelativeStock();
        StringBuilder sbLinkSection = new StringBuilder();
        if (StringUtils.isNotEmpty(relativeStock)) {
            sbLinkSection.append("<ul class='link-list' id='relatedStock' >").append("<li>相关股票:</li>").append(relativeStock).append("</ul>");
        } else {
            sbLinkSection.append(relativeStock);
        }

        ArrayList<RelatedNews> relatedNewsArr = news.getRelatedNewsArr();
        StringBuilder sbRelatedNewsSection = new StringBuilder();
        // The related-reports block is built only for a non-null, non-empty list. Each entry's
        // mobile URL and title are HTML-escaped before they go into the link.
        if (relatedNewsArr != null) {
            int relatedNewsCount = relatedNewsArr.size();
            if (relatedNewsCount > 0) {
                sbRelatedNewsSection.append("<div  class='content-wrap'>").append("<p>    <strong>     <span>相关报道</span>    </strong></p>");
                RelatedNews relatedNews;
                for (int i = 0; i < relatedNewsCount; i++) {
                    relatedNews = relatedNewsArr.get(i);
                    sbRelatedNewsSection.append("<p><a class='content-link' href='").append(escapeHtml(relatedNews.getUrl_m())).append("'>").append(escapeHtml(relatedNews.getTitle())).append("</a></p>");
                }
                sbRelatedNewsSection.append("</div>");
            }
        }

        String adSection = "";
        // At most one ad is shown per page build, and nothing is added when the list is null or
        // empty.
        List<HomePageData> ads = AdConfigManager.getInstance().getBottomAds();
        if (ads != null) {
            int adCount = ads.size();
            if (adCount > 0) {
                Random random = new Random();
                // nextInt(adCount) returns 0 to adCount-1, so with 3 ads the index is 0, 1 or 2,
                // each equally likely.
                int index = random.nextInt(adCount);
                HomePageData ad = ads.get(index);
                // The app jump URL wins when it is non-empty; otherwise the web URL is used, even
                // if it is empty.
                String jumpUrl = StringUtils.isNotEmpty(ad.getJumpAppUrl()) ? ad.getJumpAppUrl() : ad.getJumpWebUrl();
                // JS escaping comes first and HTML escaping second, because the attribute is
                // HTML-decoded before the script runs. A quote becomes \' and then \&#39;, and the
                // HTML parser turns it back into \' for the JS string literal.
                adSection = "<img src='" + escapeHtml(ad.getImageUrl()) + "' class='ad_image' onclick=\"window.android.onWebAdvClicked('" + escapeHtml(escapeJsString(jumpUrl)) + "','" + escapeHtml(escapeJsString(ad.getLogeventStr())) + "')\" />";
                LogUtil.e("News", "add news advertise at position " + index);
                LogUtil.e("News", "advertise jump url is " + jumpUrl);
                LogUtil.e("News", "advertise image url is " + ad.getImageUrl());
            }
        }

        // body and editor are inserted without escaping because they are already HTML, while
        // title, time and source are escaped. The trailing scripts call changeContentSize and
        // setBlackTheme, defined in the script loaded in the head, to apply the saved font size
        // and the current skin.
        return "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset='UTF-8'>" +
                "<title></title>" +
                "<meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0'>" +
                "<meta name='format-detection' content='telephone=no, email=no' />" +
                "<link type='text/css' rel='stylesheet' href='file:///android_asset/css/style.css'/>" +
                "<script  type='text/javascript' src='file:///android_asset/js/news_article.js'></script>" +
                "</head>" +
                "<body>" +
                "<div class='zixun'>" +
                "   <h3 id='title'>" + escapeHtml(news.getTitle()) + "</h3>" +
                "   <div class='info'>" +
                "       <div class='left'>" +
                "           <span class='time'>" + escapeHtml(showtime) + "</span>" +
                "           <span class='source' id='from'>来源：" + escapeHtml(source) + "</span>" +
                "       </div>" +
                "       <div class='right'>" +
                "           <a href='javascript:;' class='comment-total' id='replycount'  onclick='window.android.showReply(true)' " + (commentCount <= 0 ? "style='visibility:hidden;'" : "") + ">" + commentCount + "评论</a>" +
                "       </div>" +
                "   </div>" +
                sbLinkSection.toString() +
                "   <div class='content' id='newsContent'>" + body + editor + "   </div>" +

                "   <div class='share-wrap'>" +
                "       <p>分享到</p>" +
                "       <ul>" +
                "           <li>" +
                "               <i class='sprite-ico icons-icon2'></i>" +
                "               <span onclick='window.android.onWXFShareClicked()'>微信</span>" +
                "           </li>" +
                "           <li>" +
                "               <i class='sprite-ico icons-icon3'></i>" +
                "               <span onclick='window.android.onWXPYQShareClicked()'>朋友圈</span>" +
                "           </li>" +
                "           <li>" +
                "               <i class='sprite-ico icons-icon4'></i>" +
                "               <span onclick='window.android.onSinaWBShareClicked()'>微博</span>" +
                "           </li>" +
                "       </ul>" +
                "   </div>" +
                sbRelatedNewsSection.toString() +
                // 广告位
                adSection +
                "</div>" +
                "<script  type='text/javascript' src='file:///android_asset/js/news_article_imgjump.js'></script>" +
                "<script  type='text/javascript'  src='file:///android_asset/js/zwtable.js'></script>" +
                "<script  type='text/javascript'  src='file:///android_asset/js/news_article_openacc.js'></script>" +
                "<script  type='text/javascript'  src='file:///android_asset/js/news_article_removea.js'></script>" +
                "<script >changeContentSize('" + NewsDisplayUtil.getFontSizeName(fontSize) + "');</script>" +
                "<script >setBlackTheme(" + (SkinManager.getSkinTheme() == SkinTheme.BLACK) + ");</script>" +
                "</body>" +
                "</html>";
    }

    /**
     * Returns this when the response holds a news article and null otherwise; in the null case
     * none of the fields are touched.
     */
    @Override
    public ArticleBase bind(@NonNull NewsContentResp data) {
        NewsArticlePage $ = this;
        if (data.getNews() == null) {
            $ = null;
        } else {
            news = data.getNews();
            articleId = news.getNewsid();
            articleType = "1";

            // 是否可以评论
            commentEnabled = news.isIscomment();

            // 分享链接
            shareUrl = data.getShareUrl();
            if (StringUtils.isEmpty(shareUrl)) {
                // Falls back to the configured share prefix joined with the article's url_w.
                shareUrl = ShareConfig.news2WechatUrl.get() + news.getUrl_w();
            }

            // 分享摘要
            if (StringUtils.isEmpty(news.getSimdigest())) {
                if (StringUtils.isNotEmpty(news.getDescription())) {
                    shareSummary = news.getDescription();
                } else {
                    shareSummary = NewsHtmlUtils.stripHtmlTags(news.getBody());
                }
            } else {
                shareSummary = news.getSimdigest();
            }

            // Summaries longer than 100 characters are cut to 100 and given an ellipsis, so 150
            // characters become 103.
            if (shareSummary.length() > 100) {
                shareSummary = shareSummary.substring(0, 100) + "...";
            }

            // 分享标题
            shareTitle = news.getTitle();
        }
        return $;
    }

    /**
     * Reads the stored article directly, so it needs a prior successful bind.
     */
    public ArrayList<Image> getImages() {
        return news.getImages();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so null input prints as that
     * word instead of failing.
     */
    private static String escapeHtml(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Backslash-escapes the characters that would end or break a single-quoted JavaScript literal,
     * so a'b becomes a\'b and a line break becomes \n. Null input yields "null".
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(s).toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
