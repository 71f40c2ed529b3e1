package com.elveza.service.portfolio.bean;

/** One row of a contest's ranking: place, player, yield and the player's portfolio page. */
public class HomePageContestItem {

    private String ranking;
    private String uidNick = "- - -";
    private String rate;
    private String jumpurl;

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getUidNick() {
        return uidNick;
    }

    public String getRate() {
        return rate;
    }

    public String getJumpurl() {
        return jumpurl;
    }
}
