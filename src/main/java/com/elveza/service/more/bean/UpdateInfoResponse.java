package com.elveza.service.more.bean;

/** The update check's reply: whether this version can upgrade, and to which package. */
public class UpdateInfoResponse {

    public int Result;
    public String Message;
    public Data Data;

    public static class Data {
        public boolean CanUpgrade;
        public Info Info;
    }

    public static class Info {
        public String VersionName;
        public String HintWords;
        public String DownloadUrl;
        public String MD5;
        public long APKSize;
        public String DisplayHint;
        public int StrategyType;
    }
}
