package com.elveza.service.portfolio.bean;

/**
 * A portfolio in a list of portfolios: its account, name and owner, its kind (flags "1" or "0")
 * and its latest net value and change (percent), as text.
 */
public class RPfDetailInfo {

    private String zjzh; // 组合账号
    private String zhuheName; // 组合名称
    private String uidNick; // 创建者昵称
    private String userid; // 创建者ID
    private String zuheflag; // 是否实盘 1:是/0:否
    private String isMatch; // 是否参赛
    private String isZhuhe; // 是否组合
    private String isSelf; // 是否自建
    private String jz; // 最新净值
    private String rate; // 最新涨幅

    public String getZjzh() {
        return zjzh;
    }

    public String getZhuheName() {
        return zhuheName;
    }

    public String getUidNick() {
        return uidNick;
    }

    public String getZuheflag() {
        return zuheflag;
    }

    public boolean isMatch() {
        return "1".equals(isMatch);
    }

    public boolean isZuHe() {
        return "1".equals(isZhuhe);
    }

    public boolean isSelf() {
        return "1".equals(isSelf);
    }

    public String getJz() {
        return jz;
    }

    public String getRate() {
        return rate;
    }
}
