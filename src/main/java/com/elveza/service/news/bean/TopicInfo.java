/*
 * Holds one topic page: text fields, a module count and a list of TopicModule groups, each with a
 * name and its news list. The static parse method turns a JSON string into a TopicInfo with Gson.
 * Gson fills the fields by name, so the snake_case field names are the JSON keys.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class TopicInfo implements Serializable {

    /** The topic of the topic service's JSON answer, or null when it is not one. */
    public static TopicInfo parse(String json) {
        // Builds a new Gson on each call. Malformed text makes Gson throw a JsonSyntaxException,
        // which is a RuntimeException and is caught below.
        try {
            return new com.google.gson.Gson().fromJson(json, TopicInfo.class);
        } catch (RuntimeException e) {
            // Any RuntimeException ends in null, so callers must null-check the result. Gson's
            // fromJson also returns null for null or empty input.
            return null;
        }
    }

    /**
     * These names, including the mixed case of topic_title_Image_path, match JSON keys exactly;
     * renaming one leaves it null after parsing.
     */
    private String topic_title;
    private String topic_intro;
    private String topic_guidance;
    private String topic_wap_url;
    private String topic_title_Image_path;
    /**
     * Read from JSON as its own value and not computed from topLists. Nothing here keeps it equal
     * to topLists.size(), and it is 0 when missing.
     */
    private int topic_module_count;
    /**
     * Null when the key is absent; the modules keep the order of the JSON array.
     */
    private ArrayList<TopicInfo.TopicModule> topLists;

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public String getTopic_intro() {
        return topic_intro;
    }

    public void setTopic_intro(String topic_intro) {
        this.topic_intro = topic_intro;
    }

    public String getTopic_guidance() {
        return topic_guidance;
    }

    public void setTopic_guidance(String topic_guidance) {
        this.topic_guidance = topic_guidance;
    }

    public String getTopic_wap_url() {
        return topic_wap_url;
    }

    public void setTopic_wap_url(String topic_wap_url) {
        this.topic_wap_url = topic_wap_url;
    }

    public String getTopic_title_Image_path() {
        return topic_title_Image_path;
    }

    public void setTopic_title_Image_path(String topic_title_Image_path) {
        this.topic_title_Image_path = topic_title_Image_path;
    }

    public int getTopic_module_count() {
        return topic_module_count;
    }

    public void setTopic_module_count(int topic_module_count) {
        this.topic_module_count = topic_module_count;
    }

    public ArrayList<TopicInfo.TopicModule> getTopLists() {
        return topLists;
    }

    public void setTopLists(ArrayList<TopicInfo.TopicModule> topLists) {
        this.topLists = topLists;
    }

    /**
     * One group of a topic: its name and its list of NewsItem entries. It is static, so Gson can
     * construct it directly.
     */
    public static class TopicModule implements Serializable {
        private String module_name;
        /**
         * Null when the module has no news key.
         */
        private ArrayList<NewsItem> news;

        public String getModule_name() {
            return module_name;
        }

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }

        public ArrayList<NewsItem> getNews() {
            return news;
        }

        public void setNews(ArrayList<NewsItem> news) {
            this.news = news;
        }
    }
}
