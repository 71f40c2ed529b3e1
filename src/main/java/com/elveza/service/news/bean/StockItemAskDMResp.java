/*
 * Response wrapper Gson fills from a question-and-answer answer: an int rc, a String me and a list
 * of QuestionBean entries.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class StockItemAskDMResp implements Serializable {

    private int rc;
    private String me;
    /**
     * Null when the answer has no data key, and the entries keep the order of the JSON array.
     */
    private ArrayList<StockItemAskDMResp.QuestionBean> data;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public ArrayList<StockItemAskDMResp.QuestionBean> getData() {
        return data;
    }

    public void setData(ArrayList<StockItemAskDMResp.QuestionBean> data) {
        this.data = data;
    }

    /**
     * One question with its answer and time, all kept as text. It is static, so Gson can construct
     * it without an outer StockItemAskDMResp instance.
     */
    public static class QuestionBean implements Serializable {
        private String question;
        private String answer;
        private String time;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
