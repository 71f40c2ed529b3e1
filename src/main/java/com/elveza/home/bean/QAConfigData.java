package com.elveza.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The question-and-answer settings from the remote config: the service's addresses, the length
 * limits of questions and answers, the reward range and the rewards offered, and a bit set of
 * features (0x10: questions may carry a reward).
 */
public class QAConfigData implements Serializable {

    private int attach;
    private String originApiUrl;
    private String originGetMyAnswerTotalUrl;
    private String originReturnUrl;
    private String originQaMessagePageUrl;
    private String qriginQaListPageUrl;
    private int questionWordsMin;
    private int questionWordsMax;
    private int answerWordsMin;
    private int answerWordsMax;
    private int rewardMin;
    private int rewardMax;
    private ArrayList<QARewards> rewards;

    /** A reward the asker can offer: the amount and its label. */
    public class QARewards implements Serializable {
        private String money;
        private String text;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public int getAttach() {
        return attach;
    }

    public String getOriginApiUrl() {
        return originApiUrl;
    }

    public String getOriginGetMyAnswerTotalUrl() {
        return originGetMyAnswerTotalUrl;
    }

    public String getOriginReturnUrl() {
        return originReturnUrl;
    }

    public String getOriginQaMessagePageUrl() {
        return originQaMessagePageUrl;
    }

    public String getQriginQaListPageUrl() {
        return qriginQaListPageUrl;
    }

    public int getQuestionWordsMin() {
        return questionWordsMin;
    }

    public int getQuestionWordsMax() {
        return questionWordsMax;
    }

    public int getAnswerWordsMin() {
        return answerWordsMin;
    }

    public int getAnswerWordsMax() {
        return answerWordsMax;
    }

    public int getRewardMin() {
        return rewardMin;
    }

    public int getRewardMax() {
        return rewardMax;
    }

    public ArrayList<QARewards> getRewards() {
        return rewards;
    }
}
