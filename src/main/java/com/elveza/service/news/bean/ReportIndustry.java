package com.elveza.service.news.bean;

/**
 * Bean of the news service, filled from its JSON answer by Gson: an industry report, with the
 * same fields as {@link ReportAStock}.
 */
public class ReportIndustry extends ReportAStock {
}
