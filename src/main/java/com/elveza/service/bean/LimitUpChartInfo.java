package com.elveza.service.bean;

/** The day's limit-up overview: its date, the earning effect and hold suggestion (0 to 100), limit-up counts (in all, natural, one-price, reopened, touched), the sealing rate (%), and how yesterday's limit-ups did today (rise %, how many rose to the limit again). */
public class LimitUpChartInfo {

    private String Date;
    private String EarnEffect;
    private String SuggestHold;
    private String LimitUpNum;
    private String NatureLimitUp;
    private String YiZiLimitUp;
    private String KaiBanLimitUp;
    private String LimitUpRate;
    private String GetLimitUp;
    private String ZuoriLimitUpCondition;
    private String ZuoriLimitUpNum;

    public String getDate() {
        return Date;
    }

    public float getEarnEffectValue() {
        return toValue(EarnEffect);
    }

    public float getSuggestHoldValue() {
        return toValue(SuggestHold);
    }

    public String getLimitUpNum() {
        return LimitUpNum;
    }

    public String getNatureLimitUp() {
        return NatureLimitUp;
    }

    public String getYiZiLimitUp() {
        return YiZiLimitUp;
    }

    public String getKaiBanLimitUp() {
        return KaiBanLimitUp;
    }

    public String getLimitUpRate() {
        return LimitUpRate;
    }

    public String getGetLimitUp() {
        return GetLimitUp;
    }

    public String getZuoriLimitUpCondition() {
        return ZuoriLimitUpCondition;
    }

    public String getZuoriLimitUpNum() {
        return ZuoriLimitUpNum;
    }

    private static float toValue(String text) {
        try {
            return Float.parseFloat(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
